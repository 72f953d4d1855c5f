/*
 * Database tests for the granting service. setUp builds a fresh role with a scope in a shared
 * department on every run. It also builds a fresh menu, sub-menu, page and page item chain under a
 * shared top menu, so each test starts with its own resources and no grants on them. Most checks
 * go through isGranted and the granted-list queries. History rows and cleanup rows are read
 * straight from the tables through the JDBC column helper. The helpers reduce resource lists and
 * tree nodes to sorted id lists, and they build the ParamDTO maps that the screen methods of the
 * role business object read.
 */
package com.pelronor.yhcip.app.security;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.pelronor.sysframework.dto.ParamDTO;
import com.pelronor.sysframework.service.AppManager;
import com.pelronor.yhcip.app.SecurityTestSupport;
import com.pelronor.yhcip.app.organization.bpo.RoleBpo;
import com.pelronor.yhcip.app.organization.domain.ConsignationRole;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.security.domain.AbstractResource;
import com.pelronor.yhcip.app.security.domain.Menu;
import com.pelronor.yhcip.app.security.domain.Page;
import com.pelronor.yhcip.app.security.domain.PageItem;
import com.pelronor.yhcip.app.security.domain.RoleGranting;
import com.pelronor.yhcip.app.security.domain.RoleScopeGranting;
import com.pelronor.yhcip.app.security.service.GrantingSecurityService;
import com.pelronor.yhcip.app.security.service.ResourceService;
import com.pelronor.yhcip.app.tree.service.TreeGrantService;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** Granting permissions: grant/revoke with history, the granted queries, consign/deconsign, the granting tree, the screens. */
public class GrantingSecurityTest extends SecurityTestSupport {
    /**
     * Static and filled lazily in the first setUp. JUnit makes a new instance for each test, so
     * only static fields carry across tests. Every test reuses this top menu and department.
     */
    private static String top;
    private static Department depart;
    private GrantingSecurityService svc;
    private ResourceService res;
    /**
     * r is the role made for the current test and d is the shared department's id. r's scope in d
     * is the default subject of most grants.
     */
    private String r, d;
    private Menu menu, sub;
    private Page page;
    private PageItem item;
    /**
     * Used both as the operate time of each change and as the query time of each check.
     */
    private Timestamp t;

    @Before
    public void setUp() {
        svc = (GrantingSecurityService) bean("grantingSecurityService");
        res = (ResourceService) bean("resourceService");
        // A null check instead of @BeforeClass, because creating the menu needs the instance field
        // res set just above.
        if (top == null) {
            top = newMenu(null, "1", "1").getMenuId();
            depart = newDepart(null, unique("部门"));
        }
        d = depart.getDepartId();
        r = newRole("02").getRoleId();
        newScope(r, d);
        // The chain top, menu, sub, page, item lets the queries that walk down a tree be checked
        // from several starting points.
        menu = newMenu(top, "1", "1");
        sub = newMenu(menu.getMenuId(), "1", "1");
        page = res.createPage(new Page(null, sub.getMenuId(), unique("/p"), unique("页面"), 1));
        item = res.createPageItem(new PageItem(null, page.getPageId(), unique("c"), unique("控件"), "1", "1", 1));
        t = now();
    }

    /**
     * The type and policy codes go straight into the menu. The tree test varies them to make menus
     * the tree keeps or drops.
     */
    private Menu newMenu(String parentId, String type, String policy) {
        Menu m = new Menu(null, unique("菜单"), type, policy, 1);
        m.setParentMenuId(parentId);
        return res.createMenu(m);
    }

    /**
     * Reads ids through AbstractResource, so menus, pages and page items can be mixed in one list.
     * Sorting makes the comparison ignore the service's order. Both overloads sort, so their
     * results compare directly.
     */
    private static List<String> ids(List list) {
        List<String> ids = new ArrayList<String>();
        for (Object o : list) {
            ids.add(((AbstractResource) o).getResourceId());
        }
        Collections.sort(ids);
        return ids;
    }

