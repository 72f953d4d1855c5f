/*
 * Queries the relationship between users and role scopes in both directions: the users holding a
 * role in a department, and the scopes held by a user. Some lookups also pass a Timestamp to their
 * query. Audit logging is inherited from BaseLogDao.
 */
package com.pelronor.yhcip.app.organization.dao;

import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.RoleScopeUserRelationship;

import java.sql.Timestamp;
import java.util.List;

public abstract interface RoleScopeUserRelationshipDao extends BaseLogDao {
    public abstract List getUsers(String roleId, String departId,
                                  Timestamp time);

    public abstract List getRoleScopes(String userId);

    public abstract List getAllRoleScopes(String userId,
                                          Timestamp time);

    /**
     * Returns one scope for a role, department and user together, where getRoleScopes returns a
     * list for the user alone.
     */
    public abstract RoleScope getRoleScope(String roleId,
                                           String departId, String userId);

    public abstract RoleScopeUserRelationship getRoleScopeUserRelationship(
            String roleId, String departId, String userId);
}
