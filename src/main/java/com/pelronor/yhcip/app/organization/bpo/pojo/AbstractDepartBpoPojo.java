/*
 * Base implementation of the department service that turns request DTOs into calls on
 * OrganizationEntityService, DepartmentDao and the inherited dao. Department ids arrive under the
 * PARENTDEPARTID key and drive lookup, deletion, user queries and moving users; results go back in
 * a new BaseDTO, or as null when the call only has side effects. orgService and departmentDao are
 * injected through setters and must be set before any method runs. Creating, updating and sorting
 * departments are left to subclasses, which can reuse doCheckSameName.
 */
package com.pelronor.yhcip.app.organization.bpo.pojo;

import com.pelronor.sysframework.app.domain.Key;
import com.pelronor.sysframework.dto.BaseDTO;
import com.pelronor.sysframework.dto.ParamDTO;
import com.pelronor.sysframework.exception.AppException;
import com.pelronor.sysframework.service.BaseService;
import com.pelronor.yhcip.app.organization.bpo.DepartBpo;
import com.pelronor.yhcip.app.organization.dao.DepartmentDao;
import com.pelronor.yhcip.app.organization.domain.AbstractEntity;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.service.OrganizationEntityService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractDepartBpoPojo extends BaseService implements DepartBpo {
    protected DepartmentDao departmentDao;

    /**
     * Request key holding the department id that getDeparts, getDept, removeDept, queryUsers and
     * doSelectUsers act on.
     */
    protected static final String PARENTDEPARTID = "__departId";

    protected OrganizationEntityService orgService;

    /**
     * 根据父勾选获取子列表
     */
    public BaseDTO getDeparts(ParamDTO paramDTO) {
        String isDisplayAllChilds = paramDTO.getAsString("isDisplayAllChilds");
        List departs = null;

        String superDepartId = paramDTO.getAsString(PARENTDEPARTID);
        String name = paramDTO.getAsString("name");
        String orgLevel = paramDTO.getAsString("orgLevel");
        String departType = paramDTO.getAsString("departType");
        String userDefineDepartId = paramDTO.getAsString("userDefineDepartId");
        String haveLaborOrg = paramDTO.getAsString("haveLaborOrg");
        String contactor = paramDTO.getAsString("contactor");
        // Every filter is copied into the map even when absent, so missing filters reach
        // getChildDeparts as null entries rather than as missing keys.
        Map paramMap = new HashMap();
        paramMap.put("isDisplayAllChilds", isDisplayAllChilds);
        paramMap.put("superDepartId", superDepartId);
        paramMap.put("name", name);
        paramMap.put("orgLevel", orgLevel);
        paramMap.put("userDefineDepartId", userDefineDepartId);
        paramMap.put("departType", departType);
        paramMap.put("haveLaborOrg", haveLaborOrg);
        paramMap.put("contactor", contactor);

        departs = orgService.getChildDeparts(paramMap);
        BaseDTO retdto = new BaseDTO();
        retdto.put("list", departs);
        return retdto;
    }

    public BaseDTO getDept(ParamDTO paramDTO) {
        BaseDTO retDto = new BaseDTO();
        String superDepartId = paramDTO.getAsString(PARENTDEPARTID);
        Department depart = orgService.getDepart(superDepartId);
        // When no department is found, the DTO is returned empty rather than holding a null entry.
        if (depart != null)
            retDto.put("depart", depart);
        return retDto;

    }

    /**
     * 批量删除选择的部门
     */
    public BaseDTO doDeleteDepts(ParamDTO paramDTO) {
        List<Key> selectedDepts = (List<Key>) paramDTO.get("selected");
        // Each department is checked and removed in turn, so when a root department appears in the
        // list, the ones before it have already been passed to removeDepart before the exception
        // is thrown.
        for (int i = 0; i < selectedDepts.size(); i++) {
            String departId = (selectedDepts.get(i)).getAsString("departId");
            if (orgService.getDepart(departId).isRoot()) {
                throw new AppException("顶级部门不能删除");
            }
            // The acting user's id and a fresh system timestamp are passed along with each
            // department id.
            orgService.removeDepart(departId, paramDTO.getUserInfo().getUserId(), this.getSysTimestamp());
        }
        return null;
    }

    /**
     * 根据departId删除部门即将部门的状态改为离职
     * 
     * @param paramDTO
     * @return
     */
    public BaseDTO removeDept(ParamDTO paramDTO) {
        String departId = paramDTO.getAsString(PARENTDEPARTID);
        if (orgService.getDepart(departId).isRoot()) {
            throw new AppException("顶级部门不能删除");
        }
        orgService.removeDepart(departId, paramDTO.getUserInfo().getUserId(), this.getSysTimestamp());
        return null;
    }

    /**
     * 查出同一部门所有子部门名字,检查部门名称是否重复
     * 
     * 参数:name= parentDepartId ,pattern = java.lang.String ,type = IN
     * 参数:name= name ,pattern = java.lang.String ,type = IN
     * 列:name={yab110} ,type = OUT
     * 列:name={yab109} ,type = OUT
     */
    public BaseDTO doCheckSameName(ParamDTO paramDTO) {
        String parentDepartId = paramDTO.getAsString("parentDepartId");
        String name = paramDTO.getAsString("name");
        // An empty or missing name is rejected, with the error tied to the name field.
        if (name == null || "".equals(name)) {
            throw new AppException("部门不能为空", "name");
        } else {
            List depts = departmentDao.getDeptNameByParentId(parentDepartId);
            Map deptMap = new HashMap();
            for (int i = 0; i < depts.size(); i++) {
                deptMap = (Map) depts.get(i);
                // A same-named sibling is only a clash when its yab109 differs from the request's
                // departId, so an update that keeps a department's own name passes; on create with
                // no departId, any sibling with that name triggers the error. Example: siblings A
                // (yab109 10) and B (yab109 11); updating 10 with name A passes, while creating a
                // new A fails.
                if (name.equals(deptMap.get("yab110")) && !deptMap.get("yab109").equals(paramDTO.getAsString("departId"))) {
                    throw new AppException("在同一部门下部门名称不能重复", "name");
                }
            }
        }
        return null;
    }

    public DepartmentDao getDepartmentDao() {
        return departmentDao;
    }

    public void setDepartmentDao(DepartmentDao departmentDao) {
        this.departmentDao = departmentDao;
    }

    public OrganizationEntityService getOrgService() {
        return orgService;
    }

    public void setOrgService(OrganizationEntityService orgService) {
        this.orgService = orgService;
    }

    /**
     * 查询部门下的用户
     */
    @Override
    public BaseDTO queryUsers(ParamDTO paramDTO) {
        Map params = new HashMap();
        // Only users in the available state are listed.
        params.put("available", AbstractEntity.CONSTANT_AVAILABLE);
        params.put("departId", paramDTO.getAsString(PARENTDEPARTID));
        params.put("isDisplayAllChilds", paramDTO.getAsString("isDisplayAllChilds"));
        BaseDTO dto = new BaseDTO();
        dto.put(CON_SELECTED_USERS, dao.queryForList("user.queryUsersForDeptSelect", params));
        return dto;
    }

    /**
     * 将选择的用户调入部门
     */
    @Override
    public BaseDTO doSelectUsers(ParamDTO paramDTO) {
        List<Key> selectedUsers = (List<Key>) paramDTO.get(CON_SELECTED_USERS);
        List userIds = new ArrayList();
        // Only the userId of each selected key is kept, giving the plain id list that
        // changeDepartId takes together with the target department.
        for (int i = 0; i < selectedUsers.size(); i++) {
            userIds.add((selectedUsers.get(i)).getAsString("userId"));
        }
        orgService.changeDepartId(userIds, paramDTO.getAsString(PARENTDEPARTID), paramDTO.getUserInfo().getUserId(), this.getSysTimestamp());
        return null;
    }
}
