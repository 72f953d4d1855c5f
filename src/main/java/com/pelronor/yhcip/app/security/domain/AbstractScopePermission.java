package com.pelronor.yhcip.app.security.domain;

import java.util.Map;

/**
 * <p>
 * Title:AbstractScopePermission
 * </p>
 * <p>
 * Description:
 * <p/>
 * 带范围的权限：权限与机构相关联。
 */
public abstract class AbstractScopePermission extends AbstractPermission {

    // fields
    /**
     * 机构编号
     */
    protected String departId;

    // methods

    /**
     * setDepartId
     * <p>
     * <p>
     * Description:机构编号
     *
     * @param departId
     * @return void
     */
    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getDepartId() {
        return departId;
    }

    @Override
    public Map toMap() {
        // This adds departId to the permission map, which already holds the resource, role and
        // operation keys.
        Map map = super.toMap();
        map.put("departId", getDepartId());
        return map;
    }

}
