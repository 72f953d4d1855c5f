/*
 * Checks the operation-permission service (the "operationSecurityService" bean) and the RoleBpo
 * permission screens against the real database. setUpClass builds two departments and a small menu
 * tree with one page and two page items, and every test shares them. Each test makes fresh roles
 * and scopes and asserts only on rows of those roles. Results are read back through the service's
 * query methods and also straight from the permission, delegation and history tables with column.
 * menu, page, item and column are public static so other tests can reuse them.
 */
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Operation permissions (DbOperationSecurityServiceImpl) and the RoleBpo operate screens. */
public class OperationSecurityTest extends SecurityTestSupport {
    /**
     * One hour in milliseconds (3600 * 1000L = 3,600,000, long through the L); it places
     * delegation windows an hour either side of now.
     */
    private static final long HOUR = 3600 * 1000L;
    private static SecurityService ops;
    /**
     * Grants are made in d1, and d2 shows that another department sees none of them.
     */
    private static Department d1, d2;
    /** root (common) → biz (business) → bizChild; root → adm (administrate), root → hidden (business, hidden); page under biz with items i1, i2. */
    private static Menu root, biz, bizChild, adm, hidden;
    private static Page page;
    private static PageItem i1, i2;

    @BeforeClass
    public static void setUpClass() {
        // Creation runs parent before child, because each child needs the id generated for its
        // parent: menus, then the page under biz, then the items on the page.
        ops = (SecurityService) bean("operationSecurityService");
        d1 = newDepart(null, unique("部门"));
        d2 = newDepart(null, unique("部门"));
        root = menu(null, "0", false, 1);
        biz = menu(root.getMenuId(), "2", false, 1);
        bizChild = menu(biz.getMenuId(), "2", false, 1);
        adm = menu(root.getMenuId(), "1", false, 1);
        // hide = true, so the scope listings in grantedResourcesOfRoleScopeRoleUserAndResource
        // leave this menu out even though it is granted.
        hidden = menu(root.getMenuId(), "2", true, 1);
        page = page(biz.getMenuId());
        i1 = item(page.getPageId());
        i2 = item(page.getPageId());
    }

    /** Resource fixtures, also used by the framework and tree tests. */
    public static Menu menu(String parentId, String type, boolean hide, int order) {
        Menu m = new Menu();
        m.setParentMenuId(parentId);
        m.setName(unique("菜单"));
        m.setType(type);
        m.setHidden(hide);
        m.setUnselectImage("m.gif");
        m.setOrderId(order);
        // The returned menu is used rather than m, since callers read the id it carries
        // (root.getMenuId() and so on).
        return ((ResourceService) bean("resourceService")).createMenu(m);
    }

    /**
     * The page path "/<unique>.jsp" is what getGrantedPageItems(menuId, path, roleId, departId)
     * uses to find this page.
     */
    public static Page page(String menuId) {
        Page p = new Page();
        p.setMenuId(menuId);
        p.setName(unique("页面"));
        p.setPath("/" + unique("p") + ".jsp");
        return ((ResourceService) bean("resourceService")).createPage(p);
    }

    /**
     * The propertyName set here comes back under the key "propertyName" in the maps of
     * getGrantedPageItems(menuId, path, ...).
     */
    public static PageItem item(String pageId) {
        PageItem i = new PageItem();
        i.setPageId(pageId);
        i.setName(unique("控件"));
        i.setPropertyName(unique("btn"));
        i.setType("1");
        return ((ResourceService) bean("resourceService")).createPageItem(i);
    }

    /**
     * Pairs the role with the department through newScope; the scope's role and department ids are
     * what the RoleScope overloads of the service use.
     */
    private static RoleScope scope(Role role, Department d) {
        return newScope(role.getRoleId(), d.getDepartId());
    }

    /**
     * Besides creating the user in the scope's department, grants him the scope, so the user-based
     * checks (isGrantedByUserId, isGrantedByLoginId) reach the scope's permissions through him.
     */
    private static User member(RoleScope s) {
        User u = newUser(s.getDepartId());
        relationshipService().grant(s.getRoleId(), s.getDepartId(), u.getUserId(), ADMIN, now());
        return u;
    }

