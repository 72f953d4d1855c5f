/*
 * Role record with an id, name, two-character type code, property and comment on top of the base
 * validity flag. The type is kept as a raw string: shorthand setters write the known codes and the
 * is-predicates compare against them; getPK keys on roleId, toMap extends the base map, and
 * getMetadata describes the columns.
 */
package com.pelronor.yhcip.app.organization.domain;

import com.pelronor.sysframework.app.domain.DomainMeta;
import com.pelronor.sysframework.app.domain.Key;
import com.pelronor.sysframework.util.ValidateUtil;

import java.sql.Timestamp;
import java.util.Map;

public class Role extends AbstractEntity {
    /**
     * Codes are compared as exact strings; ConsignationRole uses the same values, so types can be
     * compared across the two classes.
     */
    public static final String CONSTANT_SUPERADMINISTRATOR = "00";
    public static final String CONSTANT_DEVELOPER = "01";
    public static final String CONSTANT_ADMINISTRATOR = "02";
    public static final String CONSTANT_BUSINESSOPERATOR = "03";
    public static final String CONSTANT_USERNATURE = "04";
    private String roleId;
    private String name;
    private String type;
    private String property;
    private String comment;

    public Role() {
    }

    /**
     * Sets only the id, which is enough for getPK; all other fields stay null.
     */
    public Role(String roleId) {
        this.roleId = roleId;
    }

    @Override
    public Key getPK() {
        Key pk = new Key();
        // Only null is rejected; an empty roleId still yields a key.
        if (getRoleId() == null) {
            throw new IllegalArgumentException("主键roleId不能为空。");
        }
        pk.put("roleId", getRoleId());
        return pk;
    }

    /**
     * Stores type as given, so any code, known or not, can be held; every predicate below returns
     * false for a code outside the five constants.
     */
    public Role(String roleId, String name, String type, String available, String operator, Timestamp operateTime) {
        this.roleId = roleId;
        this.name = name;
        this.type = type;
        this.available = available;
        this.operator = operator;
        this.operateTime = operateTime;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Each shorthand overwrites the type; none writes "00", which only setType can set.
     */
    public void setDeveloper() {
        this.type = CONSTANT_DEVELOPER;
    }

    public void setAdministrator() {
        this.type = CONSTANT_ADMINISTRATOR;
    }

    public void setBusinessOperator() {
        this.type = CONSTANT_BUSINESSOPERATOR;
    }

    public void setUserNature() {
        this.type = CONSTANT_USERNATURE;
    }

    public boolean isSuperAdministrator() {
        // At most one predicate is true at a time, since each compares the single type field with
        // a different constant.
        return (ValidateUtil.isNotEmpty(this.type)) && (CONSTANT_SUPERADMINISTRATOR.equals(this.type));
    }

    public boolean isDeveloper() {
        return (ValidateUtil.isNotEmpty(this.type)) && (CONSTANT_DEVELOPER.equals(this.type));
    }

    public boolean isAdministrator() {
        return (ValidateUtil.isNotEmpty(this.type)) && (CONSTANT_ADMINISTRATOR.equals(this.type));
    }

    public boolean isBusinessOperator() {
        return (ValidateUtil.isNotEmpty(this.type)) && (CONSTANT_BUSINESSOPERATOR.equals(this.type));
    }

    public boolean isUserNature() {
        return (ValidateUtil.isNotEmpty(this.type)) && (CONSTANT_USERNATURE.equals(this.type));
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getProperty() {
        return this.property;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return this.comment;
    }

    @Override
    public Map toMap() {
        // Starts from the base map so available, operator and operateTime are included, then adds
        // the role fields under their property names.
        Map map = super.toMap();
        map.put("roleId", getRoleId());
        map.put("name", getName());
        map.put("type", getType());
        map.put("property", getProperty());
        map.put("comment", getComment());
        return map;
    }

    public DomainMeta getMetadata() {
        // Each appendField pairs a property with its column code, label, Java and database types
        // and length, then three flags; the first flag is true only for roleId, the key used by
        // getPK.
        DomainMeta meta = new DomainMeta("Role", "ad53a2", "角色信息");

        meta.appendField("roleId", "yae093", "角色编号", "String", "VARCHAR2(15)", 15, true, true, false);

        meta.appendField("name", "yae043", "角色名称", "String", "VARCHAR2(50)", 50, false, true, false);

        meta.appendField("type", "yae102", "角色类型", "String", "VARCHAR2(6)", 6, false, true, true);

        meta.appendField("property", "yae284", "角色属性", "String", "VARCHAR2(6)", 6, false, false, true);

        meta.appendField("comment", "aae013", "备注", "String", "VARCHAR2(200)", 200, false, false, false);

        meta.appendField("availableBegin", "aae030", "开始日期", "java.sql.Timestamp", "DATE", 10, false, false, false);

        meta.appendField("availableEnd", "aae031", "终止日期", "java.sql.Timestamp", "DATE", 10, false, false, false);

        meta.appendField("available", "aae100", "有效标志", "String", "VARCHAR2(6)", 6, false, true, true);

        meta.appendField("operator", "aae011", "经办人", "String", "VARCHAR2(15)", 15, false, true, false);

        meta.appendField("operateTime", "aae036", "经办时间", "java.sql.Timestamp", "DATE", 10, false, true, false);
        return meta;
    }
}