    private static List<String> ids(AbstractResource... resources) {
        List<String> ids = new ArrayList<String>();
        for (AbstractResource o : resources) {
            ids.add(o.getResourceId());
        }
        Collections.sort(ids);
        return ids;
    }

    /**
     * Takes a connection from the SqlMapClient's data source. It binds each argument as a string
     * at positions 1 to n and collects column 1 of every row as a string, in row order.
     * Try-with-resources closes the statement and the connection, and the result set closes with
     * its statement.
     */
    private static List<String> column(String sql, String... args) throws Exception {
        List<String> values = new ArrayList<String>();
        try (Connection c = ((SqlMapClient) bean("sqlMapClient")).getDataSource().getConnection();
             PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                st.setString(i + 1, args[i]);
            }
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                values.add(rs.getString(1));
            }
        }
        return values;
    }

    /**
     * Makes a user in d and relates him to the role in d. The last-login role and department are
     * then set on the returned object only; no save follows here. The User-based calls read them
     * as the login scope.
     */
    private User scopedUser(String roleId) {
        User u = newUser(d);
        relationshipService().grant(roleId, d, u.getUserId(), ADMIN, t);
        u.setLastLoginRoleId(roleId);
        u.setLastLoginDepartId(d);
        return u;
    }

    /**
     * Builds the one-entry map form that the screens' add and delete lists hold, such as {"id":
     * menuId}.
     */
    private static Map<String, String> id(String id) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("id", id);
        return m;
    }

    /**
     * pairs alternate key and value, so screen(u, "roleId", r) puts roleId to r. An odd count
     * throws on pairs[i + 1], and a non-String key throws ClassCastException.
     */
    private static ParamDTO screen(User user, Object... pairs) {
        ParamDTO p = new ParamDTO();
        p.setUserInfo(user);
        for (int i = 0; i < pairs.length; i += 2) {
            p.put((String) pairs[i], pairs[i + 1]);
        }
        return p;
    }

    @Test
    public void grantAndRevokeOnRoleScopeWriteHistory() throws Exception {
        String m = sub.getMenuId();
        // The first grant is plain, so the regrantable check below fails. The repeated grant on
        // the next line matches it exactly, and the object overload then raises it to regrantable.
        svc.grant(r, d, m, "01", false, ADMIN, t);
        assertTrue(svc.isGranted(r, d, m, "01", t));
        assertFalse(svc.isGranted(r, d, m, "01", true, t));
        svc.grant(r, d, m, "01", false, ADMIN, t); // nothing changes: no history
        svc.grant(entityService().getRoleScope(r, d), sub, "01", true, ADMIN, t);
        assertTrue(svc.isGranted(r, d, m, "01", true, t));
        // The cast makes the sequence column sort as a number rather than as text. The test
        // expects two rows, one from the first grant and one from the regrantable raise; the
        // repeated plain grant adds none.
        String his = "SELECT yae372 FROM ad54a1_his WHERE yae093 = ? AND yab109 = ? AND yae106 = ? ORDER BY CAST(yae367 AS INT)";
        assertEquals(Arrays.asList("03", "05"), column(his, r, d, m));
        assertEquals(Arrays.asList("1"), column("SELECT yae112 FROM ad54a1_his WHERE yae093 = ? AND yae372 = '05'", r));

        // revoking a regrantable grant takes only the right to regrant; a plain one goes
        RoleScopeGranting g = new RoleScopeGranting();
        g.setRoleId(r);
        g.setDepartId(d);
        g.setResourceId(m);
        g.setOperateType("01");
        g.setRegrantable(true);
        g.setOperator(ADMIN);
        g.setOperateTime(t);
        svc.revoke(g);
        assertFalse(svc.isGranted(r, d, m, "01", true, t));
        assertTrue(svc.isGranted(r, d, m, "01", t));
        svc.revoke(r, d, m, "01", ADMIN, t);
        assertFalse(svc.isGranted(r, d, m, "01", t));
        // The two revokes leave the count of rows this query returns at two.
        assertEquals(2, column(his, r, d, m).size());

        // a page-item grant: resourceType 03, default regrantable
        svc.grant(r, d, item.getPageItemId(), "12", ADMIN, t);
        assertTrue(svc.isGranted(r, d, item.getPageItemId(), "12", true, t));
        assertFalse(svc.isGranted(r, d, item.getPageItemId(), "13", t));
        // Read from the table, since the service exposes no resource type.
        assertEquals(Arrays.asList("03"), column("SELECT yae371 FROM ad54a1 WHERE yae093 = ? AND yae106 = ?", r, item.getPageItemId()));

        // revoke by resource: every scope's grant on it
        svc.grant(r, d, m, "01", ADMIN, t);
        // The resource overload. It removes the grant of scope r in d on sub, as the assertion
        // after it shows.
        svc.revoke(sub, false, ADMIN, t);
        assertFalse(svc.isGranted(r, d, m, "01", t));
    }

    @Test
    public void grantAndRevokeOnRole() {
        String m = sub.getMenuId();
        svc.grant(r, m, "01", false, ADMIN, t);
        assertTrue(svc.isGranted(r, m, "01", t));
        assertFalse(svc.isGranted(r, m, "01", true, t));
        assertFalse("a role grant is no scope grant", svc.isGranted(r, d, m, "01", t));
        // A RoleGranting built with "1" in that argument makes the next regrantable check pass.
        svc.grant(new RoleGranting(r, m, null, "01", "1", ADMIN, t));
        assertTrue(svc.isGranted(r, m, "01", true, t));
        // Takes only the right to regrant, so the plain grant stays until the revoke on the next
        // line.
        svc.revoke(entityService().getRole(r), sub, "01", true, ADMIN, t);
        assertFalse(svc.isGranted(r, m, "01", true, t));
        assertTrue(svc.isGranted(r, m, "01", t));
        svc.revoke(r, m, "01", ADMIN, t);
        assertFalse(svc.isGranted(r, m, "01", t));
        // An empty role id answers false.
        assertFalse(svc.isGranted("", m, "01", t));
    }

    @Test
    public void grantedQueriesForRoleScopeRoleAndUser() {
        // menu regrantable, sub plain, page item plain with operate type "12". The page itself
        // gets no grant; the queries below show pages following the grant on their menu.
        svc.grant(r, d, menu.getMenuId(), "01", true, ADMIN, t);
        svc.grant(r, d, sub.getMenuId(), "01", false, ADMIN, t);
        svc.grant(r, d, item.getPageItemId(), "12", false, ADMIN, t);
        assertEquals(ids(menu, sub), ids(svc.getGrantedAllMenus("", r, d, false, t, null)));
        // The menus were made with type "1". The test expects the "1" argument to keep both menus
        // here and the "2" argument two lines down to keep none.
        assertEquals(ids(menu, sub), ids(svc.getGrantedAllMenus(null, r, d, t, "1")));
        assertEquals(ids(menu), ids(svc.getGrantedAllMenus("", r, d, true, t, null)));
        assertEquals(ids(), ids(svc.getGrantedAllMenus("", r, d, false, t, "2")));
        // Only the direct children of menu, so menu itself is not listed. The "All" variant above
        // lists menu and everything under it.
        assertEquals(ids(sub), ids(svc.getGrantedMenus(menu.getMenuId(), r, d, false, t, null)));
        assertEquals(ids(page), ids(svc.getGrantedAllPages(menu.getMenuId(), r, d, false, t)));
        // Empty, because the page's menu sub holds only a plain grant.
        assertEquals(ids(), ids(svc.getGrantedAllPages(menu.getMenuId(), r, d, true, t)));
        assertEquals(ids(page), ids(svc.getGrantedPages(sub.getMenuId(), r, d, t)));
        assertEquals(ids(item), ids(svc.getGrantedPageItems(page.getPageId(), r, d, t)));
        assertEquals(ids(item), ids(svc.getGrantedAllPageItems(sub.getMenuId(), r, d, false, t)));
        assertEquals(ids(sub), ids(svc.getGrantedResources(menu.getMenuId(), r, d, false, t, null)));
        assertEquals(ids(item), ids(svc.getGrantedResources(page.getPageId(), r, d, false, t, null)));
        // Starting at menu, the whole chain comes back, the start included.
        assertEquals(ids(menu, sub, page, item), ids(svc.getGrantedAllResources(menu.getMenuId(), r, d, false, t, null)));
        assertEquals(ids(menu), ids(svc.getGrantedAllResources(menu, entityService().getRoleScope(r, d), true, null)));
        assertTrue(svc.getGrantedRoleScopes(sub.getMenuId(), "01", false).contains(entityService().getRoleScope(r, d)));
        assertFalse(svc.getGrantedRoleScopes(sub.getMenuId(), "01", true).contains(entityService().getRoleScope(r, d)));

        // the user: his login scope, and every scope of his for the user checks
        User u = scopedUser(r);
        assertEquals(ids(menu, sub), ids(svc.getGrantedAllMenus(menu, u, false, t, null)));
        assertTrue(svc.isGrantedByUserId(u.getUserId(), sub.getMenuId(), "01", t));
        assertFalse(svc.isGrantedByUserId(u.getUserId(), sub.getMenuId(), "01", true, t));
        assertTrue(svc.isGrantedByLoginId(u.getLoginId(), menu.getMenuId(), "01", true));
        assertTrue(svc.isGranted(u, item, "12", false));

        // role grants
        String r2 = newRole("02").getRoleId();
        // For r2, sub is regrantable and the page item is plain with type "13", while menu has no
        // grant at all.
        svc.grant(r2, sub.getMenuId(), "01", true, ADMIN, t);
        svc.grant(r2, item.getPageItemId(), "13", false, ADMIN, t);
        assertEquals(ids(sub), ids(svc.getGrantedAllMenus("", r2, false, t, null)));
        assertEquals(ids(sub), ids(svc.getGrantedMenus(menu.getMenuId(), r2, true)));
        assertEquals(ids(page), ids(svc.getGrantedAllPages(menu.getMenuId(), r2, true, t)));
        assertEquals(ids(item), ids(svc.getGrantedPageItems(page.getPageId(), r2, false, t)));
        // Empty, because the page item grant of r2 is plain.
        assertEquals(ids(), ids(svc.getGrantedAllPageItems(page.getPageId(), r2, true, t)));
        assertEquals(ids(sub, page, item), ids(svc.getGrantedAllResources(menu.getMenuId(), r2, false, t, null)));
        assertEquals(Arrays.asList(r2), roleIds(svc.getGrantedRoles(sub.getMenuId(), "01", true)));
        // Empty, because r2 holds the page item with "13", not "12".
        assertEquals(Arrays.asList(), roleIds(svc.getGrantedRoles(item.getPageItemId(), "12", false, t)));
        // The scope must exist before scopedUser relates the user to r2 in d.
        newScope(r2, d);
        User u2 = scopedUser(r2);
        assertTrue("a role grant counts for its scopes' users", svc.isGrantedByUserId(u2.getUserId(), sub.getMenuId(), "01", true, t));
    }

    private static List<String> roleIds(List roles) {
        List<String> ids = new ArrayList<String>();
        for (Object o : roles) {
            ids.add(((Role) o).getRoleId());
        }
        return ids;
    }

    @Test
    public void roleKindsAndAvailability() {
        // A role made with kind "03": its scope grant is stored, yet the queries and checks below
        // treat it as holding nothing.
        String biz = newRole("03").getRoleId();
        newScope(biz, d);
        svc.grant(biz, d, sub.getMenuId(), "01", ADMIN, t);
        assertEquals(ids(), ids(svc.getGrantedAllMenus("", biz, d, false, t, null)));
        assertFalse(svc.isGranted(biz, d, sub.getMenuId(), "01", t));
        assertFalse("business operators are not counted", svc.isGrantedByUserId(scopedUser(biz).getUserId(), sub.getMenuId(), "01", t));

        // A role made with kind "04" behaves like r, and its user is counted.
        String nature = newRole("04").getRoleId();
        newScope(nature, d);
        svc.grant(nature, d, sub.getMenuId(), "01", ADMIN, t);
        assertTrue(svc.isGranted(nature, d, sub.getMenuId(), "01", t));
        assertTrue(svc.isGrantedByUserId(scopedUser(nature).getUserId(), sub.getMenuId(), "01", true, t));

        // A role made with kind "00" receives no grant here, yet the test expects every check and
        // listing below to treat it as holding everything, even regrantably.
        String sa = newRole("00").getRoleId();
        newScope(sa, d);
        assertEquals(ids(menu, sub), ids(svc.getGrantedAllMenus(menu.getMenuId(), sa, d, false, t, null)));
        assertTrue(svc.isGranted(sa, d, item.getPageItemId(), "13", true, t));
        assertTrue(svc.isGranted(sa, sub.getMenuId(), "01", t));
        assertTrue(svc.isGrantedByUserId(scopedUser(sa).getUserId(), sub.getMenuId(), "01", true, t));

        // no scope of the role in that department, an unknown role, no time
        Department other = newDepart(d, unique("部门"));
        // A missing scope gives null rather than an empty list. The unknown role two lines down
        // does the same.
        assertNull(svc.getGrantedAllMenus("", r, other.getDepartId(), false, t, null));
        assertFalse(svc.isGranted(r, other.getDepartId(), sub.getMenuId(), "01", t));
        assertNull(svc.getGrantedAllPages("", unique("x"), t));
        assertNull(svc.getGrantedAllResources("", r, other.getDepartId(), false, t, null));
        assertNull(svc.getGrantedAllResources("", unique("x"), false, t, null));
        // A null check time answers false even for the kind "00" role.
        assertFalse(svc.isGranted(sa, sub.getMenuId(), "01", (Timestamp) null));
        assertFalse(svc.isGrantedByUserId(unique("x"), sub.getMenuId(), "01", t));
    }

    @Test
    public void consignAndDeconsign() {
        User u = scopedUser(r), v = newUser(d);
        // Null begin and end make a consignation that is open at any time. That contrasts with the
        // window test below.
        ConsignationRole cr = relationshipService().consign(u.getUserId(), v.getUserId(), r, d, null, null, ADMIN, t);
        String c = cr.getConsignationRoleId(), m = sub.getMenuId();
        svc.consign(c, m, "01", false, ADMIN, t);
        assertTrue(svc.isGranted(c, d, m, "01", t));
        // The consignation role id also answers the role-only form of isGranted.
        assertTrue(svc.isGranted(c, m, "01", t));
        assertFalse(svc.isGranted(c, d, m, "01", true, t));
        assertEquals(ids(sub), ids(svc.getGrantedAllMenus("", c, d, false, t, null)));
        assertEquals(ids(page), ids(svc.getGrantedAllPages(menu.getMenuId(), c, d, false, t)));
        assertTrue("the consignee may grant what was consigned to him", svc.isGrantedByUserId(v.getUserId(), m, "01", t));
        svc.consign(c, m, "01", ADMIN, t); // raised to regrantable
        assertTrue(svc.isGranted(c, d, m, "01", true, t));
        svc.consign(c, m, "01", false, ADMIN, t); // never lowered here
        assertTrue(svc.isGranted(c, d, m, "01", true, t));
        // Taking only the right to regrant leaves the plain consigned grant in place. The next
        // deconsign removes that too.
        svc.deconsign(c, u.getUserId(), v.getUserId(), r, d, m, "01", true, ADMIN, t);
        assertFalse(svc.isGranted(c, d, m, "01", true, t));
        assertTrue(svc.isGranted(c, d, m, "01", t));
        svc.deconsign(c, u.getUserId(), v.getUserId(), r, d, m, "01", ADMIN, t);
        assertFalse(svc.isGranted(c, d, m, "01", t));

        // object overloads: a permission of the consigned scope is taken, one of another role is not
        RoleScopeGranting g = new RoleScopeGranting();
        g.setRoleId(r);
        g.setDepartId(d);
        g.setResourceId(menu.getMenuId());
        g.setOperateType("01");
        svc.consign(cr, g, true, ADMIN, t);
        assertTrue(svc.isGranted(c, d, menu.getMenuId(), "01", true, t));
        // The permission belongs to a different role, so nothing reaches the consignation.
        svc.consign(cr, new RoleGranting(newRole("02").getRoleId(), m, null, "01", "1", ADMIN, t), true, ADMIN, t);
        assertFalse(svc.isGranted(c, d, m, "01", t));
        svc.consign(cr, item, "12", false, ADMIN, t);
        assertEquals(ids(item), ids(svc.getGrantedPageItems(page.getPageId(), c, d, false, t)));
        assertEquals(ids(item), ids(svc.getGrantedAllPageItems(sub.getMenuId(), c, false, t)));
        svc.deconsign(cr, false, ADMIN, t); // all of its rows at once
        assertFalse(svc.isGranted(c, d, menu.getMenuId(), "01", t));
        assertEquals(ids(), ids(svc.getGrantedPageItems(page.getPageId(), c, d, false, t)));

        // revoking the scope's grant takes its delegations first
        svc.consign(c, m, "01", ADMIN, t);
        svc.grant(r, d, m, "01", ADMIN, t);
        svc.revoke(r, d, m, "01", false, ADMIN, t);
        assertFalse(svc.isGranted(c, d, m, "01", t));
    }

    @Test
    public void consignationWindow() {
        User u = scopedUser(r), v = newUser(d);
        long day = 24L * 3600 * 1000;
        // begin is two days before t and end is one day before t. then lies one and a half days
        // before t, inside the window. Checks at then pass, and the same checks at t, past end,
        // fail or give null.
        Timestamp begin = new Timestamp(t.getTime() - 2 * day), end = new Timestamp(t.getTime() - day), then = new Timestamp(t.getTime() - day - day / 2);
        String c = relationshipService().consign(u.getUserId(), v.getUserId(), r, d, begin, end, ADMIN, t).getConsignationRoleId();
        svc.consign(c, sub.getMenuId(), "01", ADMIN, t);
        assertTrue(svc.isGranted(c, d, sub.getMenuId(), "01", then));
        assertEquals(ids(sub), ids(svc.getGrantedAllMenus("", c, d, false, then, null)));
        assertTrue(svc.isGrantedByUserId(v.getUserId(), sub.getMenuId(), "01", then));
        assertFalse(svc.isGranted(c, d, sub.getMenuId(), "01", t));
        assertNull(svc.getGrantedAllMenus("", c, d, false, t, null));
        assertFalse(svc.isGrantedByUserId(v.getUserId(), sub.getMenuId(), "01", t));
        // Appending "99" makes a department id that does not match, which gives null.
        assertNull("another department", svc.getGrantedAllMenus("", c, d + "99", false, then, null));
    }

    @Test
    public void removingResourcesDepartmentsAndRolesClearsTheirGrantingRows() throws Exception {
        String r2 = newRole("02").getRoleId();
        Department child = newDepart(d, unique("部门"));
        String cd = child.getDepartId();
        newScope(r, cd);
        User u = newUser(d), v = newUser(d);
        String c = relationshipService().consign(u.getUserId(), v.getUserId(), r, cd, null, null, ADMIN, t).getConsignationRoleId();
        for (String id : Arrays.asList(sub.getMenuId(), item.getPageItemId())) {
            svc.grant(r, d, id, "01", ADMIN, t);
            svc.grant(r, cd, id, "01", ADMIN, t);
            svc.grant(r2, id, "01", ADMIN, t);
            svc.consign(c, id, "01", ADMIN, t);
        }
        // The three branches count the rows in ad54a1 for r's scope grants, in ad54a5 for r2's
        // role grants and in ad54a9 for the consignation c.
        String count = "SELECT COUNT(*) FROM ad54a1 WHERE yae093 = ? UNION ALL SELECT COUNT(*) FROM ad54a5 WHERE yae093 = ?"
                + " UNION ALL SELECT COUNT(*) FROM ad54a9 WHERE yae374 = ?";
        // The loop adds two resources. That gives r 4 rows (two departments each), r2 2 rows and c
        // 2 rows.
        assertEquals(Arrays.asList("4", "2", "2"), column(count, r, r2, c));
        res.removePageItem(item.getPageItemId());
        // Removing the page item drops one row from each of the two resources: r goes from 4 to 2,
        // r2 from 2 to 1 and c from 2 to 1.
        assertEquals(Arrays.asList("2", "1", "1"), column(count, r, r2, c));
        entityService().removeDepart(cd, ADMIN, t);
        // Removing the child department takes r's grant in cd and c's consigned row, since c
        // stands on the scope in cd. r's grant in d survives, as the next line checks.
        assertEquals(Arrays.asList("1", "1", "0"), column(count, r, r2, c));
        assertTrue(svc.isGranted(r, d, sub.getMenuId(), "01", t));
        entityService().removeRole(r2, ADMIN, t);
        assertEquals(Arrays.asList("1", "0", "0"), column(count, r, r2, c));
        // Removing menu also clears sub's last grant, so the removal reaches the menus below it.
        res.removeMenu(menu.getMenuId());
        assertEquals(Arrays.asList("0", "0", "0"), column(count, r, r2, c));
    }

    @Test
    public void grantingTreeListsTheMenusTheUserMayGrant() throws Exception {
        TreeGrantService tree = (TreeGrantService) bean("resourceGrantingTreeService");
        // These differ from sub only in type or policy: biz has type "2", common has type "0" and
        // hidden3 has policy "3". The first assertion shows which of them the tree keeps for r.
        Menu biz = newMenu(menu.getMenuId(), "2", "1"), common = newMenu(menu.getMenuId(), "0", "1"), hidden3 = newMenu(menu.getMenuId(), "1", "3");
        for (Menu m : Arrays.asList(menu, sub, biz, common, hidden3)) {
            svc.grant(r, d, m.getMenuId(), "01", false, ADMIN, t);
        }
        User u = scopedUser(r);
        List<Map> nodes = tree.getTreeNodesList("t", u, null, false, r, d);
        assertEquals("an administrator's role: administrate and common menus, no policy 3", ids(menu, sub, common), nodeIds(nodes));
        for (Map n : nodes) {
            // Checks the node fields for sub: its parent id is menu's id, it carries its name, and
            // it has no url.
            if (sub.getMenuId().equals(n.get("id"))) {
                assertEquals(menu.getMenuId(), n.get("parentId"));
                assertEquals(sub.getName(), n.get("name"));
                assertNull(n.get("url"));
            }
        }
        assertEquals("no role: no type filter", ids(menu, sub, biz, common), nodeIds(tree.getTreeNodesList("t", u, null, false, null, null)));

        // splitRolePermission "false": the menus of all the user's role scopes
        String r2 = newRole("02").getRoleId();
        newScope(r2, d);
        Menu other = newMenu(menu.getMenuId(), "1", "1");
        svc.grant(r2, d, other.getMenuId(), "01", ADMIN, t);
        // The user now also holds r2 in d, where only other is granted. With the setting as
        // loaded, the tree for r still leaves other out.
        relationshipService().grant(r2, d, u.getUserId(), ADMIN, t);
        assertEquals(ids(menu, sub, common), nodeIds(tree.getTreeNodesList("t", u, null, false, r, d)));
        // The return value is discarded. The call runs before the static config field is read by
        // reflection and changed in place.
        AppManager.getSysConfig("splitRolePermission");
        Field f = AppManager.class.getDeclaredField("config");
        f.setAccessible(true);
        Properties config = (Properties) f.get(null);
        config.setProperty("splitRolePermission", "false");
        // The Properties object is static and shared by the whole run. The finally block sets
        // "true" again even when the assertion fails.
        try {
            assertEquals(ids(menu, sub, common, other), nodeIds(tree.getTreeNodesList("t", u, null, false, r, d)));
        } finally {
            config.setProperty("splitRolePermission", "true");
        }
    }

    /**
     * Sorted, so the comparison with ids(...) ignores node order.
     */
    private static List<String> nodeIds(List<Map> nodes) {
        List<String> ids = new ArrayList<String>();
        for (Map n : nodes) {
            ids.add((String) n.get("id"));
        }
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void grantingScreens() {
        RoleBpo bpo = (RoleBpo) bean("roleBpo");
        User admin = scopedUser(r);
        String m = sub.getMenuId(), mm = menu.getMenuId();
        // addList gives plain grants and addList2 regrantable ones. The delete call below shows
        // delList removes the grant, while delList2 takes only the right to regrant and leaves mm
        // granted plain.
        bpo.saveRoleScopeAclGranting(screen(admin, "roleId", r, "departId", d,
                "addList", Arrays.asList(id(m)), "addList2", Arrays.asList(id(mm))));
        assertTrue(svc.isGranted(r, d, m, "01", t));
        assertFalse(svc.isGranted(r, d, m, "01", true, t));
        assertTrue(svc.isGranted(r, d, mm, "01", true, t));
        bpo.saveRoleScopeAclGranting(screen(admin, "roleId", r, "departId", d,
                "delList", Arrays.asList(id(m)), "delList2", Arrays.asList(id(mm))));
        assertFalse(svc.isGranted(r, d, m, "01", t));
        assertFalse(svc.isGranted(r, d, mm, "01", true, t));
        assertTrue(svc.isGranted(r, d, mm, "01", t));

        bpo.saveRoleAclGranting(screen(admin, "roleId", r, "addList2", Arrays.asList(id(m))));
        assertTrue(svc.isGranted(r, m, "01", true, t));
        bpo.saveRoleAclGranting(screen(admin, "roleId", r, "delList", Arrays.asList(id(m))));
        assertFalse(svc.isGranted(r, m, "01", t));

        User u = newUser(d);
        // The user screen grants into the user's nature scope. The next line fetches that scope,
        // or creates it if it is missing.
        bpo.saveUserAclGranting(screen(admin, "userId", u.getUserId(), "addList", Arrays.asList(id(m))));
        RoleScope ns = entityService().getOrCreateUserNature(u.getUserId(), ADMIN, t);
        assertTrue(svc.isGranted(ns.getRoleId(), ns.getDepartId(), m, "01", t));

        // The scope is named as role id and department id joined by "_". The grant comes out
        // regrantable for type "12".
        bpo.savePageItemAclGranting(screen(admin, "pageItemId", item.getPageItemId(), "operateType", "12", "roleScopeId", r + "_" + d));
        assertTrue(svc.isGranted(r, d, item.getPageItemId(), "12", true, t));

        // consign screens: the login scope, and the consignor's own (nature) scope
        User v = newUser(d);
        // The ids arrive as a string, here with a trailing ";". The consignation is made from the
        // screen user's login scope, so its role is r, as checked below.
        bpo.saveConsignAclGranting(screen(admin, "userId", v.getUserId(), "addId", m + ";", "addId2", mm));
        ConsignationRole cr = (ConsignationRole) entityService().getConsignationRolesByConsignee(v.getUserId()).get(0);
        assertEquals(r, cr.getRoleId());
        String c = cr.getConsignationRoleId();
        assertTrue(svc.isGranted(c, d, m, "01", t));
        assertFalse(svc.isGranted(c, d, m, "01", true, t));
        assertTrue(svc.isGranted(c, d, mm, "01", true, t));
        bpo.saveConsignAclGranting(screen(admin, "userId", v.getUserId(), "consignationRoleId", c, "delId", m, "delId2", mm));
        assertFalse(svc.isGranted(c, d, m, "01", t));
        assertFalse(svc.isGranted(c, d, mm, "01", true, t));
        assertTrue(svc.isGranted(c, d, mm, "01", t));

        User w = newUser(d);
        // The screen user is u, not admin, so the consignation comes from u's nature scope.
        bpo.saveConsignAclNatureGranting(screen(u, "userId", w.getUserId(), "addId2", m));
        ConsignationRole nc = (ConsignationRole) entityService().getConsignationRolesByConsignee(w.getUserId()).get(0);
        assertEquals(ns.getRoleId(), nc.getRoleId());
        assertEquals(u.getUserId(), nc.getConsignorId());
        assertTrue(svc.isGranted(nc.getConsignationRoleId(), ns.getDepartId(), m, "01", true, t));
    }
}
