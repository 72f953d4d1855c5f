/*
 * Shared base for the organization tests. It keeps one Spring context, built lazily on the first
 * bean lookup and held in a static field for every test class in the JVM. It also offers factories
 * that create departments, roles, role scopes and users through the entity service. Each factory
 * stores its entity at once and returns what the service gave back, so ids are set. Nothing is
 * deleted afterwards, so names and login ids are made unique rather than cleaned up.
 */
package com.pelronor.yhcip.app;

import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.organization.service.OrganizationEntityService;
import com.pelronor.yhcip.app.organization.service.OrganizationRelationshipService;

import java.sql.Timestamp;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/** The application's Spring context on the in-memory database, started once for all tests, and fixtures. */
public abstract class SecurityTestSupport {
    private static ClassPathXmlApplicationContext context;
    private static int serial;
    protected static final String ADMIN = "admin";

    /**
     * Synchronized so that two callers cannot both see a null context and each build one.
     */
    protected static synchronized Object bean(String name) {
        if (context == null) {
            context = new ClassPathXmlApplicationContext("applicationContext.xml");
        }
        return context.getBean(name);
    }

    protected static OrganizationEntityService entityService() {
        return (OrganizationEntityService) bean("entityService");
    }

    protected static OrganizationRelationshipService relationshipService() {
        return (OrganizationRelationshipService) bean("relationshipService");
    }

    protected static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    /** A name no other test uses. */
    protected static synchronized String unique(String prefix) {
        // The counter alone makes each name differ within the JVM, and the nanoTime remainder,
        // below 100000, is appended after an underscore. For the third call, unique("login") gives
        // "login3_" followed by up to five digits.
        return prefix + (++serial) + "_" + System.nanoTime() % 100000;
    }

    protected static Department newDepart(String parentId, String name) {
        Department d = new Department(null, name, "1", ADMIN, now());
        d.setParentDepartId(parentId);
        d.setOrderId(1);
        d.setDepartType("0");
        d.setOrgLevel("1");
        d.setHaveLaborOrg("0");
        d.setShortName(name);
        d.setFirstLetter("X");
        return entityService().createDepart(d);
    }

    /**
     * Role names are made unique because roles stay in the shared context's database for the other
     * tests.
     */
    protected static Role newRole(String type) {
        return entityService().createRole(new Role(null, unique("角色"), type, "1", ADMIN, now()));
    }

    protected static RoleScope newScope(String roleId, String departId) {
        return entityService().createRoleScope(new RoleScope(roleId, departId, "1", ADMIN, now()));
    }

    /** A new user with the default password "111111", not yet changed. */
    protected static User newUser(String departId) {
        User u = new User();
        u.setDepartId(departId);
        u.setName(unique("用户"));
        u.setSex("1");
        u.setLoginId(unique("login"));
        u.setWorkMode("1");
        u.setPhone("12345678");
        u.setEmail("user@example.org");
        u.setOperator(ADMIN);
        u.setOperateTime(now());
        return entityService().createUser(u);
    }
}
