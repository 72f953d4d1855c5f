/*
 * Declares the user service contract: role-scope assignment, password reset, user create, update,
 * lookup and removal, department transfer, and a login-account duplicate check, each taking a
 * ParamDTO and returning a BaseDTO.
 */
package com.pelronor.yhcip.app.organization.bpo;

import com.pelronor.sysframework.dto.BaseDTO;
import com.pelronor.sysframework.dto.ParamDTO;
import com.pelronor.sysframework.service.Service;

public interface UserBpo extends Service {
    public static final String CON_SELECTED_USERS = "selectedUsers";

    /**
     * AbstractUserBpoPojo.queryUsers returns its user list under this key, whereas
     * CON_SELECTED_USERS is the key for incoming selections.
     */
    public static final String CON_USERS_PAGEDATA = "UsersPageData";/*定义要查询的页面数据.*/

    /**
     * 给用户赋角色
     *
     * @param paramDTO
     * @return
     */
    public BaseDTO saveRole(ParamDTO paramDTO);

    public BaseDTO addUserRoleScope(ParamDTO paramDTO);

    public BaseDTO delUserRoleScope(ParamDTO paramDTO);

    public BaseDTO resetPassword(ParamDTO paramDTO);

    public BaseDTO getAllUsers(ParamDTO paramDTO);

    public BaseDTO removeUser(ParamDTO paramDTO);

    public BaseDTO changeDepartId(ParamDTO paramDTO);

    public BaseDTO createUser(ParamDTO paramDTO);

    public BaseDTO getUserByLoginId(ParamDTO paramDTO);

    public BaseDTO updateUser(ParamDTO paramDTO);

    public BaseDTO queryUsers(ParamDTO paramDTO);

    public BaseDTO doCheckSameYae041(ParamDTO paramDTO);
}
