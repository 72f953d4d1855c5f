/*
 * Tests OrganizationEntityService directly for roles and role scopes. It covers creating, updating
 * and removing roles, filtering role lists by type, example or department, reviving removed
 * scopes, and querying scopes and scope infos. Each test builds its own departments under top, a
 * department made once for the class, so department-filtered lists hold only that test's rows.
 * role() and dept() build the fixtures, and ids() flattens roles and scopes into comparable
 * strings. The type filters tested here treat "01" as developer, "02" as administrator and "03" as
 * business operator.
 */
package com.pelronor.yhcip.app.organization;

import com.pelronor.sysframework.dto.BaseDTO;
import com.pelronor.yhcip.app.SecurityTestSupport;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.RoleScopeInfo;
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
    private static String top;
    private final OrganizationEntityService es = entityService();

    @BeforeClass
    public static void createTop() {
        top = newDepart(null, unique("角色部门")).getDepartId();
    }

    private static String dept(String parentId) {
        return newDepart(parentId, unique("部门")).getDepartId();
    }

    /** A new role of the type, with a scope in each department given. */
    private static String role(String type, String... departIds) {
        String roleId = newRole(type).getRoleId();
        for (String d : departIds) {
            newScope(roleId, d);
        }
        return roleId;
    }

    /** Role ids, or roleId_departId for scopes. */
    private static List ids(List rows) {
        List ids = new ArrayList();
        for (Object o : rows) {
            // A scope becomes roleId_departId, the same form that RoleScopeInfo.getRoleScopeId is
            // compared against in roleScopeQueries.
            ids.add(o instanceof Role ? ((Role) o).getRoleId() : ((RoleScope) o).getRoleId() + "_" + ((RoleScope) o).getDepartId());
        }
        return ids;
    }

    @Test
    public void createUpdateAndRemoveRole() {
        String d = dept(top);
        String roleId = role("03", d);
        Role stored = es.getRole(roleId);
        // A type "03" role is stored as an available business operator.
        assertTrue(stored.isBusinessOperator() && stored.isAvailabled());
        // The edit carries only the id and a comment. The name check below shows that updateRole
        // did not overwrite fields the edit left unset.
        Role edit = new Role(roleId);
        edit.setComment("说明");
        es.updateRole(edit);
        assertEquals("说明", es.getRole(roleId).getComment());
        assertEquals(stored.getName(), es.getRole(roleId).getName());

        // the role goes with its scopes, its members and its operation grants
        String u = newUser(d).getUserId();
        relationshipService().grant(roleId, d, u, ADMIN, now());
        String menuId = unique("m");
        ((SecurityService) bean("operationSecurityService")).grant(new RoleOperation(roleId, menuId, "01", "01", ADMIN, now()));
        assertEquals(Arrays.asList(roleId), ids(es.getRoles(menuId)));
        es.removeRole(roleId, ADMIN, now());
        assertNull(es.getRole(roleId));
        assertNull(es.getRoleScope(roleId, d));
        assertFalse(ids(es.getAllRoles()).contains(roleId));
        assertTrue(relationshipService().getRoleScopes(u).isEmpty());
        assertTrue(es.getRoles(menuId).isEmpty());
    }

    @Test
    public void roleListsByTypeExampleAndDepartment() {
        String d = dept(top);
        String dev = role("01", d);
        String admin = role("02", d);
        String oper = role("03", d);
        // Scoped in top rather than d, so it must show up in the type-wide lists but not in d's
        // lists.
        String elsewhere = role("03", top);

        assertTrue(ids(es.getAllRoles()).containsAll(Arrays.asList(dev, admin, oper)));
        List devs = ids(es.getAllDevelopers());
        assertTrue(devs.contains(dev) && !devs.contains(admin));
        List admins = ids(es.getAllAdministrators());
        assertTrue(admins.contains(admin) && !admins.contains(oper));
        List opers = ids(es.getAllBusinessOperators());
        assertTrue(opers.containsAll(Arrays.asList(oper, elsewhere)) && !opers.contains(dev));

        // Per-department lists only see roles scoped to d.
        assertEquals(Arrays.asList(dev), ids(es.getDevelopers(d)));
        assertEquals(Arrays.asList(admin), ids(es.getAdministrators(es.getDepart(d))));
        assertEquals(Arrays.asList(oper), ids(es.getBusinessOperators(d)));
        // A department's role list holds the administrator and then the business operator. The
        // developer is not included.
        assertEquals(Arrays.asList(admin, oper), ids(es.getRoles(es.getDepart(d))));
        BaseDTO byDepart = new BaseDTO();
        byDepart.put("departId", d);
        assertEquals(Arrays.asList(oper), ids(es.getBusinessOperators(byDepart)));
        // each list writes its type into the example
        assertEquals(Arrays.asList(dev), ids(es.getDevelopers(byDepart)));
        assertEquals(Arrays.asList(admin), ids(es.getAdministrators(byDepart)));
        BaseDTO byName = new BaseDTO();
        // Dropping the first two characters of the name checks that the roleName example matches
        // on part of a name.
        byName.put("roleName", es.getRole(elsewhere).getName().substring(2));
        assertEquals(Arrays.asList(elsewhere), ids(es.getRoles(byName)));
    }

    @Test
    public void roleScopeIsRevivedAfterRemoval() {
        Department d = newDepart(top, unique("部门"));
        Role role = newRole("02");
        String r = role.getRoleId();
        newScope(r, d.getDepartId());
        assertTrue(es.getRoleScope(role, d).isAvailabled());
        es.removeRoleScope(r, d.getDepartId(), ADMIN, now());
        assertNull(es.getRoleScope(r, d.getDepartId()));
        // Scoping the same pair again after removal gives back an available scope, not a duplicate
        // or a hidden row.
        assertTrue(newScope(r, d.getDepartId()).isAvailabled());
        assertTrue(es.getRoleScope(r, d.getDepartId()).isAvailabled());

        // Removing through a RoleScope entity hides the scope just as removing by ids does.
        es.removeRoleScope(new RoleScope(r, d.getDepartId(), "1", ADMIN, now()));
        assertNull(es.getRoleScope(r, d.getDepartId()));
        newScope(r, d.getDepartId());
        es.removeRoleScope(role, d, ADMIN, now());
        assertNull(es.getRoleScope(r, d.getDepartId()));
        newScope(r, d.getDepartId());
        // Updating the scope with "0" as its third constructor value makes getRoleScope return
        // null, as removal does.
        es.updateRoleScope(new RoleScope(r, d.getDepartId(), "0", ADMIN, now()));
        assertNull(es.getRoleScope(r, d.getDepartId()));
    }

    @Test
    public void roleScopeQueries() {
        String d = dept(top);
        String below = dept(d);
        String admin = role("02", d);
        String oper = role("03", below);
        String dev = role("01", d);
        String adminInD = admin + "_" + d;
        String operBelow = oper + "_" + below;
        String devInD = dev + "_" + d;

        assertTrue(ids(es.getAllRoleScopes()).containsAll(Arrays.asList(adminInD, operBelow, devInD)));
        // d's scopes list the administrator before the developer. The scope in the child
        // department below is not included.
        assertEquals(Arrays.asList(adminInD, devInD), ids(es.getRoleScopes(es.getDepart(d))));
        assertEquals(Arrays.asList(operBelow), ids(es.getRoleScopes(es.getRole(oper))));
        BaseDTO example = new BaseDTO();
        example.put("roleId", admin);
        assertEquals(Arrays.asList(adminInD), ids(es.getRoleScopes(example)));

        // scope infos: administrators and business operators only, with the department's name
        List infos = es.getRoleScopeInfos(d);
        // Only one info: the developer scope is left out, and the scope in below is not listed for
        // d.
        assertEquals(1, infos.size());
        RoleScopeInfo info = (RoleScopeInfo) infos.get(0);
        assertEquals(adminInD, info.getRoleScopeId());
        assertEquals(es.getDepart(d).getName(), info.getDepartName());
        assertEquals(es.getRole(admin).getName(), info.getName());
        assertEquals("02", info.getType());
        List all = new ArrayList();
        // getAllRoleScopeInfos also reaches the child department, so the business operator scoped
        // in below appears after the administrator.
        for (Object o : es.getAllRoleScopeInfos(es.getDepart(d))) {
            all.add(((RoleScopeInfo) o).getRoleScopeId());
        }
        assertEquals(Arrays.asList(adminInD, operBelow), all);
    }
}
