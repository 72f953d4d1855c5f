/*
 * Tests the role screens of RoleBpo against the organisation entity and relationship services.
 * Each test builds departments, roles, scopes and users with the SecurityTestSupport helpers and
 * calls a bpo method with a ParamDTO. It then reads the results back through entityService() or
 * the relationship service. setUp gives every test a fresh department with an operator user in it.
 * param() sets that operator as the user info of every request, so created rows can be checked for
 * their operator. ids() turns returned lists of users, roles or scopes into plain id lists, so
 * assertions compare ids rather than objects.
 */
package com.pelronor.yhcip.app.organization;

import com.pelronor.sysframework.app.domain.Key;
import com.pelronor.sysframework.dto.BaseDTO;
import com.pelronor.sysframework.dto.DTO;
import com.pelronor.sysframework.dto.ParamDTO;
import com.pelronor.sysframework.exception.AppException;
import com.pelronor.yhcip.app.SecurityTestSupport;
import com.pelronor.yhcip.app.organization.bpo.RoleBpo;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.organization.service.OrganizationRelationshipService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class RoleBpoTest extends SecurityTestSupport {
    private RoleBpo bpo;
    private OrganizationRelationshipService rel;
    /**
     * Both are made again before each test, so department-filtered queries only see rows that the
     * current test created.
     */
    private Department depart;
    private User operator;

    @Before
    public void setUp() {
        bpo = (RoleBpo) bean("roleBpo");
        rel = relationshipService();
        // A top-level department, since the parent id is null.
        depart = newDepart(null, unique("部门"));
        operator = newUser(depart.getDepartId());
    }

    /**
     * Builds a request from alternating key and value arguments, so an odd count throws
     * ArrayIndexOutOfBoundsException on the last key. The operator set as user info is what
     * createRole records as the role's operator.
     */
    private ParamDTO param(Object... keysAndValues) {
        ParamDTO p = new ParamDTO();
        p.setUserInfo(operator);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            p.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return p;
    }

    /**
     * Makes one Key per value, each holding the single entry name=value. This is the shape the bpo
     * methods read for selected rows: keys("id", x, y) gives two keys, each with an id.
     */
    private static List<Key> keys(String name, String... values) {
        List<Key> keys = new ArrayList<Key>();
        for (String v : values) {
            Key k = new Key();
            k.put(name, v);
            keys.add(k);
        }
        return keys;
    }

    /**
     * Users map to userId and roles to roleId. Any other element is cast to RoleScope and gives
     * its departId when departIds is true, otherwise its roleId. An element of some other type
     * throws ClassCastException.
     */
    private static List<String> ids(List objects, boolean departIds) {
        List<String> ids = new ArrayList<String>();
        for (Object o : objects) {
            ids.add(o instanceof User ? ((User) o).getUserId() : o instanceof Role ? ((Role) o).getRoleId()
                    : departIds ? ((RoleScope) o).getDepartId() : ((RoleScope) o).getRoleId());
        }
        return ids;
    }

    @Test
    public void roleScreens() {
        String name = unique("岗位");
        // createRole returns a DTO holding the new Role under "role", with its operator taken from
        // the request's user info.
        Role role = (Role) bpo.createRole(param("type", "03", "name", name, "comment", "c")).get("role");
        assertEquals(operator.getUserId(), role.getOperator());
        DTO read = bpo.getRole(param("roleId", role.getRoleId()));
        assertEquals(name, read.get("name"));
        assertEquals("03", read.get("type"));

        // Changing the type to "02" turns the role into an administrator, which the
        // isAdministrator check below confirms.
        bpo.updateRole(param("roleId", role.getRoleId(), "type", "02", "name", name + "改", "comment", "d"));
        assertEquals(name + "改", entityService().getRole(role.getRoleId()).getName());
        assertTrue(entityService().getRole(role.getRoleId()).isAdministrator());
        // Updating an id that does not exist gives a DTO with no "role" entry instead of throwing.
        assertNull(bpo.updateRole(param("roleId", unique("none"), "name", "x")).get("role"));

        // createRoleAndRoleScope returns the role under "roleDomain" and also scopes it to the
        // given department. With the scope added further down, the department then has two scoped
        // roles.
        Role withScope = (Role) bpo.createRoleAndRoleScope(
                param("type", "03", "name", unique("岗位"), "departId", depart.getDepartId())).get("roleDomain");
        // A developer role ("01") is made only to show that the unfiltered role list leaves
        // developers out, while the name filter narrows the list to the one matching role.
        Role developer = newRole("01");
        List roles = (List) bpo.getRoles(param("name", name)).get("roleList");
        assertEquals(Arrays.asList(role.getRoleId()), ids(roles, false));
        assertFalse(ids((List) bpo.getRoles(param()).get("roleList"), false).contains(developer.getRoleId()));

        bpo.createRoleScope(param("roleScope", new RoleScope(role.getRoleId(), depart.getDepartId())));
        List scopes = (List) bpo.getRoleScopes(param("departId", depart.getDepartId())).get("roleScopesList");
        // Exactly two scopes are expected, from createRoleAndRoleScope and createRoleScope. If the
        // count differs, the message prints the role ids found.
        assertEquals(ids(scopes, false).toString(), 2, scopes.size());
        assertTrue(ids(scopes, false).containsAll(Arrays.asList(role.getRoleId(), withScope.getRoleId())));
        // getDepartRoles gives one role for each scope of the department, so its size matches the
        // scope list.
        List departRoles = (List) bpo.getDepartRoles(param("departId", depart.getDepartId())).get("rolesList");
        assertEquals(ids(scopes, false).size(), departRoles.size());
        assertTrue(ids(departRoles, false).contains(withScope.getRoleId()));
    }

    @Test
    public void saveRoleScopeAddsAndRemovesDepartmentsAndRemoveScreensClearMembers() {
        Department d2 = newDepart(null, unique("部门")), d3 = newDepart(null, unique("部门"));
        Role role = newRole("03");
        newScope(role.getRoleId(), depart.getDepartId());
        User member = newUser(depart.getDepartId());
        rel.grant(role.getRoleId(), depart.getDepartId(), member.getUserId(), ADMIN, now());

        // A single saveRoleScope call takes both added and removed department keys. Dropping the
        // scope in depart also revokes the member granted there.
        bpo.saveRoleScope(param("roleId", role.getRoleId(), "departAdded", keys("id", d2.getDepartId(), d3.getDepartId()),
                "departDeled", keys("id", depart.getDepartId())));
        List scopes = entityService().getRoleScopes(role);
        assertEquals(Arrays.asList(d2.getDepartId(), d3.getDepartId()), ids(scopes, true));
        assertFalse(rel.isGranted(role.getRoleId(), depart.getDepartId(), member.getUserId()));
        // the removed scope comes back without its members
        bpo.saveRoleScope(param("roleId", role.getRoleId(), "departAdded", keys("id", depart.getDepartId())));
        // Three scopes: d2 and d3 from the first call, plus the revived scope in depart.
        assertEquals(3, entityService().getRoleScopes(role).size());
        assertTrue(rel.getUsers(role.getRoleId(), depart.getDepartId()).isEmpty());

        // removeRoleScope: the department given once for all rows, or per row
        rel.grant(role.getRoleId(), d2.getDepartId(), member.getUserId(), ADMIN, now());
        Map<String, String> row = new HashMap<String, String>();
        row.put("roleId", role.getRoleId());
        // With departId given at the top level, each selected row only needs a roleId. The second
        // call carries departId inside the row instead.
        bpo.removeRoleScope(param("departId", d2.getDepartId(), "selectedRoles", Arrays.asList(row)));
        Map<String, String> row3 = new HashMap<String, String>(row);
        row3.put("departId", d3.getDepartId());
        bpo.removeRoleScope(param("selectedRoles", Arrays.asList(row3)));
        assertEquals(Arrays.asList(depart.getDepartId()), ids(entityService().getRoleScopes(role), true));
        // The member's only grant was in d2, so removing that scope leaves him with no scopes.
        assertTrue(rel.getRoleScopes(member).isEmpty());

        rel.grant(role.getRoleId(), depart.getDepartId(), member.getUserId(), ADMIN, now());
        // A consignation on the role, so that removeRole can be seen clearing consignations too.
        rel.consign(member.getUserId(), operator.getUserId(), role.getRoleId(), depart.getDepartId(), null, null, ADMIN, now());
        // removeRole cascades: the checks below find the role, its scopes, the member's grants and
        // the consignations on it gone.
        bpo.removeRole(param("selected", keys("roleId", role.getRoleId())));
        assertNull(entityService().getRole(role.getRoleId()));
        assertTrue(entityService().getRoleScopes(role).isEmpty());
        assertTrue(rel.getRoleScopes(member).isEmpty());
        assertTrue(entityService().getConsignationRolesByRole(role).isEmpty());
    }

    @Test
    public void memberScreens() {
        // A sub-department under depart, used to show that candidates are drawn from the subtree.
        Department sub = newDepart(depart.getDepartId(), unique("部门"));
        Role role = newRole("03");
        newScope(role.getRoleId(), depart.getDepartId());
        User a = newUser(depart.getDepartId()), b = newUser(sub.getDepartId()), c = newUser(depart.getDepartId());
        User outside = newUser(newDepart(null, unique("部门")).getDepartId());
        rel.grant(role.getRoleId(), depart.getDepartId(), c.getUserId(), ADMIN, now());

        // Candidates are users of depart and its sub-department, including the operator. Users
        // already granted (c) and users of unrelated departments are left out.
        List choice = (List) bpo.queryUsersForSelect(
                param("__roleId", role.getRoleId(), "__departId", depart.getDepartId())).get("list");
        assertTrue(ids(choice, false).containsAll(Arrays.asList(a.getUserId(), b.getUserId(), operator.getUserId())));
        assertFalse(ids(choice, false).contains(c.getUserId()));
        assertFalse(ids(choice, false).contains(outside.getUserId()));

        // doMoveUsers grants the selected users and revokes the unselected ones in the same call.
        bpo.doMoveUsers(param("__roleId", role.getRoleId(), "__departId", depart.getDepartId(),
                "selectedUsers", keys("userId", a.getUserId(), b.getUserId()), "unselectedUsers", keys("userId", c.getUserId())));
        List moved = ids(rel.getUsers(role.getRoleId(), depart.getDepartId()), false);
        assertEquals(2, moved.size());
        assertTrue(moved.containsAll(Arrays.asList(a.getUserId(), b.getUserId())));
        // c was granted and then revoked, so two history entries are expected for c.
        assertEquals(2, MembershipTest.history(c.getUserId()).size());

        bpo.saveDelRoleScopeUsers(param("roleId", role.getRoleId(), "departId", depart.getDepartId(),
                "unselectedUsers", keys("userId", a.getUserId())));
        bpo.saveAddRoleScopeUsers(param("roleId", role.getRoleId(), "departId", depart.getDepartId(),
                "selectedUsers", keys("userId", outside.getUserId(), c.getUserId())));
        // After a is removed and outside and c are added, the scope holds b, c and outside. A user
        // from outside the department tree is accepted here, even though queryUsersForSelect did
        // not offer him.
        List members = ids(rel.getUsers(role.getRoleId(), depart.getDepartId()), false);
        assertEquals(3, members.size());
        assertTrue(members.containsAll(Arrays.asList(b.getUserId(), c.getUserId(), outside.getUserId())));

        // Each row holds a roleId, a departId and the expected message. An empty roleId and a null
        // departId are each tried with both the add and the remove screen.
        String[][] refused = {{"", depart.getDepartId(), "系统错误:roleId为空"}, {role.getRoleId(), null, "系统错误:departId为空"}};
        for (String[] r : refused) {
            for (boolean add : new boolean[] {true, false}) {
                try {
                    if (add) {
                        bpo.saveAddRoleScopeUsers(param("roleId", r[0], "departId", r[1], "selectedUsers", keys("userId", a.getUserId())));
                    } else {
                        bpo.saveDelRoleScopeUsers(param("roleId", r[0], "departId", r[1], "unselectedUsers", keys("userId", b.getUserId())));
                    }
                    // Reaching fail means no AppException was thrown. fail throws AssertionError,
                    // which this catch does not handle, so the test fails.
                    fail("refused: " + r[2]);
                } catch (AppException e) {
                    assertEquals(r[2], e.getMessage());
                }
            }
        }
        // The refused calls changed nothing: the scope still has three members.
        assertEquals(3, rel.getUsers(role.getRoleId(), depart.getDepartId()).size());
    }
}
