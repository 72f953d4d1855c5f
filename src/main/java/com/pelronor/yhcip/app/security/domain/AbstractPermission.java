/*
 * Describes a permission that is bound to a role rather than to a user. It adds a role number, an
 * operate-type code, the operator and the operation time to the inherited resource fields. The
 * operate type and the inherited resource type are kept in step: setOperateType derives the
 * resource type from known codes, and the setMenuVisit and setPageItem helpers set both together.
 * The isX checks require both codes to match, so a permission with only one of them set answers
 * false. toMap extends the parent map with the four permission fields.
 */
package com.pelronor.yhcip.app.security.domain;

import com.pelronor.sysframework.util.ValidateUtil;

import java.sql.Timestamp;
import java.util.Map;

/**
 * <p>
 * Title:AbstractPermission
 * </p>
 * <p>
 * Description:
 * <p/>
 * 权限不和用户直接关联，而是与角色绑定。
 */
@SuppressWarnings("unchecked")
public abstract class AbstractPermission extends AbstractResource {

    // constants
    /**
     * 可再授权
     */
    public static final String CONSTANT_REGRANTABLE = "1";
    /**
     * 不可再授权
     */
    public static final String CONSTANT_UNREGRANTABLE = "0";
    /**
     * 菜单访问
     */
    public static final String CONSTANT_MENU_VISIT = "01";
    /**
     * 页面元素隐藏
     */
    public static final String CONSTANT_PAGEITEM_HIDDEN = "11";
    /**
     * 页面元素禁止操作
     */
    public static final String CONSTANT_PAGEITEM_UNOPERABLE = "12";
    /**
     * 页面元素允许操作
     */
    public static final String CONSTANT_PAGEITEM_OPERABLE = "13";

    // 权限变更类型: the codes "01" to "08" are a separate code set from the operate-type and
    // resource-type codes that share the same strings.
    public static final String CONSTANT_CHANGE_TYPE_GOP = "01";
    public static final String CONSTANT_CHANGE_TYPE_ROP = "02";

    public static final String CONSTANT_CHANGE_TYPE_GG = "03";

    public static final String CONSTANT_CHANGE_TYPE_RG = "04";
    public static final String CONSTANT_CHANGE_TYPE_GRG = "05";
    public static final String CONSTANT_CHANGE_TYPE_RRG = "06";

    public static final String CONSTANT_CHANGE_TYPE_ARS = "07";
    public static final String CONSTANT_CHANGE_TYPE_RRS = "08";
    // fields
    /** 角色编号 */
    protected String roleId;
    /**
     * 操作类型
     */
    protected String operateType;
    /**
     * 经办人
     */
    protected String operator;
    /**
     * 经办时间
     */
    protected Timestamp operateTime;

    // methods

    /**
     * setRoleId
     * <p>
     * <p>
     * Description:角色编号
     *
     * @param roleId
     * @return void
     */
    public void setRoleId(String roleId) {

        this.roleId = roleId;
    }

    public String getRoleId() {
        return roleId;
    }

    /**
     * 设置操作类型，并按操作类型同步资源类型
     */
    public void setOperateType(String operateType) {
        this.operateType = operateType;
        // Menu visit "01" maps to the menu resource type, and the three page-item codes "11", "12"
        // and "13" all map to the page-item type. Any other code, including null, sets operateType
        // but leaves resourceType as it was.
        if (CONSTANT_MENU_VISIT.equals(operateType)) {
            resourceType = CONSTANT_RESOURCE_MENU;
        } else if (CONSTANT_PAGEITEM_HIDDEN.equals(operateType)) {
            resourceType = CONSTANT_RESOURCE_PAGEITEM;
        } else if (CONSTANT_PAGEITEM_UNOPERABLE.equals(operateType)) {
            resourceType = CONSTANT_RESOURCE_PAGEITEM;
        } else if (CONSTANT_PAGEITEM_OPERABLE.equals(operateType)) {
            resourceType = CONSTANT_RESOURCE_PAGEITEM;
        }
    }

    public String getOperateType() {
        return operateType;
    }

    /**
     * Assigns both fields directly instead of going through setOperateType, and gives the same
     * pair that setOperateType would derive for "01".
     */
    public void setMenuVisit() {

        this.resourceType = CONSTANT_RESOURCE_MENU;
        this.operateType = CONSTANT_MENU_VISIT;
    }

    public void setPageItemHidden() {
        this.resourceType = CONSTANT_RESOURCE_PAGEITEM;
        this.operateType = CONSTANT_PAGEITEM_HIDDEN;
    }

    public void setPageItemUnOperable() {

        this.resourceType = CONSTANT_RESOURCE_PAGEITEM;
        this.operateType = CONSTANT_PAGEITEM_UNOPERABLE;
    }

    public void setPageItemOperable() {

        this.resourceType = CONSTANT_RESOURCE_PAGEITEM;
        this.operateType = CONSTANT_PAGEITEM_OPERABLE;
    }

    public boolean isMenuVisit() {
        // Both codes must match. A permission with operateType "01" whose resourceType was later
        // changed to "03" through setResourceType gives false.
        return isMenu() && ValidateUtil.isNotEmpty(operateType)
                && CONSTANT_MENU_VISIT.equals(operateType);
    }

    public boolean isPageItemHidden() {

        return isPageItem() && ValidateUtil.isNotEmpty(operateType)
                && CONSTANT_PAGEITEM_HIDDEN.equals(operateType);
    }

    public boolean isPageItemUnoperable() {

        // Unoperable "12" and operable "13" are separate codes, so a page item that has neither
        // code gives false from both checks.
        return isPageItem() && ValidateUtil.isNotEmpty(operateType)
                && CONSTANT_PAGEITEM_UNOPERABLE.equals(operateType);
    }

    public boolean isPageItemOperable() {
        return isPageItem() && ValidateUtil.isNotEmpty(operateType)
                && CONSTANT_PAGEITEM_OPERABLE.equals(operateType);
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperateTime(Timestamp operateTime) {
        this.operateTime = operateTime;
    }

    public Timestamp getOperateTime() {
        return operateTime;
    }

    @Override
    public Map toMap() {
        // Starts from the resourceId and resourceType entries that the parent puts in, then adds
        // the permission fields; subclasses in turn edit this map.
        Map map = super.toMap();
        map.put("roleId", getRoleId());
        map.put("operateType", getOperateType());
        map.put("operator", getOperator());
        map.put("operateTime", getOperateTime());
        return map;
    }

}
