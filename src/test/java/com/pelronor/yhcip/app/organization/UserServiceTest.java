/*
 * Tests users at three levels: OrganizationEntityService, the UserBpo screens, and the
 * framework-facing Organization4FrameworkServiceImpl. The departments top and child are created
 * once for the class, and most users are made in child through user(). param() builds screen
 * requests for any operator id, so a test can act as the very user it edits. refused() expects an
 * AppException with an exact message. Stored passwords are checked against md5() of the plain
 * text. frameworkOrganisationService calls load() on the framework service before using it and
 * destroy() at the end.
 */
package com.pelronor.yhcip.app.organization;

import com.pelronor.sysframework.app.domain.Key;
import com.pelronor.sysframework.dto.BaseDTO;
import com.pelronor.sysframework.dto.ParamDTO;
import com.pelronor.sysframework.exception.AppException;
import com.pelronor.sysframework.util.Md5PasswordEncrypter;
import com.pelronor.yhcip.app.SecurityTestSupport;
import com.pelronor.yhcip.app.organization.bpo.UserBpo;
import com.pelronor.yhcip.app.organization.domain.ConsignationRole;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.organization.service.OrganizationEntityService;
import com.pelronor.yhcip.app.organization.service.impl.Organization4FrameworkServiceImpl;
import com.pelronor.yhcip.app.security.domain.RoleScopeOperation;
import com.pelronor.yhcip.app.security.service.SecurityService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Users: the entity service, the user screens (UserBpo) and the framework's organisation service. */
public class UserServiceTest extends SecurityTestSupport {
    /**
     * Shared by every test. child sits below top, which the subtree queries rely on.
     */
    private static Department top;
    private static Department child;
    private final OrganizationEntityService es = entityService();
    private final UserBpo bpo = (UserBpo) bean("userBpo");

    @BeforeClass
    public static void createDeparts() {
        top = newDepart(null, unique("用户部门"));
        child = newDepart(top.getDepartId(), unique("子部门"));
    }

    /**
     * Hashes with Md5PasswordEncrypter, so stored password values can be compared directly with
     * expected plain texts.
     */
    static String md5(String s) {
        return new Md5PasswordEncrypter().encryptPassword(s);
    }

    /**
     * Casts every element to User, so a list of any other type throws ClassCastException.
     */
    static List ids(List users) {
        List ids = new ArrayList();
        for (Object u : users) {
            ids.add(((User) u).getUserId());
        }
        return ids;
    }

    /**
     * The operator is given per call as a User holding only an id. This lets a test act as the
     * target user to check the self-edit refusals.
     */
    static ParamDTO param(String operatorId, Object... keysAndValues) {
        ParamDTO p = new ParamDTO();
        p.setUserInfo(new User(operatorId));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            p.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return p;
    }

    /**
     * Each Key is built from a name=value string. userRoleScopeScreens passes a value that carries
     * "&departId=" to describe a role scope in one key.
     */
    static List keys(String name, String... values) {
        List keys = new ArrayList();
        for (String v : values) {
            keys.add(new Key(name + "=" + v));
        }
        return keys;
    }

    /**
     * Passes only if the job throws an AppException with exactly this message. If the job returns
     * normally, fail raises an AssertionError, which this catch does not handle.
     */
    static void refused(String message, Runnable job) {
        try {
            job.run();
            fail("should be refused: " + message);
        } catch (AppException e) {
            assertEquals(message, e.getMessage());
        }
    }

    private User get(String userId) {
        return es.getUser(userId);
    }

    private static String user() {
        return newUser(child.getDepartId()).getUserId();
    }

    /**
     * Consigns the role in child from one user to another, recorded as done by ADMIN, and returns
     * the new consignation id.
     */
    private static String consign(String from, String to, Role role) {
        ConsignationRole c = new ConsignationRole();
        c.setConsignorId(from);
        c.setConsigneeId(to);
        c.setRoleId(role.getRoleId());
        c.setDepartId(child.getDepartId());
        c.setOperator(ADMIN);
        c.setOperateTime(now());
        return relationshipService().consign(c).getConsignationRoleId();
    }

    /**
     * A new role of the given type, already scoped in child, so it can be granted to users there.
     */
    private static Role scopedRole(String type) {
        Role role = newRole(type);
        newScope(role.getRoleId(), child.getDepartId());
        return role;
    }

