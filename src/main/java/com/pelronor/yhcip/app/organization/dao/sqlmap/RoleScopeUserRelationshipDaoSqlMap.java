/*
 * Queries user and role-scope relationships in the roleScopeUserRelationship namespace, each
 * method building a fresh parameter map from its arguments. Every lookup except the
 * relationship-by-key one also passes the available constant. Two lookups add a Timestamp under
 * the time key, and the results are returned either as lists or as single objects cast to the
 * domain types.
 */
package com.pelronor.yhcip.app.organization.dao.sqlmap;

import com.pelronor.yhcip.app.organization.dao.RoleScopeUserRelationshipDao;
import com.pelronor.yhcip.app.organization.domain.AbstractEntity;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.RoleScopeUserRelationship;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

public class RoleScopeUserRelationshipDaoSqlMap extends BaseLogDaoSqlmap implements RoleScopeUserRelationshipDao {
    public List getUsers(String roleId, String departId,
                         Timestamp time) {
        HashMap params = new HashMap();
        params.put("roleId", roleId);
        params.put("departId", departId);
        // time goes into the map unchanged, including when it is null.
        params.put("time", time);
        params.put("available", AbstractEntity.CONSTANT_AVAILABLE);
        return queryForList("roleScopeUserRelationship.getUsersByRoleScope",
                params);
    }

    public List getRoleScopes(String userId) {
        HashMap params = new HashMap();
        params.put("userId", userId);
        params.put("available", AbstractEntity.CONSTANT_AVAILABLE);
        return queryForList("roleScopeUserRelationship.getRoleScopesByUser",
                params);
    }

    /**
     * Differs from getRoleScopes only in its statement id and the added time parameter.
     */
    public List getAllRoleScopes(String userId, Timestamp time) {
        HashMap params = new HashMap();
        params.put("userId", userId);
        params.put("time", time);
        params.put("available", AbstractEntity.CONSTANT_AVAILABLE);
        return queryForList(
                "roleScopeUserRelationship.getAllRoleScopesByUser",
                params);
    }

    /**
     * Reuses the getRoleScopesByUser statement that getRoleScopes runs as a list, adding roleId
     * and departId and reading a single object.
     */
    public RoleScope getRoleScope(String roleId, String departId,
                                  String userId) {
        HashMap params = new HashMap();
        params.put("userId", userId);
        params.put("roleId", roleId);
        params.put("departId", departId);
        params.put("available", AbstractEntity.CONSTANT_AVAILABLE);
        return (RoleScope) queryForObject(
                "roleScopeUserRelationship.getRoleScopesByUser", params);
    }

    public RoleScopeUserRelationship getRoleScopeUserRelationship(
            String roleId, String departId, String userId) {
        // Unlike the other lookups here, no available constant is added, so the statement gets
        // only the three ids.
        HashMap params = new HashMap();
        params.put("userId", userId);
        params.put("roleId", roleId);
        params.put("departId", departId);
        return (RoleScopeUserRelationship) queryForObject(
                "roleScopeUserRelationship.getRoleScopeUserRelationshipByKey",
                params);
    }
}
