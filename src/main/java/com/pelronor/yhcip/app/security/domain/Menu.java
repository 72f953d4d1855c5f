/*
 * Represents one menu node in the managed-resource tree, keeping its id and parent in the
 * inherited resourceId and parentId fields and its images, URLs, type, rollback, hidden,
 * visit-expression and short-id settings in its own fields. Every constructor and setResourceType
 * set resourceType to the menu constant, so a Menu always reports itself as a menu. The rollback
 * and hidden flags are stored as "1"/"0" strings, written by the boolean setters and read back by
 * isRollback and isHidden. toMap and getMetadata expose the same properties under menu names such
 * as menuId and parentMenuId.
 */
package com.pelronor.yhcip.app.security.domain;

import com.pelronor.sysframework.app.domain.DomainMeta;
import com.pelronor.sysframework.app.domain.Key;
import com.pelronor.sysframework.organization.IMenu;
import com.pelronor.sysframework.util.ValidateUtil;

import java.util.Map;

public class Menu extends AbstractManagedResource implements IMenu {

    /**
     * String codes for the hidden field: setHidden(boolean) writes one of them, and isHidden
     * treats only "1" as hidden.
     */
    public static final String CONSTANT_HIDDEN = "1";
    public static final String CONSTANT_SHOW = "0";
    /**
     * Codes meant for the type field; nothing in this class checks that type holds one of them.
     */
    public static final String CONSTANT_MENUTYPE_COMMON = "0";
    public static final String CONSTANT_MENUTYPE_ADMINISTRATE = "1";
    public static final String CONSTANT_MENUTYPE_BUISNESSOPERATE = "2";

    /**
     * Codes for the rollback field, written by setRollback(boolean) and matched by isRollback.
     */
    private static final String CONSTANT_ROLLBACK = "1";
    private static final String CONSTANT_UNROLLBACK = "0";

    public static final String CONSTANT_ROOT_ID = "01";

    private String unselectImage;
    private String selectImage;
    private String functionUrl;
    private String helpUrl;
    private String type;
    private String rollback;
    private String hidden;
    private String visitExpression;
    private String shortId;

    public Menu() {
        this.resourceType = CONSTANT_RESOURCE_MENU;
    }

    /**
     * Builds a single-field key from menuId, which is the inherited resourceId. Only null is
     * rejected with IllegalArgumentException; an empty string still produces a key.
     */
    public Key getPK() {
        Key key = new Key();
        if (getMenuId() == null) {
            throw new IllegalArgumentException("主键menuId不能为空。");
        }
        key.put("menuId", getMenuId());
        return key;
    }

    public Menu(String menuId) {
        this.resourceId = menuId;
        this.resourceType = CONSTANT_RESOURCE_MENU;
    }

    public Menu(String menuId, String menuName, String type, String policy, Integer orderId) {
        this.resourceId = menuId;
        this.name = menuName;
        this.type = type;
        this.policy = policy;
        this.orderId = orderId;
        this.resourceType = CONSTANT_RESOURCE_MENU;
    }

    /**
     * The argument is ignored, so generic code that sets the resource type cannot move it away
     * from the menu constant.
     */
    public void setResourceType(String resourceType) {
        this.resourceType = CONSTANT_RESOURCE_MENU;
    }

    /**
     * menuId and parentMenuId are aliases that read and write the inherited resourceId and
     * parentId, so setting one changes the other.
     */
    public void setMenuId(String menuId) {
        this.resourceId = menuId;
    }

    public String getMenuId() {
        return this.resourceId;
    }

    public void setParentMenuId(String parentMenuId) {
        this.parentId = parentMenuId;
    }

    public String getParentMenuId() {
        return this.parentId;
    }

    /**
     * A menu counts as a root when its parent id is empty according to ValidateUtil.isEmpty,
     * whatever its own id is.
     */
    public boolean isRoot() {
        return ValidateUtil.isEmpty(this.parentId);
    }

    public void setUnselectImage(String unselectImage) {
        this.unselectImage = unselectImage;
    }

    public String getUnselectImage() {
        return this.unselectImage;
    }

    public void setSelectImage(String selectImage) {
        this.selectImage = selectImage;
    }

    public String getSelectImage() {
        return this.selectImage;
    }

    public void setFunctionUrl(String functionUrl) {
        this.functionUrl = functionUrl;
    }