    @Test
    public void createUserSetsDefaultsAndIsFoundByIdAndLoginId() {
        User u = newUser(child.getDepartId());
        User stored = get(u.getUserId());
        // A new user starts with the hash of the initial password, unlocked, zero password faults,
        // order id 0 and available "1".
        assertEquals(md5("111111"), stored.getPassword());
        assertEquals("0", stored.getLocked());
        assertEquals(Integer.valueOf(0), stored.getPasswordFaultNum());
        assertEquals(Integer.valueOf(0), stored.getOrderId());
        assertEquals("1", stored.getAvailable());
        assertNull("the initial password must be changed first", stored.getPasswordEditTime());
        assertEquals(u.getUserId(), es.getUserByLoginId(u.getLoginId()).getUserId());
        assertNull(es.getUserByLoginId(unique("nobody")));

        User edit = new User(u.getUserId());
        edit.setName("新名字");
        // password and department have statements of their own: updateUser leaves them
        edit.setDepartId(top.getDepartId());
        edit.setPassword("plain-text");
        es.updateUser(edit);
        assertEquals("新名字", get(u.getUserId()).getName());
        assertEquals(child.getDepartId(), get(u.getUserId()).getDepartId());
        assertEquals(u.getLoginId(), get(u.getUserId()).getLoginId());
        assertEquals(md5("111111"), get(u.getUserId()).getPassword());
    }

    @Test
    public void lockAndPasswordsOneAndMany() {
        String a = user();
        String b = user();
        es.lock(a, ADMIN);
        assertTrue(get(a).isUserLocked() && !get(b).isUserLocked());
        // The list overloads apply the same change to each id. Locking a a second time is
        // harmless.
        es.lock(Arrays.asList(a, b), ADMIN);
        assertTrue(get(b).isUserLocked());
        es.freeLock(b, ADMIN);
        assertFalse(get(b).isUserLocked());
        es.freeLock(Arrays.asList(a, b), ADMIN);
        assertFalse(get(a).isUserLocked());

        // The old password is checked before the new hash is stored and the edit time is set.
        es.changePassword(a, "111111", "neu1", a);
        assertEquals(md5("neu1"), get(a).getPassword());
        assertNotNull(get(a).getPasswordEditTime());
        // A wrong old password is refused and leaves the stored hash unchanged.
        refused("提供原登录密码错误", () -> es.changePassword(a, "wrong", "neu2", a));
        assertEquals(md5("neu1"), get(a).getPassword());
        // an administrator's reset gives an initial password again
        es.resetPassword(a, "reset1", ADMIN);
        assertEquals(md5("reset1"), get(a).getPassword());
        assertNull(get(a).getPasswordEditTime());
        es.resetPassword(Arrays.asList(a, b), "reset2", ADMIN);
        assertEquals(md5("reset2"), get(b).getPassword());
    }

    @Test
    public void userQueriesBySubtreeDepartmentExampleAndMenu() {
        Department other = newDepart(top.getDepartId(), unique("其他"));
        String inTop = newUser(top.getDepartId()).getUserId();
        User inChild = newUser(child.getDepartId());
        String moved = user();
        // Moves the user to a sibling department of child. Both siblings are under top.
        es.changeDepartId(Arrays.asList(moved), other.getDepartId(), ADMIN, now());
        assertEquals(other.getDepartId(), get(moved).getDepartId());

        assertTrue(ids(es.getAllUsers()).containsAll(Arrays.asList(inTop, inChild.getUserId())));
        // getAllUsers(departId) covers the whole subtree, including the moved user.
        // getUsers(departId) further down covers only the department's direct users.
        assertTrue(ids(es.getAllUsers(top.getDepartId())).containsAll(Arrays.asList(inTop, inChild.getUserId(), moved)));
        assertEquals(Arrays.asList(moved), ids(es.getAllUsers(other.getDepartId())));
        List direct = ids(es.getUsers(top.getDepartId()));
        assertTrue(direct.contains(inTop) && !direct.contains(inChild.getUserId()));
        BaseDTO example = new BaseDTO();
        // Dropping the first two characters checks that the userName example matches on part of a
        // name.
        example.put("userName", inChild.getName().substring(2));
        assertEquals(Arrays.asList(inChild.getUserId()), ids(es.getUsers(example)));

        // users holding a menu grant through a role scope of a role of the type asked
        Role role = scopedRole("03");
        relationshipService().grant(role.getRoleId(), child.getDepartId(), inChild.getUserId(), ADMIN, now());
        String menuId = unique("m");
        ((SecurityService) bean("operationSecurityService")).grant(
                new RoleScopeOperation(role.getRoleId(), child.getDepartId(), menuId, "01", "01", ADMIN, now()));
        // The menu grant reaches the user only through a role of type "03", so asking for type
        // "02" finds nobody.
        assertEquals(Arrays.asList(inChild.getUserId()), ids(es.getUsers(menuId, "03")));
        assertTrue(es.getUsers(menuId, "02").isEmpty());
    }

