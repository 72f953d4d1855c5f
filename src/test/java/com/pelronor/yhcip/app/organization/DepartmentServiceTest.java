/*
 * Tests departments through both the entity service and the DepartBpo screen object, whose methods
 * take parameter DTOs built with UserServiceTest's param helper. One top department is created per
 * class, and each test grows its own subtree under it, so tests don't see each other's
 * departments. The tests cover id and labour-flag rules on creation, removal blocked by remaining
 * users, tree queries and org-id inheritance, the screens' name checks, deletion and user moves,
 * renumbering by sort, and a move to another parent. Refusals are checked with the refused helper,
 * passing the expected message.
 */
package com.pelronor.yhcip.app.organization;

import com.pelronor.sysframework.dto.BaseDTO;
import com.pelronor.yhcip.app.SecurityTestSupport;
import com.pelronor.yhcip.app.organization.bpo.DepartBpo;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.service.OrganizationEntityService;
import com.pelronor.yhcip.app.tree.service.TreeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.pelronor.yhcip.app.organization.UserServiceTest.ids;
import static com.pelronor.yhcip.app.organization.UserServiceTest.keys;
import static com.pelronor.yhcip.app.organization.UserServiceTest.param;
import static com.pelronor.yhcip.app.organization.UserServiceTest.refused;
import static org.junit.Assert.*;

/** Departments: the entity service and the department screens (DepartBpo). */
public class DepartmentServiceTest extends SecurityTestSupport {
    private static String top;
    /**
     * These are instance fields, so bean() runs for each test instance, and after the first call
     * it returns beans from the shared context.
     */
    private final OrganizationEntityService es = entityService();
    private final DepartBpo bpo = (DepartBpo) bean("departBpo");

    @BeforeClass
    public static void createTop() {
        top = newDepart(null, unique("部门树")).getDepartId();
    }

    /**
     * Stores the department straight through the entity service, with the order, type and flags
     * that newDepart fixes.
     */
    private static String dept(String parentId) {
        return newDepart(parentId, unique("部门")).getDepartId();
    }

    /** A department of the type given, put last under its parent as the screen numbers it. */
    private String dept(String parentId, String departType) {
        // The new department's id is read back from the "departId" entry of the DTO that
        // createDept returns.
        return bpo.createDept(param(ADMIN, "parentDepartId", parentId, "name", unique("新建"), "departType", departType,
                "orderId", bpo.getMaxYAE114(parentId), "orgLevel", "1", "haveLaborOrg", "0", "shortName", "s",
                "firstLetter", "X")).getAsString("departId");
    }

    private static List departIds(List departs) {
        List ids = new ArrayList();
        for (Object d : departs) {
            ids.add(((Department) d).getDepartId());
        }
        return ids;
    }

    /**
     * Builds a department carrying only an id and the current name, with the other fields null.
     * The first test shows that null fields keep their stored values on update, so updates built
     * from this change only what the caller sets.
     */
    private Department edit(String departId) {
        return new Department(departId, es.getDepart(departId).getName(), null, null, null);
    }

    @Test
    public void createDepartTakesAnIdBelowItsParentAndALabourTypeMarksTheParent() {
        String parent = dept(top);
        // The id is the parent's id followed by two digits, so a child's id always starts with its
        // parent's.
        assertTrue(parent.matches(top + "\\d\\d"));
        assertEquals("0", es.getDepart(parent).getHaveLaborOrg());
        // Creating a type "1" child through the screen turns the parent's haveLaborOrg from "0" to
        // "1".
        String labour = dept(parent, "1");
        assertEquals(parent, es.getDepart(labour).getParentDepartId());
        assertEquals("1", es.getDepart(parent).getHaveLaborOrg());

        Department change = new Department(labour, "新部门名", null, null, null);
        change.setPrincipal("负责人");
        // The parent and short name are null on the update object, yet both survive, which is why
        // edit() can leave fields null.
        es.updateDepart(change);
        Department stored = es.getDepart(labour);
        assertEquals("新部门名", stored.getName());
        assertEquals("负责人", stored.getPrincipal());
        assertEquals(parent, stored.getParentDepartId());
        assertEquals("s", stored.getShortName());
    }

