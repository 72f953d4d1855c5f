/*
 * Tests granting and revoking role scopes for users through the relationship service, and the
 * history rows each change writes. The history helper reads the ad53a6_his table directly over a
 * JDBC connection from the SqlMapClient's data source, so assertions see what was stored rather
 * than what the service reports. As the expected strings show, a grant writes a row of type 07 and
 * a revoke a row of type 08. The tests cover every grant, isGranted and revoke form, the cases
 * isGranted refuses, and bulk revokes by role, department, user and scope.
 */
package com.pelronor.yhcip.app.organization;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.pelronor.yhcip.app.SecurityTestSupport;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.RoleScopeUserRelationship;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.organization.service.OrganizationRelationshipService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class MembershipTest extends SecurityTestSupport {
    private OrganizationRelationshipService rel;
    private Department depart;
    private Role role;
    private RoleScope scope;

    @Before
    public void setUp() {
        rel = relationshipService();
        depart = newDepart(null, unique("部门"));
        role = newRole("03");
        scope = newScope(role.getRoleId(), depart.getDepartId());
    }

    /** The history rows of a user: "change type/operator of the row/who made the change", oldest first. */
    static List<String> history(String userId) {
        List<String> rows = new ArrayList<String>();
        try {
            // The connection is closed in finally even when the query throws, and any error is
            // rethrown unchecked so the test fails at once.
            Connection c = ((SqlMapClient) bean("sqlMapClient")).getDataSource().getConnection();
            try {
                PreparedStatement ps = c.prepareStatement(
                        "SELECT yae372, aae011, yae369 FROM ad53a6_his WHERE yae092 = ? ORDER BY CAST(yae367 AS INT)");
                ps.setString(1, userId);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    // Each row becomes "type/operator/changer", for example "07/op1/op1".
                    rows.add(rs.getString(1) + "/" + rs.getString(2) + "/" + rs.getString(3));
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    private static List<String> userIds(List users) {
        List<String> ids = new ArrayList<String>();
        for (Object u : users) {
            ids.add(((User) u).getUserId());
        }
        return ids;
    }

    @Test
    public void grantEachFormWritesHistoryAndIsGranted() {
        User u1 = newUser(depart.getDepartId()), u2 = newUser(depart.getDepartId());
        User u3 = newUser(depart.getDepartId()), u4 = newUser(depart.getDepartId());
        // Each of the four grant forms is used once, with its own operator so the history rows can
        // be told apart.
        rel.grant(new RoleScopeUserRelationship(role.getRoleId(), depart.getDepartId(), u1.getUserId(), "op1", now()));
        rel.grant(scope, u2, "op2", now());
        rel.grant(role, depart, u3, "op3", now());
        rel.grant(role.getRoleId(), depart.getDepartId(), u4.getUserId(), "op4", now());

        // A grant row holds the granting operator in both of its operator fields.
        assertEquals("[07/op1/op1]", history(u1.getUserId()).toString());
        assertEquals("[07/op4/op4]", history(u4.getUserId()).toString());
        assertTrue(rel.isGranted(new RoleScopeUserRelationship(role.getRoleId(), depart.getDepartId(), u1.getUserId())));
        assertTrue(rel.isGranted(scope, u2));
        assertTrue(rel.isGranted(role, depart, u3, now()));
        assertTrue(rel.isGranted(role.getRoleId(), depart.getDepartId(), u4.getUserId()));
        // If the count is not 4, the failure message lists the users that were found.
        assertEquals(userIds(rel.getUsers(scope)).toString(),
                4, userIds(rel.getUsers(role.getRoleId(), depart.getDepartId(), now())).size());
        assertTrue(userIds(rel.getUsers(role, depart)).containsAll(userIds(java.util.Arrays.asList(u1, u2, u3, u4))));

        List scopes = rel.getRoleScopes(u2);
        assertEquals(1, scopes.size());
        assertEquals(scope, scopes.get(0));
        assertTrue(((RoleScope) scopes.get(0)).isAvailabled());
        assertEquals(scopes, rel.getAllRoleScopes(u2.getUserId()));
    }

    @Test
    public void isGrantedRefusesMissingKeysOtherScopesAndUnknownIds() {
        User u = newUser(depart.getDepartId());
        rel.grant(scope, u, ADMIN, now());
        // A null time fails the check even for a grant that is held.
        assertFalse(rel.isGranted(role.getRoleId(), depart.getDepartId(), u.getUserId(), null));
        assertFalse(rel.isGranted("", depart.getDepartId(), u.getUserId()));
        Department other = newDepart(null, unique("部门"));
        newScope(role.getRoleId(), other.getDepartId());
        // Holding the role in one department grants nothing in another, even where a scope for
        // that role exists there.
        assertFalse(rel.isGranted(role.getRoleId(), other.getDepartId(), u.getUserId()));
        assertFalse(rel.isGranted(unique("x"), depart.getDepartId(), u.getUserId()));
        assertTrue(rel.getRoleScopes(newUser(depart.getDepartId())).isEmpty());
    }

    @Test
    public void revokeOfOneMembershipWritesHistoryOfTheRowAndTheRevoker() {
        User u1 = newUser(depart.getDepartId()), u2 = newUser(depart.getDepartId());
        User u3 = newUser(depart.getDepartId()), u4 = newUser(depart.getDepartId());
        for (User u : new User[] {u1, u2, u3, u4}) {
            rel.grant(scope, u, "granter", now());
        }
        rel.revoke(new RoleScopeUserRelationship(role.getRoleId(), depart.getDepartId(), u1.getUserId(), "rv1", now()));
        rel.revoke(scope, u2, "rv2", now());
        rel.revoke(role, depart, u3, "rv3", now());
        rel.revoke(role.getRoleId(), depart.getDepartId(), u4.getUserId(), "rv4", now());
        // The revoke row keeps the row's operator, the granter, and records the revoker in the
        // last field.
        assertEquals("[07/granter/granter, 08/granter/rv1]", history(u1.getUserId()).toString());
        assertEquals("[07/granter/granter, 08/granter/rv4]", history(u4.getUserId()).toString());
        for (User u : new User[] {u1, u2, u3, u4}) {
            assertFalse(rel.isGranted(scope, u));
            assertEquals(2, history(u.getUserId()).size());
        }
        assertTrue(rel.getUsers(scope).isEmpty());
        // revoking what is not held changes nothing and writes no history
        rel.revoke(scope, u1, "rv5", now());
        assertEquals(2, history(u1.getUserId()).size());
    }

    @Test
    public void revokeByScopeRoleDepartmentAndUserRemovesEveryMatchingMembership() {
        Department d2 = newDepart(null, unique("部门"));
        Role r2 = newRole("02");
        RoleScope r1d2 = newScope(role.getRoleId(), d2.getDepartId());
        RoleScope r2d1 = newScope(r2.getRoleId(), depart.getDepartId());
        RoleScope r2d2 = newScope(r2.getRoleId(), d2.getDepartId());
        User a = newUser(depart.getDepartId()), b = newUser(d2.getDepartId()), c = newUser(d2.getDepartId());
        for (User u : new User[] {a, b, c}) {
            // Every user gets all four scopes, twelve memberships in all, so each bulk revoke
            // below can be checked against what it leaves.
            for (RoleScope s : new RoleScope[] {scope, r1d2, r2d1, r2d2}) {
                rel.grant(s, u, ADMIN, now());
            }
        }
        rel.revoke(role, ADMIN, now());                    // every scope of role 1
        assertTrue(rel.getUsers(scope).isEmpty());
        assertTrue(rel.getUsers(r1d2).isEmpty());
        // Role 2's scopes are untouched, so all three users still hold r2d1.
        assertEquals(3, rel.getUsers(r2d1).size());
        rel.revoke(depart, ADMIN, now());                  // every scope in department 1
        assertTrue(rel.getUsers(r2d1).isEmpty());
        assertEquals(3, rel.getUsers(r2d2).size());
        rel.revoke(a, ADMIN, now());                       // every scope of user a
        // Only a's membership goes, so b and c keep r2d2.
        assertEquals(userIds(rel.getUsers(r2d2)).toString(), 2, rel.getUsers(r2d2).size());
        rel.revoke(r2d2, ADMIN, now());                    // the whole scope
        assertTrue(rel.getUsers(r2, d2).isEmpty());
        assertTrue(rel.getRoleScopes(b).isEmpty());

        // Re-grants to b so that the two by-role-and-department revoke forms each have one row to
        // remove.
        rel.grant(r2d2, b, ADMIN, now());
        rel.grant(r2d1, b, ADMIN, now());
        rel.revoke(r2, d2, ADMIN, now());
        rel.revoke(r2.getRoleId(), depart.getDepartId(), ADMIN, now());
        // b's history then holds four grants, four revokes (two by role, one by department, one by
        // scope), two re-grants and two revokes. The regex below keeps only each row's type code.
        assertTrue(rel.getRoleScopes(b.getUserId()).isEmpty());
        // each bulk revoke writes the history of every row it removes
        assertEquals("[07, 07, 07, 07, 08, 08, 08, 08, 07, 07, 08, 08]", history(b.getUserId()).toString().replaceAll("/[^,\\]]*", ""));
    }
}
