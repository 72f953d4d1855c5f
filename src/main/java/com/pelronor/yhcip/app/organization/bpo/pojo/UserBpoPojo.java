/*
 * Concrete user service that adds create and update to the shared base. Both fill a missing org id
 * from the user's department before saving, and both stamp the acting user and the current time as
 * operator.
 */
package com.pelronor.yhcip.app.organization.bpo.pojo;

import com.pelronor.sysframework.dto.BaseDTO;
import com.pelronor.sysframework.dto.ParamDTO;
import com.pelronor.sysframework.exception.AppException;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.User;

public class UserBpoPojo extends AbstractUserBpoPojo {


    /**
     * 创建用户
     * 1.用户登录帐号不能重复,要检查
     *
     * @param paramDTO
     * @return
     */
    public BaseDTO createUser(ParamDTO paramDTO) {
        // The login id duplicate check runs before the user object is built, so a clash aborts
        // creation.
        this.doCheckSameYae041(paramDTO);
        User user = (User) paramDTO.toDomainObject(User.class);

        // 如果新建人员的组织机构id为空，则取得该人员的部门，取得组织机构
        String org = user.getOrgId();
        // When no org id is given, the department's org id is used, or the fixed value 9999 when
        // the department is not found; a given org id is kept.
        if (ValidateUtil.isEmpty(org)) {
            Department depart = entityService.getDepart(user.getDepartId());
            if (null != depart)
                user.setOrgId(depart.getOrgId());
            else
                user.setOrgId("9999");
        } else {
            user.setOrgId(org);
        }

        user.setOperator(paramDTO.getUserInfo().getUserId());
        user.setOperateTime(this.getSysTimestamp());
        BaseDTO retDto = new BaseDTO();

        User newUser = entityService.createUser(user);
        // The DTO carries only the new userId, and stays empty if createUser returns null.
        if (newUser != null)
            retDto.put("userId", newUser.getUserId());
        return retDto;
    }

    /**
     * 更新用户
     * 
     * @param paramDTO
     * @return
     */
    public BaseDTO updateUser(ParamDTO paramDTO) {
        User user = (User) paramDTO.toDomainObject(User.class);
        // Users cannot edit their own record, and this check runs before any field is changed.
        if (user.getUserId().equals(paramDTO.getUserInfo().getUserId())) {
            throw new AppException("用户不能自己修改自己的信息！");
        }

        // 如果更新人员的组织机构id为空，则取得该人员的部门，取得组织机构
        String org = user.getOrgId();
        if (ValidateUtil.isEmpty(org)) {
            Department depart = entityService.getDepart(user.getDepartId());
            if (null != depart)
                user.setOrgId(depart.getOrgId());
            else
                user.setOrgId("9999");
        } else {
            user.setOrgId(org);
        }

        user.setOperator(paramDTO.getUserInfo().getUserId());
        user.setOperateTime(this.getSysTimestamp());
        entityService.updateUser(user);
        return null;
    }

}