    /**
     * An unsaved user carrying only an id and a last-login role and department; the checks that
     * use it pass with a fresh user id, so the user overloads go by the last-login scope.
     */
    private static User loggedAs(String roleId, String departId) {
        User u = new User();
        u.setUserId(unique("u"));
        u.setLastLoginRoleId(roleId);
        u.setLastLoginDepartId(departId);
        return u;
    }

    /**
     * Reduces resources to their ids in the same order, so assertEquals compares both membership
     * and order.
     */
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

    /** The values of the first column of a query, as strings (none for an update). */
    public static List<String> column(String sql, Object... args) {
        // Takes a raw JDBC connection from the data source behind the dao bean's SqlMapClient;
        // try-with-resources closes the statement and then the connection.
        try (Connection c = ((BaseDaoSupport) bean("dao")).getSqlMapClient().getDataSource().getConnection();
             PreparedStatement st = c.prepareStatement(sql)) {
            // With autocommit on, each statement run here commits by itself; the helper never
            // calls commit.
            c.setAutoCommit(true);
            for (int i = 0; i < args.length; i++) {
                // JDBC parameters are 1-based, so args[0] binds to the first "?".
                st.setObject(i + 1, args[i]);
            }
            List<String> values = new ArrayList<>();
            // execute returns false when there is no result set, as for an update, and the empty
            // list is returned then.
            if (!st.execute()) {
                return values;
            }
            try (ResultSet rs = st.getResultSet()) {
                while (rs.next()) {
                    // getString(1) reads the first column as text; a SQL NULL becomes a null
                    // entry.
                    values.add(rs.getString(1));
                }
            }
            return values;
        } catch (SQLException e) {
            // Wrapped in an unchecked exception so the test methods need not declare SQLException.
            throw new IllegalStateException(e);
        }
    }

    /** The operate types granted on the resource to the scope (departId given) or to the role. */
    private static List<String> granted(Role r, Department d, AbstractManagedResource res) {
        // A null department picks the role table ad54a4, keyed by role and resource; otherwise
        // ad54 is read, with the department yab109 added to the key. For example, after
        // grant(oper, i2, "13"), granted(oper, null, i2) gives ["13"].
        return d == null ? column("SELECT yae107 FROM ad54a4 WHERE yae093 = ? AND yae106 = ?", r.getRoleId(), res.getResourceId())
                : column("SELECT yae107 FROM ad54 WHERE yae093 = ? AND yab109 = ? AND yae106 = ?", r.getRoleId(), d.getDepartId(), res.getResourceId());
    }

    /** The history rows of a role in order: change type, or the department (ad54_his) with it. */
    private static List<String> history(String table, Role r) {
        // For ad54_his, SQL "||" joins the change type and the department, so a grant in d1 reads
        // "01" followed by d1's id, matching g1 below. Ordering by LENGTH and then by value puts
        // digit strings in numeric order (9 before 10), where plain string order would not.
        return column("SELECT " + (table.equals("ad54_his") ? "yae372 || yab109" : "yae372") + " FROM " + table
                + " WHERE yae093 = ? ORDER BY LENGTH(yae367), yae367", r.getRoleId());
    }

    private static List<String> list(String... values) {
        // Arrays.asList gives a fixed-size list; List.equals compares it element by element with
        // the ArrayList from column.
        return Arrays.asList(values);
    }

