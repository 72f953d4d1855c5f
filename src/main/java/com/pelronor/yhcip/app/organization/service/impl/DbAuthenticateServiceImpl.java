/*
 * Authenticates users against stored user records and picks the role scope they work in.
 * login(loginId, password) checks in order: id and password present, user found, not locked,
 * password matches, initial password changed, password within its useful life. login(loginId) runs
 * the same checks except the two password checks. Both then keep the saved last-login role and
 * department if still granted, or replace them with the first granted scope. changRoleScope
 * switches the saved scope after confirming the grant. relationshipService must be set through its
 * setter before any of these run.
 */
package com.pelronor.yhcip.app.organization.service.impl;

import com.pelronor.sysframework.exception.AppException;
import com.pelronor.sysframework.service.AppManager;
import com.pelronor.sysframework.util.DateUtil;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.organization.service.OrganizationRelationshipService;

import java.sql.Timestamp;
import java.util.List;

public class DbAuthenticateServiceImpl extends AbstractAuthenticateService {
    /**
     * System-config key holding the password's useful life in days. A blank, missing or 0 value
     * turns the expiry check off.
     */
    public static final String PARAM_PWD_USEFUL_LIFE = "password.useful-life";
    public static final String PARAM_PWD_FAULT_NUMBER = "password.max-fault-number";
    private OrganizationRelationshipService relationshipService;

    /**
     * Throws AppException when the user does not hold the role in the department at the current
     * time. Otherwise it stores them as the user's last-login role and department and saves the
     * user.
     */
    public void changRoleScope(String userId, String roleId, String departId) {
        User user = entityService.getUser(userId);
        if (!relationshipService.isGranted(roleId, departId, user.getUserId(), this.getSysTimestamp())) {
            throw new AppException("岗位不存在");
        }
        user.setLastLoginRoleId(roleId);
        user.setLastLoginDepartId(departId);
        entityService.updateUser(user);
    }

    public User login(String loginId, String password) {

        User user;
        if (ValidateUtil.isEmpty(loginId)) {
            throw new AppException("登录号不能为空");
        }
        if (ValidateUtil.isEmpty(password)) {
            throw new AppException("登录密码不能为空");
        }

        user = entityService.getUserByLoginId(loginId);
        if (null == user) {
            throw new AppException("登录号不存在");
        }
        if (user.isUserLocked()) {
            throw new AppException("用户已被锁定");
        }
        if (!isMatchedPassword(user, password)) {
            throw new AppException("登录密码不正确");
        }
        // Any setting other than the exact string "false", including a missing one, enforces this
        // check. A user with an empty password edit time is refused.
        if (!"false".equals(AppManager.getSysConfig("password.changeOriginalPassword")) && ValidateUtil.isEmpty(user.getPasswordEditTime())) {
            throw new AppException("登录密码为初始值,请修改后再登录");
        }
        String sysConfig = AppManager.getSysConfig(PARAM_PWD_USEFUL_LIFE);
        // A missing or blank config falls back to "0". A non-numeric value makes new Integer throw
        // NumberFormatException.
        String usefulLifeValue = sysConfig != null && !"".equals(sysConfig.trim()) ? sysConfig : "0";
        Integer usefulLife = new Integer(usefulLifeValue);
        Timestamp sysTimestamp = this.getSysTimestamp();
        if (null != usefulLife && usefulLife.intValue() > 0) {
            // The interval runs from the last password edit to sysTimestamp, the same time used
            // for the grant checks below. Example: with a useful life of "90", an interval of 90
            // days passes and 91 days throws.
            int intervalDay = DateUtil.getIntervalDay(user.getPasswordEditTime(),
                    sysTimestamp);

            if (intervalDay > usefulLife.intValue()) {
                throw new AppException("登录密码已过期,请修改后再登录");
            }
        }
        String roleId = user.getLastLoginRoleId();
        String departId = user.getLastLoginDepartId();
        // The saved scope is reused only if both ids are present and still granted at
        // sysTimestamp. Otherwise the first entry from getAllRoleScopes becomes the new last-login
        // scope, so the list's order decides which scope is picked.
        if (ValidateUtil.isEmpty(roleId)
                || ValidateUtil.isEmpty(departId) ||
                !relationshipService.isGranted(roleId, departId, user.getUserId(), sysTimestamp)) {
            List list = relationshipService.getAllRoleScopes(user, sysTimestamp);
            if (ValidateUtil.isEmpty(list)) {
                throw new AppException("无可用于登录的岗位");
            }
            RoleScope scope = (RoleScope) list.get(0);
            user.setLastLoginRoleId(scope.getRoleId());
            user.setLastLoginDepartId(scope.getDepartId());
            // On this path the user is also saved as unlocked ("0") with a password fault count of
            // 0.
            user.setLocked("0");
            user.setPasswordFaultNum(0);
            entityService.updateUser(user);
        } else {
            // When the saved scope is still valid, updateUser is not called. freeLock is called
            // with the user id and null instead.
            entityService.freeLock(user.getUserId(), null);
        }

        return user;
    }

    @Override
    public void logout(String userId) {
    }

    @Override
    public User login(String loginId) {
        //不需要去验证密码

        User user;
        if (ValidateUtil.isEmpty(loginId)) {
            throw new AppException("登录号不能为空");
        }

        user = entityService.getUserByLoginId(loginId);
        if (null == user) {
            throw new AppException("登录号不存在");
        }
        if (user.isUserLocked()) {
            throw new AppException("用户已被锁定");
        }

        if (!"false".equals(AppManager.getSysConfig("password.changeOriginalPassword")) && ValidateUtil.isEmpty(user.getPasswordEditTime())) {
            throw new AppException("登录密码为初始值,请修改后再登录");
        }
        String sysConfig = AppManager.getSysConfig(PARAM_PWD_USEFUL_LIFE);
        String usefulLifeValue = sysConfig != null && !"".equals(sysConfig.trim()) ? sysConfig : "0";
        Integer usefulLife = new Integer(usefulLifeValue);
        Timestamp sysTimestamp = this.getSysTimestamp();
        if (null != usefulLife && usefulLife.intValue() > 0) {
            int intervalDay = DateUtil.getIntervalDay(user.getPasswordEditTime(),
                    sysTimestamp);

            if (intervalDay > usefulLife.intValue()) {
                throw new AppException("登录密码已过期,请修改后再登录");
            }
        }
        String roleId = user.getLastLoginRoleId();
        String departId = user.getLastLoginDepartId();
        if (ValidateUtil.isEmpty(roleId)
                || ValidateUtil.isEmpty(departId) ||
                !relationshipService.isGranted(roleId, departId, user.getUserId(), sysTimestamp)) {
            List list = relationshipService.getAllRoleScopes(user, sysTimestamp);
            if (ValidateUtil.isEmpty(list)) {
                throw new AppException("无可用于登录的岗位");
            }
            RoleScope scope = (RoleScope) list.get(0);
            user.setLastLoginRoleId(scope.getRoleId());
            user.setLastLoginDepartId(scope.getDepartId());
            user.setLocked("0");
            user.setPasswordFaultNum(0);
            entityService.updateUser(user);
        } else {
            entityService.freeLock(user.getUserId(), null);
        }

        return user;
    }

    /**
     * Must be set before login or changRoleScope, which both call it without a null check.
     */
    public void setRelationshipService(OrganizationRelationshipService relationshipService) {
        this.relationshipService = relationshipService;
    }
}
