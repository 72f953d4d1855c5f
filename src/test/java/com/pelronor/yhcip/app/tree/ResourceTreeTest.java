/*
 * Checks the resource tree service on a root menu with children a and b, one page under a and one
 * item on it, granted to a role in one department. Without a user, every node below the given
 * resource is listed; with a user, the list shrinks to what the login role and department hold,
 * and with no login department to the role's own grants. Page and item nodes appear only while
 * includePage is on, and the finally block turns it off again on the shared bean.
 */
package com.pelronor.yhcip.app.tree;

import com.pelronor.yhcip.app.SecurityTestSupport;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.security.domain.AbstractManagedResource;
import com.pelronor.yhcip.app.security.domain.Menu;
import com.pelronor.yhcip.app.security.domain.Page;
import com.pelronor.yhcip.app.security.domain.PageItem;
import com.pelronor.yhcip.app.security.service.SecurityService;
import com.pelronor.yhcip.app.tree.service.impl.ResourceTreeServiceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static com.pelronor.yhcip.app.security.OperationSecurityTest.*;
import static org.junit.Assert.*;

public class ResourceTreeTest extends SecurityTestSupport {

    /**
     * Nodes are maps; only their "id" is kept, order included.
     */
    private static List ids(List nodes) {
        List ids = new ArrayList();
        for (Object o : nodes) {
            ids.add(((Map) o).get("id"));
        }
        return ids;
    }

    @Test
    public void treeNodesBelowAResourceAllOrGrantedToTheLoginScope() {
        ResourceTreeServiceImpl tree = (ResourceTreeServiceImpl) bean("resourceTreeService");
        SecurityService ops = (SecurityService) bean("operationSecurityService");
        Menu root = menu(null, "2", false, 1), a = menu(root.getMenuId(), "2", false, 1), b = menu(root.getMenuId(), "2", false, 1);
        Page p = page(a.getMenuId());
        PageItem i = item(p.getPageId());
        String d = newDepart(null, unique("部门")).getDepartId(), r = newRole("03").getRoleId();
        newScope(r, d);
        for (AbstractManagedResource m : new AbstractManagedResource[] {root, a, i}) {
            ops.grant(r, d, m.getResourceId(), m == i ? "13" : "01", ADMIN, now());
        }
        // b is granted to the role alone, with no department.
        ops.grant(r, b.getMenuId(), "01", ADMIN, now());
        User u = new User();
        u.setLastLoginRoleId(r);
        u.setLastLoginDepartId(d);

        List nodes = tree.getTreeNodesList("t", null, root.getMenuId(), null, null);
        assertEquals(Arrays.asList(root.getMenuId(), a.getMenuId(), b.getMenuId()), ids(nodes));
        Map node = (Map) nodes.get(1);
        assertEquals(a.getName(), node.get("name"));
        assertEquals(root.getMenuId(), node.get("parentId"));
        assertEquals("m.gif", node.get("nodeIcon"));
        // Menu nodes carry no "url" key.
        assertFalse(node.containsKey("url"));
        // the scope holds its own grants and its role's
        assertEquals(Arrays.asList(root.getMenuId(), a.getMenuId(), b.getMenuId()), ids(tree.getTreeNodesList("t", u, root.getMenuId(), null, null)));
        assertEquals(Arrays.asList(a.getMenuId()), ids(tree.getTreeNodesList("t", u, a.getMenuId(), null, null)));
        // no login department: the role's own grants
        u.setLastLoginDepartId(null);
        ops.grant(r, root.getMenuId(), "01", ADMIN, now());
        // Once the login department is cleared, only the role's own grants count: root and b stay,
        // and a, granted only in the department scope, drops out.
        assertEquals(Arrays.asList(root.getMenuId(), b.getMenuId()), ids(tree.getTreeNodesList("t", u, root.getMenuId(), null, null)));

        tree.setIncludePage(true);
        try {
            // Pages and items follow all the menus, in that order.
            assertEquals(Arrays.asList(root.getMenuId(), a.getMenuId(), b.getMenuId(), p.getPageId(), i.getPageItemId()),
                    ids(tree.getTreeNodesList("t", null, root.getMenuId(), null, null)));
            u.setLastLoginDepartId(d);
            List granted = tree.getTreeNodesList("t", u, root.getMenuId(), null, null);
            // The page has no grant of its own, yet it appears next to its granted item.
            assertEquals(Arrays.asList(root.getMenuId(), a.getMenuId(), b.getMenuId(), p.getPageId(), i.getPageItemId()), ids(granted));
            // Index 3 is the page, which hangs below its menu a.
            assertEquals(a.getMenuId(), ((Map) granted.get(3)).get("parentId"));
        } finally {
            tree.setIncludePage(false);
        }
    }
}
