/*
 * Records that a role may perform an operation on a resource, using only fields inherited from
 * AbstractPermission. Its key is the pair roleId and resourceId: getPK checks and adds them in
 * that order, and getMetadata flags the same two fields as key.
 */
package com.pelronor.yhcip.app.security.domain;

import com.pelronor.sysframework.app.domain.DomainMeta;
import com.pelronor.sysframework.app.domain.Key;

import java.sql.Timestamp;
import java.util.Map;

public class RoleOperation extends AbstractPermission {

    public RoleOperation() {
    }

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

    /**
     * This short form sets only the two key fields, which is all getPK needs; resource type,
     * operation type, operator and time are left unset by this constructor.
     */
    public RoleOperation(String roleId, String resourceId) {
        this.roleId = roleId;
        this.resourceId = resourceId;
    }

    public RoleOperation(String roleId, String resourceId, String resourceType, String operateType, String operator,
            Timestamp operateTime) {
        this.roleId = roleId;
        this.resourceId = resourceId;
        this.resourceType = resourceType;
        this.operateType = operateType;
        this.operator = operator;
        this.operateTime = operateTime;
    }

    /**
     * Adds nothing to the superclass map, since this class declares no fields of its own.
     */
    public Map toMap() {
        return super.toMap();
    }

    /**
     * Has the same columns as RoleGranting except the regrantable flag, under its own table code.
     */
    public DomainMeta getMetadata() {
        DomainMeta metadata = new DomainMeta("RoleOperation", "ad54a4", "角色操作权限授权信息");
        metadata.appendField("roleId", "yae093", "角色编号", "String", "VARCHAR2(15)", 15, true, true, false);
        metadata.appendField("resourceId", "yae106", "资源编号", "String", "VARCHAR2(15)", 15, true, true, false);
        metadata.appendField("resourceType", "yae371", "资源类型", "String", "VARCHAR2(6)", 6, false, true, true);
        metadata.appendField("operateType", "yae107", "操作类型", "String", "VARCHAR2(6)", 6, false, true, true);
        metadata.appendField("operator", "aae011", "经办人", "String", "VARCHAR2(15)", 15, false, true, false);
        metadata.appendField("operateTime", "aae036", "经办时间", "java.sql.Timestamp", "DATE", 10, false, true, false);
        return metadata;
    }
}
