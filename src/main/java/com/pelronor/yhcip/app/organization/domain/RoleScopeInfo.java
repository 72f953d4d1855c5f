/*
 * Extends the role entity with the department the role is scoped to, giving it the same
 * roleId-plus-departId key as a role scope record and a department display name.
 */
package com.pelronor.yhcip.app.organization.domain;

import com.pelronor.sysframework.app.domain.Key;

import java.util.Map;

public class RoleScopeInfo extends Role {
    private String departId;
    private String departName;

    public RoleScopeInfo() {
        super();
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getDepartId() {
        return departId;
    }

    /**
     * 获取对象主键
     */
    public Key getPK() {
        // Both parts are required, and roleId comes from the parent's getter.
        Key key = new Key();
        if (getRoleId() == null)
            throw new IllegalArgumentException("主键roleId不能为空。");
        key.put("roleId",getRoleId());
        if (getDepartId() == null)
            throw new IllegalArgumentException("主键departId不能为空。");
        key.put("departId", getDepartId());
        return key;
    }

    /**
     * 把对象的属性转换为Map类型
     */
    public Map toMap() {
        Map map = super.toMap();
        // departName is not added, only departId.
        map.put("departId",getDepartId());
        return map;
    }

    public String getRoleScopeId() {
        // Joins the two ids with an underscore, e.g. roleId "R01" and departId "D02" give
        // "R01_D02"; a null part appears as the text "null".
        return getRoleId()+"_"+getDepartId();
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }
}
