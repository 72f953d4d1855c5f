/*
 * Links one user to a role held in a particular department, keyed by all three ids together. The
 * validity flag is pinned: every constructor writes CONSTANT_AVAILABLE, and both setAvailable
 * overloads discard their argument, so no caller can change it. getPK, toMap and getMetadata
 * describe the same three key columns, and the metadata declares no available column at all.
 */
package com.pelronor.yhcip.app.organization.domain;

import com.pelronor.sysframework.app.domain.DomainMeta;
import com.pelronor.sysframework.app.domain.Key;

import java.sql.Timestamp;
import java.util.Map;

/**
 * <p>ORM框架 定位到岗位或岗位职责的人员信息</p>
 */
public class RoleScopeUserRelationship extends AbstractEntity {
    private String roleId;
    private String departId;
    private String userId;

    /**
     * 构造函数
     */
    public RoleScopeUserRelationship() {
        // The parent's constructor runs first, so the fixed flag assigned after it is the value
        // that stands.
        super();
        this.available = CONSTANT_AVAILABLE;
    }

    /**
     * 构造函数
     * @param roleId String 角色编号
     * @param departId String 授权的单位
     * @param userId String 人员编号
     */
    public RoleScopeUserRelationship(String roleId, String departId, String userId) {
        // With no explicit super call, Java runs the parent's no-argument constructor implicitly
        // before this body, so the flag assigned below is not overwritten by it.
        this.roleId = roleId;
        this.departId = departId;
        this.userId = userId;
        this.available = CONSTANT_AVAILABLE;
    }

    /**
     * 获取对象主键
     * @return Key 对象主键
     */
    public Key getPK() {
        Key key = new Key();
        // Parts are checked in the order roleId, departId, userId, and the first null one aborts
        // with an IllegalArgumentException naming it; e.g. roleId set and departId null reports
        // departId even if userId is also null.
        if (getRoleId() == null) {
            throw new IllegalArgumentException("主键roleId不能为空。");
        }
        key.put("roleId", getRoleId());
        if (getDepartId() == null) {
            throw new IllegalArgumentException("主键departId不能为空。");
        }
        key.put("departId", getDepartId());
        if (getUserId() == null) {
            throw new IllegalArgumentException("主键userId不能为空。");
        }
        key.put("userId", getUserId());
        return key;
    }

    /**
     * 构造函数
     * @param roleId String 角色编号
     * @param departId String 授权的单位
     * @param userId String 人员编号
     * @param operator String 经办人
     * @param operateTime Timestamp 经办时间
     */
    public RoleScopeUserRelationship(String roleId, String departId, String userId, String operator,
                                     Timestamp operateTime) {
        this.roleId = roleId;
        this.departId = departId;
        this.userId = userId;
        this.operator = operator;
        this.operateTime = operateTime;
        this.available = CONSTANT_AVAILABLE;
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
     * 设置人员编号
     * @param userId String 人员编号
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 获取人员编号
     * @return String 人员编号
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Both overloads are overridden; leaving either one in place would give callers a path to
     * change the flag.
     */
    @Override
    public void setAvailable(String value) {
        // 有效标志固定为1，忽略传入值
        available = CONSTANT_AVAILABLE;
    }

    @Override
    public void setAvailable(boolean value) {
        // 有效标志固定为1，忽略传入值
        available = CONSTANT_AVAILABLE;
    }

    /**
     * 把对象的属性转换为Map类型
     * @return Map Map类型的当前对象属性
     */
    public Map toMap() {
        Map map = super.toMap();
        // The three key ids are put after super.toMap(), overwriting any same-named entries from
        // the parent.
        map.put("roleId", getRoleId());
        map.put("departId", getDepartId());
        map.put("userId", getUserId());
        return map;
    }

    /**
     * 获取实例数据信息模型定义
     * @return DomainMeta 数据信息模型定义
     */
    public DomainMeta getMetadata() {
        DomainMeta domainMeta = new DomainMeta("RoleScopeUserRelationship", "ad53a6",
                                               "人员角色作用域关联信息");
        // Only the three key fields carry true in the first boolean slot, matching getPK, and
        // available is not listed even though the object always holds it.
        domainMeta.appendField("roleId", "yae093", "角色编号", "String", "VARCHAR2(15)", 15, true, true,
                false);
        domainMeta.appendField("departId", "yab109", "部门编号", "String", "VARCHAR2(15)", 15, true, true,
                false);
        domainMeta.appendField("userId", "yae092", "操作人员编号", "String", "VARCHAR2(15)", 15, true,
                true, false);
        domainMeta.appendField("operator", "aae011", "经办人", "String", "VARCHAR2(15)", 15, false,
                true, false);
        domainMeta.appendField("operateTime", "aae036", "经办时间", "java.sql.Timestamp", "DATE",
                10, false, true, false);
        return domainMeta;
    }
}
