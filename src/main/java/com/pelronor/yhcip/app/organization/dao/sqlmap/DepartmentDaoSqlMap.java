/*
 * Runs department reads in the department namespace, passing either a bare id or a small parameter
 * map. It has no logging and performs no writes.
 */
package com.pelronor.yhcip.app.organization.dao.sqlmap;

import com.pelronor.sysframework.persistence.ibatis.BaseDaoSupport;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.organization.dao.DepartmentDao;
import com.pelronor.yhcip.app.organization.domain.AbstractEntity;

import java.util.HashMap;
import java.util.List;

public class DepartmentDaoSqlMap extends BaseDaoSupport implements DepartmentDao {

    public List getDepartsByRoleId(String roleId) {
        HashMap params = new HashMap();
        // The statement receives the available constant alongside roleId in one map.
        params.put("available", AbstractEntity.CONSTANT_AVAILABLE);
        params.put("roleId", roleId);
        return queryForList("department.getDepartmentsByRoleId", params);
    }

    public String getOrgId(String departId) {
        // Only the first row is used, and any extra rows are ignored. An empty result returns
        // null, and a first row that is not a String makes the cast fail.
        List list = queryForList("department.getOrgIds", departId);
        if (ValidateUtil.isEmpty(list))
            return null;
        return ((String) list.get(0));
    }


    public List getDeptNameByParentId(String parentId) {
        return super.queryForList("department.getDeptNameByParentId", parentId);
    }

}
