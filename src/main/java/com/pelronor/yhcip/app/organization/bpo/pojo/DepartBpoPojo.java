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
        this.doCheckSameName(paramDTO);
        Department dept = (Department) paramDTO.toDomainObject(Department.class);
        dept.setOperator(paramDTO.getUserInfo().getUserId());
        dept.setOperateTime(this.getSysTimestamp());
        BaseDTO retDto = new BaseDTO();
        Department newDept = orgService.createDepart(dept);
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
        HashMap u = new HashMap();
        int rows = 0;
        if (oldDepart.getParentDepartId().equals(newDepart.getParentDepartId())) {
            int oldyae114 = oldDepart.getOrderId();
            int newyae114 = newDepart.getOrderId();
            u.put("oldyae114", oldyae114);
            u.put("newyae114", newyae114);
            u.put("yab120", oldDepart.getParentDepartId());
            if (oldyae114 > newyae114) {
                rows = dao.update("department.updateByYAE114Ahead", u);
                if (rows != 1) {
                }
                ;
            } else if (oldyae114 < newyae114) {
                rows = dao.update("department.updateByYAE114Back", u);
                if (rows != 1) {
                }
                ;
            }
        } else {
            u.put("yae114", oldDepart.getOrderId());
            u.put("yab120", oldDepart.getParentDepartId());
            rows = dao.update("department.updateByYAE114Del", u);
            if (rows != 1) {
            }
            ;
            u.put("yae114", newDepart.getOrderId());
            u.put("yab120", newDepart.getParentDepartId());
            rows = dao.update("department.updateByYAE114Insert", u);
            if (rows != 1) {
            }
            ;
        }
        rows = dao.update("department.update4sort", newDepart);
        if (rows != 1) {
        }
        ;
    }

    /**
     * 获取父部门下最大yae114值并返回最大值+1
     * 
     * @param yab120
     */
    public Integer getMaxYAE114(String yab120) {
        HashMap u = new HashMap();
        u.put("yab120", yab120);
        List s;
        s = dao.queryForList("department.getMaxYAE114", u);
        HashMap h = (HashMap) s.get(0);
        return Integer.parseInt(h.get("num") + "") + 1;
    }

    public Integer getMaxUdi(String yab120) {
        if (null == yab120 || "".equals(yab120)) {
            return 0;
        }
        List s = dao.queryForList("department.getMaxUdi", yab120);
        String maxUdi = (String) s.get(0);
        int result = 0;
        if (null != maxUdi && !"".equals(maxUdi)) {
            result = Integer.parseInt(maxUdi);
        }
        return result;
    }
}
