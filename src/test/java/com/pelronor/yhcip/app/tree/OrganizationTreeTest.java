/*
 * Builds four departments (root with a and b, and a1 under a), two roles scoped to a1 and one user
 * in a1, then reads the organisation tree as a list of maps with "id", "name", "parentId" and
 * "nodeIcon" keys. First only departments are read; then role-scope and user nodes are switched on
 * through setters on the shared service bean, and the finally block switches them off again so
 * other tests see the bean as it was.
 */
package com.pelronor.yhcip.app.tree;

import com.pelronor.yhcip.app.SecurityTestSupport;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.tree.service.impl.OrganizationTreeServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.*;

/** The organisation tree: departments below a department, with role scopes and users when asked. */
public class OrganizationTreeTest extends SecurityTestSupport {

    /**
     * Indexes nodes by "id"; a later node with the same id replaces an earlier one.
     */
    private static Map<Object, Map> byId(List nodes) {
        Map<Object, Map> m = new HashMap<Object, Map>();
        for (Object n : nodes) {
            m.put(((Map) n).get("id"), (Map) n);
        }
        return m;
    }

    @Test
    public void departmentTreeWithRoleScopesAndUsers() {
        OrganizationTreeServiceImpl tree = (OrganizationTreeServiceImpl) bean("organizationTreeService");
        Department root = newDepart(null, unique("树"));
        Department a = newDepart(root.getDepartId(), unique("甲"));
        Department a1 = newDepart(a.getDepartId(), unique("甲一"));
        Department b = newDepart(root.getDepartId(), unique("乙"));
        Role admin = newRole("02");
        Role dev = newRole("01");
        // Both roles are scoped to a1, but only the "02" role's scope shows up as a node.
        newScope(admin.getRoleId(), a1.getDepartId());
        newScope(dev.getRoleId(), a1.getDepartId());
        User u = newUser(a1.getDepartId());

        // below a department: the root first, then the departments below it only
        List nodes = tree.getTreeNodesList("org", null, a.getDepartId(), null, null);
        assertEquals(a.getDepartId(), ((Map) nodes.get(0)).get("id"));
        assertEquals(a.getName(), ((Map) nodes.get(0)).get("name"));
        // Exactly a and a1: b, a sibling of a, is not below it.
        assertEquals(2, nodes.size());
        assertEquals(a.getDepartId(), byId(nodes).get(a1.getDepartId()).get("parentId"));

        // with no department given, the user's login department is the root
        User login = new User(u.getUserId());
        login.setLastLoginDepartId(root.getDepartId());
        Map<Object, Map> all = byId(tree.getTreeNodesList("org", login, null, null, null));
        assertEquals(root.getName(), all.get(root.getDepartId()).get("name"));
        assertTrue(all.containsKey(a.getDepartId()) && all.containsKey(a1.getDepartId()) && all.containsKey(b.getDepartId()));

        tree.setIncludeRoleScope(true);
        tree.setIncludeUser(true);
        try {
            Map<Object, Map> full = byId(tree.getTreeNodesList("org", login, null, null, null));
            // Scope nodes are keyed role id, underscore, department id, and hang below the
            // department.
            Map scopeNode = full.get(admin.getRoleId() + "_" + a1.getDepartId());
            assertEquals(a1.getDepartId(), scopeNode.get("parentId"));
            assertEquals(admin.getName(), scopeNode.get("name"));
            // The icon name carries the role's type, "02".
            assertEquals("roleScope2.jpg", scopeNode.get("nodeIcon"));
            assertFalse("developers are not shown", full.containsKey(dev.getRoleId() + "_" + a1.getDepartId()));
            // User nodes hang below the department the user was created in.
            assertEquals(a1.getDepartId(), full.get(u.getUserId()).get("parentId"));
            assertEquals(u.getName(), full.get(u.getUserId()).get("name"));
        } finally {
            tree.setIncludeRoleScope(false);
            tree.setIncludeUser(false);
        }
    }
}
