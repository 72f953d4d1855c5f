package com.pelronor.yhcip.app.organization;

import com.pelronor.sysframework.dto.BaseDTO;
import com.pelronor.yhcip.app.SecurityTestSupport;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.RoleScopeInfo;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.organization.service.OrganizationEntityService;
import com.pelronor.yhcip.app.security.domain.RoleOperation;
import com.pelronor.yhcip.app.security.service.SecurityService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Roles and role scopes through the entity service. */
public class RoleServiceTest extends SecurityTestSupport {
    private static Department top;
    private final OrganizationEntityService es = entityService();

    @BeforeClass
    public static void createTop() {
        top = newDepart(null, unique("角色部门"));
    }

    private static List roleIds(List roles) {
        List ids = new ArrayList();
        for (Object r : roles) {
            ids.add(((Role) r).getRoleId());
        }
        return ids;
    }

    private static List scopeIds(List scopes) {
        List ids = new ArrayList();
        for (Object s : scopes) {
            RoleScope scope = (RoleScope) s;
            ids.add(scope.getRoleId() + "_" + scope.getDepartId());
        }
        return ids;
    }

    @Test
    public void createUpdateAndRemoveRole() {
        Role role = newRole("03");
        Department d = newDepart(top.getDepartId(), unique("部门"));
        newScope(role.getRoleId(), d.getDepartId());
        Role stored = es.getRole(role.getRoleId());
        assertEquals(role.getName(), stored.getName());
        assertTrue(stored.isBusinessOperator() && stored.isAvailabled());

        Role edit = new Role(role.getRoleId());
        edit.setComment("说明");
        edit.setOperator(ADMIN);
        es.updateRole(edit);
        assertEquals("说明", es.getRole(role.getRoleId()).getComment());
        assertEquals(role.getName(), es.getRole(role.getRoleId()).getName());

        // the role goes with its scopes, its members and its operation grants
        User u = newUser(d.getDepartId());
        relationshipService().grant(role.getRoleId(), d.getDepartId(), u.getUserId(), ADMIN, now());
        String menuId = unique("m");
        ((SecurityService) bean("operationSecurityService")).grant(new RoleOperation(role.getRoleId(), menuId, "01", "01", ADMIN, now()));
        assertEquals(Arrays.asList(role.getRoleId()), roleIds(es.getRoles(menuId)));
        es.removeRole(role.getRoleId(), ADMIN, now());
        assertNull(es.getRole(role.getRoleId()));
        assertNull(es.getRoleScope(role.getRoleId(), d.getDepartId()));
        assertFalse(roleIds(es.getAllRoles()).contains(role.getRoleId()));
        assertTrue(relationshipService().getRoleScopes(u.getUserId()).isEmpty());
        assertTrue(es.getRoles(menuId).isEmpty());
    }

    @Test
    public void roleListsByTypeExampleAndDepartment() {
        Department d = newDepart(top.getDepartId(), unique("部门"));
        Role dev = newRole("01");
        Role admin = newRole("02");
        Role oper = newRole("03");
        Role elsewhere = newRole("03");
        for (Role r : new Role[] {dev, admin, oper}) {
            newScope(r.getRoleId(), d.getDepartId());
        }
        newScope(elsewhere.getRoleId(), top.getDepartId());

        assertTrue(roleIds(es.getAllRoles()).containsAll(Arrays.asList(dev.getRoleId(), admin.getRoleId(), oper.getRoleId())));
        List devs = roleIds(es.getAllDevelopers());
        assertTrue(devs.contains(dev.getRoleId()) && !devs.contains(admin.getRoleId()));
        List admins = roleIds(es.getAllAdministrators());
        assertTrue(admins.contains(admin.getRoleId()) && !admins.contains(oper.getRoleId()));
        List opers = roleIds(es.getAllBusinessOperators());
        assertTrue(opers.containsAll(Arrays.asList(oper.getRoleId(), elsewhere.getRoleId())) && !opers.contains(dev.getRoleId()));

        assertEquals(Arrays.asList(dev.getRoleId()), roleIds(es.getDevelopers(d.getDepartId())));
        assertEquals(Arrays.asList(admin.getRoleId()), roleIds(es.getAdministrators(d)));
        assertEquals(Arrays.asList(oper.getRoleId()), roleIds(es.getBusinessOperators(d.getDepartId())));
        assertEquals(Arrays.asList(admin.getRoleId(), oper.getRoleId()), roleIds(es.getRoles(d)));

        BaseDTO byDepart = new BaseDTO();
        byDepart.put("departId", d.getDepartId());
        assertEquals(Arrays.asList(oper.getRoleId()), roleIds(es.getBusinessOperators(byDepart)));
        // each list writes its type into the example
        assertEquals(Arrays.asList(dev.getRoleId()), roleIds(es.getDevelopers(byDepart)));
        assertEquals(Arrays.asList(admin.getRoleId()), roleIds(es.getAdministrators(byDepart)));
        BaseDTO byName = new BaseDTO();
        byName.put("roleName", elsewhere.getName().substring(2));
        assertEquals(Arrays.asList(elsewhere.getRoleId()), roleIds(es.getRoles(byName)));
    }

