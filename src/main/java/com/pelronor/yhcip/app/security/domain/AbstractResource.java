/*
 * Holds a resource's id and its type code, where "01" is a menu, "02" a page and "03" a page item.
 * The isMenu, isPage and isPageItem checks compare the stored code exactly, so a null, empty or
 * unknown code makes all three false. toMap returns a new mutable map of the id and type, which
 * subclasses extend or replace.
 */
package com.pelronor.yhcip.app.security.domain;

import com.pelronor.sysframework.app.domain.BaseDomain;
import com.pelronor.sysframework.util.ValidateUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Title:AbstractResource
 * </p>
 * <p>
 * Description:
 * <p/>
 * 资源分为:菜单、页面、页面元素三种类型
 */
public abstract class AbstractResource extends BaseDomain {

    // constants
    /**
     * 资源-菜单
     */
    public static final String CONSTANT_RESOURCE_MENU = "01";

    /**
     * 资源-页面
     */
    public static final String CONSTANT_RESOURCE_PAGE = "02";
    /**
     * 资源-页面元素
     */
    public static final String CONSTANT_RESOURCE_PAGEITEM = "03";

    // fields

    /**
     * 资源ID
     */
    protected String resourceId;

    /**
     * 资源类型
     */
    protected String resourceType;

    // methods

    /**
     * setResourceId
     * <p>
     * <p>
     * Description:资源ID
     *
     * @param resourceId
     * @return void
     */
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceId() {
        return resourceId;
    }

    /**
     * setResourceType
     * <p>
     * <p>
     * Description:资源类型
     *
     * @param resourceType
     * @return void
     */
    public void setResourceType(String resourceType) {
        // Stores any code as given, without checking it against the three resource constants; the
        // permission subclasses also assign this field directly.
        this.resourceType = resourceType;
    }

    public String getResourceType() {
        return resourceType;
    }

    /**
     * isMenu
     * <p>
     * <p>
     * Description:是否是菜单
     *
     * @return boolean
     */
    public boolean isMenu() {

        return ValidateUtil.isNotEmpty(resourceType) && CONSTANT_RESOURCE_MENU.equals(resourceType);
    }

    public boolean isPage() {

        return ValidateUtil.isNotEmpty(resourceType) && CONSTANT_RESOURCE_PAGE.equals(resourceType);
    }

    public boolean isPageItem() {

        return ValidateUtil.isNotEmpty(resourceType)
                && CONSTANT_RESOURCE_PAGEITEM.equals(resourceType);
    }

    /**
     * A new HashMap is built on every call, so callers and overriding subclasses can add or remove
     * entries without changing the object.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("resourceId", getResourceId());
        map.put("resourceType", getResourceType());
        return map;
    }

}
