/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.organization;

/** The logged-in user as the host sees it. */
public interface IUser {
    String getUserId();

    String getLastLoginRoleId();

    String getLastLoginDepartId();

    void setLastLoginRoleId(String roleId);

    void setLastLoginDepartId(String departId);
}
