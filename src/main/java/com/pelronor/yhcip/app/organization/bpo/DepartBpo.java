/*
 * Declares the department service contract: most operations take a ParamDTO of request values and
 * return a BaseDTO, while sort works on two Department objects and the two max lookups take a
 * parent department id. The two constants are the DTO keys under which user lists are passed.
 */
package com.pelronor.yhcip.app.organization.bpo;

import com.pelronor.sysframework.dto.BaseDTO;
import com.pelronor.sysframework.dto.ParamDTO;
import com.pelronor.sysframework.service.Service;
import com.pelronor.yhcip.app.organization.domain.Department;

public interface DepartBpo extends Service {
    public static final String CON_UNSELECTED_USERS = "unselectedUsers";
    public static final String CON_SELECTED_USERS = "selectedUsers";

    public BaseDTO getDeparts(ParamDTO paramDTO);

    public BaseDTO getDept(ParamDTO paramDTO);

    public BaseDTO createDept(ParamDTO paramDTO);

    public BaseDTO updateDept(ParamDTO paramDTO);

    public BaseDTO doDeleteDepts(ParamDTO paramDTO);

    public BaseDTO removeDept(ParamDTO paramDTO);

    public BaseDTO queryUsers(ParamDTO paramDTO);

    public BaseDTO doSelectUsers(ParamDTO paramDTO);

    public BaseDTO doCheckSameName(ParamDTO paramDTO);

    public void sort(Department newDepart, Department oldDepart);

    public Integer getMaxYAE114(String parentDepartId);

    public Integer getMaxUdi(String parentDepartId);

}