    @Test
    public void grantAndRevokeEveryOverloadWithHistory() {
        Role oper = newRole("03");
        // Expected ad54_his entries: g1 and g2 are grants ("01") in d1 and d2, and v1 is a revoke
        // ("02") in d1.
        String r = oper.getRoleId(), g1 = "01" + d1.getDepartId(), g2 = "01" + d2.getDepartId(), v1 = "02" + d1.getDepartId();
        scope(oper, d1);
        RoleScope operD2 = scope(oper, d2);
        Timestamp t = now();
        // role scope: by ids, a repeat changes nothing, by RoleScope, by role in a department, by permission object (updates the type)
        ops.grant(r, d1.getDepartId(), biz.getMenuId(), "01", ADMIN, t);
        ops.grant(r, d1.getDepartId(), biz.getMenuId(), "01", ADMIN, t);
        ops.grant(operD2, i1, "11", ADMIN, t);
        ops.grant(oper, d1, i1, "13", ADMIN, t);
        // Same role, department and item as the "13" grant just above: the row keeps its place and
        // its type becomes "12", so d1 holds the single value "12" for i1.
        ops.grant(new RoleScopeOperation(r, d1.getDepartId(), i1.getPageItemId(), null, "12", ADMIN, t));
        assertEquals(list("01"), granted(oper, d1, biz));
        assertEquals(list("12"), granted(oper, d1, i1));
        assertEquals(list("11"), granted(oper, d2, i1));
        // Both i1 rows, in d1 and in d2, carry "03" in yae371, the value getResourceType returns
        // for a page item in operateScreensOfRoleBpo.
        assertEquals(list("03", "03"), column("SELECT yae371 FROM ad54 WHERE yae093 = ? AND yae106 = ?", r, i1.getPageItemId()));
        assertEquals(list(g1, g2, g1), history("ad54_his", oper));
        // role: by ids, by Role, by permission object
        ops.grant(r, bizChild.getMenuId(), "01", ADMIN, t);
        ops.grant(oper, i2, "13", ADMIN, t);
        ops.grant(new RoleOperation(r, root.getMenuId(), null, "01", ADMIN, t));
        assertEquals(list("13"), granted(oper, null, i2));
        // The three role-level grants write three "01" rows to ad54a4_his, which has no
        // department.
        assertEquals(list("01", "01", "01"), history("ad54a4_his", oper));

        // revoke: by RoleScope and resource, by permission object, all of a role in a department; each row's history keeps its department
        ops.revoke(operD2, i1, "11", ADMIN, t);
        ops.revoke(new RoleScopeOperation(r, d1.getDepartId(), i1.getPageItemId(), null, "12", ADMIN, t));
        assertTrue(granted(oper, d2, i1).isEmpty() && granted(oper, d1, i1).isEmpty());
        ops.revoke(oper, d1, ADMIN, t);
        assertTrue(granted(oper, d1, biz).isEmpty());
        assertEquals(list(g1, g2, g1, "02" + d2.getDepartId(), v1, v1), history("ad54_his", oper));
        // role: by Role and resource, by permission object, all of a role
        ops.revoke(oper, i2, ADMIN, t);
        ops.revoke(new RoleOperation(r, bizChild.getMenuId(), null, "01", ADMIN, t));
        assertTrue(granted(oper, null, i2).isEmpty() && granted(oper, null, bizChild).isEmpty());
        ops.revoke(oper, ADMIN, t);
        assertTrue(granted(oper, null, root).isEmpty());
        // The three role-level revokes (i2, bizChild, then root through revoke-all) add three "02"
        // rows.
        assertEquals(list("01", "01", "01", "02", "02", "02"), history("ad54a4_his", oper));

        // all grants on a resource, of every role and scope; another operate type leaves them
        Menu own = menu(root.getMenuId(), "2", false, 1);
        Role other = newRole("03");
        ops.grant(oper, d1, own, "01", ADMIN, t);
        ops.grant(other, own, "01", ADMIN, t);
        // Both grants on own are of type "01", so revoking type "13" removes nothing.
        ops.revoke(own, "13", ADMIN, t);
        assertEquals(list("01"), granted(other, null, own));
        // Without an operate type, the revoke clears the scope grant and the role grant alike.
        ops.revoke(own, ADMIN, t);
        assertTrue(granted(oper, d1, own).isEmpty() && granted(other, null, own).isEmpty());
    }

