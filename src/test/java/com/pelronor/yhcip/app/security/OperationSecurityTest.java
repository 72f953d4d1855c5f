package com.pelronor.yhcip.app.security;

import com.pelronor.sysframework.app.domain.Key;
import com.pelronor.sysframework.dto.ParamDTO;
import com.pelronor.sysframework.persistence.ibatis.BaseDaoSupport;
import com.pelronor.yhcip.app.SecurityTestSupport;
import com.pelronor.yhcip.app.organization.bpo.RoleBpo;
import com.pelronor.yhcip.app.organization.domain.ConsignationRole;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.security.domain.AbstractManagedResource;
import com.pelronor.yhcip.app.security.domain.Menu;
import com.pelronor.yhcip.app.security.domain.Page;
import com.pelronor.yhcip.app.security.domain.PageItem;
import com.pelronor.yhcip.app.security.domain.RoleOperation;
import com.pelronor.yhcip.app.security.domain.RoleScopeOperation;
import com.pelronor.yhcip.app.security.service.ResourceService;
import com.pelronor.yhcip.app.security.service.SecurityService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Operation permissions (DbOperationSecurityServiceImpl) and the RoleBpo operate screens. */
public class OperationSecurityTest extends SecurityTestSupport {
    private static final long HOUR = 3600 * 1000L;
    private static SecurityService ops;
    private static ResourceService resources;
    private static Department d1, d2;
    /** root (common) → biz (business) → bizChild; root → adm (administrate), root → hidden (business, hidden); page under biz with items i1, i2. */
    private static Menu root, biz, bizChild, adm, hidden;
    private static Page page;
    private static PageItem i1, i2;

    @BeforeClass
    public static void setUpClass() {
        ops = (SecurityService) bean("operationSecurityService");
        resources = (ResourceService) bean("resourceService");
        d1 = newDepart(null, unique("部门"));
        d2 = newDepart(null, unique("部门"));
        root = menu(null, "0", false);
        biz = menu(root.getMenuId(), "2", false);
        bizChild = menu(biz.getMenuId(), "2", false);
        adm = menu(root.getMenuId(), "1", false);
        hidden = menu(root.getMenuId(), "2", true);
        Page p = new Page();
        p.setMenuId(biz.getMenuId());
        p.setName(unique("页面"));
        p.setPath("/" + unique("p") + ".jsp");
        page = resources.createPage(p);
        i1 = item();
        i2 = item();
    }

    static Menu menu(String parentId, String type, boolean hide) {
        Menu m = new Menu();
        m.setParentMenuId(parentId);
        m.setName(unique("菜单"));
        m.setType(type);
        m.setHidden(hide);
        m.setOrderId(1);
        return resources.createMenu(m);
    }

    private static PageItem item() {
        PageItem i = new PageItem();
        i.setPageId(page.getPageId());
        i.setName(unique("控件"));
        i.setPropertyName(unique("btn"));
        i.setType("1");
        return resources.createPageItem(i);
    }

    private static RoleScope scope(Role role, Department d) {
        return newScope(role.getRoleId(), d.getDepartId());
    }

    private static User member(RoleScope s) {
        User u = newUser(s.getDepartId());
        relationshipService().grant(s.getRoleId(), s.getDepartId(), u.getUserId(), ADMIN, now());
        return u;
    }

    private static User loggedAs(String roleId, String departId) {
        User u = new User();
        u.setUserId(unique("u"));
        u.setLastLoginRoleId(roleId);
        u.setLastLoginDepartId(departId);
        return u;
    }

    private static List ids(List resources) {
        List ids = new ArrayList();
        for (Object o : resources) {
            ids.add(((AbstractManagedResource) o).getResourceId());
        }
        return ids;
    }

    private static List ids(AbstractManagedResource... rs) {
        List ids = new ArrayList();
        for (AbstractManagedResource r : rs) {
            ids.add(r.getResourceId());
        }
        return ids;
    }

