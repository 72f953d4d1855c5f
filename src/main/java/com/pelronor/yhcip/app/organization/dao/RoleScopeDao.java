/*
 * Role-scope lookups by user and role type, or by department, built on BaseLogDao's audit logging.
 */
package com.pelronor.yhcip.app.organization.dao;

import com.pelronor.yhcip.app.organization.domain.RoleScope;

import java.util.List;

public abstract interface RoleScopeDao extends BaseLogDao {
    public abstract RoleScope getUserRoleScope(String userId, String roleType);

    public abstract List getRoleScopeInfos(String departId);

    public abstract List getAllRoleScopeInfos(String departId);
}