    @Test
    public void revokeWithoutDepartmentClearsTheRoleInEveryDepartment() {
        Role oper = newRole("03");
        scope(oper, d1);
        scope(oper, d2);
        ops.grant(oper, d1, biz, "01", ADMIN, now());
        ops.grant(oper, d2, biz, "01", ADMIN, now());
        // The department is null: the revoke reaches the role in both d1 and d2.
        ops.revoke(oper.getRoleId(), null, biz.getMenuId(), "01", ADMIN, now());
        assertTrue(granted(oper, d1, biz).isEmpty());
        assertTrue(granted(oper, d2, biz).isEmpty());
        List<String> h = history("ad54_his", oper);
        // Four rows: two grants and two revokes, one pair per department.
        assertEquals(4, h.size());
        assertTrue(h.containsAll(list("02" + d1.getDepartId(), "02" + d2.getDepartId())));
    }

    @Test
    public void isGrantedByRoleScopeRoleUserAndDelegation() {
        Role oper = newRole("03");
        String r = oper.getRoleId(), d = d1.getDepartId(), m = biz.getMenuId();
        RoleScope operD1 = scope(oper, d1);
        scope(oper, d2);
        Timestamp t = now();
        ops.grant(oper, d1, biz, "01", ADMIN, t);
        ops.grant(oper, d1, adm, "01", ADMIN, t);
        ops.grant(oper, d1, i1, "12", ADMIN, t);
        ops.grant(oper, bizChild, "01", ADMIN, t);
        // The timestamped overload takes plain ids and a time; both forms agree on the scope
        // grant.
        assertTrue(ops.isGranted(operD1, biz, "01") && ops.isGranted(r, d, m, "01", t));
        // The user form resolves to (r, d) through loggedAs's last-login fields.
        assertTrue(ops.isGranted(loggedAs(r, d), biz, "01"));
        assertFalse(ops.isGranted(oper, d2, biz, "01"));
        assertFalse("a scope grant is not a role grant", ops.isGranted(oper, biz, "01"));
        // a role grant holds in every department
        assertTrue(ops.isGranted(oper, bizChild, "01") && ops.isGranted(oper, d2, bizChild, "01"));
        // an administrate menu granted to a business operator does not count
        assertFalse(ops.isGranted(operD1, adm, "01"));
        assertTrue(ops.isGranted(operD1, i1, "12"));
        assertFalse(ops.isGranted(operD1, i1, "13"));
        // a role without the scope, an empty operate type
        assertFalse(ops.isGranted(newRole("03"), d1, biz, "01") || ops.isGranted(operD1, biz, ""));

        // by user: through any of his scopes
        User u = member(operD1);
        // biz comes through the scope grant and bizChild through the role grant; both reach u as a
        // member of operD1.
        assertTrue(ops.isGrantedByUserId(u.getUserId(), m, "01") && ops.isGrantedByLoginId(u.getLoginId(), bizChild.getMenuId(), "01", t));
        assertFalse(ops.isGrantedByUserId(u.getUserId(), adm.getMenuId(), "01") || ops.isGrantedByLoginId(unique("nobody"), m, "01"));

        // super administrators hold every existing resource of an administrate or common type
        Role sup = newRole("00");
        RoleScope supD1 = scope(sup, d1);
        assertTrue(ops.isGranted(supD1, adm, "01") && ops.isGranted(sup, i2, "13"));
        // A resource id that was never created is refused even for the "00" role.
        assertFalse(ops.isGranted(sup.getRoleId(), d, unique("none"), "01"));
        User s = member(supD1);
        assertTrue(ops.isGrantedByUserId(s.getUserId(), adm.getMenuId(), "01"));
        // biz is a business menu ("2"), so the "00" user is refused it.
        assertFalse(ops.isGrantedByUserId(s.getUserId(), m, "01"));

        // a delegation counts within its window and department only
        User consignee = newUser(d2.getDepartId());
        // The delegation window runs from t - 1h to t + 1h, around the check time t.
        String c = relationshipService().consign(u.getUserId(), consignee.getUserId(), r, d, new Timestamp(t.getTime() - HOUR),
                new Timestamp(t.getTime() + HOUR), ADMIN, t).getConsignationRoleId();
        ops.consign(c, m, "01", ADMIN, t);
        Timestamp later = new Timestamp(t.getTime() + 2 * HOUR);
        assertTrue(ops.isGranted(c, d, m, "01", t) && ops.isGranted(c, m, "01", t));
        // Refused in d2 (the delegation is for d) and at later = t + 2h, an hour past the window's
        // end.
        assertFalse(ops.isGranted(c, d2.getDepartId(), m, "01", t) || ops.isGranted(c, d, m, "01", later));
        assertTrue(ops.isGrantedByUserId(consignee.getUserId(), m, "01", t));
        assertFalse(ops.isGrantedByUserId(consignee.getUserId(), m, "01", later));
    }

