/*
 * Concrete department service that adds creation, update, sibling ordering and max-value lookups
 * to the shared base. Create and update both run doCheckSameName before touching storage, and sort
 * shifts the order values of siblings before writing the moved department's own order.
 */
package com.pelronor.yhcip.app.organization.bpo.pojo;

import com.pelronor.sysframework.dto.BaseDTO;
import com.pelronor.sysframework.dto.ParamDTO;
import com.pelronor.yhcip.app.organization.domain.Department;

import java.util.HashMap;
import java.util.List;

public class DepartBpoPojo extends AbstractDepartBpoPojo {

    /**
     * 新增部门
     * 检查在所有同一部门下部门名称不能存在同名部门(同时要比较yab109ID)
     */
    public BaseDTO createDept(ParamDTO paramDTO) {
        // The name check runs first, so a duplicate aborts before any department is built or
        // created.
        this.doCheckSameName(paramDTO);
        Department dept = (Department) paramDTO.toDomainObject(Department.class);
        dept.setOperator(paramDTO.getUserInfo().getUserId());
        dept.setOperateTime(this.getSysTimestamp());
        BaseDTO retDto = new BaseDTO();
        Department newDept = orgService.createDepart(dept);
        // The returned DTO holds the fields of the department returned by createDepart, not those
        // of the request object.
        retDto.putAll(newDept.toMap());
        return retDto;

    }

    public BaseDTO updateDept(ParamDTO paramDTO) {
        BaseDTO retdto = new BaseDTO();
        this.doCheckSameName(paramDTO);
        Department department = (Department) paramDTO.toDomainObject(Department.class);
        orgService.updateDepart(department);
        retdto.put("depart", department);
        return retdto;
    }

    /**
     * 如果为相同父部门则在父部门下调整yae114排序
     * 如果不是相同父部门则原父部门下按原yae114排序-1,新父部门下按新yae114排序+1
     * 最后更新部门本身的排序
     * 
     * @param
     */
    public void sort(Department newDepart, Department oldDepart) {
        HashMap params = new HashMap();
        // Within one parent, a smaller new order runs the Ahead statement, a larger one runs Back,
        // and an equal one runs neither; across parents, the Del statement runs with the old
        // parent and order, then Insert with the new ones.
        if (oldDepart.getParentDepartId().equals(newDepart.getParentDepartId())) {
            int oldyae114 = oldDepart.getOrderId();
            int newyae114 = newDepart.getOrderId();
            params.put("oldyae114", oldyae114);
            params.put("newyae114", newyae114);
            params.put("yab120", oldDepart.getParentDepartId());
            if (oldyae114 > newyae114) {
                dao.update("department.updateByYAE114Ahead", params);
            } else if (oldyae114 < newyae114) {
                dao.update("department.updateByYAE114Back", params);
            }
        } else {
            params.put("yae114", oldDepart.getOrderId());
            params.put("yab120", oldDepart.getParentDepartId());
            dao.update("department.updateByYAE114Del", params);
            params.put("yae114", newDepart.getOrderId());
            params.put("yab120", newDepart.getParentDepartId());
            dao.update("department.updateByYAE114Insert", params);
        }
        // The department's own order is written last, after its siblings have been shifted.
        dao.update("department.update4sort", newDepart);
    }

    /**
     * 获取父部门下最大yae114值并返回最大值+1
     * 
     * @param parentDepartId
     */
    public Integer getMaxYAE114(String parentDepartId) {
        HashMap params = new HashMap();
        params.put("yab120", parentDepartId);
        List rows = dao.queryForList("department.getMaxYAE114", params);
        HashMap row = (HashMap) rows.get(0);
        // The num column is read through its string form and incremented. Example: a num of 4
        // returns 5.
        return Integer.parseInt(row.get("num") + "") + 1;
    }

    public Integer getMaxUdi(String parentDepartId) {
        if (null == parentDepartId || "".equals(parentDepartId)) {
            return 0;
        }
        List rows = dao.queryForList("department.getMaxUdi", parentDepartId);
        String maxUdi = (String) rows.get(0);
        int result = 0;
        // Unlike getMaxYAE114, the value is returned as found without adding one, and a null or
        // empty maximum gives 0, as does an empty parent id.
        if (null != maxUdi && !"".equals(maxUdi)) {
            result = Integer.parseInt(maxUdi);
        }
        return result;
    }
}
