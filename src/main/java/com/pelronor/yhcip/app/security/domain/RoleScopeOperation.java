/*
 * Holds one authorization record that ties a role, a department and a resource together with a
 * resource type, an operate type, an operator and an operate time, all kept on fields inherited
 * from AbstractScopePermission. getPK builds the composite key from the three id fields, toMap
 * defers to the superclass, and getMetadata maps each field to its column, type and length. All
 * three id fields must be set before getPK is called.
 */
package com.pelronor.yhcip.app.security.domain;

import com.pelronor.sysframework.app.domain.DomainMeta;
import com.pelronor.sysframework.app.domain.Key;

import java.sql.Timestamp;
import java.util.Map;

public class RoleScopeOperation extends AbstractScopePermission {

    public RoleScopeOperation() {}

    /**
     * Sets only the three key fields, which is all getPK needs; the other four fields are left as
     * the superclass leaves them.
     */
    public RoleScopeOperation(String roleId, String departId, String resourceId) {
        this.roleId = roleId;
        this.departId = departId;
        this.resourceId = resourceId;
    }

    /**
     * Checks and inserts the parts in the order roleId, departId, resourceId, and a null part
     * throws IllegalArgumentException on the spot. For example, new RoleScopeOperation("R1", null,
     * "X").getPK() puts roleId, then fails on departId, and no Key is returned.
     */
    public Key getPK() {
        Key key = new Key();
        if (this.getRoleId() == null) {
            throw new IllegalArgumentException("主键roleId不能为空。");
        }
        key.put("roleId", this.getRoleId());
        if (this.getDepartId() == null) {
            throw new IllegalArgumentException("主键departId不能为空。");
        }
        key.put("departId", this.getDepartId());
        if (this.getResourceId() == null) {
            throw new IllegalArgumentException("主键resourceId不能为空。");
        }
        key.put("resourceId", this.getResourceId());

        return key;
    }

    public RoleScopeOperation(String roleId, String departId,
                              String resourceId, String resourceType,
                              String operateType, String operator, Timestamp operateTime) {
        this.roleId = roleId;
        this.departId = departId;
        this.resourceId = resourceId;
        this.resourceType = resourceType;
        this.operateType = operateType;
        this.operator = operator;
        this.operateTime = operateTime;
    }

    public Map toMap() {
        return super.toMap();
    }

    /**
     * A new DomainMeta is built on each call, so changes made to a returned instance do not carry
     * over to the next call.
     */
    public DomainMeta getMetadata() {
        DomainMeta meta = new DomainMeta("RoleScopeOperation", "ad54", "角色作用域操作权限授权信息");
        // The first of the three trailing flags is true only for roleId, departId and resourceId,
        // the same three fields getPK rejects when null.
        meta.appendField("roleId", "yae093", "角色编号", "String", "VARCHAR2(15)", 15, true, true, false);
        meta.appendField("departId", "yab109", "部门编号", "String", "VARCHAR2(15)", 15, true, true, false);
        meta.appendField("resourceId", "yae106", "资源编号", "String", "VARCHAR2(15)", 15, true, true, false);
        meta.appendField("resourceType", "yae371", "资源类型", "String", "VARCHAR2(6)", 6, false, true, true);
        meta.appendField("operateType", "yae107", "操作类型", "String", "VARCHAR2(6)", 6, false, true, true);
        meta.appendField("operator", "aae011", "经办人", "String", "VARCHAR2(15)", 15, false, true, false);
        meta.appendField("operateTime", "aae036", "经办时间", "java.sql.Timestamp", "DATE", 10, false, true, false);
        return meta;
    }
}
