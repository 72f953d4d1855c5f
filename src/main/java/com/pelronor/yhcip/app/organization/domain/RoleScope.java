/*
 * Holds one grant of a role to a department for the ORM layer, identified jointly by roleId and
 * departId. getPK, toMap and getMetadata all describe the same two key columns. getPK turns them
 * into a Key and fails if either is null, toMap adds them onto the parent's map, and getMetadata
 * declares the column layout with those two as the fields whose first flag is set. The
 * five-argument constructor also fills the inherited fields available, operator and operateTime.
 */
package com.pelronor.yhcip.app.organization.domain;

import com.pelronor.sysframework.app.domain.DomainMeta;
import com.pelronor.sysframework.app.domain.Key;
import com.pelronor.sysframework.organization.IRoleScope;

import java.sql.Timestamp;
import java.util.Map;

/**
 * <p>ORM框架 角色作用域关联信息</p>
 */
public class RoleScope extends AbstractEntity implements IRoleScope {
    private String roleId;
    private String departId;

    /**
     * 构造函数
     */
    public RoleScope() {
        super();
    }

    /**
     * 构造函数
     * @param roleId String 角色编号
     * @param departId String 授权的单位
     */
    public RoleScope(String roleId, String departId) {
        // Java still runs the parent's no-argument constructor implicitly before these
        // assignments, so inherited fields start as the parent sets them.
        this.roleId = roleId;
        this.departId = departId;
    }

    /**
     * 获取对象主键
     * @return Key 对象主键
     */
    public Key getPK() {
        Key key = new Key();
        // roleId is checked first, so when both parts are null the message names roleId; a Key is
        // never returned with a missing part.
        if (getRoleId() == null) {
            throw new IllegalArgumentException("主键roleId不能为空。");
        }
        key.put("roleId", getRoleId());
        if (getDepartId() == null) {
            throw new IllegalArgumentException("主键departId不能为空。");
        }
        key.put("departId", getDepartId());
        return key;
    }

    /**
     * 构造函数
     * @param roleId String 角色编号
     * @param departId String 授权的单位
     * @param available String 有效标志
     * @param operator String 经办人
     * @param operateTime Timestamp 经办时间
     */
    public RoleScope(String roleId, String departId, String available, String operator,
                     Timestamp operateTime) {
        this.roleId = roleId;
        this.departId = departId;
        // These three write the parent's fields directly rather than through setters, so any logic
        // in an overridden setter does not run here.
        this.available = available;
        this.operator = operator;
        this.operateTime = operateTime;
    }

    /**
     * 设置角色编号
     * @param roleId String 角色编号
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * 获取角色编号
     * @return String 角色编号
     */
    public String getRoleId() {
        return roleId;
    }

    /**
     * 设置授权的单位
     * @param departId String 授权的单位
     */
    public void setDepartId(String departId) {
        this.departId = departId;
    }

    /**
     * 获取授权的单位
     * @return String 授权的单位
     */
    public String getDepartId() {
        return departId;
    }

    /**
     * 把对象的属性转换为Map类型
     * @return Map Map类型的当前对象属性
     */
    public Map toMap() {
        Map map = super.toMap();
        // The key fields are put after super.toMap(), so they overwrite any same-named entries
        // already in the parent's map.
        map.put("roleId", getRoleId());
        map.put("departId", getDepartId());
        return map;
    }

    /**
     * 获取实例数据信息模型定义
     * @return DomainMeta 数据信息模型定义
     */
    public DomainMeta getMetadata() {
        DomainMeta domainMeta = new DomainMeta("RoleScope", "ad53a7", "角色作用域信息");
        // Only roleId and departId have true in the first boolean slot, the same pair that getPK
        // requires.
        domainMeta.appendField("roleId", "yae093", "角色编号", "String", "VARCHAR2(15)", 15, true, true,
                false);
        domainMeta.appendField("departId", "yab109", "部门编号", "String", "VARCHAR2(15)", 15, true, true,
                false);
        domainMeta.appendField("availableBegin", "aae030", "开始日期", "java.sql.Timestamp",
                "DATE", 10, false, false, false);
        domainMeta.appendField("availableEnd", "aae031", "终止日期", "java.sql.Timestamp", "DATE",
                               10, false, false, false);
        domainMeta.appendField("available", "aae100", "有效标志", "String", "VARCHAR2(6)", 6, false,
                               true, true);
        domainMeta.appendField("operator", "aae011", "经办人", "String", "VARCHAR2(15)", 15, false,
                               true, false);
        domainMeta.appendField("operateTime", "aae036", "经办时间", "java.sql.Timestamp", "DATE",
                               10, false, true, false);
        return domainMeta;
    }
}