    @Test
    public void userNatureIsCreatedOnceAndFindsItsUser() {
        User u = newUser(child.getDepartId());
        // A user has no nature until getOrCreateUserNature first runs. Later calls, by id or by
        // User, return the same role instead of making another.
        assertNull(es.getUserNature(u.getUserId()));
        RoleScope nature = es.getOrCreateUserNature(u.getUserId(), ADMIN, now());
        // The nature is scoped in the user's own department, and getUserByNature finds the user
        // from that role and department.
        assertEquals(child.getDepartId(), nature.getDepartId());
        assertTrue(es.getRole(nature.getRoleId()).isUserNature());
        assertEquals(nature.getRoleId(), es.getUserNature(u.getUserId()).getRoleId());
        assertEquals(nature.getRoleId(), es.getOrCreateUserNature(u, ADMIN, now()).getRoleId());
        assertEquals(u.getUserId(), es.getUserByNature(nature.getRoleId(), child.getDepartId()).getUserId());
    }

    @Test
    public void removeUserDropsHisScopesAndDelegationsButNotHimself() {
        Role role = scopedRole("03");
        User u = newUser(child.getDepartId());
        String other = user();
        relationshipService().grant(role.getRoleId(), child.getDepartId(), u.getUserId(), ADMIN, now());
        String cid = consign(u.getUserId(), other, role);
        assertNotNull(es.getConsignationRole(cid));

        // Removal is refused when the operator id equals the user being removed.
        refused("不能自己删除自己！", () -> es.removeUser(u.getUserId(), u.getUserId(), now()));
        es.removeUser(u.getUserId(), ADMIN, now());
        assertNull(get(u.getUserId()));
        assertNull(es.getUserByLoginId(u.getLoginId()));
        // Removing the user also drops his scope grants and the consignations he made, while the
        // consignee is kept.
        assertTrue(relationshipService().getRoleScopes(u.getUserId()).isEmpty());
        assertNull(es.getConsignationRole(cid));
        assertNotNull(get(other));
    }

    @Test
    public void userScreens() {
        String operator = user();
        String loginId = unique("bpo");
        // createUser returns the new user's id, and the request's operator is stored as the user's
        // operator.
        String userId = bpo.createUser(param(operator, "loginId", loginId, "name", "屏幕用户", "sex", "1",
                "departId", child.getDepartId(), "workMode", "1", "phone", "1", "email", "e@x.org")).getAsString("userId");
        assertEquals(userId, es.getUserByLoginId(loginId).getUserId());
        assertEquals(operator, get(userId).getOperator());
        // A second user with the same loginId is refused with the duplicate message.
        refused("已有相同登录帐号的人员存在！ (loginId)", () -> bpo.createUser(param(ADMIN, "loginId", loginId, "name", "x")));
        // The duplicate check returns null for a loginId that is not in use.
        assertNull(bpo.doCheckSameYae041(param(ADMIN, "loginId", unique("free"))));

        bpo.updateUser(param(operator, "userId", userId, "name", "改过的"));
        assertEquals("改过的", get(userId).getName());
        refused("用户不能自己修改自己的信息！", () -> bpo.updateUser(param(userId, "userId", userId, "name", "自己")));

        assertEquals(userId, ((User) bpo.getUserByLoginId(param(ADMIN, "yae041", loginId)).get("user")).getUserId());
        assertTrue(ids((List) bpo.getAllUsers(param(ADMIN, "__departId", top.getDepartId())).get("defaultList")).contains(userId));
        // queryUsers lists only top's direct users unless isDisplayAllChilds is "1". The user is
        // in child, so he appears only in the second query.
        assertFalse(ids((List) bpo.queryUsers(param(ADMIN, "departId", top.getDepartId())).get(UserBpo.CON_USERS_PAGEDATA)).contains(userId));
        assertTrue(ids((List) bpo.queryUsers(param(ADMIN, "departId", top.getDepartId(), "isDisplayAllChilds", "1"))
                .get(UserBpo.CON_USERS_PAGEDATA)).contains(userId));

        bpo.resetPassword(param(ADMIN, UserBpo.CON_SELECTED_USERS, keys("userId", userId), "newPassword", "bpo1"));
        assertEquals(md5("bpo1"), get(userId).getPassword());
        bpo.changeDepartId(param(ADMIN, UserBpo.CON_SELECTED_USERS, keys("userId", userId), "targetDepartId", top.getDepartId()));
        assertEquals(top.getDepartId(), get(userId).getDepartId());
        // Without targetDepartId the department change is refused.
        refused("没有选择用户或目标部门", () -> bpo.changeDepartId(param(ADMIN, UserBpo.CON_SELECTED_USERS, keys("userId", userId))));
        bpo.removeUser(param(ADMIN, UserBpo.CON_SELECTED_USERS, keys("userId", userId)));
        assertNull(get(userId));
    }