    @Test
    public void grantedResourcesOfRoleScopeRoleUserAndResource() {
        Role oper = newRole("03");
        String r = oper.getRoleId(), d = d1.getDepartId();
        RoleScope operD1 = scope(oper, d1);
        Timestamp t = now();
        // All five menus are granted in d1, hidden and administrate ones included, to show the
        // listings filter them.
        for (AbstractManagedResource m : new AbstractManagedResource[] {root, biz, bizChild, adm, hidden}) {
            ops.grant(oper, d1, m, "01", ADMIN, t);
        }
        ops.grant(oper, d1, i1, "11", ADMIN, t);
        // scope: hidden and administrate menus are left out
        assertEquals(ids(root, biz, bizChild), ids(ops.getGrantedAllMenus(root, operD1, null)));
        // Only root's direct children count: of biz, adm and hidden, only biz survives the two
        // exclusions, and bizChild is a grandchild.
        assertEquals(ids(biz), ids(ops.getGrantedMenus(root, operD1, t, null)));
        // The page is never granted itself; it comes back as a page of the granted biz.
        assertEquals(ids(page), ids(ops.getGrantedPages(biz, operD1)));
        assertEquals(ids(page), ids(ops.getGrantedAllPages(root, operD1)));
        assertEquals(ids(i1), ids(ops.getGrantedPageItems(page, operD1)));
        assertEquals(ids(i1), ids(ops.getGrantedAllPageItems(root.getMenuId(), r, d, t)));
        // Direct children of biz across kinds: the child menu bizChild, then the page.
        assertEquals(ids(bizChild, page), ids(ops.getGrantedResources(biz, operD1, null)));
        assertEquals(ids(i1), ids(ops.getGrantedResources(page.getPageId(), r, d, null)));
        // The whole subtree in tree order: menus, then the page, then its item.
        assertEquals(ids(root, biz, bizChild, page, i1), ids(ops.getGrantedAllResources(root, operD1, t, null)));
        // a user: his last login scope
        assertEquals(ids(root, biz, bizChild), ids(ops.getGrantedAllMenus(root, loggedAs(r, d), null)));
        // the page's items with their granted operate types, as the framework asks for them
        List items = ops.getGrantedPageItems(biz.getMenuId(), page.getPath(), r, d);
        assertEquals(1, items.size());
        assertEquals(list(i1.getPropertyName(), "11"), list((String) ((Map) items.get(0)).get("propertyName"),
                (String) ((Map) items.get(0)).get("operateType")));
        // another department sees nothing; an unknown role gives null
        assertTrue(ops.getGrantedAllMenus(root, scope(oper, d2), null).isEmpty());
        assertNull(ops.getGrantedAllMenus(root.getMenuId(), unique("r"), d, null));
        assertNull(ops.getGrantedAllResources(root.getMenuId(), unique("r"), d, null));
        assertNull(ops.getGrantedAllResources(root.getMenuId(), unique("r"), null));

        // role-only grants, in tree order
        Role admin = newRole("02");
        ops.grant(admin, adm, "01", ADMIN, t);
        ops.grant(admin, root, "01", ADMIN, t);
        ops.grant(admin, i2, "13", ADMIN, t);
        // adm was granted before root, yet root comes first: the list follows tree order, not
        // grant order.
        assertEquals(ids(root, adm), ids(ops.getGrantedAllMenus(root, admin, t, null)));
        // The direct children of root among the role's grants: adm only.
        assertEquals(ids(adm), ids(ops.getGrantedMenus(root, admin)));
        assertEquals(ids(i2), ids(ops.getGrantedPageItems(page, admin)));
        assertEquals(ids(root, adm, i2), ids(ops.getGrantedAllResources(root, admin, null)));

        // who holds a resource
        assertTrue(ops.getGrantedRoles(adm.getMenuId(), "01").contains(admin));
        assertFalse(ops.getGrantedRoles(adm.getMenuId(), "01").contains(oper));
        // The lookup matches by operate type: the scope holds i1 with "11", not "13".
        assertTrue(ops.getGrantedRoleScopes(i1.getPageItemId(), "11").contains(operD1));
        assertFalse(ops.getGrantedRoleScopes(i1.getPageItemId(), "13").contains(operD1));
    }