    /** The values of the first column of a query, as strings. */
    static List<String> column(String sql, Object... args) {
        try (Connection c = ((BaseDaoSupport) bean("dao")).getSqlMapClient().getDataSource().getConnection();
             PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            List<String> values = new ArrayList<>();
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    values.add(rs.getString(1));
                }
            }
            return values;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The operate type of the scope's grant on the resource, or null. */
    private static String scopeGrant(Role r, Department d, AbstractManagedResource res) {
        List<String> v = column("SELECT yae107 FROM ad54 WHERE yae093 = ? AND yab109 = ? AND yae106 = ?", r.getRoleId(), d.getDepartId(), res.getResourceId());
        return v.isEmpty() ? null : v.get(0);
    }

    private static String roleGrant(Role r, AbstractManagedResource res) {
        List<String> v = column("SELECT yae107 FROM ad54a4 WHERE yae093 = ? AND yae106 = ?", r.getRoleId(), res.getResourceId());
        return v.isEmpty() ? null : v.get(0);
    }

    /** The change types of the history rows of a role, in order. */
    private static List<String> history(String table, Role r) {
        return column("SELECT yae372 FROM " + table + " WHERE yae093 = ? ORDER BY LENGTH(yae367), yae367", r.getRoleId());
    }

    @Test
    public void grantAndRevokeEveryOverloadWithHistory() {
        Role oper = newRole("03");
        scope(oper, d1);
        RoleScope operD2 = scope(oper, d2);
        Timestamp t = now();
        // role scope: by ids, a repeat changes nothing, by RoleScope, by role in a department, by permission object (updates the type)
        ops.grant(oper.getRoleId(), d1.getDepartId(), biz.getMenuId(), "01", ADMIN, t);
        ops.grant(oper.getRoleId(), d1.getDepartId(), biz.getMenuId(), "01", ADMIN, t);
        ops.grant(operD2, i1, "11", ADMIN, t);
        ops.grant(oper, d1, i1, "13", ADMIN, t);
        ops.grant(new RoleScopeOperation(oper.getRoleId(), d1.getDepartId(), i1.getPageItemId(), null, "12", ADMIN, t));
        assertEquals("01", scopeGrant(oper, d1, biz));
        assertEquals("12", scopeGrant(oper, d1, i1));
        assertEquals("11", scopeGrant(oper, d2, i1));
        assertEquals(Arrays.asList("03"), column("SELECT yae371 FROM ad54 WHERE yae093 = ? AND yab109 = ? AND yae106 = ?",
                oper.getRoleId(), d1.getDepartId(), i1.getPageItemId()));
        assertEquals(Arrays.asList("01", "01", "01"), history("ad54_his", oper));
        // role: by ids, by Role, by permission object
        ops.grant(oper.getRoleId(), bizChild.getMenuId(), "01", ADMIN, t);
        ops.grant(oper, i2, "13", ADMIN, t);
        ops.grant(new RoleOperation(oper.getRoleId(), root.getMenuId(), null, "01", ADMIN, t));
        assertEquals("13", roleGrant(oper, i2));
        assertEquals(Arrays.asList("01", "01", "01"), history("ad54a4_his", oper));

        // revoke: by RoleScope and resource, by permission object, all of a role in a department, all of a role scope
        ops.revoke(operD2, i1, "11", ADMIN, t);
        assertNull(scopeGrant(oper, d2, i1));
        ops.revoke(new RoleScopeOperation(oper.getRoleId(), d1.getDepartId(), i1.getPageItemId(), null, "12", ADMIN, t));
        assertNull(scopeGrant(oper, d1, i1));
        ops.revoke(oper, d1, ADMIN, t);
        assertNull(scopeGrant(oper, d1, biz));
        assertEquals(Arrays.asList("01", "01", "01", "02", "02", "02"), history("ad54_his", oper));
        // the revoke history keeps the row's department and the revoker
        assertEquals(Arrays.asList(d2.getDepartId(), d1.getDepartId(), d1.getDepartId()),
                column("SELECT yab109 FROM ad54_his WHERE yae093 = ? AND yae372 = '02' ORDER BY LENGTH(yae367), yae367", oper.getRoleId()));
        // role: by Role and resource, by permission object, all of a role
        ops.revoke(oper, i2, ADMIN, t);
        assertNull(roleGrant(oper, i2));
        ops.revoke(new RoleOperation(oper.getRoleId(), bizChild.getMenuId(), null, "01", ADMIN, t));
        assertNull(roleGrant(oper, bizChild));
        ops.revoke(oper, ADMIN, t);
        assertNull(roleGrant(oper, root));
        assertEquals(Arrays.asList("01", "01", "01", "02", "02", "02"), history("ad54a4_his", oper));

        // all grants on a resource, for every role and scope; a wrong operate type leaves them
        Menu own = menu(root.getMenuId(), "2", false);
        Role other = newRole("03");
        scope(other, d2);
        ops.grant(oper, d1, own, "01", ADMIN, t);
        ops.grant(other, own, "01", ADMIN, t);
        ops.revoke(own, "13", ADMIN, t);
        assertEquals("01", roleGrant(other, own));
        ops.revoke(own, ADMIN, t);
        assertNull(scopeGrant(oper, d1, own));
        assertNull(roleGrant(other, own));
    }