    @Test
    public void userRoleScopeScreens() {
        Role r1 = scopedRole("03");
        Role r2 = scopedRole("02");
        String u = user();
        // One key describing a role scope as both roleId and departId.
        List scopes = keys("roleId", r1.getRoleId() + "&departId=" + child.getDepartId());
        bpo.addUserRoleScope(param(ADMIN, "userId2", u, "addRoleScopes", scopes));
        assertTrue(relationshipService().isGranted(r1.getRoleId(), child.getDepartId(), u, now()));
        // The screens refuse a user assigning or revoking his own scopes, checked by comparing the
        // operator with userId2.
        refused("用户不能自己给自己分配岗位！", () -> bpo.addUserRoleScope(param(u, "userId2", u, "addRoleScopes", scopes)));
        refused("用户不能自己给自己撤销岗位！", () -> bpo.delUserRoleScope(param(u, "userId2", u, "delRoleScopes", scopes)));
        bpo.delUserRoleScope(param(ADMIN, "userId2", u, "delRoleScopes", scopes));
        assertFalse(relationshipService().isGranted(r1.getRoleId(), child.getDepartId(), u, now()));

        // saveRole grants the added scopes not yet held and revokes the removed ones held
        String id1 = r1.getRoleId() + "_" + child.getDepartId();
        String id2 = r2.getRoleId() + "_" + child.getDepartId();
        // The self-assignment is refused before anything is granted, so the user still holds no
        // scopes.
        refused("用户不能自己给自己分配岗位！", () -> bpo.saveRole(param(u, "userId", u, "addRoleScopes", keys("id", id1), "delRoleScopes", keys("id"))));
        assertTrue(relationshipService().getRoleScopes(u).isEmpty());
        bpo.saveRole(param(ADMIN, "userId", u, "addRoleScopes", keys("id", id1, id2), "delRoleScopes", keys("id")));
        assertEquals(2, relationshipService().getRoleScopes(u).size());
        // id1 is already held, so only id2 is revoked, leaving r1 as the single scope.
        bpo.saveRole(param(ADMIN, "userId", u, "addRoleScopes", keys("id", id1), "delRoleScopes", keys("id", id2)));
        List held = relationshipService().getRoleScopes(u);
        assertEquals(1, held.size());
        assertEquals(r1.getRoleId(), ((RoleScope) held.get(0)).getRoleId());
    }

    @Test
    public void frameworkOrganisationService() {
        Organization4FrameworkServiceImpl os = (Organization4FrameworkServiceImpl) bean("organizationService");
        // The service is loaded before any lookup and destroyed at the end of the test.
        os.load();
        Role role = scopedRole("03");
        Role second = scopedRole("02");
        User u = newUser(child.getDepartId());
        relationshipService().grant(role.getRoleId(), child.getDepartId(), u.getUserId(), ADMIN, now());
        relationshipService().grant(second.getRoleId(), child.getDepartId(), u.getUserId(), ADMIN, now());

        assertEquals(u.getName(), ((User) os.getUser(u.getUserId())).getName());
        assertEquals(u.getUserId(), os.getUserByLoginId(u.getLoginId()).getUserId());
        assertEquals(child.getName(), ((Department) os.getDepart(u)).getName());
        assertEquals(child.getName(), ((Department) os.getDepart(child.getDepartId())).getName());
        assertEquals(role.getName(), os.getRoleName(role.getRoleId()));
        // A consignation id resolves to its role's name with the prefix "委派". An unknown id gives
        // null.
        assertEquals("委派" + role.getName(), os.getRoleName(consign(u.getUserId(), user(), role)));
        assertNull(os.getRoleName(unique("none")));
        assertEquals(2, os.getRoleScopes(u).size());

        os.changePassword(u.getUserId(), "111111", "fw1");
        assertEquals(md5("fw1"), get(u.getUserId()).getPassword());
        // The password is now fw1, so giving the initial password as the old one is refused.
        refused("提供原登录密码错误", () -> os.changePassword(u.getUserId(), "111111", "fw2"));
        User current = get(u.getUserId());
        // Switching the current role scope updates both the User object passed in and the stored
        // row, as the two checks below show.
        os.changeRoleScope(current, second.getRoleId(), child.getDepartId());
        assertEquals(second.getRoleId(), current.getLastLoginRoleId());
        assertEquals(second.getRoleId(), get(u.getUserId()).getLastLoginRoleId());
        os.destroy();
    }
}
