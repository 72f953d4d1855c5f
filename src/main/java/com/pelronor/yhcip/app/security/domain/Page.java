/*
 * Represents a page that sits under a menu, reusing the inherited resourceId as pageId and
 * parentId as menuId and adding a path. Every constructor sets the resource type to the page
 * constant and the policy to CONSTANT_UNNEEDAUTHENTICATION. Both setPolicy overloads and
 * setResourceType discard their arguments, so these two values stay fixed for every Page.
 */
package com.pelronor.yhcip.app.security.domain;

import com.pelronor.sysframework.app.domain.DomainMeta;
import com.pelronor.sysframework.app.domain.Key;

import java.util.Map;

public class Page extends AbstractManagedResource {

    private String path;

    public Page() {
        this.resourceType = CONSTANT_RESOURCE_PAGE;
        this.policy = CONSTANT_UNNEEDAUTHENTICATION;
    }

    /**
     * The key holds only pageId. A null id throws IllegalArgumentException, while an empty string
     * passes.
     */
    public Key getPK() {
        Key key = new Key();
        if (getPageId() == null) {
            throw new IllegalArgumentException("主键pageId不能为空。");
        }
        key.put("pageId", getPageId());
        return key;
    }

    public Page(String pageId) {
        this.resourceId = pageId;
        this.resourceType = CONSTANT_RESOURCE_PAGE;
        this.policy = CONSTANT_UNNEEDAUTHENTICATION;
    }

    /**
     * The menuId argument becomes parentId, which is what getMenuId and toMap later report as the
     * owning menu.
     */
    public Page(String pageId, String menuId, String fullPath, String pageName, Integer orderId) {
        this.resourceId = pageId;
        this.parentId = menuId;
        this.path = fullPath;
        this.name = pageName;
        this.orderId = orderId;
        this.resourceType = CONSTANT_RESOURCE_PAGE;
        this.policy = CONSTANT_UNNEEDAUTHENTICATION;
    }

    public void setPageId(String pageId) {
        this.resourceId = pageId;
    }

    public String getPageId() {
        return this.resourceId;
    }

    public void setMenuId(String menuId) {
        this.parentId = menuId;
    }

    public String getMenuId() {
        return this.parentId;
    }

    public void setPath(String fullPath) {
        this.path = fullPath;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * Whatever value is passed, the policy is set back to the no-authentication constant, and the
     * boolean overload below behaves the same way.
     */
    public void setPolicy(String policy) {
        this.policy = CONSTANT_UNNEEDAUTHENTICATION;
    }

    public void setPolicy(boolean needAuthentication) {
        this.policy = CONSTANT_UNNEEDAUTHENTICATION;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = CONSTANT_RESOURCE_PAGE;
    }

    public boolean isMenu() {
        return false;
    }

    public boolean isPage() {
        return true;
    }

    public boolean isPageItem() {
        return false;
    }

    /**
     * Adds the page names pageId and menuId, which carry the inherited resourceId and parentId,
     * plus the path, on top of the superclass map.
     */
    public Map toMap() {
        Map map = super.toMap();
        map.put("pageId", getPageId());
        map.put("menuId", getMenuId());
        map.put("path", getPath());
        return map;
    }

    /**
     * pageId is the only field flagged as key, matching getPK. menuId uses the same column code,
     * yae049, as menuId in Menu's metadata.
     */
    public DomainMeta getMetadata() {
        DomainMeta metadata = new DomainMeta("Page", "ad52a2", "页面信息");
        metadata.appendField("pageId", "yae121", "页面编号", "String", "VARCHAR2(15)", 15, true, true, false);
        metadata.appendField("menuId", "yae049", "功能编号", "String", "VARCHAR2(15)", 15, false, true, false);
        metadata.appendField("path", "yae122", "页面相对路径名称", "String", "VARCHAR2(500)", 500, false, true, false);
        metadata.appendField("name", "yae123", "页面中文名称", "String", "VARCHAR2(200)", 200, false, true, false);
        metadata.appendField("orderId", "yae114", "排序号", "Integer", "NUMBER(6)", 6, false, true, false);
        return metadata;
    }
}