    @Test
    public void revokeWithoutDepartmentClearsTheRoleInEveryDepartment() {
        Role oper = newRole("03");
        scope(oper, d1);
        scope(oper, d2);
        ops.grant(oper.getRoleId(), d1.getDepartId(), biz.getMenuId(), "01", ADMIN, now());
        ops.grant(oper.getRoleId(), d2.getDepartId(), biz.getMenuId(), "01", ADMIN, now());
        ops.revoke(oper.getRoleId(), null, biz.getMenuId(), "01", ADMIN, now());
        assertNull(scopeGrant(oper, d1, biz));
        assertNull(scopeGrant(oper, d2, biz));
        List<String> departs = column("SELECT yab109 FROM ad54_his WHERE yae093 = ? AND yae372 = '02' ORDER BY yab109", oper.getRoleId());
        List<String> expected = new ArrayList<>(Arrays.asList(d1.getDepartId(), d2.getDepartId()));
        Collections.sort(expected);
        assertEquals(expected, departs);
    }

    @Test
    public void isGrantedByRoleScopeRoleUserAndDelegation() {
        Role oper = newRole("03");
        RoleScope operD1 = scope(oper, d1);
        scope(oper, d2);
        Timestamp t = now();
        ops.grant(oper, d1, biz, "01", ADMIN, t);
        ops.grant(oper, d1, adm, "01", ADMIN, t);
        ops.grant(oper, d1, i1, "12", ADMIN, t);
        ops.grant(oper, bizChild, "01", ADMIN, t);
        assertTrue(ops.isGranted(operD1, biz, "01"));
        assertTrue(ops.isGranted(oper.getRoleId(), d1.getDepartId(), biz.getMenuId(), "01", t));
        assertFalse(ops.isGranted(oper, d2, biz, "01"));
        assertFalse("a scope grant is not a role grant", ops.isGranted(oper, biz, "01"));
        // a role grant holds in every department
        assertTrue(ops.isGranted(oper, bizChild, "01"));
        assertTrue(ops.isGranted(oper, d2, bizChild, "01"));
        // an administrate menu granted to a business operator does not count
        assertFalse(ops.isGranted(operD1, adm, "01"));
        assertTrue(ops.isGranted(operD1, i1, "12"));
        assertFalse(ops.isGranted(operD1, i1, "13"));
        assertTrue(ops.isGranted(loggedAs(oper.getRoleId(), d1.getDepartId()), biz, "01"));
        // a role without the scope, an empty operate type
        assertFalse(ops.isGranted(newRole("03"), d1, biz, "01"));
        assertFalse(ops.isGranted(operD1, biz, ""));

        // by user: through any of his scopes
        User u = member(operD1);
        assertTrue(ops.isGrantedByUserId(u.getUserId(), biz.getMenuId(), "01"));
        assertTrue(ops.isGrantedByLoginId(u.getLoginId(), bizChild.getMenuId(), "01", t));
        assertFalse(ops.isGrantedByUserId(u.getUserId(), adm.getMenuId(), "01"));
        assertFalse(ops.isGrantedByLoginId(unique("nobody"), biz.getMenuId(), "01"));

        // super administrators hold every existing resource of an administrate or common type
        Role sup = newRole("00");
        RoleScope supD1 = scope(sup, d1);
        assertTrue(ops.isGranted(supD1, adm, "01"));
        assertTrue(ops.isGranted(sup, i2, "13"));
        assertFalse(ops.isGranted(supD1.getRoleId(), d1.getDepartId(), unique("none"), "01"));
        User s = member(supD1);
        assertTrue(ops.isGrantedByUserId(s.getUserId(), adm.getMenuId(), "01"));
        assertFalse(ops.isGrantedByUserId(s.getUserId(), biz.getMenuId(), "01"));

        // a delegation counts within its window only
        User consignee = newUser(d2.getDepartId());
        ConsignationRole c = relationshipService().consign(u.getUserId(), consignee.getUserId(), oper.getRoleId(), d1.getDepartId(),
                new Timestamp(t.getTime() - HOUR), new Timestamp(t.getTime() + HOUR), ADMIN, t);
        ops.consign(c.getConsignationRoleId(), biz.getMenuId(), "01", ADMIN, t);
        Timestamp later = new Timestamp(t.getTime() + 2 * HOUR);
        assertTrue(ops.isGranted(c.getConsignationRoleId(), d1.getDepartId(), biz.getMenuId(), "01", t));
        assertTrue(ops.isGranted(c.getConsignationRoleId(), biz.getMenuId(), "01", t));
        assertFalse(ops.isGranted(c.getConsignationRoleId(), d2.getDepartId(), biz.getMenuId(), "01", t));
        assertFalse(ops.isGranted(c.getConsignationRoleId(), d1.getDepartId(), biz.getMenuId(), "01", later));
        assertTrue(ops.isGrantedByUserId(consignee.getUserId(), biz.getMenuId(), "01", t));
        assertFalse(ops.isGrantedByUserId(consignee.getUserId(), biz.getMenuId(), "01", later));
    }

