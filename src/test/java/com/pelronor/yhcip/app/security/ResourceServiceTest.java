/*
 * Exercises the resource service against the database: menus, pages and page items are created
 * through small helpers, read back, updated, listed by subtree and removed. Every test builds its
 * own subtree below one top-level menu made once for the class. Ids are hierarchical, each child
 * id being its parent's id plus two characters, and the subtree, level and grant-count checks all
 * lean on that. Permission rows are written and counted over plain JDBC, outside the service, to
 * show that removals clear them. The last test reaches the private sort routine by reflection.
 */
package com.pelronor.yhcip.app.security;

import com.pelronor.sysframework.persistence.ibatis.BaseDaoSupport;
import com.pelronor.yhcip.app.SecurityTestSupport;
import com.pelronor.yhcip.app.security.dao.MenuDao;
import com.pelronor.yhcip.app.security.domain.AbstractManagedResource;
import com.pelronor.yhcip.app.security.domain.Menu;
import com.pelronor.yhcip.app.security.domain.Page;
import com.pelronor.yhcip.app.security.domain.PageItem;
import com.pelronor.yhcip.app.security.service.ResourceService;
import com.pelronor.yhcip.app.security.service.impl.AbstractResourceSortServiceImpl;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class ResourceServiceTest extends SecurityTestSupport {
    /**
     * Looked up once in setUpClass; every helper and test goes through this one instance.
     */
    private static ResourceService service;
    /** One top-level menu for the whole class; each test builds its own subtree below it. */
    private static Menu root;

    @BeforeClass
    public static void setUpClass() {
        service = (ResourceService) bean("resourceService");
        // Must follow the service lookup, since menu() calls service.createMenu; a null parent
        // makes root a top-level menu.
        root = menu(null, 1);
    }

    /**
     * Returns what createMenu returns, so callers get the assigned id; type "2" is fixed here and
     * read back as such in the first test.
     */
    private static Menu menu(String parentId, int orderId) {
        Menu m = new Menu();
        m.setParentMenuId(parentId);
        m.setName(unique("菜单"));
        m.setType("2");
        m.setOrderId(orderId);
        return service.createMenu(m);
    }

    private static Page page(String menuId, int orderId) {
        Page p = new Page();
        p.setMenuId(menuId);
        p.setName(unique("页面"));
        // The path also goes through unique(), so no two pages made here share a path.
        p.setPath("/" + unique("p") + ".jsp");
        p.setOrderId(orderId);
        return service.createPage(p);
    }

    /**
     * Order id is left unset; pagesAndPageItems expects it read back as 0 and the policy as "1".
     */
    private static PageItem item(String pageId) {
        PageItem i = new PageItem();
        i.setPageId(pageId);
        i.setName(unique("控件"));
        i.setPropertyName(unique("btn"));
        i.setType("1");
        return service.createPageItem(i);
    }

    /**
     * Reduces resources to their ids so whole lists, order included, can be compared with
     * assertEquals; an element that is not an AbstractManagedResource throws ClassCastException.
     */
    private static List ids(List resources) {
        List ids = new ArrayList();
        for (Object o : resources) {
            ids.add(((AbstractManagedResource) o).getResourceId());
        }
        return ids;
    }

    private static Connection connection() throws SQLException {
        Connection c = ((BaseDaoSupport) bean("dao")).getSqlMapClient().getDataSource().getConnection();
        // With auto-commit each insert commits by itself, so rows written here are committed
        // before the service runs.
        c.setAutoCommit(true);
        return c;
    }

    /** Rows of a permission table whose resource id starts with the prefix. */
    private static int grants(String table, String prefix) throws SQLException {
        try (Connection c = connection();
             PreparedStatement st = c.prepareStatement("SELECT COUNT(*) FROM " + table + " WHERE yae106 LIKE ? || '%'")) {
            st.setString(1, prefix);
            ResultSet rs = st.executeQuery();
            // COUNT(*) always yields one row, so the result of next() is not checked.
            rs.next();
            return rs.getInt(1);
        }
    }

    /** One row in each of the six permission and delegation tables on the resource. */
    private static void grantEverywhere(String resourceId) throws SQLException {
        // A fresh owner per call, so granting twice on one resource writes rows under different
        // owners.
        String owner = unique("r");
        Timestamp t = now();
        try (Connection c = connection()) {
            // All six statements bind the same three parameters in the same order (owner, resource
            // id, timestamp), which the loop below depends on.
            String[] sql = {
                "INSERT INTO ad54a4 (yae093, yae106, yae371, yae107, aae011, aae036) VALUES (?, ?, '01', '01', 'admin', ?)",
                "INSERT INTO ad54 (yae093, yab109, yae106, yae371, yae107, aae011, aae036) VALUES (?, 'd', ?, '01', '01', 'admin', ?)",
                "INSERT INTO ad54a5 (yae093, yae106, yae371, yae107, yae112, aae011, aae036) VALUES (?, ?, '01', '01', '1', 'admin', ?)",
                "INSERT INTO ad54a1 (yae093, yab109, yae106, yae371, yae107, yae112, aae011, aae036) VALUES (?, 'd', ?, '01', '01', '1', 'admin', ?)",
                "INSERT INTO ad54a8 (yae374, yae106, yae371, yae107, aae011, aae036) VALUES (?, ?, '01', '01', 'admin', ?)",
                "INSERT INTO ad54a9 (yae374, yae106, yae371, yae107, yae112, aae011, aae036) VALUES (?, ?, '01', '01', '1', 'admin', ?)"};
            for (String s : sql) {
                try (PreparedStatement st = c.prepareStatement(s)) {
                    st.setString(1, owner);
                    st.setString(2, resourceId);
                    st.setTimestamp(3, t);
                    st.executeUpdate();
                }
            }
        }
    }

    /**
     * The tables grantEverywhere fills, in the same order.
     */
    private static final String[] GRANT_TABLES = {"ad54a4", "ad54", "ad54a5", "ad54a1", "ad54a8", "ad54a9"};

    @Test
    public void menusAreCreatedUnderTheirParentReadAndUpdated() {
        Menu top = menu(root.getMenuId(), 1);
        // A top-level id of 2 characters gives a child of 4.
        assertEquals(root.getMenuId().length() + 2, top.getMenuId().length());
        assertTrue(top.getMenuId().startsWith(root.getMenuId()));
        // the defaults fill only what the caller left empty
        assertEquals("1", top.getPolicy());
        assertEquals("0", top.getRollback());
        assertEquals("0", top.getHidden());

        Menu stored = service.getMenu(top.getMenuId());
        assertEquals(top.getName(), stored.getName());
        assertEquals(root.getMenuId(), stored.getParentMenuId());
        assertEquals("2", stored.getType());
        assertEquals(Integer.valueOf(1), stored.getOrderId());
        assertEquals("0", stored.getHidden());
        assertEquals("0", stored.getRollback());
        // Hidden and rollback are set by the caller here, so the reads below show that given
        // values are kept rather than replaced by the defaults.
        Menu hidden = new Menu(null, unique("隐藏"), "1", "0", 3);
        hidden.setParentMenuId(root.getMenuId());
        hidden.setHidden(true);
        hidden.setRollback("1");
        Menu storedHidden = service.getMenu(service.createMenu(hidden).getMenuId());
        assertEquals("1", storedHidden.getHidden());
        assertEquals("1", storedHidden.getRollback());
        assertEquals("0", storedHidden.getPolicy());

        stored.setName(unique("改名"));
        // Taking the clock modulo 100000 keeps the short id to "S" plus at most five digits.
        String shortId = "S" + System.nanoTime() % 100000;
        stored.setShortId(shortId);
        stored.setHelpUrl("/help.html");
        service.updateMenu(stored);
        // Finding the menu by the new short id shows the update wrote it.
        Menu updated = service.getMenuByShortId(shortId);
        assertEquals(top.getMenuId(), updated.getMenuId());
        assertEquals(stored.getName(), updated.getName());
        assertEquals("/help.html", updated.getHelpUrl());

        Menu child = menu(top.getMenuId(), 2);
        Menu grandChild = menu(child.getMenuId(), 1);
        Menu sibling = menu(root.getMenuId(), 2);
        assertEquals(Arrays.asList(child.getMenuId()), ids(service.getChildMenus(top)));
        // The subtree includes top itself and comes back ordered by orderId, not depth: top and
        // grandChild have 1, child has 2.
        assertEquals(Arrays.asList(top.getMenuId(), grandChild.getMenuId(), child.getMenuId()), ids(service.getAllMenus(top)));
        assertFalse(ids(service.getAllMenus(top.getMenuId())).contains(sibling.getMenuId()));
        assertTrue(ids(service.getAllMenus()).containsAll(Arrays.asList(top.getMenuId(), sibling.getMenuId(), grandChild.getMenuId())));
        // an empty scope lists every menu; an empty parent lists nothing
        assertTrue(ids(service.getAllMenus("")).contains(sibling.getMenuId()));
        assertNull(service.getChildMenus(""));
        assertNull(service.getMenu(""));
        // An id that extends a real one but was never created reads as null.
        assertNull(service.getMenu(top.getMenuId() + "99"));
    }

    @Test
    public void parentSuperAndLevelLookups() {
        Menu top = menu(root.getMenuId(), 1);
        Menu child = menu(top.getMenuId(), 1);
        Page page = page(child.getMenuId(), 1);
        PageItem item = item(page.getPageId());

        assertEquals(top, service.getParentMenu(child));
        // The same parent is reached from a full menu, a menu holding only its id, and the bare
        // id.
        assertEquals(top, service.getParentMenu(new Menu(child.getMenuId())));
        assertEquals(top, service.getParentMenuByMenuId(child.getMenuId()));
        assertEquals(top, service.getParentMenu(child.getMenuId()));
        // Given a page id, getParentMenu answers with the menu holding the page.
        assertEquals(child, service.getParentMenu(page.getPageId()));
        assertEquals(child, service.getParentMenu(new Page(page.getPageId())));
        assertEquals(child, service.getParentMenuByPageId(page.getPageId()));
        assertEquals(page, service.getParentPage(item.getPageItemId()));
        assertEquals(page, service.getParentPage(new PageItem(item.getPageItemId())));
        assertNull(service.getParentMenuByMenuId(root.getMenuId()));
        // A page item's parent is a page, so asking for a parent menu gives null.
        assertNull(service.getParentMenu(item.getPageItemId()));

        // the ancestors and the menu itself, root first
        assertEquals(Arrays.asList(root.getMenuId(), top.getMenuId(), child.getMenuId()), ids(service.getSuperMenus(child)));
        assertTrue(service.isSuper(top.getMenuId(), child.getMenuId()));
        assertTrue(service.isSuper(top, page));
        assertFalse(service.isSuper(child.getMenuId(), top.getMenuId()));
        // isSuper works across types, as top over page shows; an empty id is never a super.
        assertFalse(service.isSuper("", top.getMenuId()));

        // Level is id length over two: a 2-character root is level 1, and child, two steps down at
        // 6 characters, is level 3.
        int level = root.getMenuId().length() / 2;
        assertEquals(level + 2, service.getMenuLevel(child));
        assertEquals(level + 2, ((MenuDao) bean("menuDao")).getMenuLevel(child.getMenuId()));
        // For an unknown id or a null menu, the DAO and the service return -1 rather than
        // throwing.
        assertEquals(-1, ((MenuDao) bean("menuDao")).getMenuLevel(child.getMenuId() + "99"));
        assertEquals(-1, service.getMenuLevel((Menu) null));
    }

    @Test
    public void pagesAndPageItems() {
        Menu top = menu(root.getMenuId(), 1);
        Menu child = menu(top.getMenuId(), 1);
        Page first = page(top.getMenuId(), 2);
        // Order 1 puts second ahead of first in getChildPages, although it was created later.
        Page second = page(top.getMenuId(), 1);
        Page deeper = page(child.getMenuId(), 1);
        assertTrue(first.getPageId().startsWith(top.getMenuId()));
        // Page ids follow the menu rule: the parent id plus two characters.
        assertEquals(top.getMenuId().length() + 2, first.getPageId().length());
        // menus and pages share one id counter under their parent
        assertFalse(first.getPageId().equals(child.getMenuId()));

        Page stored = service.getPage(first.getPageId());
        assertEquals(first.getPath(), stored.getPath());
        // Pages come back with policy "0", where helper-made menus and page items get "1".
        assertEquals("0", stored.getPolicy());
        stored.setName(unique("新页面"));
        service.updatePage(stored);
        assertEquals(stored.getName(), service.getPage(first.getPageId()).getName());

        assertEquals(Arrays.asList(second.getPageId(), first.getPageId()), ids(service.getChildPages(top)));
        List all = ids(service.getAllPages(top.getMenuId()));
        // first and second sit under top and deeper under child; getAllPages covers the whole
        // subtree.
        assertEquals(3, all.size());
        assertTrue(all.contains(deeper.getPageId()));
        assertTrue(ids(service.getAllPages()).containsAll(all));

        PageItem a = item(first.getPageId());
        PageItem b = item(first.getPageId());
        PageItem other = item(deeper.getPageId());
        assertTrue(a.getPageItemId().startsWith(first.getPageId()));
        PageItem storedItem = service.getPageItem(a.getPageItemId());
        assertEquals("1", storedItem.getPolicy());
        assertEquals(Integer.valueOf(0), storedItem.getOrderId());
        storedItem.setPolicy("2");
        // Order 5 puts a after b, which kept order 0, in both item listings below.
        storedItem.setOrderId(5);
        service.updatePageItem(storedItem);
        assertEquals("2", service.getPageItem(a.getPageItemId()).getPolicy());

        assertEquals(Arrays.asList(b.getPageItemId(), a.getPageItemId()), ids(service.getChildPageItems(first)));
        assertEquals(Arrays.asList(b.getPageItemId(), a.getPageItemId()), ids(service.getAllPageItems(first.getPageId())));
        // Counted from a menu: a and b under first, other under deeper, all below top.
        assertEquals(3, service.getAllPageItems(top.getMenuId()).size());
        assertTrue(ids(service.getAllPageItems()).contains(other.getPageItemId()));

        service.removePageItem(b);
        assertNull(service.getPageItem(b.getPageItemId()));
        // Removing a page also removes its items, as a shows, but not the items of other pages.
        service.removePage(first.getPageId());
        assertNull(service.getPage(first.getPageId()));
        assertNull(service.getPageItem(a.getPageItemId()));
        assertNotNull(service.getPageItem(other.getPageItemId()));
        assertNull(service.getChildPageItems(""));
    }

    @Test
    public void genericResourceCallsDispatchOnTheType() {
        // createResource chooses the create call by the object's class and returns the stored
        // object with its id.
        Menu top = new Menu(null, unique("菜单"), "1", null, 1);
        top.setParentMenuId(root.getMenuId());
        top = (Menu) service.createResource(top);
        Menu menu = new Menu(null, unique("菜单"), "1", null, 1);
        menu.setParentMenuId(top.getMenuId());
        menu = (Menu) service.createResource(menu);
        Page page = (Page) service.createResource(new Page(null, menu.getMenuId(), "/x.jsp", unique("页面"), 1));
        PageItem item = (PageItem) service.createResource(new PageItem(null, page.getPageId(), "save", unique("控件"), "1", null, 1));
        // Order 9 does not move subMenu behind the page: child menus are listed before pages
        // whatever their orders.
        Menu subMenu = menu(menu.getMenuId(), 9);

        assertTrue(service.getResource(menu.getMenuId()).isMenu());
        assertTrue(service.getResource(page.getPageId()).isPage());
        assertTrue(service.getResource(item.getPageItemId()).isPageItem());
        assertNull(service.getResource(item.getPageItemId() + "99"));

        // child menus first, then the pages
        assertEquals(Arrays.asList(subMenu.getMenuId(), page.getPageId()), ids(service.getChildResources(menu.getMenuId())));
        assertEquals(Arrays.asList(item.getPageItemId()), ids(service.getChildResources(page)));
        assertTrue(service.getChildResources(item).isEmpty());
        assertEquals(menu, service.getParentResource(page.getPageId()));
        assertEquals(page, service.getParentResource(item));
        assertEquals(top, service.getParentResource(menu.getMenuId()));

        List all = service.getAllResources(top.getMenuId());
        // Menus of the subtree first, then pages, then page items.
        assertEquals(Arrays.asList(top.getMenuId(), menu.getMenuId(), subMenu.getMenuId(), page.getPageId(), item.getPageItemId()), ids(all));
        assertTrue(ids(service.getAllResources()).containsAll(ids(all)));

        item.setName(unique("新控件"));
        service.updateResource(item);
        assertEquals(item.getName(), service.getPageItem(item.getPageItemId()).getName());

        // Removing by page id takes the page's item with it.
        service.removeResource(page.getPageId());
        assertNull(service.getPage(page.getPageId()));
        assertNull(service.getPageItem(item.getPageItemId()));
        // Removing top as an object cascades through menu down to subMenu.
        service.removeResource(top);
        assertNull(service.getMenu(subMenu.getMenuId()));
        assertNull(service.getMenu(top.getMenuId()));
        // An id that matches nothing is accepted without an exception.
        service.removeResource(unique("none"));
    }

    @Test
    public void removeMenuTakesItsSubtreeAndEveryPermissionOnIt() throws SQLException {
        Menu top = menu(root.getMenuId(), 1);
        Menu child = menu(top.getMenuId(), 1);
        Page page = page(child.getMenuId(), 1);
        PageItem item = item(page.getPageId());
        Page ownPage = page(top.getMenuId(), 1);
        Menu sibling = menu(root.getMenuId(), 1);
        Page siblingPage = page(sibling.getMenuId(), 1);
        // Grants on top, child, the item two levels down and the sibling; the pages themselves get
        // none.
        for (String id : new String[] {top.getMenuId(), child.getMenuId(), item.getPageItemId(), sibling.getMenuId()}) {
            grantEverywhere(id);
        }

        service.removeMenu(top.getMenuId());
        assertNull(service.getMenu(top.getMenuId()));
        assertNull(service.getMenu(child.getMenuId()));
        assertNull(service.getPage(page.getPageId()));
        assertNull(service.getPage(ownPage.getPageId()));
        assertNull(service.getPageItem(item.getPageItemId()));
        for (String table : GRANT_TABLES) {
            // A zero count under top's prefix shows the grants on child and item went too; one row
            // per table under sibling's prefix shows the removal stayed inside the subtree.
            assertEquals(table, 0, grants(table, top.getMenuId()));
            assertEquals(table, 1, grants(table, sibling.getMenuId()));
        }
        assertNotNull(service.getMenu(sibling.getMenuId()));
        assertNotNull(service.getPage(siblingPage.getPageId()));
        assertNotNull(service.getMenu(root.getMenuId()));

        // removing a page item or a page clears the permissions on it as well
        PageItem siblingItem = item(siblingPage.getPageId());
        grantEverywhere(siblingItem.getPageItemId());
        // siblingItem goes by a direct item removal; pageItem below goes with its page.
        service.removePageItem(siblingItem.getPageItemId());
        PageItem pageItem = item(siblingPage.getPageId());
        grantEverywhere(pageItem.getPageItemId());
        service.removePage(siblingPage);
        for (String table : GRANT_TABLES) {
            // The page's id as prefix also covers both of its items, so zero here means both item
            // removals cleared their grants.
            assertEquals(table, 0, grants(table, siblingPage.getPageId()));
        }
        assertNull(service.getPageItem(pageItem.getPageItemId()));
        // An empty id is accepted without an exception.
        service.removeMenu("");
    }

    @Test
    public void sortPutsEachParentBeforeItsChildrenInOrder() throws Exception {
        // The first argument is the id, as the expected ids show, and the last is the order id,
        // null for a1.
        Menu a = new Menu("01", "a", "1", "1", 2);
        Menu b = new Menu("02", "b", "1", "1", 1);
        Menu a1 = new Menu("0101", "a1", "1", "1", null);
        a1.setParentMenuId("01");
        Menu a2 = new Menu("0102", "a2", "1", "1", 1);
        a2.setParentMenuId("01");
        Menu b1 = new Menu("0201", "b1", "1", "1", 1);
        b1.setParentMenuId("02");
        Menu orphan = new Menu("0901", "x", "1", "1", 1);
        orphan.setParentMenuId("09");
        List source = new ArrayList(Arrays.asList(a1, orphan, b1, a, a2, b));
        List target = new ArrayList();
        // sort is not public, so it is reached by reflection on its declaring class; invoke works
        // only if the service bean is an instance of that class.
        Method sort = AbstractResourceSortServiceImpl.class.getDeclaredMethod("sort", List.class, List.class, String.class);
        sort.setAccessible(true);
        // With null as the parent, sort starts from top-level entries in order (b with 1 before a
        // with 2) and follows each with its children, so a2 (order 1) precedes a1 (null order).
        // Moved entries are taken out of source.
        sort.invoke(service, source, target, null);
        assertEquals(Arrays.asList("02", "0201", "01", "0102", "0101"), ids(target));
        // a resource whose parent never comes up stays behind
        assertEquals(Arrays.asList(orphan), source);
    }
}
