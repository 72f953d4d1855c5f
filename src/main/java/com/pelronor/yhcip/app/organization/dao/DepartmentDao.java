/*
 * Read-only department queries keyed by role, department or parent id; unlike the role DAOs it has
 * no BaseLogDao audit logging.
 */
package com.pelronor.yhcip.app.organization.dao;

import com.pelronor.sysframework.persistence.ibatis.IDao;

import java.util.List;

/**
 * 功能：部门dao
 */
public abstract interface DepartmentDao extends IDao {
    public abstract List getDepartsByRoleId(String roleId);

    public abstract String getOrgId(String departId);

    public abstract List getDeptNameByParentId(String parentId);
}