    @Test
    public void grantedResourcesOfRoleScopeRoleUserAndResource() {
        Role oper = newRole("03");
        RoleScope operD1 = scope(oper, d1);
        Timestamp t = now();
        for (Menu m : new Menu[] {root, biz, bizChild, adm, hidden}) {
            ops.grant(oper, d1, m, "01", ADMIN, t);
        }
        ops.grant(oper, d1, i1, "11", ADMIN, t);
        // scope: hidden and administrate menus are left out
        assertEquals(ids(root, biz, bizChild), ids(ops.getGrantedAllMenus(root, operD1, null)));
        assertEquals(ids(biz), ids(ops.getGrantedMenus(root, operD1, t, null)));
        assertEquals(ids(page), ids(ops.getGrantedPages(biz, operD1)));
        assertEquals(ids(page), ids(ops.getGrantedAllPages(root, operD1)));
        assertEquals(ids(i1), ids(ops.getGrantedPageItems(page, operD1)));
        assertEquals(ids(i1), ids(ops.getGrantedAllPageItems(root.getMenuId(), oper.getRoleId(), d1.getDepartId(), t)));
        assertEquals(ids(bizChild, page), ids(ops.getGrantedResources(biz, operD1, null)));
        assertEquals(ids(i1), ids(ops.getGrantedResources(page.getPageId(), oper.getRoleId(), d1.getDepartId(), null)));
        assertEquals(ids(root, biz, bizChild, page, i1), ids(ops.getGrantedAllResources(root, operD1, t, null)));
        // a user: his last login scope
        User u = loggedAs(oper.getRoleId(), d1.getDepartId());
        assertEquals(ids(root, biz, bizChild), ids(ops.getGrantedAllMenus(root, u, null)));
        assertEquals(ids(i1), ids(ops.getGrantedPageItems(page, u, t)));
        // the page's items with their granted operate types, as the framework asks for them
        List items = ops.getGrantedPageItems(biz.getMenuId(), page.getPath(), oper.getRoleId(), d1.getDepartId());
        assertEquals(1, items.size());
        assertEquals(i1.getPropertyName(), ((Map) items.get(0)).get("propertyName"));
        assertEquals("11", ((Map) items.get(0)).get("operateType"));
        // another department sees nothing; an unknown role gives null
        RoleScope operD2 = scope(oper, d2);
        assertTrue(ops.getGrantedAllMenus(root, operD2, null).isEmpty());
        assertNull(ops.getGrantedAllMenus(root.getMenuId(), unique("r"), d1.getDepartId(), null));

        // role-only grants, in tree order; the role's grants also hold in its scopes
        Role admin = newRole("02");
        RoleScope adminD2 = scope(admin, d2);
        ops.grant(admin, adm, "01", ADMIN, t);
        ops.grant(admin, root, "01", ADMIN, t);
        ops.grant(admin, i2, "13", ADMIN, t);
        assertEquals(ids(root, adm), ids(ops.getGrantedAllMenus(root, admin, t, null)));
        assertEquals(ids(adm), ids(ops.getGrantedMenus(root, admin)));
        assertEquals(ids(i2), ids(ops.getGrantedPageItems(page, admin)));
        assertEquals(ids(i2), ids(ops.getGrantedAllPageItems(root.getMenuId(), admin.getRoleId())));
        assertTrue(ops.getGrantedAllPages(root.getMenuId(), admin.getRoleId()).isEmpty());
        assertEquals(ids(root, adm, i2), ids(ops.getGrantedAllResources(root, admin, null)));
        assertEquals(ids(root, adm), ids(ops.getGrantedAllMenus(root, adminD2, null)));

        // who holds a resource
        assertTrue(ops.getGrantedRoles(adm.getMenuId(), "01").contains(admin));
        assertFalse(ops.getGrantedRoles(adm.getMenuId(), "01").contains(oper));
        assertTrue(ops.getGrantedRoleScopes(i1.getPageItemId(), "11").contains(operD1));
        assertFalse(ops.getGrantedRoleScopes(i1.getPageItemId(), "13").contains(operD1));
    }

