/*
 * Role queries in the role namespace. Every query method puts the available constant into its
 * parameters, and the logged delete and update methods come from BaseLogDaoSqlmap.
 */
package com.pelronor.yhcip.app.organization.dao.sqlmap;

import com.pelronor.sysframework.dto.BaseDTO;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.organization.dao.RoleDao;
import com.pelronor.yhcip.app.organization.domain.AbstractEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoleDaoSqlMap extends BaseLogDaoSqlmap implements RoleDao {
    /**
     * Shares role.getRolesByDepartId with the list overload. This one sets type and the other sets
     * types, so which key is present is the only difference the statement sees.
     */
    public List getRolesByDepartId(String departId, String type) {
        HashMap params = new HashMap();
        params.put("available", AbstractEntity.CONSTANT_AVAILABLE);
        params.put("type", type);
        params.put("departId", departId);
        return queryForList("role.getRolesByDepartId", params);
    }

    public List getRolesByDepartId(String departId, List types) {
        HashMap params = new HashMap();
        params.put("available", AbstractEntity.CONSTANT_AVAILABLE);
        // A list that ValidateUtil.isEmpty reports empty is passed as null, so the statement gets
        // null rather than an empty list.
        params.put("types", ValidateUtil.isEmpty(types) ? null
                : types);
        params.put("departId", departId);
        return queryForList("role.getRolesByDepartId", params);
    }

    public List getRoles(BaseDTO dto) {
        // Writes available into the caller's DTO, so the flag is still on it after the call
        // returns.
        dto.put("available", AbstractEntity.CONSTANT_AVAILABLE);
        return queryForList("role.getRoles", dto);
    }

    public List getDomainObjects(Map map) {
        // Runs the same statement as getRoles, and likewise changes the caller's map in place.
        map.put("available", AbstractEntity.CONSTANT_AVAILABLE);
        return super.queryForList("role.getRoles", map);
    }

}
