/*
 * Tests the function-mutex service against a database. A menu, a page under it and a page item
 * under that page are created once for the class and shared by every test. Each test then builds
 * its own mutexes, and some also build sub-menus. The tests cover creating, renaming and removing
 * mutexes, adding, resetting and removing their items, and the validity checks by role, by role
 * scope and by mutex. Other tests' mutexes stay in the database, so the helpers turn service
 * results into id lists, and the assertions check membership or order in those lists.
 */
package com.pelronor.yhcip.app.security;

import com.pelronor.yhcip.app.SecurityTestSupport;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.security.domain.FunctionMutex;
import com.pelronor.yhcip.app.security.domain.FunctionMutexItem;
import com.pelronor.yhcip.app.security.domain.Menu;
import com.pelronor.yhcip.app.security.domain.Page;
import com.pelronor.yhcip.app.security.domain.PageItem;
import com.pelronor.yhcip.app.security.service.FunctionMutexService;
import com.pelronor.yhcip.app.security.service.SecurityService;
import com.pelronor.yhcip.app.security.service.ResourceService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class FunctionMutexTest extends SecurityTestSupport {
    private static FunctionMutexService service;
    private static Menu menu;
    private static Page page;
    private static PageItem pageItem;

    /**
     * Runs once per class, so all tests see the same menu, page and page item. The menu's id is
     * read from the object passed to createMenu, not from its return value. The page and the page
     * item take theirs from the objects that the create calls return.
     */
    @BeforeClass
    public static void setUpClass() {
        service = (FunctionMutexService) bean("functionMutexService");
        ResourceService resources = (ResourceService) bean("resourceService");
        menu = new Menu(null, unique("互斥菜单"), "2", null, 1);
        resources.createMenu(menu);
        page = resources.createPage(new Page(null, menu.getMenuId(), "/m.jsp", unique("互斥页面"), 1));
        pageItem = resources.createPageItem(new PageItem(null, page.getPageId(), "ok", unique("互斥控件"), "1", null, 1));
    }

    /**
     * Each call adds a fresh child of the shared menu. The result is a resource that no mutex
     * holds yet, and the resource service looks it up on every call.
     */
    private static Menu subMenu() {
        Menu m = new Menu(null, unique("菜单"), "2", null, 1);
        m.setParentMenuId(menu.getMenuId());
        return ((ResourceService) bean("resourceService")).createMenu(m);
    }

    /**
     * Keeps the service's order, so the assertions at 110 and 123 check the order the service
     * returns. Any element that is not a FunctionMutexItem throws ClassCastException.
     */
    private static List resourceIds(List items) {
        List ids = new ArrayList();
        for (Object o : items) {
            ids.add(((FunctionMutexItem) o).getResourceId());
        }
        return ids;
    }

    /**
     * Lists every mutex in the database, including ones left by other tests. For that reason
     * callers test only with contains or containsAll.
     */
    private static List mutexIds() {
        List ids = new ArrayList();
        for (Object o : service.getAllFunctionMutex()) {
            ids.add(((FunctionMutex) o).getMutexId());
        }
        return ids;
    }

    @Test
    public void mutexesAreCreatedUpdatedAndRemoved() {
        FunctionMutex mutex = service.createFunctionMutex(unique("互斥"));
        assertNotNull(mutex.getMutexId());
        assertEquals(mutex.getName(), service.getFunctionMutex(mutex.getMutexId()).getName());
        // the id always comes from the uid service
        FunctionMutex second = service.createFunctionMutex(new FunctionMutex("given", unique("互斥")));
        assertFalse("given".equals(second.getMutexId()));
        assertTrue(mutexIds().containsAll(Arrays.asList(mutex.getMutexId(), second.getMutexId())));

        String name = unique("改名");
        // The first update renames the mutex. The second passes an empty name, and the assertion
        // below expects it to leave that name in place.
        service.updateFunctionMutex(new FunctionMutex(mutex.getMutexId(), name));
        service.updateFunctionMutex(mutex.getMutexId(), "");
        assertEquals(name, service.getFunctionMutex(mutex.getMutexId()).getName());
        assertNull(service.createFunctionMutex(""));

        // removing a mutex removes its items as well
        service.addFunctionMutexItem(mutex, menu.getMenuId());
        service.removeFunctionMutex(mutex.getMutexId());
        assertNull(service.getFunctionMutex(mutex.getMutexId()));
        assertTrue(service.getFunctionMutexItems(mutex.getMutexId()).isEmpty());

        FunctionMutex third = service.createFunctionMutex(unique("互斥"));
        FunctionMutex fourth = service.createFunctionMutex(unique("互斥"));
        service.addFunctionMutexItem(third, menu.getMenuId());
        // The list mixes a mutex id string with an item. The test expects both second and third to
        // be removed, and third's items with it. Fourth is checked next to show that only the
        // listed mutexes go.
        service.removeFunctionMutexs(Arrays.asList(second.getMutexId(), new FunctionMutexItem(third.getMutexId(), menu.getMenuId())));
        assertFalse(mutexIds().contains(second.getMutexId()));
        assertFalse(mutexIds().contains(third.getMutexId()));
        assertTrue(service.getFunctionMutexItems(third).isEmpty());
        assertTrue(mutexIds().contains(fourth.getMutexId()));
        // The String[] overload of the same removal.
        service.removeFunctionMutexs(new String[] {fourth.getMutexId()});
        assertFalse(mutexIds().contains(fourth.getMutexId()));
    }

    @Test
    public void itemsAreAddedResetAndRemoved() {
        FunctionMutex mutex = service.createFunctionMutex(unique("互斥"));
        String mutexId = mutex.getMutexId();
        FunctionMutexItem added = service.addFunctionMutexItem(mutex, menu.getMenuId());
        assertEquals(mutexId, added.getMutexId());
        // strings and items are taken, an empty id leaves a null entry, other types are skipped
        List result = service.addFunctionMutexItems(mutexId,
                Arrays.asList(page.getPageId(), "", Integer.valueOf(5), new FunctionMutexItem(null, pageItem.getPageItemId())));
        assertEquals(3, result.size());
        assertNull(result.get(1));

        List items = service.getFunctionMutexItems(mutexId);
        // Items come back in the order they were added here: menu, page, page item. Each item's
        // resource name matches the name of the resource it points to.
        assertEquals(Arrays.asList(menu.getMenuId(), page.getPageId(), pageItem.getPageItemId()), resourceIds(items));
        assertEquals(Arrays.asList(menu.getName(), page.getName(), pageItem.getName()),
                Arrays.asList(((FunctionMutexItem) items.get(0)).getResourceName(), ((FunctionMutexItem) items.get(1)).getResourceName(),
                        ((FunctionMutexItem) items.get(2)).getResourceName()));

        // Created after the items were added, so it belongs to no mutex and must show up among the
        // excluded resources.
        Menu other = subMenu();
        List excluded = service.getExcludeFunctionMutexItems(mutex);
        assertTrue(resourceIds(excluded).contains(other.getMenuId()));
        assertFalse(resourceIds(excluded).contains(menu.getMenuId()));
        assertFalse(resourceIds(excluded).contains(pageItem.getPageItemId()));
        assertNull(service.getExcludeFunctionMutexItems(""));

        // Reset replaces every item, so the menu and page from before are gone. The test expects
        // the page item before other, even though other was passed first.
        service.resetFunctionMutexItems(mutexId, new String[] {other.getMenuId(), pageItem.getPageItemId()});
        assertEquals(Arrays.asList(pageItem.getPageItemId(), other.getMenuId()), resourceIds(service.getFunctionMutexItems(mutex)));
        service.removeFunctionMutexItem(mutexId, other.getMenuId());
        assertEquals(Arrays.asList(pageItem.getPageItemId()), resourceIds(service.getFunctionMutexItems(mutexId)));

        // List overload of reset. It is followed by removal by an item list and by an id array,
        // which together leave only other.
        service.resetFunctionMutexItems(mutex, Arrays.asList(menu.getMenuId(), page.getPageId(), other.getMenuId()));
        service.removeFunctionMutexItems(mutexId, Arrays.asList(new FunctionMutexItem(mutexId, menu.getMenuId())));
        service.removeFunctionMutexItems(mutexId, new String[] {page.getPageId()});
        assertEquals(Arrays.asList(other.getMenuId()), resourceIds(service.getFunctionMutexItems(mutexId)));
        // Clears all items of the mutex. The mutex record itself survives, as the last assertion
        // checks.
        service.removeFunctionMutexItems(mutex);
        assertTrue(service.getFunctionMutexItems(mutexId).isEmpty());
        assertNotNull(service.getFunctionMutex(mutexId));
    }

    @Test
    public void aRoleHoldingTwoResourcesOfOneMutexIsInvalid() {
        SecurityService operations = (SecurityService) bean("operationSecurityService");
        Menu a = subMenu();
        Menu b = subMenu();
        Menu c = subMenu();
        FunctionMutex mutex = service.createFunctionMutex(unique("互斥"));
        // Worked case: mutex pairs a with b, unrelated pairs b with c. A role holding a and c has
        // only one resource from each pair, so both checks pass. Adding b gives the role a and b,
        // then b and c, so the role check fails and both mutexes fail.
        service.addFunctionMutexItems(mutex, new String[] {a.getMenuId(), b.getMenuId()});
        FunctionMutex unrelated = service.createFunctionMutex(unique("互斥"));
        service.addFunctionMutexItems(unrelated, new String[] {b.getMenuId(), c.getMenuId()});

        Role role = newRole("03");
        operations.grant(role.getRoleId(), a.getMenuId(), "01", ADMIN, now());
        operations.grant(role.getRoleId(), c.getMenuId(), "01", ADMIN, now());
        assertTrue(service.isValidByRole(role.getRoleId()));
        assertTrue(service.isValidByFunctionMutex(mutex.getMutexId()));
        operations.grant(role.getRoleId(), b.getMenuId(), "01", ADMIN, now());
        assertFalse(service.isValidByRole(role.getRoleId()));
        assertFalse(service.isValidByFunctionMutex(mutex.getMutexId()));
        assertFalse(service.isValidByFunctionMutex(unrelated.getMutexId()));

        // the same rule for the grants of a role scope, one department at a time
        Role scoped = newRole("03");
        Department depart = newDepart(null, unique("部门"));
        Department otherDepart = newDepart(null, unique("部门"));
        newScope(scoped.getRoleId(), depart.getDepartId());
        newScope(scoped.getRoleId(), otherDepart.getDepartId());
        FunctionMutex scopeMutex = service.createFunctionMutex(unique("互斥"));
        service.addFunctionMutexItems(scopeMutex, new String[] {a.getMenuId(), pageItem.getPageItemId()});
        // a is granted in depart and the page item in otherDepart. No single department holds
        // both, so depart is valid and the mutex check passes.
        operations.grant(scoped.getRoleId(), depart.getDepartId(), a.getMenuId(), "01", ADMIN, now());
        operations.grant(scoped.getRoleId(), otherDepart.getDepartId(), pageItem.getPageItemId(), "13", ADMIN, now());
        assertTrue(service.isValidByRoleScope(scoped.getRoleId(), depart.getDepartId()));
        assertTrue(service.isValidByFunctionMutex(scopeMutex.getMutexId()));
        // Now depart holds both a and the page item, so depart fails. otherDepart still holds only
        // the page item and stays valid, but the mutex as a whole fails.
        operations.grant(scoped.getRoleId(), depart.getDepartId(), pageItem.getPageItemId(), "13", ADMIN, now());
        assertFalse(service.isValidByRoleScope(scoped.getRoleId(), depart.getDepartId()));
        assertTrue(service.isValidByRoleScope(scoped.getRoleId(), otherDepart.getDepartId()));
        assertFalse(service.isValidByFunctionMutex(scopeMutex.getMutexId()));
    }
}