    @Test
    public void roleScopeIsRevivedAfterRemoval() {
        Department d = newDepart(top.getDepartId(), unique("部门"));
        Role role = newRole("02");
        newScope(role.getRoleId(), d.getDepartId());
        assertTrue(es.getRoleScope(role, d).isAvailabled());

        es.removeRoleScope(role.getRoleId(), d.getDepartId(), ADMIN, now());
        assertNull(es.getRoleScope(role.getRoleId(), d.getDepartId()));
        RoleScope revived = newScope(role.getRoleId(), d.getDepartId());
        assertTrue(revived.isAvailabled());
        assertTrue(es.getRoleScope(role.getRoleId(), d.getDepartId()).isAvailabled());

        es.removeRoleScope(new RoleScope(role.getRoleId(), d.getDepartId(), "1", ADMIN, now()));
        assertNull(es.getRoleScope(role.getRoleId(), d.getDepartId()));
        newScope(role.getRoleId(), d.getDepartId());
        es.removeRoleScope(role, d, ADMIN, now());
        assertNull(es.getRoleScope(role.getRoleId(), d.getDepartId()));

        // updateRoleScope writes the flag and the audit fields
        newScope(role.getRoleId(), d.getDepartId());
        es.updateRoleScope(new RoleScope(role.getRoleId(), d.getDepartId(), "0", ADMIN, now()));
        assertNull(es.getRoleScope(role.getRoleId(), d.getDepartId()));
    }

    @Test
    public void roleScopeQueries() {
        Department d = newDepart(top.getDepartId(), unique("部门"));
        Department below = newDepart(d.getDepartId(), unique("下级"));
        Role admin = newRole("02");
        Role oper = newRole("03");
        Role dev = newRole("01");
        newScope(admin.getRoleId(), d.getDepartId());
        newScope(oper.getRoleId(), below.getDepartId());
        newScope(dev.getRoleId(), d.getDepartId());
        String adminInD = admin.getRoleId() + "_" + d.getDepartId();
        String operBelow = oper.getRoleId() + "_" + below.getDepartId();
        String devInD = dev.getRoleId() + "_" + d.getDepartId();

        assertTrue(scopeIds(es.getAllRoleScopes()).containsAll(Arrays.asList(adminInD, operBelow, devInD)));
        assertEquals(Arrays.asList(adminInD, devInD), scopeIds(es.getRoleScopes(d)));
        assertEquals(Arrays.asList(operBelow), scopeIds(es.getRoleScopes(oper)));
        BaseDTO example = new BaseDTO();
        example.put("roleId", admin.getRoleId());
        assertEquals(Arrays.asList(adminInD), scopeIds(es.getRoleScopes(example)));

        // scope infos: administrators and business operators only, with the department's name
        List infos = es.getRoleScopeInfos(d.getDepartId());
        assertEquals(1, infos.size());
        RoleScopeInfo info = (RoleScopeInfo) infos.get(0);
        assertEquals(adminInD, info.getRoleScopeId());
        assertEquals(d.getName(), info.getDepartName());
        assertEquals(admin.getName(), info.getName());
        assertEquals("02", info.getType());
        List all = new ArrayList();
        for (Object o : es.getAllRoleScopeInfos(d)) {
            all.add(((RoleScopeInfo) o).getRoleScopeId());
        }
        assertEquals(Arrays.asList(adminInD, operBelow), all);
    }
}