    @Test
    public void removeDepartIsRefusedWhileUsersRemainBelowIt() {
        String d = dept(top);
        String below = dept(d);
        Role role = newRole("03");
        newScope(role.getRoleId(), below);
        String u = newUser(below).getUserId();
        // The user sits one level below d, yet removing d is still refused. Nothing is removed, so
        // below survives.
        refused("部门或子部门下还有操作人员不允许删除", () -> es.removeDepart(d, ADMIN, now()));
        assertNotNull(es.getDepart(below));

        es.removeUser(u, ADMIN, now());
        // With the user gone, removing d also removes its child department and the role scopes in
        // it, while the top department stays.
        es.removeDepart(d, ADMIN, now());
        assertNull(es.getDepart(d));
        assertNull(es.getDepart(below));
        assertNull(es.getRoleScope(role.getRoleId(), below));
        assertFalse(departIds(es.getAllDeparts()).contains(below));
        assertNotNull(es.getDepart(top));
    }

    @Test
    public void departmentQueries() {
        String a = dept(top);
        String a1 = dept(a);
        String a11 = dept(a1);
        String u = newUser(a1).getUserId();
        Role role = newRole("02");
        newScope(role.getRoleId(), a1);
        newScope(role.getRoleId(), a11);

        assertEquals(a1, es.getDepartByUserId(u).getDepartId());
        assertEquals(a1, es.getDepart(es.getUser(u)).getDepartId());
        assertTrue(departIds(es.getAllDeparts()).containsAll(Arrays.asList(a, a11)));
        BaseDTO example = new BaseDTO();
        example.put("name", es.getDepart(a11).getName());
        assertEquals(Arrays.asList(a11), departIds(es.getDeparts(example)));
        // Lists the departments that hold a scope of the role, here a1 and a11.
        assertEquals(Arrays.asList(a1, a11), departIds(es.getDeparts(role)));
        // below a department: the whole subtree without the department itself
        assertEquals(Arrays.asList(a1, a11), departIds(es.getDeparts(a)));
        assertEquals(Arrays.asList(a1), departIds(es.getChildDeparts(a)));
        assertEquals(Arrays.asList(a11), departIds(es.getChildDeparts(es.getDepart(a1))));
        Map filter = new HashMap();
        filter.put("superDepartId", a);
        // Without isDisplayAllChilds only direct children match. Set to "1" it takes in the whole
        // subtree, and adding a name narrows that subtree.
        assertEquals(Arrays.asList(a1), departIds(es.getChildDeparts(filter)));
        filter.put("isDisplayAllChilds", "1");
        assertEquals(Arrays.asList(a1, a11), departIds(es.getChildDeparts(filter)));
        filter.put("name", es.getDepart(a11).getName());
        assertEquals(Arrays.asList(a11), departIds(es.getChildDeparts(filter)));
        assertEquals(a, es.getParentDepart(a1).getDepartId());
        // The top department has no parent, so null comes back.
        assertNull(es.getParentDepart(top));

        // the org id comes from the department, else from its nearest ancestor that has one
        Department org = edit(a);
        // The org id is set on a only. Neither a1 nor a11 has one of its own, so both resolve to
        // a's.
        org.setOrgId("org" + a.length());
        es.updateDepart(org);
        assertEquals(org.getOrgId(), es.getOrgId(a11));
        assertEquals(org.getOrgId(), es.getOrgId(es.getDepart(a1)));
    }

