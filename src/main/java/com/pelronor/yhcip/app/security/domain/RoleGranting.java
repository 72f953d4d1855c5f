/*
 * Records that a role may grant a resource, holding the inherited role, resource, operation and
 * operator fields plus a regrantable flag. Its identity is the pair roleId and resourceId, which
 * getPK checks and getMetadata flags as key. toMap adds the flag to the superclass map.
 */
package com.pelronor.yhcip.app.security.domain;

import com.pelronor.sysframework.app.domain.DomainMeta;
import com.pelronor.sysframework.app.domain.Key;
import com.pelronor.sysframework.util.ValidateUtil;

import java.sql.Timestamp;
import java.util.Map;

public class RoleGranting extends AbstractPermission {

    /**
     * Stored as a string code: setRegrantable(boolean) writes one of the superclass constants, and
     * isRegrantable compares against them.
     */
    private String regrantable;

    public RoleGranting() {
    }

    /**
     * Checks roleId before resourceId, so when both are null the exception names roleId. Only null
     * fails; empty strings still produce a key.
     */
    public Key getPK() {
        Key key = new Key();
        if (getRoleId() == null) {
            throw new IllegalArgumentException("主键roleId不能为空。");
        }
        key.put("roleId", getRoleId());
        if (getResourceId() == null) {
            throw new IllegalArgumentException("主键resourceId不能为空。");
        }
        key.put("resourceId", getResourceId());
        return key;
    }

    public RoleGranting(String roleId, String resourceId) {
        this.roleId = roleId;
        this.resourceId = resourceId;
    }

    public RoleGranting(String roleId, String resourceId, String resourceType, String operateType, String regrantable,
            String operator, Timestamp operateTime) {
        this.roleId = roleId;
        this.resourceId = resourceId;
        this.resourceType = resourceType;
        this.operateType = operateType;
        this.regrantable = regrantable;
        this.operator = operator;
        this.operateTime = operateTime;
    }

    public void setRegrantable(String regrantable) {
        this.regrantable = regrantable;
    }

    /**
     * Maps true to CONSTANT_REGRANTABLE and false to CONSTANT_UNREGRANTABLE; the String overload
     * above stores any value unchecked.
     */
    public void setRegrantable(boolean regrantable) {
        this.regrantable = regrantable ? CONSTANT_REGRANTABLE : CONSTANT_UNREGRANTABLE;
    }

    public String getRegrantable() {
        return this.regrantable;
    }

    /**
     * True only when the stored code equals CONSTANT_REGRANTABLE; null, empty or any other code
     * reads as not regrantable.
     */
    public boolean isRegrantable() {
        return (ValidateUtil.isNotEmpty(this.regrantable)) && (CONSTANT_REGRANTABLE.equals(this.regrantable));
    }

    public Map toMap() {
        Map map = super.toMap();
        map.put("regrantable", getRegrantable());
        return map;
    }

    /**
     * roleId and resourceId are the two fields flagged as key, the same pair that getPK builds.
     */
    public DomainMeta getMetadata() {
        DomainMeta metadata = new DomainMeta("RoleGranting", "ad54a5", "角色授权权限授权信息");
        metadata.appendField("roleId", "yae093", "角色编号", "String", "VARCHAR2(15)", 15, true, true, false);
        metadata.appendField("resourceId", "yae106", "资源编号", "String", "VARCHAR2(15)", 15, true, true, false);
        metadata.appendField("resourceType", "yae371", "资源类型", "String", "VARCHAR2(6)", 6, false, true, true);
        metadata.appendField("operateType", "yae107", "操作类型", "String", "VARCHAR2(6)", 6, false, true, true);
        metadata.appendField("regrantable", "yae112", "再授权标志", "String", "VARCHAR2(6)", 6, false, true, true);
        metadata.appendField("operator", "aae011", "经办人", "String", "VARCHAR2(15)", 15, false, true, false);
        metadata.appendField("operateTime", "aae036", "经办时间", "java.sql.Timestamp", "DATE", 10, false, true, false);
        return metadata;
    }
}
