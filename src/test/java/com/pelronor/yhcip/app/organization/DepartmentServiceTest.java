package com.pelronor.yhcip.app.organization;

import com.pelronor.sysframework.dto.BaseDTO;
import com.pelronor.sysframework.exception.AppException;
import com.pelronor.yhcip.app.SecurityTestSupport;
import com.pelronor.yhcip.app.organization.bpo.DepartBpo;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.organization.service.OrganizationEntityService;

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
import static org.junit.Assert.*;

/** Departments: the entity service and the department screens (DepartBpo). */
public class DepartmentServiceTest extends SecurityTestSupport {
    private static Department top;
    private final OrganizationEntityService es = entityService();
    private final DepartBpo bpo = (DepartBpo) bean("departBpo");

    @BeforeClass
    public static void createTop() {
        top = newDepart(null, unique("部门树"));
    }

    private static List departIds(List departs) {
        List ids = new ArrayList();
        for (Object d : departs) {
            ids.add(((Department) d).getDepartId());
        }
        return ids;
    }

    private static void refused(String message, Runnable job) {
        try {
            job.run();
            fail("should be refused: " + message);
        } catch (AppException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void createDepartTakesAnIdBelowItsParentAndALabourTypeMarksTheParent() {
        Department parent = newDepart(top.getDepartId(), unique("上级"));
        assertTrue(parent.getDepartId().matches(top.getDepartId() + "\\d\\d"));
        assertEquals("0", es.getDepart(parent.getDepartId()).getHaveLaborOrg());
        Department labour = new Department(null, unique("劳动"), "1", ADMIN, now());
        labour.setParentDepartId(parent.getDepartId());
        labour.setOrderId(1);
        labour.setDepartType("1");
        labour.setOrgLevel("1");
        labour.setHaveLaborOrg("0");
        labour.setShortName("劳动");
        labour.setFirstLetter("L");
        es.createDepart(labour);
        assertEquals(parent.getDepartId(), es.getDepart(labour.getDepartId()).getParentDepartId());
        assertEquals("1", es.getDepart(parent.getDepartId()).getHaveLaborOrg());
    }

    @Test
    public void updateDepartKeepsParentAndOrder() {
        Department d = newDepart(top.getDepartId(), unique("改名"));
        Department edit = new Department(d.getDepartId(), "新部门名", null, null, null);
        edit.setPrincipal("负责人");
        es.updateDepart(edit);
        Department stored = es.getDepart(d.getDepartId());
        assertEquals("新部门名", stored.getName());
        assertEquals("负责人", stored.getPrincipal());
        assertEquals(top.getDepartId(), stored.getParentDepartId());
        assertEquals(Integer.valueOf(1), stored.getOrderId());
        assertEquals(d.getShortName(), stored.getShortName());
    }

    @Test
    public void removeDepartIsRefusedWhileUsersRemainBelowIt() {
        Department d = newDepart(top.getDepartId(), unique("删除"));
        Department below = newDepart(d.getDepartId(), unique("下级"));
        Role role = newRole("03");
        newScope(role.getRoleId(), below.getDepartId());
        User u = newUser(below.getDepartId());
        refused("部门或子部门下还有操作人员不允许删除", () -> es.removeDepart(d.getDepartId(), ADMIN, now()));
        assertNotNull(es.getDepart(below.getDepartId()));

        es.removeUser(u.getUserId(), ADMIN, now());
        es.removeDepart(d.getDepartId(), ADMIN, now());
        assertNull(es.getDepart(d.getDepartId()));
        assertNull(es.getDepart(below.getDepartId()));
        assertNull(es.getRoleScope(role.getRoleId(), below.getDepartId()));
        assertFalse(departIds(es.getAllDeparts()).contains(below.getDepartId()));
        assertNotNull(es.getDepart(top.getDepartId()));
    }

    @Test
    public void departmentQueries() {
        Department a = newDepart(top.getDepartId(), unique("甲"));
        Department a1 = newDepart(a.getDepartId(), unique("甲一"));
        Department a11 = newDepart(a1.getDepartId(), unique("甲一一"));
        User u = newUser(a1.getDepartId());
        Role role = newRole("02");
        newScope(role.getRoleId(), a1.getDepartId());
        newScope(role.getRoleId(), a11.getDepartId());

        assertEquals(a1.getName(), es.getDepart(a1.getDepartId()).getName());
        assertEquals(a1.getDepartId(), es.getDepartByUserId(u.getUserId()).getDepartId());
        assertEquals(a1.getDepartId(), es.getDepart(u).getDepartId());
        assertTrue(departIds(es.getAllDeparts()).containsAll(Arrays.asList(a.getDepartId(), a11.getDepartId())));
        BaseDTO example = new BaseDTO();
        example.put("name", a11.getName());
        assertEquals(Arrays.asList(a11.getDepartId()), departIds(es.getDeparts(example)));
        assertEquals(Arrays.asList(a1.getDepartId(), a11.getDepartId()), departIds(es.getDeparts(role)));
        // below a department: the whole subtree without the department itself
        assertEquals(Arrays.asList(a1.getDepartId(), a11.getDepartId()), departIds(es.getDeparts(a.getDepartId())));
        assertEquals(Arrays.asList(a1.getDepartId()), departIds(es.getChildDeparts(a.getDepartId())));
        assertEquals(Arrays.asList(a11.getDepartId()), departIds(es.getChildDeparts(a1)));
        Map filter = new HashMap();
        filter.put("superDepartId", a.getDepartId());
        assertEquals(Arrays.asList(a1.getDepartId()), departIds(es.getChildDeparts(filter)));
        filter.put("isDisplayAllChilds", "1");
        assertEquals(Arrays.asList(a1.getDepartId(), a11.getDepartId()), departIds(es.getChildDeparts(filter)));
        filter.put("name", a11.getName());
        assertEquals(Arrays.asList(a11.getDepartId()), departIds(es.getChildDeparts(filter)));
        assertEquals(a.getDepartId(), es.getParentDepart(a1.getDepartId()).getDepartId());
        assertNull(es.getParentDepart(top.getDepartId()));

        // the org id comes from the department, else from its nearest ancestor that has one
        Department edit = new Department(a.getDepartId(), a.getName(), null, null, null);
        edit.setOrgId("org" + a.getDepartId().length());
        es.updateDepart(edit);
        assertEquals(edit.getOrgId(), es.getOrgId(a11.getDepartId()));
        assertEquals(edit.getOrgId(), es.getOrgId(es.getDepart(a1.getDepartId())));
    }

    @Test
    public void departmentScreens() {
        Department p = newDepart(top.getDepartId(), unique("屏幕"));
        String name = unique("新建");
        BaseDTO created = bpo.createDept(param(ADMIN, "parentDepartId", p.getDepartId(), "name", name, "orderId", "1",
                "departType", "0", "orgLevel", "1", "haveLaborOrg", "0", "shortName", "s", "firstLetter", "X"));
        String id = created.getAsString("departId");
        assertEquals(name, ((Department) bpo.getDept(param(ADMIN, "__departId", id)).get("depart")).getName());
        assertEquals(Arrays.asList(id), departIds((List) bpo.getDeparts(param(ADMIN, "__departId", p.getDepartId())).get("list")));

        refused("在同一部门下部门名称不能重复 (name)", () -> bpo.createDept(param(ADMIN, "parentDepartId", p.getDepartId(), "name", name)));
        refused("部门不能为空 (name)", () -> bpo.doCheckSameName(param(ADMIN, "parentDepartId", p.getDepartId(), "name", "")));
        assertNull(bpo.doCheckSameName(param(ADMIN, "parentDepartId", top.getDepartId(), "name", name)));
        Department other = newDepart(p.getDepartId(), unique("另一个"));
        refused("在同一部门下部门名称不能重复 (name)", () -> bpo.updateDept(param(ADMIN, "departId", other.getDepartId(),
                "parentDepartId", p.getDepartId(), "name", name)));
        bpo.updateDept(param(ADMIN, "departId", id, "parentDepartId", p.getDepartId(), "name", name, "contactor", "联系人"));
        assertEquals("联系人", es.getDepart(id).getContactor());

        refused("顶级部门不能删除", () -> bpo.removeDept(param(ADMIN, "__departId", top.getDepartId())));
        bpo.removeDept(param(ADMIN, "__departId", other.getDepartId()));
        assertNull(es.getDepart(other.getDepartId()));
        Department x = newDepart(p.getDepartId(), unique("批量"));
        refused("顶级部门不能删除", () -> bpo.doDeleteDepts(param(ADMIN, "selected", keys("departId", top.getDepartId()))));
        bpo.doDeleteDepts(param(ADMIN, "selected", keys("departId", id, x.getDepartId())));
        assertNull(es.getDepart(id));
        assertNull(es.getDepart(x.getDepartId()));
        assertNotNull(es.getDepart(p.getDepartId()));
    }

    @Test
    public void departmentScreenMovesUsersIn() {
        Department from = newDepart(top.getDepartId(), unique("调出"));
        Department to = newDepart(top.getDepartId(), unique("调入"));
        User a = newUser(from.getDepartId());
        User b = newUser(from.getDepartId());
        User stays = newUser(from.getDepartId());
        bpo.doSelectUsers(param(ADMIN, DepartBpo.CON_SELECTED_USERS, keys("userId", a.getUserId(), b.getUserId()),
                "__departId", to.getDepartId()));
        List moved = ids((List) bpo.queryUsers(param(ADMIN, "__departId", to.getDepartId())).get(DepartBpo.CON_SELECTED_USERS));
        assertEquals(2, moved.size());
        assertTrue(moved.containsAll(Arrays.asList(a.getUserId(), b.getUserId())));
        assertEquals(Arrays.asList(stays.getUserId()), ids(es.getUsers(from.getDepartId())));
        assertTrue(ids((List) bpo.queryUsers(param(ADMIN, "__departId", top.getDepartId(), "isDisplayAllChilds", "1"))
                .get(DepartBpo.CON_SELECTED_USERS)).containsAll(Arrays.asList(a.getUserId(), stays.getUserId())));
    }

    /** A new department put last under its parent, as the screen numbers it. */
    private Department last(Department parent) {
        Department d = new Department(null, unique("排序"), "1", ADMIN, now());
        d.setParentDepartId(parent.getDepartId());
        d.setOrderId(bpo.getMaxYAE114(parent.getDepartId()));
        d.setDepartType("0");
        d.setOrgLevel("1");
        d.setHaveLaborOrg("0");
        d.setShortName("s");
        d.setFirstLetter("X");
        return es.createDepart(d);
    }

    private static Department moved(Department d, Department parent, int orderId) {
        Department m = new Department(d.getDepartId(), d.getName(), null, null, null);
        m.setParentDepartId(parent.getDepartId());
        m.setOrderId(orderId);
        return m;
    }

    private List order(Department parent) {
        return departIds(es.getChildDeparts(parent.getDepartId()));
    }

    @Test
    public void sortRenumbersWithinAndBetweenParents() {
        Department p = newDepart(top.getDepartId(), unique("排序甲"));
        Department q = newDepart(top.getDepartId(), unique("排序乙"));
        assertEquals(Integer.valueOf(1), bpo.getMaxYAE114(q.getDepartId()));
        String[] c = new String[4];
        for (int i = 0; i < 4; i++) {
            c[i] = last(p).getDepartId();
        }
        assertEquals(Integer.valueOf(5), bpo.getMaxYAE114(p.getDepartId()));
        assertEquals(Arrays.asList(c[0], c[1], c[2], c[3]), order(p));

        // within the parent: the last moves to the second place, then back to the last
        bpo.sort(moved(es.getDepart(c[3]), p, 2), es.getDepart(c[3]));
        assertEquals(Arrays.asList(c[0], c[3], c[1], c[2]), order(p));
        assertEquals(Integer.valueOf(4), es.getDepart(c[2]).getOrderId());
        bpo.sort(moved(es.getDepart(c[3]), p, 4), es.getDepart(c[3]));
        assertEquals(Arrays.asList(c[0], c[1], c[2], c[3]), order(p));
        assertEquals(Integer.valueOf(4), es.getDepart(c[3]).getOrderId());

        // between parents: the gap closes in the old one and opens in the new one
        String d = last(q).getDepartId();
        bpo.sort(moved(es.getDepart(c[1]), q, 1), es.getDepart(c[1]));
        assertEquals(Arrays.asList(c[0], c[2], c[3]), order(p));
        assertEquals(Integer.valueOf(3), es.getDepart(c[3]).getOrderId());
        assertEquals(Arrays.asList(c[1], d), order(q));
        assertEquals(Integer.valueOf(2), es.getDepart(d).getOrderId());

        // the greatest user-defined id below a parent, compared as a number
        assertEquals(Integer.valueOf(0), bpo.getMaxUdi(p.getDepartId()));
        Department udi = new Department(c[0], null, null, null, null);
        udi.setUserDefineDepartId("9");
        es.updateDepart(udi);
        udi = new Department(c[2], null, null, null, null);
        udi.setUserDefineDepartId("10");
        es.updateDepart(udi);
        assertEquals(Integer.valueOf(10), bpo.getMaxUdi(p.getDepartId()));
    }
}