    @Test
    public void roleLevelGrantedMenusRootedBelowTheTopMenu() {
        Role oper = newRole("03");
        Role childOnly = newRole("03");
        Timestamp t = now();
        for (Menu m : new Menu[] {root, biz, bizChild}) {
            ops.grant(oper, m, "01", ADMIN, t);
        }
        ops.grant(childOnly, bizChild, "01", ADMIN, t);
        assertEquals(ids(root, biz, bizChild), ids(ops.getGrantedAllMenus(root.getMenuId(), oper.getRoleId(), t, null)));
        assertEquals(ids(biz, bizChild), ids(ops.getGrantedAllMenus(biz.getMenuId(), oper.getRoleId(), t, null)));
        // the menu itself not granted: what is granted below it
        assertEquals(ids(bizChild), ids(ops.getGrantedAllMenus(biz.getMenuId(), childOnly.getRoleId(), t, null)));
    }

    @Test
    public void consignAndDeconsignEveryOverload() {
        Role oper = newRole("03");
        String r = oper.getRoleId(), d = d1.getDepartId();
        RoleScope operD1 = scope(oper, d1);
        User consignor = member(operD1), consignee = newUser(d2.getDepartId());
        Timestamp t = now();
        // null start and end times: the delegation has no window.
        String cid = relationshipService().consign(consignor.getUserId(), consignee.getUserId(), r, d, null, null, ADMIN, t)
                .getConsignationRoleId();
        ConsignationRole c = entityService().getConsignationRole(cid);
        ops.consign(cid, root.getMenuId(), "01", ADMIN, t);
        ops.consign(c, new RoleScopeOperation(r, d, biz.getMenuId(), null, "01", ADMIN, t), ADMIN, t);
        ops.consign(c, new RoleOperation(r, bizChild.getMenuId(), null, "01", ADMIN, t), ADMIN, t);
        ops.consign(c, i1, "12", ADMIN, t);
        // a permission of another role or department is not passed on
        ops.consign(c, new RoleOperation(newRole("03").getRoleId(), hidden.getMenuId(), null, "01", ADMIN, t), ADMIN, t);
        ops.consign(c, new RoleScopeOperation(r, d2.getDepartId(), adm.getMenuId(), null, "01", ADMIN, t), ADMIN, t);
        // Sorted by yae106 (resource id); the expected list relies on these four ids sorting in
        // the order they were created.
        String consigned = "SELECT yae106 FROM ad54a8 WHERE yae374 = ? ORDER BY yae106";
        assertEquals(ids(root, biz, bizChild, i1), column(consigned, cid));
        assertEquals(ids(root, biz, bizChild), ids(ops.getGrantedAllMenus(root.getMenuId(), cid, d, null)));
        assertEquals(ids(i1), ids(ops.getGrantedAllPageItems(root.getMenuId(), cid, d)));
        assertEquals(ids(page), ids(ops.getGrantedPages(biz.getMenuId(), cid, d)));

        // i1 was consigned with "12", so deconsigning "13" keeps it.
        ops.deconsign(i1, "13", ADMIN, t);
        assertTrue(column(consigned, cid).contains(i1.getPageItemId()));
        ops.deconsign(i1, "12", ADMIN, t);
        ops.deconsign(bizChild, ADMIN, t);
        // The id form names the whole delegation (consignor, consignee, role, department) plus the
        // resource and type, and removes biz, leaving root.
        ops.deconsign(cid, consignor.getUserId(), consignee.getUserId(), r, d, biz.getMenuId(), "01", ADMIN, t);
        assertEquals(ids(root), column(consigned, cid));
        ops.deconsign(c, ADMIN, t);
        assertTrue(column(consigned, cid).isEmpty());
        ops.consign(cid, root.getMenuId(), "01", ADMIN, t);
        // Clearing by the consignor's scope operD1 removes the delegated root grant again.
        ops.deconsign(operD1, ADMIN, t);
        assertTrue(column(consigned, cid).isEmpty());
        ops.consign(cid, root.getMenuId(), "01", ADMIN, t);
        // The delegation belongs to d1, so clearing oper in d2 keeps its single row; clearing in
        // d1 next empties it.
        ops.deconsign(oper, d2, ADMIN, t);
        assertEquals(1, column(consigned, cid).size());
        ops.deconsign(oper, d1, ADMIN, t);
        assertTrue(column(consigned, cid).isEmpty());
    }

