/*
 * Represents a control on a page, reusing resourceId as pageItemId and parentId as pageId, and
 * adding the control's property name and type. The constructors and setResourceType keep the
 * resource type at the page-item constant, and isMenu, isPage and isPageItem give fixed answers to
 * match. Unlike Page, the policy is not forced here: the full constructor stores whatever policy
 * it receives.
 */
package com.pelronor.yhcip.app.security.domain;

import com.pelronor.sysframework.app.domain.DomainMeta;
import com.pelronor.sysframework.app.domain.Key;

import java.util.Map;

public class PageItem extends AbstractManagedResource {

    private String propertyName;
    private String type;

    public PageItem() {
        this.resourceType = CONSTANT_RESOURCE_PAGEITEM;
    }

    /**
     * The key holds only pageItemId. Only null is rejected with IllegalArgumentException; an empty
     * string still produces a key.
     */
    public Key getPK() {
        Key key = new Key();
        if (getPageItemId() == null) {
            throw new IllegalArgumentException("主键pageItemId不能为空。");
        }
        key.put("pageItemId", getPageItemId());
        return key;
    }

    public PageItem(String pageItemId) {
        this.resourceId = pageItemId;
        this.resourceType = CONSTANT_RESOURCE_PAGEITEM;
    }

    /**
     * The argument names differ from the stored fields: controlId goes to propertyName,
     * controlName to the inherited name, controlType to type, and pageId to parentId.
     */
    public PageItem(String pageItemId, String pageId, String controlId, String controlName, String controlType,
            String policy, Integer orderId) {
        this.resourceId = pageItemId;
        this.parentId = pageId;
        this.propertyName = controlId;
        this.name = controlName;
        this.type = controlType;
        this.policy = policy;
        this.orderId = orderId;
        this.resourceType = CONSTANT_RESOURCE_PAGEITEM;
    }

    public void setPageItemId(String pageItemId) {
        this.resourceId = pageItemId;
    }

    public String getPageItemId() {
        return this.resourceId;
    }

    public void setPageId(String pageId) {
        this.parentId = pageId;
    }

    public String getPageId() {
        return this.parentId;
    }

    public void setPropertyName(String controlId) {
        this.propertyName = controlId;
    }

    public String getPropertyName() {
        return this.propertyName;
    }

    public void setType(String controlType) {
        this.type = controlType;
    }

    public String getType() {
        return this.type;
    }

    /**
     * The argument is ignored, so the resource type always stays the page-item constant.
     */
    public void setResourceType(String resourceType) {
        this.resourceType = CONSTANT_RESOURCE_PAGEITEM;
    }

    public boolean isMenu() {
        return false;
    }

    public boolean isPage() {
        return false;
    }

    public boolean isPageItem() {
        return true;
    }

    /**
     * pageItemId and pageId are the inherited resourceId and parentId, written under page-item
     * names next to the superclass entries.
     */
    public Map toMap() {
        Map map = super.toMap();
        map.put("pageItemId", getPageItemId());
        map.put("pageId", getPageId());
        map.put("propertyName", getPropertyName());
        map.put("type", getType());
        return map;
    }

    /**
     * Only pageItemId is flagged as key, matching getPK. pageId shares column code yae121 with the
     * pageId field in Page's metadata.
     */
    public DomainMeta getMetadata() {
        DomainMeta metadata = new DomainMeta("PageItem", "ad52a1", "页面控件信息");
        metadata.appendField("pageItemId", "yae117", "控件编号", "String", "VARCHAR2(15)", 15, true, true, false);
        metadata.appendField("pageId", "yae121", "页面编号", "String", "VARCHAR2(15)", 15, false, true, false);
        metadata.appendField("propertyName", "yae119", "控件属性编号", "String", "VARCHAR2(50)", 50, false, true, false);
        metadata.appendField("name", "yae118", "控件名称", "String", "VARCHAR2(200)", 200, false, true, false);
        metadata.appendField("type", "yae368", "控件类型", "String", "VARCHAR2(6)", 6, false, true, true);
        metadata.appendField("policy", "yae163", "安全策略", "String", "VARCHAR2(6)", 6, false, true, true);
        metadata.appendField("orderId", "yae114", "排序号", "Integer", "NUMBER(6)", 6, false, true, false);
        return metadata;
    }
}