    @Test
    public void departmentScreens() {
        String p = dept(top);
        String id = dept(p, "0");
        String name = es.getDepart(id).getName();
        // Screen calls name the department in "__departId" and return results under the keys
        // "depart" and "list".
        assertEquals(name, ((Department) bpo.getDept(param(ADMIN, "__departId", id)).get("depart")).getName());
        assertEquals(Arrays.asList(id), departIds((List) bpo.getDeparts(param(ADMIN, "__departId", p)).get("list")));

        // A sibling may not reuse a name, while the same name under another parent passes, which
        // doCheckSameName shows by returning null.
        refused("在同一部门下部门名称不能重复 (name)", () -> bpo.createDept(param(ADMIN, "parentDepartId", p, "name", name)));
        refused("部门不能为空 (name)", () -> bpo.doCheckSameName(param(ADMIN, "parentDepartId", p, "name", "")));
        assertNull(bpo.doCheckSameName(param(ADMIN, "parentDepartId", top, "name", name)));
        String other = dept(p);
        // updateDept checks the name against siblings too, yet a department may keep its own name
        // while other fields change.
        refused("在同一部门下部门名称不能重复 (name)", () -> bpo.updateDept(param(ADMIN, "departId", other, "parentDepartId", p, "name", name)));
        bpo.updateDept(param(ADMIN, "departId", id, "parentDepartId", p, "name", name, "contactor", "联系人"));
        assertEquals("联系人", es.getDepart(id).getContactor());

        // The top department cannot be removed, whether singly or within a selection.
        refused("顶级部门不能删除", () -> bpo.removeDept(param(ADMIN, "__departId", top)));
        bpo.removeDept(param(ADMIN, "__departId", other));
        assertNull(es.getDepart(other));
        String x = dept(p);
        refused("顶级部门不能删除", () -> bpo.doDeleteDepts(param(ADMIN, "selected", keys("departId", top))));
        bpo.doDeleteDepts(param(ADMIN, "selected", keys("departId", id, x)));
        assertNull(es.getDepart(id));
        assertNull(es.getDepart(x));
        assertNotNull(es.getDepart(p));

        // moving the selected users into a department, and its users
        String from = dept(top);
        String to = dept(top);
        String a = newUser(from).getUserId();
        String b = newUser(from).getUserId();
        String stays = newUser(from).getUserId();
        // Moves the two selected users into the department given in "__departId", leaving the
        // third user behind.
        bpo.doSelectUsers(param(ADMIN, DepartBpo.CON_SELECTED_USERS, keys("userId", a, b), "__departId", to));
        List moved = ids((List) bpo.queryUsers(param(ADMIN, "__departId", to)).get(DepartBpo.CON_SELECTED_USERS));
        assertEquals(2, moved.size());
        assertTrue(moved.containsAll(Arrays.asList(a, b)));
        assertEquals(Arrays.asList(stays), ids(es.getUsers(from)));
        // With isDisplayAllChilds, the listing for the top department includes users of every
        // department below it.
        assertTrue(ids((List) bpo.queryUsers(param(ADMIN, "__departId", top, "isDisplayAllChilds", "1"))
                .get(DepartBpo.CON_SELECTED_USERS)).containsAll(Arrays.asList(a, stays)));
    }

    /**
     * Builds an update that places a department under a parent at a position. sort takes it
     * together with the stored department, whose old parent and position give the gap that sort
     * must close.
     */
    private Department moved(String departId, String parentId, int orderId) {
        Department m = edit(departId);
        m.setParentDepartId(parentId);
        m.setOrderId(orderId);
        return m;
    }

    private List order(String parentId) {
        return departIds(es.getChildDeparts(parentId));
    }