    public String getFunctionUrl() {
        return this.functionUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getHelpUrl() {
        return this.helpUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setRollback(String rollback) {
        this.rollback = rollback;
    }

    /**
     * Maps true to "1" and false to "0"; the String overload above stores any value as given.
     */
    public void setRollback(boolean rollback) {
        this.rollback = rollback ? CONSTANT_ROLLBACK : CONSTANT_UNROLLBACK;
    }

    public String getRollback() {
        return this.rollback;
    }

    /**
     * True only when the stored value is "1": "1" gives true, while "0", null or "" give false.
     */
    public boolean isRollback() {
        return (ValidateUtil.isNotEmpty(this.rollback)) && (CONSTANT_ROLLBACK.equals(this.rollback));
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden ? CONSTANT_HIDDEN : CONSTANT_SHOW;
    }

    public String getHidden() {
        return this.hidden;
    }

    /**
     * Uses the same rule as isRollback: only the stored value "1" counts as hidden, so null or any
     * other code means shown.
     */
    public boolean isHidden() {
        return (ValidateUtil.isNotEmpty(this.hidden)) && (CONSTANT_HIDDEN.equals(this.hidden));
    }

    public void setVisitExpression(String visitExpression) {
        this.visitExpression = visitExpression;
    }

    public String getVisitExpression() {
        return this.visitExpression;
    }

    public void setShortId(String shortId) {
        this.shortId = shortId;
    }

    public String getShortId() {
        return this.shortId;
    }

    /**
     * These fixed answers let callers holding the common resource type tell that this object is a
     * menu.
     */
    public boolean isMenu() {
        return true;
    }

    public boolean isPage() {
        return false;
    }

    public boolean isPageItem() {
        return false;
    }

    /**
     * Starts from the superclass map and adds menu-specific keys. menuId and parentMenuId carry
     * the inherited resourceId and parentId under menu names, and any key the superclass map
     * already holds under the same name is replaced by the value put here.
     */
    public Map toMap() {
        Map map = super.toMap();
        map.put("menuId", getMenuId());
        map.put("parentMenuId", getParentMenuId());
        map.put("unselectImage", getUnselectImage());
        map.put("selectImage", getSelectImage());
        map.put("functionUrl", getFunctionUrl());
        map.put("helpUrl", getHelpUrl());
        map.put("type", getType());
        map.put("policy", getPolicy());
        map.put("rollback", getRollback());
        map.put("hidden", getHidden());
        map.put("visitExpression", getVisitExpression());
        map.put("shortId", getShortId());
        return map;
    }

    /**
     * Describes the stored layout: entity name, table code and label, then one appendField per
     * property giving its column code, label, Java type, SQL type and length. The first boolean is
     * true only for menuId, the single field getPK puts in the key.
     */
    public DomainMeta getMetadata() {
        DomainMeta metadata = new DomainMeta("Menu", "ad52", "应用菜单结构");
        metadata.appendField("menuId", "yae049", "功能编号", "String", "VARCHAR2(15)", 15, true, true, false);
        metadata.appendField("name", "yae051", "功能名称", "String", "VARCHAR2(50)", 50, false, true, false);
        metadata.appendField("parentMenuId", "yae100", "上级功能编号", "String", "VARCHAR2(15)", 15, false, false, false);
        metadata.appendField("unselectImage", "yae101", "选择前菜单图片", "String", "VARCHAR2(200)", 200, false, false, false);
        metadata.appendField("selectImage", "yae373", "选择后菜单图片", "String", "VARCHAR2(200)", 200, false, false, false);
        metadata.appendField("functionUrl", "yae103", "功能目标地址", "String", "VARCHAR2(200)", 200, false, false, false);
        metadata.appendField("helpUrl", "yae372", "帮助地址", "String", "VARCHAR2(200)", 200, false, false, false);
        metadata.appendField("type", "yae162", "菜单项类型", "String", "VARCHAR2(6)", 6, false, true, true);
        metadata.appendField("policy", "yae163", "安全策略", "String", "VARCHAR2(6)", 6, false, true, true);
        metadata.appendField("orderId", "yae114", "排序号", "Integer", "NUMBER(6)", 6, false, true, false);
        metadata.appendField("rollback", "aaa831", "回退标志", "String", "VARCHAR2(6)", 6, false, false, true);
        metadata.appendField("hidden", "yae270", "隐藏标志", "String", "VARCHAR2(6)", 6, false, false, true);
        metadata.appendField("visitExpression", "yae315", "访问限制时间表达式", "String", "VARCHAR2(200)", 200, false, false, false);
        metadata.appendField("shortId", "yae888", "快捷访问码", "String", "VARCHAR2(6)", 6, false, false, false);
        return metadata;
    }

    public String getIspriv() {
        return null;
    }
}
