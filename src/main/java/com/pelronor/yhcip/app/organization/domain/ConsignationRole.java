/*
 * Record of a role delegated to a person within a department, holding the consignee, role,
 * department and consignor ids next to the inherited flag and validity period. Its type codes and
 * predicates mirror Role, getPK builds the key from the delegation id alone, toMap flattens every
 * property into one map, and getMetadata describes each property's column.
 */
package com.pelronor.yhcip.app.organization.domain;

import com.pelronor.sysframework.app.domain.DomainMeta;
import com.pelronor.sysframework.app.domain.Key;
import com.pelronor.sysframework.organization.IRoleScope;
import com.pelronor.sysframework.util.ValidateUtil;

import java.sql.Timestamp;
import java.util.Map;

public class ConsignationRole extends AbstractRelationship
        implements IRoleScope {
    /**
     * Type codes share their values with Role's constants, so a type copied from a Role compares
     * equal here.
     */
    public static final String CONSTANT_SUPERADMINISTRATOR = "00";
    public static final String CONSTANT_DEVELOPER = "01";
    public static final String CONSTANT_ADMINISTRATOR = "02";
    public static final String CONSTANT_BUSINESSOPERATOR = "03";
    public static final String CONSTANT_USERNATURE = "04";
    private String consignationRoleId;
    private String consigneeId;
    private String roleId;
    private String departId;
    private String consignorId;
    private String name;
    private String type;
    private String property;
    private String comment;

    public ConsignationRole() {
    }

    public ConsignationRole(String consignationRoleId) {
        this.consignationRoleId = consignationRoleId;
    }

    @Override
    public Key getPK() {
        Key pk = new Key();
        // Only null is rejected; an empty id still produces a key. The check runs before the put,
        // so no partial key is returned.
        if (getConsignationRoleId() == null) {
            throw new IllegalArgumentException("主键consignationRoleId不能为空。");
        }
        pk.put("consignationRoleId", getConsignationRoleId());
        return pk;
    }

    /**
     * Sets the inherited flag, operator and time fields directly; name, type, property, comment
     * and both validity bounds stay null.
     */
    public ConsignationRole(String consignationRoleId, String consigneeId, String roleId, String departId, String consignorId, String available, String operator, Timestamp operateTime) {
        this.consignationRoleId = consignationRoleId;
        this.consigneeId = consigneeId;
        this.roleId = roleId;
        this.departId = departId;
        this.consignorId = consignorId;
        this.available = available;
        this.operator = operator;
        this.operateTime = operateTime;
    }

    public void setConsignationRoleId(String consignationRoleId) {
        this.consignationRoleId = consignationRoleId;
    }

    public String getConsignationRoleId() {
        return this.consignationRoleId;
    }

    public void setConsigneeId(String consigneeId) {
        this.consigneeId = consigneeId;
    }

    public String getConsigneeId() {
        return this.consigneeId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getDepartId() {
        return this.departId;
    }

    public void setConsignorId(String consignorId) {
        this.consignorId = consignorId;
    }

    public String getConsignorId() {
        return this.consignorId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        // Every read adds the prefix, and toMap uses this getter, so the map's "name" entry
        // carries the prefixed text; a null name becomes the prefix followed by "null". Passing
        // the returned value back to setName would add the prefix twice.
        return "委派" + this.name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    /**
     * No shorthand setter assigns "00"; the super administrator code can only be set through
     * setType.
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
        // The type is compared as an exact string, so a value such as "0" or " 00" matches no
        // predicate.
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
        // Keys match the property names used in getMetadata; name goes through getName and is
        // therefore prefixed. availableBegin and availableEnd come from
        // AbstractRelationship.toMap.
        Map map = super.toMap();
        map.put("consignationRoleId", getConsignationRoleId());
        map.put("consigneeId", getConsigneeId());
        map.put("roleId", getRoleId());
        map.put("departId", getDepartId());
        map.put("consignorId", getConsignorId());
        map.put("comment", getComment());
        map.put("name", getName());
        map.put("type", getType());
        map.put("property", getProperty());
        return map;
    }

    public DomainMeta getMetadata() {
        // Each appendField pairs a property with a column code, a label, its Java and database
        // types and a length, followed by three flags; the first flag is true only for
        // consignationRoleId, the same field getPK uses as key.
        DomainMeta meta = new DomainMeta("ConsignationRole", "ad53a3", "角色作用域委派信息");
        meta.appendField("consignationRoleId", "yae374", "委派角色编号", "String", "VARCHAR2(15)", 15, true, true, false);

        meta.appendField("consigneeId", "yae092", "操作人员编号", "String", "VARCHAR2(15)", 15, false, true, false);

        meta.appendField("roleId", "yae093", "角色编号", "String", "VARCHAR2(15)", 15, false, true, false);

        meta.appendField("departId", "yab109", "部门编号", "String", "VARCHAR2(15)", 15, false, true, false);

        meta.appendField("consignorId", "yae375", "委派人", "String", "VARCHAR2(15)", 15, false, true, false);

        meta.appendField("comment", "aae013", "备注", "String", "VARCHAR2(200)", 200, false, false, false);

        meta.appendField("availableBegin", "aae030", "开始日期", "java.sql.Timestamp", "DATE", 10, false, false, false);

        meta.appendField("availableEnd", "aae031", "终止日期", "java.sql.Timestamp", "DATE", 10, false, false, false);

        meta.appendField("available", "aae100", "有效标志", "String", "VARCHAR2(6)", 6, false, true, true);

        meta.appendField("operator", "aae011", "经办人", "String", "VARCHAR2(15)", 15, false, true, false);

        meta.appendField("operateTime", "aae036", "经办时间", "java.sql.Timestamp", "DATE", 10, false, true, false);
        return meta;
    }
}