    @Test
    public void sortRenumbersWithinAndBetweenParents() {
        String p = dept(top);
        String q = dept(top);
        // getMaxYAE114 gives one more than the greatest order under the parent. It returns 1 for
        // q, which has no children, and 5 after four children numbered 1 to 4.
        assertEquals(Integer.valueOf(1), bpo.getMaxYAE114(q));
        String[] c = new String[4];
        for (int i = 0; i < 4; i++) {
            c[i] = dept(p, "0");
        }
        assertEquals(Integer.valueOf(5), bpo.getMaxYAE114(p));
        assertEquals(Arrays.asList(c[0], c[1], c[2], c[3]), order(p));

        // within the parent: the last moves to the second place, then back to the last
        bpo.sort(moved(c[3], p, 2), es.getDepart(c[3]));
        // Moving c[3] from 4 to 2 shifts c[1] and c[2] down one, so c[2] goes from 3 to 4. Moving
        // c[3] back to 4 reverses that.
        assertEquals(Arrays.asList(c[0], c[3], c[1], c[2]), order(p));
        assertEquals(Integer.valueOf(4), es.getDepart(c[2]).getOrderId());
        bpo.sort(moved(c[3], p, 4), es.getDepart(c[3]));
        assertEquals(Arrays.asList(c[0], c[1], c[2], c[3]), order(p));
        assertEquals(Integer.valueOf(4), es.getDepart(c[3]).getOrderId());

        // between parents: the gap closes in the old one and opens in the new one
        String d = dept(q, "0");
        // d took order 1 under q, and c[1] arriving at 1 pushes d to 2. In p, c[2] and c[3] move
        // up one, so c[3] goes from 4 to 3.
        bpo.sort(moved(c[1], q, 1), es.getDepart(c[1]));
        assertEquals(Arrays.asList(c[0], c[2], c[3]), order(p));
        assertEquals(Integer.valueOf(3), es.getDepart(c[3]).getOrderId());
        assertEquals(Arrays.asList(c[1], d), order(q));
        assertEquals(Integer.valueOf(2), es.getDepart(d).getOrderId());

        // the greatest user-defined id below a parent, compared as a number
        assertEquals(Integer.valueOf(0), bpo.getMaxUdi(p));
        String[] udis = {"9", "10"};
        for (int i = 0; i < 2; i++) {
            Department udi = edit(c[i * 2]);
            udi.setUserDefineDepartId(udis[i]);
            es.updateDepart(udi);
        }
        assertEquals(Integer.valueOf(10), bpo.getMaxUdi(p));

        // the top level: after the greatest order there
        int next = bpo.getMaxYAE114(null);
        assertTrue(next > es.getDepart(top).getOrderId());
        assertEquals(Integer.valueOf(next), es.getDepart(dept(null, "0")).getOrderId());
        assertEquals(Integer.valueOf(next + 1), bpo.getMaxYAE114(null));
    }

    @Test
    public void aMovedDepartmentBelongsToItsNewParent() {
        String from = dept(top);
        String to = dept(top);
        String m = dept(from);
        String below = dept(m);
        String u = newUser(below).getUserId();
        Role role = newRole("03");
        newScope(role.getRoleId(), below);
        Department org = edit(to);
        org.setOrgId("o" + to.length());
        es.updateDepart(org);
        // Moves m, with below still under it, from the from department to the to department.
        bpo.sort(moved(m, to, 1), es.getDepart(m));

        // Builds the tree service's node list for to, skipping the first node; the remaining ids
        // must be m, then below.
        List tree = ((TreeService) bean("organizationTreeService")).getTreeNodesList("org", null, to, null, null);
        List nodes = new ArrayList();
        for (Object n : tree.subList(1, tree.size())) {
            nodes.add(((Map) n).get("id"));
        }
        assertEquals(Arrays.asList(m, below), nodes);
        assertEquals(Arrays.asList(m, below), departIds(es.getDeparts(to)));
        // After the move, below inherits to's org id through m.
        assertEquals(org.getOrgId(), es.getOrgId(below));
        assertEquals(Arrays.asList(u), ids(es.getAllUsers(to)));
        assertTrue(es.getAllUsers(from).isEmpty());

        // from is now empty and can be removed, while below, its scope and the user carry on under
        // to. That remaining user is why removing to is refused.
        es.removeDepart(from, ADMIN, now());
        assertNull(es.getDepart(from));
        assertNotNull(es.getDepart(below));
        assertNotNull(es.getRoleScope(role.getRoleId(), below));
        refused("部门或子部门下还有操作人员不允许删除", () -> es.removeDepart(to, ADMIN, now()));
    }
}
