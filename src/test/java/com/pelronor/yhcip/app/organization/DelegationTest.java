/*
 * Tests consignation, in which a user who holds a role scope delegates it to another user for an
 * optional time window. Each test starts from a fresh department, a role of type "03", its scope
 * and two users, with the consignor already granted the scope, so every delegation has a source.
 * The tests cover the four consign forms and the lookups, how isGranted and the role-scope lists
 * honour the window and its updates, and deconsigning by object or by ids. A delegation is checked
 * by passing its consignation role id where a role id goes, together with the department.
 */
package com.pelronor.yhcip.app.organization;

import com.pelronor.yhcip.app.SecurityTestSupport;
import com.pelronor.yhcip.app.organization.domain.ConsignationRole;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.RoleScopeUserRelationship;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.organization.service.OrganizationEntityService;
import com.pelronor.yhcip.app.organization.service.OrganizationRelationshipService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class DelegationTest extends SecurityTestSupport {
    /**
     * Milliseconds in one hour, which in() uses to place window ends relative to the present.
     */
    private static final long HOUR = 3600L * 1000;
    private OrganizationRelationshipService rel;
    private OrganizationEntityService ent;
    private Department depart;
    private Role role;
    private RoleScope scope;
    private User consignor;
    private User consignee;

    @Before
    public void setUp() {
        rel = relationshipService();
        ent = entityService();
        depart = newDepart(null, unique("部门"));
        role = newRole("03");
        scope = newScope(role.getRoleId(), depart.getDepartId());
        consignor = newUser(depart.getDepartId());
        consignee = newUser(depart.getDepartId());
        rel.grant(scope, consignor, ADMIN, now());
    }

    /**
     * Gives a time the given number of hours from now, with negative hours lying in the past. For
     * example, in(-1) to in(1) is a two-hour window around now.
     */
    private static Timestamp in(long hours) {
        return new Timestamp(System.currentTimeMillis() + hours * HOUR);
    }

    private static List<String> ids(List consignations) {
        List<String> ids = new ArrayList<String>();
        for (Object c : consignations) {
            ids.add(((ConsignationRole) c).getConsignationRoleId());
        }
        return ids;
    }

    /**
     * Asks whether the consignee holds the delegation at the given time, passing the consignation
     * role id as the role id in this department.
     */
    private boolean delegated(ConsignationRole c, Timestamp time) {
        return rel.isGranted(c.getConsignationRoleId(), depart.getDepartId(), consignee.getUserId(), time);
    }

    @Test
    public void consignEachFormAndLookUpTheConsignations() {
        User third = newUser(depart.getDepartId());
        RoleScopeUserRelationship held = new RoleScopeUserRelationship(role.getRoleId(), depart.getDepartId(), consignor.getUserId());
        // Uses the four forms: from a held membership, from two users and a scope, from a role and
        // a department, and from plain ids. The windows differ: c2 is open at both ends, c3 only
        // at the end, and c4 only at the start.
        ConsignationRole c1 = rel.consign(consignee, held, in(-1), in(1), ADMIN, now());
        ConsignationRole c2 = rel.consign(consignor, consignee, scope, null, null, ADMIN, now());
        ConsignationRole c3 = rel.consign(consignor, third, role, depart, in(-1), null, ADMIN, now());
        ConsignationRole c4 = rel.consign(consignor.getUserId(), third.getUserId(), role.getRoleId(), depart.getDepartId(),
                null, in(1), ADMIN, now());

        ConsignationRole read = ent.getConsignationRole(c1.getConsignationRoleId());
        assertEquals(consignor.getUserId(), read.getConsignorId());
        assertEquals(consignee.getUserId(), read.getConsigneeId());
        assertEquals(role.getRoleId(), read.getRoleId());
        assertEquals(depart.getDepartId(), read.getDepartId());
        // The stored consignation is named after the role with a fixed prefix. Its end time is
        // compared only to the minute, so finer precision need not survive storage.
        assertEquals("委派" + role.getName(), read.getName());
        assertTrue(read.isBusinessOperator());
        assertEquals(c1.getAvailableEnd().getTime() / 60000, read.getAvailableEnd().getTime() / 60000);
        assertTrue(read.isAvailable(now()));

        // Every lookup by consignor, role, department or scope should return all four in creation
        // order. The consignee lookups split them: c1 and c2 to the consignee, c3 and c4 to the
        // third user.
        List<String> all = ids(java.util.Arrays.asList(c1, c2, c3, c4));
        assertEquals(all, ids(ent.getConsignationRolesByConsignor(consignor)));
        assertEquals(all, ids(ent.getConsignationRolesByRole(role)));
        assertEquals(all, ids(ent.getConsignationRolesByDepart(depart.getDepartId())));
        assertEquals(all, ids(ent.getConsignationRolesByRoleScope(scope)));
        assertEquals(all, ids(ent.getConsignationRolesByRoleScope(role, depart)));
        assertEquals(all.subList(0, 2), ids(ent.getConsignationRolesByConsignee(consignee)));
        assertEquals(all.subList(2, 4), ids(ent.getConsignationRolesByConsignee(third.getUserId())));
        assertEquals(all.subList(2, 3), ids(ent.getConsignationRoles(c3.getConsignationRoleId(), consignor.getUserId(),
                third.getUserId(), role.getRoleId(), depart.getDepartId())));

        // a consignation without a consignee is refused; an empty criterion looks nothing up
        assertNull(rel.consign(consignor.getUserId(), "", role.getRoleId(), depart.getDepartId(), null, null, ADMIN, now()));
        assertNull(ent.getConsignationRolesByConsignor(""));
        assertNull(ent.getConsignationRole(unique("none")));
    }

    @Test
    public void aDelegationCountsOnlyInsideItsWindow() {
        ConsignationRole c = rel.consign(consignor, consignee, scope, in(-1), in(1), ADMIN, now());
        // This is the scope under which the delegation shows up in the consignee's scope lists,
        // with the consignation role id in the role id slot. The contains checks below rely on
        // RoleScope equality matching this fresh object.
        RoleScope asScope = new RoleScope(c.getConsignationRoleId(), depart.getDepartId(), "1", ADMIN, now());
        assertTrue(delegated(c, now()));
        assertTrue(rel.isGranted(c.getConsignationRoleId(), depart.getDepartId(), consignee.getUserId()));
        // Two hours on is past the one-hour end, and two hours back is before the start.
        assertFalse(delegated(c, in(2)));
        assertFalse(delegated(c, in(-2)));
        // The delegation itself is granted only to the consignee, not to the consignor who made
        // it.
        assertFalse(rel.isGranted(c.getConsignationRoleId(), depart.getDepartId(), consignor.getUserId(), now()));
        assertTrue(rel.getAllRoleScopes(consignee).contains(asScope));
        assertFalse(rel.getAllRoleScopes(consignee, in(2)).contains(asScope));
        assertFalse(rel.getAllRoleScopes(consignee.getUserId(), in(-2)).contains(asScope));
        // getRoleScopes lists only direct grants. getAllRoleScopes also lists delegations in
        // force, at the present in its no-time form.
        assertTrue(rel.getRoleScopes(consignee.getUserId()).isEmpty());
        // At now, both consignor and consignee count as users of the scope. Two hours on, the
        // delegation has lapsed and only the consignor remains.
        assertEquals(2, rel.getUsers(scope, now()).size());
        assertEquals(1, rel.getUsers(scope, in(2)).size());

        // moving the window (both forms) moves the delegation
        ent.updateConsignationRole(c.getConsignationRoleId(), in(-3), in(-1), ADMIN, now());
        assertFalse(delegated(c, now()));
        assertTrue(delegated(c, in(-2)));
        assertFalse(rel.getAllRoleScopes(consignee).contains(asScope));
        ConsignationRole read = ent.getConsignationRole(c.getConsignationRoleId());
        // Nulls open both ends, so the delegation holds even 100 hours on. The object form of the
        // update also stores the operator.
        read.setAvailableBegin(null);
        read.setAvailableEnd(null);
        read.setOperator("op2");
        ent.updateConsignationRole(read);
        assertTrue(delegated(c, in(100)));
        assertEquals("op2", ent.getConsignationRole(c.getConsignationRoleId()).getOperator());
        assertTrue(rel.getAllRoleScopes(consignee.getUserId(), in(100)).contains(asScope));
        // the consignor keeps his own scope throughout
        assertTrue(rel.isGranted(scope, consignor));
    }

    @Test
    public void deconsignByObjectAndByIds() {
        User third = newUser(depart.getDepartId());
        ConsignationRole c1 = rel.consign(consignor, consignee, scope, null, null, ADMIN, now());
        ConsignationRole c2 = rel.consign(consignor, third, scope, null, null, ADMIN, now());
        ConsignationRole c3 = rel.consign(consignor, third, scope, in(-1), in(1), ADMIN, now());

        // an object missing its consignor is ignored
        ConsignationRole partial = ent.getConsignationRole(c1.getConsignationRoleId());
        partial.setConsignorId(null);
        rel.deconsign(partial);
        assertTrue(delegated(c1, now()));

        ConsignationRole read = ent.getConsignationRole(c1.getConsignationRoleId());
        read.setOperator("op3");
        rel.deconsign(read);
        assertNull(ent.getConsignationRole(c1.getConsignationRoleId()));
        assertFalse(delegated(c1, now()));
        assertFalse(rel.getAllRoleScopes(consignee).contains(
                new RoleScope(c1.getConsignationRoleId(), depart.getDepartId(), "1", ADMIN, now())));

        // the id form in the implementation's order: consignationRoleId, consignorId, consigneeId, roleId, departId
        rel.deconsign(c2.getConsignationRoleId(), consignor.getUserId(), third.getUserId(),
                role.getRoleId(), depart.getDepartId(), ADMIN, now());
        // Only c2 went, so the third user keeps c3, the windowed delegation on the same scope.
        assertEquals(ids(java.util.Arrays.asList(c3)), ids(ent.getConsignationRolesByConsignee(third)));
        // by consignee alone: every delegation to him
        rel.deconsign(null, null, third.getUserId(), null, null, ADMIN, now());
        // c1 went by object, c2 by ids and c3 by consignee, so the consignor has nothing delegated
        // left and the scope is back to its one direct user.
        assertTrue(ent.getConsignationRolesByConsignor(consignor).isEmpty());
        assertEquals(1, rel.getUsers(scope).size());
    }
}
