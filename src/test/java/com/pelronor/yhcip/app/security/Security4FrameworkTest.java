/*
 * Checks the framework-facing security service on a small menu tree and one user whose login scope
 * is a role in the first of two departments. Grants go through the operation security service, so
 * the assertions show which reads filter by the user's login role and department and which ignore
 * the user. The tree, department, role and user helpers, ADMIN and now() come from the static
 * import of OperationSecurityTest and the support class.
 */
package com.pelronor.yhcip.app.security;

import com.pelronor.sysframework.organization.IMenu;
import com.pelronor.yhcip.app.SecurityTestSupport;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.security.domain.AbstractManagedResource;
import com.pelronor.yhcip.app.security.domain.Menu;
import com.pelronor.yhcip.app.security.domain.Page;
import com.pelronor.yhcip.app.security.domain.PageItem;
import com.pelronor.yhcip.app.security.service.SecurityService;
import com.pelronor.yhcip.app.security.service.impl.Security4FrameworkServiceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static com.pelronor.yhcip.app.security.OperationSecurityTest.*;
import static org.junit.Assert.*;

/** What the framework calls: the securityService bean (Security4FrameworkServiceImpl). */
public class Security4FrameworkTest extends SecurityTestSupport {

    /**
     * Casts through IMenu, the type the framework service hands back.
     */
    private static List ids(List menus) {
        List ids = new ArrayList();
        for (Object o : menus) {
            ids.add(((IMenu) o).getMenuId());
        }
        return ids;
    }

    @Test
    public void frameworkCallsFollowTheLoginRoleScope() {
        // Cast to the implementation, whose load and destroy are called at the end.
        Security4FrameworkServiceImpl s = (Security4FrameworkServiceImpl) bean("securityService");
        SecurityService ops = (SecurityService) bean("operationSecurityService");
        // root → a → b, root → c; a page of a with one item
        Menu root = menu(null, "0", false, 1), a = menu(root.getMenuId(), "2", false, 2), b = menu(a.getMenuId(), "2", false, 3),
                c = menu(root.getMenuId(), "2", false, 4);
        Page p = page(a.getMenuId());
        PageItem i = item(p.getPageId());

        // a business operator in two departments: root, a, b and the item in d1; root and c in d2
        String d1 = newDepart(null, unique("部门")).getDepartId(), d2 = newDepart(null, unique("部门")).getDepartId();
        String r = newRole("03").getRoleId();
        User u = newUser(d1);
        for (String d : new String[] {d1, d2}) {
            newScope(r, d);
            relationshipService().grant(r, d, u.getUserId(), ADMIN, now());
        }
        for (AbstractManagedResource m : new AbstractManagedResource[] {root, a, b, i}) {
            // The item gets operate type "12", read back below from getGrantedPageItems; the menus
            // get "01", the type isGranted is asked about.
            ops.grant(r, d1, m.getResourceId(), m == i ? "12" : "01", ADMIN, now());
        }
        ops.grant(r, d2, root.getMenuId(), "01", ADMIN, now());
        ops.grant(r, d2, c.getMenuId(), "01", ADMIN, now());
        // The scope used by user-based reads is role r in d1, so c, granted only in d2, drops out.
        u.setLastLoginRoleId(r);
        u.setLastLoginDepartId(d1);

        List all = Arrays.asList(root.getMenuId(), a.getMenuId(), b.getMenuId(), c.getMenuId());
        assertTrue(ids(s.getAllMenus()).containsAll(all));
        assertEquals(all, ids(s.getAllMenus(root)));
        assertEquals(ids(s.getAllMenus()), ids(s.getAllMenus((IMenu) null)));
        assertEquals(all.subList(0, 3), ids(s.getAllMenus(u)));
        // Below a with the user: a itself and b, that is root, a, b with root removed.
        assertEquals(all.subList(1, 3), ids(s.getAllMenus(a, u)));
        assertEquals(all.subList(0, 3), ids(s.getAllMenus((IMenu) null, u)));
        // A null menu with a user falls back to the login-scope tree; with no user as well, the
        // result is null.
        assertNull(s.getAllMenus((IMenu) null, null));
        // every role scope of the user, merged and ordered by orderId
        assertEquals(all, ids(s.getAllMenusAllRoles(root, u)));

        List items = s.getGrantedPageItems(a.getMenuId(), p.getPath(), u);
        assertEquals(1, items.size());
        assertEquals("12", ((Map) items.get(0)).get("operateType"));
        // Child listing ignores grants, so c appears although the user cannot see it.
        assertEquals(Arrays.asList(a.getMenuId(), c.getMenuId()), ids(s.getChildMenus(root)));
        // the application root is left out of the path
        assertEquals(a.getName() + " -> " + b.getName(), s.getMenuFullPathName(b.getMenuId()));
        assertEquals(a.getName(), ((Menu) s.getMenuById(a.getMenuId())).getName());
        assertEquals(a.getMenuId(), s.getParentMenu(b).getMenuId());
        assertTrue(s.isGranted(b.getMenuId(), "01", u));
        assertFalse(s.isGranted(c.getMenuId(), "01", u));
        assertFalse(s.isGranted(b.getMenuId(), "01", null));
        assertTrue(s.isSuperMenu(root, b));
        assertFalse(s.isSuperMenu(b, root));
        // Levels count from 1 at the top-level menu: root 1, a 2, b 3.
        assertEquals(3, s.getMenuLevel(b));
        assertEquals(-1, s.getMenuLevel((IMenu) null));

        // quick menus: those still granted at the login scope, in order, then the entry that edits them
        column("INSERT INTO ad52_quick (yae092, yae049) VALUES (?, ?), (?, ?), (?, ?)",
                u.getUserId(), c.getMenuId(), u.getUserId(), b.getMenuId(), u.getUserId(), a.getMenuId());
        // c is inserted first but dropped, as it is not granted in d1; a and b come back as a then
        // b though inserted b then a, and "DEFINE_QMENU" closes the list.
        assertEquals(Arrays.asList(a.getMenuId(), b.getMenuId(), "DEFINE_QMENU"), ids(s.getQuickMenus(u)));
        // Only that load and destroy complete without throwing is checked.
        s.load();
        s.destroy();
    }
}
