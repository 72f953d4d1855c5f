/*
 * Extends the base resource with a display name, a parent node code, an authentication policy code
 * and a sort number, all kept as plain fields. The policy can be set as a raw code or from a
 * boolean, and needAuthentication reads it back, defaulting to requiring authentication. toMap
 * builds a new map of name, type, policy and order number instead of starting from the parent's
 * map.
 */
package com.pelronor.yhcip.app.security.domain;

import com.pelronor.sysframework.util.ValidateUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Title:AbstractManagedResource
 * </p>
 * <p>
 * Description:受管资源，带名称、父节点、认证策略和排序号
 */
public abstract class AbstractManagedResource extends AbstractResource {


    /**
     * 需要认证
     */
    public static final String CONSTANT_NEEDAUTHENTICATION = "1";
    /**
     * 不需认证
     */
    public static final String CONSTANT_UNNEEDAUTHENTICATION = "0";
    /**
     * 需要认证（隐藏）
     */
    public static final String CONSTANT_NEEDAUTHENTICATION_HIDDEN = "2";
    /**
     * 不需认证（隐藏）
     */
    public static final String CONSTANT_UNNEEDAUTHENTICATION_HIDDEN = "3";
    // fields
    /**
     * 名称
     */
    protected String name;

    /**
     * 父节点编码
     */
    protected String parentId;

    /**
     * 受管资源认证策略
     */
    protected String policy;

    /**
     * 排序号
     */
    protected Integer orderId;

    /**
     * setName
     * <p>
     * <p>
     * Description:资源名称
     *
     * @param name
     * @return void
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    /**
     * Maps true to "1" and false to "0"; the hidden codes "2" and "3" can only be set through the
     * String overload.
     */
    public void setPolicy(boolean needAuthentication) {

        this.policy = needAuthentication ? CONSTANT_NEEDAUTHENTICATION
                : CONSTANT_UNNEEDAUTHENTICATION;
    }

    public String getPolicy() {
        return policy;
    }

    /**
     * 未设置策略时默认需要认证，只有策略为不需认证时才返回false
     */
    public boolean needAuthentication() {

        // A null or empty policy counts as needing authentication, and only the exact code "0"
        // gives false; for example "2" and "3" both give true.
        return ValidateUtil.isEmpty(policy) ? true : !CONSTANT_UNNEEDAUTHENTICATION
                .equals(policy);
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getOrderId() {
        return orderId;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("name", getName());
        map.put("resourceType", getResourceType());
        map.put("policy", getPolicy());
        map.put("orderId", getOrderId());
        return map;
    }
}