    @Test
    public void consignAndDeconsignEveryOverload() {
        Role oper = newRole("03");
        RoleScope operD1 = scope(oper, d1);
        User consignor = member(operD1);
        User consignee = newUser(d2.getDepartId());
        Timestamp t = now();
        ConsignationRole c = relationshipService().consign(consignor.getUserId(), consignee.getUserId(), oper.getRoleId(), d1.getDepartId(),
                null, null, ADMIN, t);
        String cid = c.getConsignationRoleId();
        c = entityService().getConsignationRole(cid);
        ops.consign(cid, root.getMenuId(), "01", ADMIN, t);
        ops.consign(c, new RoleScopeOperation(oper.getRoleId(), d1.getDepartId(), biz.getMenuId(), null, "01", ADMIN, t), ADMIN, t);
        ops.consign(c, new RoleOperation(oper.getRoleId(), bizChild.getMenuId(), null, "01", ADMIN, t), ADMIN, t);
        ops.consign(c, i1, "12", ADMIN, t);
        // a permission of another role or department is not passed on
        ops.consign(c, new RoleOperation(newRole("03").getRoleId(), hidden.getMenuId(), null, "01", ADMIN, t), ADMIN, t);
        ops.consign(c, new RoleScopeOperation(oper.getRoleId(), d2.getDepartId(), adm.getMenuId(), null, "01", ADMIN, t), ADMIN, t);
        String consigned = "SELECT yae106 FROM ad54a8 WHERE yae374 = ? ORDER BY yae106";
        List expected = ids(root, biz, bizChild, i1);
        Collections.sort(expected);
        assertEquals(expected, column(consigned, cid));
        assertEquals(ids(root, biz, bizChild), ids(ops.getGrantedAllMenus(root.getMenuId(), cid, d1.getDepartId(), null)));
        assertEquals(ids(i1), ids(ops.getGrantedAllPageItems(root.getMenuId(), cid, d1.getDepartId())));
        assertEquals(ids(page), ids(ops.getGrantedPages(biz.getMenuId(), cid, d1.getDepartId())));

        ops.deconsign(i1, "13", ADMIN, t);
        assertTrue(column(consigned, cid).contains(i1.getPageItemId()));
        ops.deconsign(i1, "12", ADMIN, t);
        ops.deconsign(bizChild, ADMIN, t);
        ops.deconsign(cid, consignor.getUserId(), consignee.getUserId(), oper.getRoleId(), d1.getDepartId(), biz.getMenuId(), "01", ADMIN, t);
        assertEquals(Arrays.asList(root.getMenuId()), column(consigned, cid));
        ops.deconsign(c, ADMIN, t);
        assertTrue(column(consigned, cid).isEmpty());
        ops.consign(cid, root.getMenuId(), "01", ADMIN, t);
        ops.deconsign(operD1, ADMIN, t);
        assertTrue(column(consigned, cid).isEmpty());
        ops.consign(cid, root.getMenuId(), "01", ADMIN, t);
        ops.deconsign(oper, d2, ADMIN, t);
        assertEquals(1, column(consigned, cid).size());
        ops.deconsign(oper, d1, ADMIN, t);
        assertTrue(column(consigned, cid).isEmpty());
    }

