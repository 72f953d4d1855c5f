/*
 * Runs the organization services end to end outside the tests. It loads the Spring context from
 * applicationContext.xml and looks up the entity, relationship and organization service beans. It
 * then builds a two-level department tree, a role, a role scope in the lower department and a user
 * there, grants the user that scope, replaces the default password and logs in. The order matters:
 * the scope needs the role and department ids, the grant needs the user id, and login is refused
 * until the password is changed and a scope is granted. A second login with a wrong password is
 * expected to end in an AppException.
 */
package com.pelronor.yhcip.example;

import com.pelronor.sysframework.exception.AppException;
import com.pelronor.sysframework.organization.IOrganizationService;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.organization.service.OrganizationEntityService;
import com.pelronor.yhcip.app.organization.service.OrganizationRelationshipService;

import java.sql.Timestamp;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Does the host's part: starts the context, sets up a department, a role scope and a user through the
 * services, and logs the user in.
 */
public class LoginExample {

    public static void main(String[] args) {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
        OrganizationEntityService entityService = (OrganizationEntityService) context.getBean("entityService");
        OrganizationRelationshipService relationshipService = (OrganizationRelationshipService) context.getBean("relationshipService");
        IOrganizationService organizationService = (IOrganizationService) context.getBean("organizationService");
        String admin = "admin";
        Timestamp now = new Timestamp(System.currentTimeMillis());

        // The top department has no parent. The office is placed under the id the service returned
        // for the top, so createDepart must hand back the stored department with its id set.
        Department top = entityService.createDepart(department(null, "总部", admin, now));
        Department office = entityService.createDepart(department(top.getDepartId(), "业务科", admin, now));
        // A null id leaves the role id to the service, and the returned role carries it into the
        // scope.
        Role role = entityService.createRole(new Role(null, "业务经办员", "03", "1", admin, now));
        RoleScope scope = entityService.createRoleScope(new RoleScope(role.getRoleId(), office.getDepartId(), "1", admin, now));

        User user = new User();
        user.setDepartId(office.getDepartId());
        user.setName("张三");
        user.setSex("1");
        user.setLoginId("zhangsan");
        user.setWorkMode("1");
        user.setPhone("12345678");
        user.setEmail("zhangsan@example.org");
        user.setOperator(admin);
        user.setOperateTime(now);
        user = entityService.createUser(user);
        // This grants by plain ids, so the role scope for this role and department must already
        // exist.
        relationshipService.grant(scope.getRoleId(), scope.getDepartId(), user.getUserId(), admin, now);
        // A new user starts with the default password "111111", which login refuses, so the change
        // has to come before the login.
        organizationService.changePassword(user.getUserId(), "111111", "s3cret");

        // The returned user has the last-login role and department of the scope that login chose,
        // and the next statement reads both back.
        User login = (User) organizationService.login("zhangsan", "s3cret");
        System.out.println("登录成功: " + login.getName() + " (" + login.getLoginId() + "), 岗位: "
                + organizationService.getRoleName(login.getLastLoginRoleId()) + " @ "
                + entityService.getDepart(login.getLastLoginDepartId()).getName());
        try {
            organizationService.login("zhangsan", "wrong");
            System.out.println("错误的密码竟然通过了");
        } catch (AppException e) {
            System.out.println("错误的密码被拒绝: " + e.getMessage());
        }
        context.close();
    }

    private static Department department(String parentId, String name, String operator, Timestamp time) {
        Department d = new Department(null, name, "1", operator, time);
        d.setParentDepartId(parentId);
        d.setOrderId(1);
        d.setDepartType("0");
        d.setOrgLevel("1");
        d.setHaveLaborOrg("0");
        d.setShortName(name);
        d.setFirstLetter("X");
        return d;
    }
}