    /** A screen request from the caller with the given key/value pairs. */
    private static ParamDTO request(User caller, Object... pairs) {
        ParamDTO p = new ParamDTO();
        p.setUserInfo(caller);
        for (int i = 0; i < pairs.length; i += 2) {
            p.put(pairs[i], pairs[i + 1]);
        }
        return p;
    }

    /** Rows {id} (or Keys, as saveRoleAclOperate reads them) of the screens' lists. */
    private static List idList(boolean keys, AbstractManagedResource... rs) {
        List list = new ArrayList();
        for (AbstractManagedResource r : rs) {
            // Key is assigned to a Map here, so both branches fill the same "id" entry.
            Map m = keys ? new Key() : new HashMap();
            m.put("id", r.getResourceId());
            list.add(m);
        }
        return list;
    }

    @Test
    public void operateScreensOfRoleBpo() {
        RoleBpo bpo = (RoleBpo) bean("roleBpo");
        Role oper = newRole("03");
        String r = oper.getRoleId(), d = d1.getDepartId();
        RoleScope operD1 = scope(oper, d1);
        User caller = member(operD1);
        // The delegation screens below start from the caller's last-login scope, so it is set to
        // (r, d).
        caller.setLastLoginRoleId(r);
        caller.setLastLoginDepartId(d);

        // a role scope's menus: added, then one taken away
        bpo.saveRoleScopeAclOperate(request(caller, "roleId", r, "departId", d, "addList", idList(false, root, biz)));
        assertEquals(ids(root, biz), ids(ops.getGrantedAllMenus(root, operD1, null)));
        // delList removes only biz; root, added earlier, stays.
        bpo.saveRoleScopeAclOperate(request(caller, "roleId", r, "departId", d, "delList", idList(false, biz)));
        assertEquals(ids(root), ids(ops.getGrantedAllMenus(root, operD1, null)));
        // a user's own menus go to his nature role scope
        User u = newUser(d2.getDepartId());
        // u was created in d2; the assertion after this call reads d2 as the department of his
        // nature scope.
        bpo.saveUserAclOperate(request(caller, "userId", u.getUserId(), "addList", idList(false, biz, bizChild)));
        assertEquals(d2.getDepartId(), entityService().getUserNature(u.getUserId()).getDepartId());
        assertTrue(ops.isGrantedByUserId(u.getUserId(), bizChild.getMenuId(), "01"));
        // a role's menus
        Role admin = newRole("02");
        // The role screen reads its lists as Keys, hence idList(true, ...).
        bpo.saveRoleAclOperate(request(caller, "roleId", admin.getRoleId(), "roleAclOperateAdded", idList(true, root, adm)));
        assertEquals(ids(root, adm), ids(ops.getGrantedAllMenus(root, admin, null)));
        bpo.saveRoleAclOperate(request(caller, "roleId", admin.getRoleId(), "roleAclOperateDeled", idList(true, adm)));
        assertEquals(ids(root), ids(ops.getGrantedAllMenus(root, admin, null)));

        // a page item for a role scope "roleId_departId": granted, its type changed, read back, deleted
        ParamDTO p = request(caller, "pageItemId", i2.getPageItemId(), "operateType", "13", "roleScopeId", r + "_" + d);
        bpo.savePageItemAclOperate(p);
        // The same request sent again with a new type updates the grant; the read-back shows "11".
        p.put("operateType", "11");
        bpo.savePageItemAclOperate(p);
        RoleScopeOperation op = bpo.getRoleScopeOperation(r, d, i2.getPageItemId());
        assertEquals(Arrays.asList("11", "03"), Arrays.asList(op.getOperateType(), op.getResourceType()));
        Map selected = new HashMap();
        selected.put("roleId", r);
        selected.put("departId", d);
        // Each selected map names a role scope by roleId and departId; the resource comes from
        // resourceId.
        bpo.doDeletePageItemAcls(request(caller, "resourceId", i2.getPageItemId(), "selected", Arrays.asList(selected)));
        assertNull(bpo.getRoleScopeOperation(r, d, i2.getPageItemId()));

        // a delegation from the caller's login scope: made with two menus, then one taken back
        User consignee = newUser(d2.getDepartId());
        Timestamp t = now();
        // addId holds several menu ids joined by ";".
        bpo.saveConsignAclOperate(request(caller, "userId", consignee.getUserId(), "startTime", new Timestamp(t.getTime() - HOUR),
                "endTime", new Timestamp(t.getTime() + HOUR), "addId", root.getMenuId() + ";" + biz.getMenuId()));
        // Delegations of the consignee for a role, only rows where aae100 = '1'.
        String delegations = "SELECT yae374 FROM ad53a3 WHERE yae092 = ? AND yae093 = ? AND aae100 = '1'";
        List<String> cids = column(delegations, consignee.getUserId(), r);
        assertEquals(1, cids.size());
        String cid = cids.get(0);
        assertEquals(ids(root, biz), ids(ops.getGrantedAllMenus(root.getMenuId(), cid, d, null)));
        // delId takes biz back from delegation cid; root stays delegated.
        bpo.saveConsignAclOperate(request(caller, "userId", consignee.getUserId(), "consignationRoleId", cid, "delId", biz.getMenuId()));
        assertEquals(ids(root), ids(ops.getGrantedAllMenus(root.getMenuId(), cid, d, null)));
        // saveConsignedPermission replaces the delegation with a new one holding the listed menus
        bpo.saveConsignedPermission(request(caller, "userId", consignee.getUserId(), "consignationRoleId", cid,
                "consignedList", idList(false, bizChild)));
        // The old delegation is gone and exactly one new one holds bizChild alone.
        assertNull(entityService().getConsignationRole(cid));
        cids = column(delegations, consignee.getUserId(), r);
        assertEquals(1, cids.size());
        assertEquals(Arrays.asList(bizChild.getMenuId()), column("SELECT yae106 FROM ad54a8 WHERE yae374 = ?", cids.get(0)));
        // from the caller's nature role scope
        bpo.saveConsignAclNatureOperate(request(caller, "userId", consignee.getUserId(), "addId", hidden.getMenuId()));
        cids = column(delegations, consignee.getUserId(), entityService().getUserNature(caller.getUserId()).getRoleId());
        assertEquals(1, cids.size());
        assertEquals(Arrays.asList(hidden.getMenuId()), column("SELECT yae106 FROM ad54a8 WHERE yae374 = ?", cids.get(0)));
    }
}