    private static ParamDTO request(User caller) {
        ParamDTO p = new ParamDTO();
        p.setUserInfo(caller);
        return p;
    }

    private static List<Map<String, String>> idList(AbstractManagedResource... rs) {
        List<Map<String, String>> list = new ArrayList<>();
        for (AbstractManagedResource r : rs) {
            Map<String, String> m = new HashMap<>();
            m.put("id", r.getResourceId());
            list.add(m);
        }
        return list;
    }

    @Test
    public void operateScreensOfRoleBpo() {
        RoleBpo bpo = (RoleBpo) bean("roleBpo");
        Role oper = newRole("03");
        RoleScope operD1 = scope(oper, d1);
        User caller = member(operD1);
        caller.setLastLoginRoleId(oper.getRoleId());
        caller.setLastLoginDepartId(d1.getDepartId());

        // a role scope's menus: added, then one taken away
        ParamDTO p = request(caller);
        p.put("roleId", oper.getRoleId());
        p.put("departId", d1.getDepartId());
        p.put("addList", idList(root, biz));
        bpo.saveRoleScopeAclOperate(p);
        assertEquals(ids(root, biz), ids(ops.getGrantedAllMenus(root, operD1, null)));
        p.remove("addList");
        p.put("delList", idList(biz));
        bpo.saveRoleScopeAclOperate(p);
        assertEquals(ids(root), ids(ops.getGrantedAllMenus(root, operD1, null)));

        // a user's own menus go to his nature role scope
        User u = newUser(d2.getDepartId());
        p = request(caller);
        p.put("userId", u.getUserId());
        p.put("addList", idList(biz, bizChild));
        bpo.saveUserAclOperate(p);
        RoleScope nature = entityService().getUserNature(u.getUserId());
        assertEquals(d2.getDepartId(), nature.getDepartId());
        assertTrue(ops.isGrantedByUserId(u.getUserId(), bizChild.getMenuId(), "01"));

        // a role's menus
        Role admin = newRole("02");
        p = request(caller);
        p.put("roleId", admin.getRoleId());
        Key k = new Key();
        k.put("id", root.getMenuId());
        Key k2 = new Key();
        k2.put("id", adm.getMenuId());
        p.put("roleAclOperateAdded", Arrays.asList(k, k2));
        bpo.saveRoleAclOperate(p);
        assertEquals(ids(root, adm), ids(ops.getGrantedAllMenus(root, admin, null)));
        p.remove("roleAclOperateAdded");
        p.put("roleAclOperateDeled", Arrays.asList(k2));
        bpo.saveRoleAclOperate(p);
        assertEquals(ids(root), ids(ops.getGrantedAllMenus(root, admin, null)));

        // a page item for a role scope "roleId_departId": granted, then its type changed, read back, deleted
        p = request(caller);
        p.put("pageItemId", i2.getPageItemId());
        p.put("operateType", "13");
        p.put("roleScopeId", oper.getRoleId() + "_" + d1.getDepartId());
        bpo.savePageItemAclOperate(p);
        p.put("operateType", "11");
        bpo.savePageItemAclOperate(p);
        RoleScopeOperation op = bpo.getRoleScopeOperation(oper.getRoleId(), d1.getDepartId(), i2.getPageItemId());
        assertEquals("11", op.getOperateType());
        assertEquals("03", op.getResourceType());
        p = request(caller);
        p.put("resourceId", i2.getPageItemId());
        Map<String, String> selected = new HashMap<>();
        selected.put("roleId", oper.getRoleId());
        selected.put("departId", d1.getDepartId());
        p.put("selected", Arrays.asList(selected));
        bpo.doDeletePageItemAcls(p);
        assertNull(bpo.getRoleScopeOperation(oper.getRoleId(), d1.getDepartId(), i2.getPageItemId()));

        // delegations from the caller's login scope: a new one with two menus, then one taken back
        User consignee = newUser(d2.getDepartId());
        Timestamp t = now();
        p = request(caller);
        p.put("userId", consignee.getUserId());
        p.put("startTime", new Timestamp(t.getTime() - HOUR));
        p.put("endTime", new Timestamp(t.getTime() + HOUR));
        p.put("addId", root.getMenuId() + ";" + biz.getMenuId());
        bpo.saveConsignAclOperate(p);
        List<String> cids = column("SELECT yae374 FROM ad53a3 WHERE yae092 = ? AND yae093 = ?", consignee.getUserId(), oper.getRoleId());
        assertEquals(1, cids.size());
        String cid = cids.get(0);
        assertEquals(ids(root, biz), ids(ops.getGrantedAllMenus(root.getMenuId(), cid, d1.getDepartId(), null)));
        p.remove("addId");
        p.put("consignationRoleId", cid);
        p.put("delId", biz.getMenuId());
        bpo.saveConsignAclOperate(p);
        assertEquals(ids(root), ids(ops.getGrantedAllMenus(root.getMenuId(), cid, d1.getDepartId(), null)));

        // saveConsignedPermission replaces the delegation with a new one holding the listed menus
        p = request(caller);
        p.put("userId", consignee.getUserId());
        p.put("consignationRoleId", cid);
        p.put("consignedList", idList(bizChild));
        bpo.saveConsignedPermission(p);
        assertNull(entityService().getConsignationRole(cid));
        cids = column("SELECT yae374 FROM ad53a3 WHERE yae092 = ? AND yae093 = ? AND aae100 = '1'", consignee.getUserId(), oper.getRoleId());
        assertEquals(1, cids.size());
        assertEquals(Arrays.asList(bizChild.getMenuId()), column("SELECT yae106 FROM ad54a8 WHERE yae374 = ?", cids.get(0)));

        // from the caller's nature role scope
        p = request(caller);
        p.put("userId", consignee.getUserId());
        p.put("addId", hidden.getMenuId());
        bpo.saveConsignAclNatureOperate(p);
        RoleScope callerNature = entityService().getUserNature(caller.getUserId());
        cids = column("SELECT yae374 FROM ad53a3 WHERE yae092 = ? AND yae093 = ? AND yab109 = ?", consignee.getUserId(),
                callerNature.getRoleId(), callerNature.getDepartId());
        assertEquals(1, cids.size());
        assertEquals(Arrays.asList(hidden.getMenuId()), column("SELECT yae106 FROM ad54a8 WHERE yae374 = ?", cids.get(0)));
    }
}
