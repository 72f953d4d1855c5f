/*
 * Tests login through the organization service bean, using the fixtures of SecurityTestSupport.
 * Each test gets a fresh department with one role scope. grantedUser adds a user who holds that
 * scope and no longer has the default password, which is the state a login needs. The tests check
 * which scope a login picks and stores, each refusal message, the lock and operator fields a login
 * leaves, password matching, and switching to another held scope.
 */
package com.pelronor.yhcip.app.organization;

import com.pelronor.sysframework.exception.AppException;
import com.pelronor.sysframework.organization.IOrganizationService;
import com.pelronor.yhcip.app.SecurityTestSupport;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.User;

import java.sql.Timestamp;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class LoginTest extends SecurityTestSupport {
    private IOrganizationService organizationService;
    private Department depart;
    private Role role;

    @Before
    public void setUp() {
        organizationService = (IOrganizationService) bean("organizationService");
        depart = newDepart(null, unique("部门"));
        role = newRole("03");
        newScope(role.getRoleId(), depart.getDepartId());
    }

    /**
     * Grants before changing the password. changePassword is given the old value, which for a new
     * user is "111111".
     */
    private User grantedUser(String password) {
        User user = newUser(depart.getDepartId());
        relationshipService().grant(role.getRoleId(), depart.getDepartId(), user.getUserId(), ADMIN, now());
        organizationService.changePassword(user.getUserId(), "111111", password);
        return user;
    }

    /**
     * Expects login to throw an AppException with exactly this message, and fails the test if
     * login succeeds.
     */
    private void refused(String loginId, String password, String message) {
        try {
            organizationService.login(loginId, password);
            fail("login should be refused: " + message);
        } catch (AppException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void loginPicksTheGrantedRoleScopeAndStoresIt() {
        User user = grantedUser("pw1");
        User login = (User) organizationService.login(user.getLoginId(), "pw1");
        assertEquals(user.getUserId(), login.getUserId());
        assertEquals(role.getRoleId(), login.getLastLoginRoleId());
        assertEquals(depart.getDepartId(), login.getLastLoginDepartId());
        User stored = entityService().getUser(user.getUserId());
        assertEquals(role.getRoleId(), stored.getLastLoginRoleId());
        // the second login finds the stored scope still granted
        assertEquals(depart.getDepartId(), ((User) organizationService.login(user.getLoginId(), "pw1")).getLastLoginDepartId());
        // The one-argument login finds the user by login id alone, without a password.
        assertEquals(user.getUserId(), organizationService.login(user.getLoginId()).getUserId());
    }

    @Test
    public void loginRefusals() {
        User user = grantedUser("pw2");
        // Empty id, empty password, unknown id and wrong password are each refused, using a user
        // who would otherwise log in.
        refused("", "pw2", "登录号不能为空");
        refused(user.getLoginId(), "", "登录密码不能为空");
        refused(unique("nobody"), "pw2", "登录号不存在");
        refused(user.getLoginId(), "wrong", "登录密码不正确");

        User fresh = newUser(depart.getDepartId());
        // A user still on the default password is refused even though the password given is right.
        refused(fresh.getLoginId(), "111111", "登录密码为初始值,请修改后再登录");

        User noScope = newUser(depart.getDepartId());
        organizationService.changePassword(noScope.getUserId(), "111111", "pw3");
        // A correct, changed password is still refused when the user holds no scope.
        refused(noScope.getLoginId(), "pw3", "无可用于登录的岗位");

        User expired = grantedUser("pw4");
        User stored = entityService().getUser(expired.getUserId());
        // Dating the last password change 100 days back makes the password count as expired.
        stored.setPasswordEditTime(new Timestamp(System.currentTimeMillis() - 100L * 24 * 3600 * 1000));
        entityService().updateUser(stored);
        refused(expired.getLoginId(), "pw4", "登录密码已过期,请修改后再登录");

        // Once the user is locked, even the right password is refused.
        entityService().lock(user.getUserId(), ADMIN);
        refused(user.getLoginId(), "pw2", "用户已被锁定");
    }

    @Test
    public void loginFreesTheLockCountKeepingTheOperator() {
        User user = grantedUser("pw5");
        organizationService.login(user.getLoginId(), "pw5");
        organizationService.login(user.getLoginId(), "pw5");
        User stored = entityService().getUser(user.getUserId());
        // After two logins the lock field reads "0", and the operator is the user's own id.
        assertEquals("0", stored.getLocked());
        assertEquals(user.getUserId(), stored.getOperator());
    }

    @Test
    public void passwordMatchingAndRoleScopeChange() {
        User user = grantedUser("pw6");
        assertTrue(organizationService.isMatchedPasswordByLoginId(user.getLoginId(), "pw6"));
        assertFalse(organizationService.isMatchedPasswordByUserId(user.getUserId(), "pw7"));
        assertFalse(organizationService.isMatchedPasswordByLoginId(unique("nobody"), "pw6"));

        Role other = newRole("03");
        newScope(other.getRoleId(), depart.getDepartId());
        try {
            // changeRoleScope refuses a scope that exists but is not granted to the user. Once the
            // scope is granted, the switch stores it as the last-login role.
            organizationService.changeRoleScope(user, other.getRoleId(), depart.getDepartId());
            fail("a scope the user does not hold");
        } catch (AppException e) {
            assertEquals("岗位不存在", e.getMessage());
        }
        relationshipService().grant(other.getRoleId(), depart.getDepartId(), user.getUserId(), ADMIN, now());
        organizationService.changeRoleScope(user, other.getRoleId(), depart.getDepartId());
        assertEquals(other.getRoleId(), entityService().getUser(user.getUserId()).getLastLoginRoleId());
        organizationService.logout(user);
    }
}
