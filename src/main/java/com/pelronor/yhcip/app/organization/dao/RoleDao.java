/*
 * Role queries by department and role type, or by DTO criteria, built on BaseLogDao's audit
 * logging.
 */
package com.pelronor.yhcip.app.organization.dao;

import com.pelronor.sysframework.dto.BaseDTO;

import java.util.List;

public abstract interface RoleDao extends BaseLogDao {
    public abstract List getRolesByDepartId(String departId, String type);

    public abstract List getRolesByDepartId(String departId, List types);

    public abstract List getRoles(BaseDTO dto);
}
