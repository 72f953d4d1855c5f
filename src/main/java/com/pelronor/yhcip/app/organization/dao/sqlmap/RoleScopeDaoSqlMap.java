/*
 * Role-scope queries, plus delete overrides that set availableControl to "1" for the log insert
 * and always delete through roleScope.deleteRoleScopeByDTO. The log statement id still comes from
 * the domain object name, while the delete id is fixed. Both info queries pass the same two role
 * types.
 */
package com.pelronor.yhcip.app.organization.dao.sqlmap;

import com.pelronor.sysframework.app.domain.DomainObject;
import com.pelronor.sysframework.dto.DTO;
import com.pelronor.yhcip.app.organization.dao.RoleScopeDao;
import com.pelronor.yhcip.app.organization.domain.AbstractEntity;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoleScopeDaoSqlMap extends BaseLogDaoSqlmap implements RoleScopeDao {
    /**
     * Sends userId, roleType and the available constant to queryForObject and casts the single
     * result to RoleScope.
     */
    public RoleScope getUserRoleScope(String userId, String roleType) {
        HashMap params = new HashMap();
        params.put("userId", userId);
        params.put("roleType", roleType);
        params.put("available", AbstractEntity.CONSTANT_AVAILABLE);
        return (RoleScope) queryForObject("roleScope.getUserRoleScope",
                params);
    }

    @Override
    public int deleteDomainObject(DomainObject domainObject) {
        DTO dto = domainObject.toDTO();
        // availableControl is not removed here, so it is also in the map the delete statement
        // receives.
        dto.put("availableControl", "1");
        storeDomainObjectLogByDTO(dto,
                dto.getAsString("operator"), dto
                        .getAsTimestamp("operateTime"));
        return super.delete("roleScope.deleteRoleScopeByDTO", dto);
    }

    @Override
    public int deleteDomainObjectByDTO(Map map) {
        // The flag is set on the caller's map so the copy made for logging carries it. Removing it
        // afterwards keeps it out of the delete and out of the caller's map. If the caller's map
        // already held availableControl, that entry is gone after the call.
        map.put("availableControl", "1");
        storeDomainObjectLogByDTO(map, (String) map.get("operator"),
                (Timestamp) map.get("operateTime"));
        map.remove("availableControl");
        return super.delete("roleScope.deleteRoleScopeByDTO", map);
    }

    @Override
    public int deleteDomainObjectByKey(Map map) {
        // Logs through the ByKey log statement, but deletes through the same ByDTO statement as
        // the other overloads, with the same set-then-remove handling of the flag.
        map.put("availableControl", "1");
        storeDomainObjectLogByKey(map, (String) map.get("operator"),
                (Timestamp) map.get("operateTime"));
        map.remove("availableControl");
        return super.delete("roleScope.deleteRoleScopeByDTO", map);
    }

    /**
     * Uses the same statement as getRoleScopeInfos. The only difference in parameters is that
     * departId goes in under includeSuperDepartId instead of departId.
     */
    public List getAllRoleScopeInfos(String departId) {
        HashMap params = new HashMap();
        params.put("available", AbstractEntity.CONSTANT_AVAILABLE);
        params.put("includeSuperDepartId", departId);

        // Passes the administrator and business-operator role constants as the types list, built
        // fresh on each call.
        ArrayList types = new ArrayList();
        types.add(Role.CONSTANT_ADMINISTRATOR);
        types.add(Role.CONSTANT_BUSINESSOPERATOR);
        params.put("types", types);

        return super.queryForList("roleScope.getRoleScopeInfos", params);
    }

    public List getRoleScopeInfos(String departId) {
        HashMap params = new HashMap();
        params.put("available", AbstractEntity.CONSTANT_AVAILABLE);
        params.put("departId", departId);

        ArrayList types = new ArrayList();
        types.add(Role.CONSTANT_ADMINISTRATOR);
        types.add(Role.CONSTANT_BUSINESSOPERATOR);
        params.put("types", types);

        return super.queryForList("roleScope.getRoleScopeInfos", params);
    }
}
