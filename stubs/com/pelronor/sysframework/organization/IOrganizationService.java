/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.organization;

import java.util.List;

/** The organisation service the host calls: users, departments, role scopes and login. */
public interface IOrganizationService {
    void changeRoleScope(IUser user, String roleId, String departId);

    void changePassword(String userId, String oldPassword, String newPassword);

    IDepartment getDepart(IUser user);

    IDepartment getDepart(String departId);

    String getRoleName(String roleId);

    IUser getUser(String userId);

    IUser getUserByLoginId(String loginId);

    List getRoleScopes(IUser user);

    List getRoleScopes(String userId);

    boolean isMatchedPassword(IUser user, String password);

    boolean isMatchedPasswordByLoginId(String loginId, String password);

    boolean isMatchedPasswordByUserId(String userId, String password);

    IUser login(String loginId, String password);

    IUser login(String loginId);

    void logout(IUser user);

    void logout(String userId);
}
