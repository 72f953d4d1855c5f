/*
 * Records that a role may grant a resource within one department, combining the inherited role,
 * department, resource and operation fields with a regrantable flag. Its identity is the triple
 * roleId, departId and resourceId: getPK checks and adds them in that order, and getMetadata flags
 * exactly these three as key. Regrantable handling matches RoleGranting, so any stored code other
 * than CONSTANT_REGRANTABLE reads as not regrantable.
 */
package com.pelronor.yhcip.app.security.domain;

import com.pelronor.sysframework.app.domain.DomainMeta;
import com.pelronor.sysframework.app.domain.Key;
import com.pelronor.sysframework.util.ValidateUtil;

import java.sql.Timestamp;
import java.util.Map;

public class RoleScopeGranting extends AbstractScopePermission {

    private String regrantable;

    public RoleScopeGranting() {
    }

    /**
     * Fails on the first null part in the order roleId, departId, resourceId. For example, a null
     * departId together with a null resourceId reports departId. Empty strings are accepted.
     */
    public Key getPK() {
        Key key = new Key();
        if (getRoleId() == null) {
            throw new IllegalArgumentException("主键roleId不能为空。");
        }
        key.put("roleId", getRoleId());
        if (getDepartId() == null) {
            throw new IllegalArgumentException("主键departId不能为空。");
        }
        key.put("departId", getDepartId());
        if (getResourceId() == null) {
            throw new IllegalArgumentException("主键resourceId不能为空。");
        }
        key.put("resourceId", getResourceId());
        return key;
    }

    /**
     * Sets only the three key parts, so getPK succeeds, while the other fields stay unset by this
     * constructor.
     */
    public RoleScopeGranting(String roleId, String departId, String resourceId) {
        this.roleId = roleId;
        this.departId = departId;
        this.resourceId = resourceId;
    }

    public RoleScopeGranting(String roleId, String departId, String resourceId, String resourceType, String operateType,
            String regrantable, String operator, Timestamp operateTime) {
        this.roleId = roleId;
        this.departId = departId;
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
     * Maps true and false to the superclass regrantable constants; the String overload above
     * stores any value as given.
     */
    public void setRegrantable(boolean regrantable) {
        this.regrantable = regrantable ? CONSTANT_REGRANTABLE : CONSTANT_UNREGRANTABLE;
    }

    public String getRegrantable() {
        return this.regrantable;
    }

    public boolean isRegrantable() {
        return (ValidateUtil.isNotEmpty(this.regrantable)) && (CONSTANT_REGRANTABLE.equals(this.regrantable));
    }

    public Map toMap() {
        Map map = super.toMap();
        map.put("regrantable", getRegrantable());
        return map;
    }

    /**
     * departId sits between roleId and resourceId, the same order getPK uses when it builds the
     * key.
     */
    public DomainMeta getMetadata() {
        DomainMeta metadata = new DomainMeta("RoleScopeGranting", "ad54a1", "角色作用域授权权限授权信息");
        metadata.appendField("roleId", "yae093", "角色编号", "String", "VARCHAR2(15)", 15, true, true, false);
        metadata.appendField("departId", "yab109", "部门编号", "String", "VARCHAR2(15)", 15, true, true, false);
        metadata.appendField("resourceId", "yae106", "资源编号", "String", "VARCHAR2(15)", 15, true, true, false);
        metadata.appendField("resourceType", "yae371", "资源类型", "String", "VARCHAR2(6)", 6, false, true, true);
        metadata.appendField("operateType", "yae107", "操作类型", "String", "VARCHAR2(6)", 6, false, true, true);
        metadata.appendField("regrantable", "yae112", "再授权标志", "String", "VARCHAR2(6)", 6, false, true, true);
        metadata.appendField("operator", "aae011", "经办人", "String", "VARCHAR2(15)", 15, false, true, false);
        metadata.appendField("operateTime", "aae036", "经办时间", "java.sql.Timestamp", "DATE", 10, false, true, false);
        return metadata;
    }
}
