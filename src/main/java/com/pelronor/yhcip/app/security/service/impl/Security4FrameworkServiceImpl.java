/*
 * Answers the framework's menu and permission questions by delegating to three services. Plain
 * menu structure comes from resourceService. Permission-filtered results come from
 * operationSecurityService, keyed by the role and department the user last logged in with.
 * getAllMenusAllRoles repeats that filter for each of the user's role scopes and merges the
 * results, and getQuickMenus intersects saved quick menus with the granted menus. load and destroy
 * start and stop the three services in mirrored order.
 */
package com.pelronor.yhcip.app.security.service.impl;

import com.pelronor.sysframework.organization.IMenu;
import com.pelronor.sysframework.organization.IOrganizationService;
import com.pelronor.sysframework.organization.ISecurityService;
import com.pelronor.sysframework.organization.IUser;
import com.pelronor.sysframework.util.CollectionUtils;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.security.domain.Menu;
import com.pelronor.yhcip.app.security.service.ResourceService;
import com.pelronor.yhcip.app.security.service.SecurityService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Security4FrameworkServiceImpl extends AbstractResourceSortServiceImpl implements ISecurityService {
    private ResourceService resourceService;
    /**
     * Answers every grant question in this class: granted menus, page items and isGranted.
     */
    private SecurityService operationSecurityService;
    /**
     * This class only loads and destroys it.
     */
    private SecurityService grantingSecurityService;
    private IOrganizationService organizationService;

    /**
     * 得到所有的菜单，业务系统是菜单的根。
     */
    public List getAllMenus() {
        return resourceService.getAllMenus();
    }

    /**
     * 得到某个具体系统下所有的菜单节点
     *
     * @param application
     * @return
     */
    public List getAllMenus(IMenu application) {
        if (null == application) {
            return getAllMenus();
        }
        return getAllMenus(application.getMenuId());
    }

    /**
     * 得到某个具体系统下所有的菜单节点
     *
     * @param menuId
     * @return
     */
    public List getAllMenus(String menuId) {
        return resourceService.getAllMenus(menuId);
    }

    /**
     * 根据指定用户身份，从所有的菜单中过滤出有权限的菜单。
     *
     * @param user 必须有登录身份
     * @return List:获取当前用户的有权限的所有菜单
     */
    public List getAllMenus(IUser user) {
        // Permissions follow the user's last login role and department, not all of the user's
        // roles; the menu argument and the last argument are passed as null.
        return null == user ? null : operationSecurityService.getGrantedAllMenus(null, user.getLastLoginRoleId(), user.getLastLoginDepartId(), null);
    }

    /**
     * 根据指定用户身份，从所有的菜单中过滤出有权限的菜单。
     *
     * @param user 必须有登录身份
     * @return List:获取当前用户的有权限的所有菜单
     */
    public List getAllMenus(IMenu menu, IUser user) {
        // A null menu gives the same result as getAllMenus(user); otherwise the lookup is limited
        // to that menu's id.
        return null == user ? null : (null == menu ? operationSecurityService.getGrantedAllMenus(null, user.getLastLoginRoleId(), user.getLastLoginDepartId(), null) : getAllMenus(menu.getMenuId(), user));
    }

    public List getAllMenus(String menuId, IUser user) {
        return null == user ? null : operationSecurityService.getGrantedAllMenus(menuId, user.getLastLoginRoleId(), user.getLastLoginDepartId(), null);
    }

    /**
     * A temporary User is built for each role scope so that getAllMenus filters by that scope's
     * role and department. The HashSet then merges the results, dropping menus that Menu's
     * equality treats as the same. A user with no role scopes gets an empty list, and a null user
     * or userId gets null.
     */
    public List<IMenu> getAllMenusAllRoles(IMenu menu, IUser user){
        if (user == null || user.getUserId() == null){
            return null;
        }
        List<RoleScope> roleScopes = organizationService.getRoleScopes(user.getUserId());
        Set menuSet = new HashSet();
        for (int i=0;i< roleScopes.size();i++){
            User scopeUser = new User();
            scopeUser.setUserId(user.getUserId());
            scopeUser.setLastLoginDepartId(roleScopes.get(i).getDepartId());
            scopeUser.setLastLoginRoleId(roleScopes.get(i).getRoleId());
            menuSet.addAll(getAllMenus(menu, scopeUser));
        }
        ArrayList sortedMenus = new ArrayList(menuSet);
        // The set keeps no order, so the result is sorted by orderId ascending; a null orderId
        // counts as 99999, as in getQuickMenus.
        Collections.sort(sortedMenus,new Comparator(){
            public int compare(Object o1,Object o2){
                IMenu m1 = (IMenu)o1;
                IMenu m2 = (IMenu)o2;
                return (null == m1.getOrderId()?99999:m1.getOrderId()) - (null == m2.getOrderId()?99999:m2.getOrderId());
            }
        });
        return sortedMenus;
    }

    public static void main(String[] args){
        List a = new ArrayList();
        a.add(new Menu("0101"));
        a.add(new Menu("0102"));
        a.add(new Menu("0103"));
        a.add(new Menu("0104"));
        a.add(new Menu("0105"));
        Set set = new HashSet();
        set.addAll(a);
        List b = new ArrayList();
        b.add(new Menu("0101"));
        b.add(new Menu("0102"));
        b.add(new Menu("0103"));
        b.add(new Menu("0104"));
        b.add(new Menu("0109"));
        set.addAll(b);
    }

    /**
     * 根据页面的节点，得到用户在此节点下的所有功能操作项
     *
     * @param menuId  当前菜单
     * @param path    菜单对应的页面路径
     * @param user    必须有登录身份
     * @return List:获取当前用户在此节点下的所有功能操作项:PageItem
     */
    public List getGrantedPageItems(String menuId, String path, IUser user) {
        return null == user ? null : operationSecurityService.getGrantedPageItems(menuId, path, user.getLastLoginRoleId(), user.getLastLoginDepartId());
    }

    /**
     * 获取指定菜单节点下的所有下级节点
     *
     * @param parentMenu 父菜单
     * @return 所有的子菜单
     */
    public List getChildMenus(IMenu parentMenu) {
        return null == parentMenu ? null : resourceService.getChildMenus(parentMenu.getMenuId());
    }

    /**
     * 得到指定菜单节点的完整路径的名称
     * 如：系统管理 -> 机构与用户 -> 用户
     *
     * @param menuId
     * @return
     */
    public String getMenuFullPathName(String menuId) {
        // An empty id returns an empty string without querying.
        if (ValidateUtil.isEmpty(menuId)) {
            return "";
        }

        List menus = resourceService.getSuperMenus(menuId);
        StringBuilder fullPath = new StringBuilder("");
        for (int i = 0; i < menus.size(); i++) {
            // The cast expects resourceService to return Menu objects.
            Menu menu = (Menu) menus.get(i);
            //跳过应用系统的名称
            if (null != menu.getParentId()) {
                // The separator depends on position in the full list, so no arrow follows the last
                // element. For example, [application with no parent, 系统管理, 机构与用户, 用户] gives "系统管理
                // -> 机构与用户 -> 用户".
                fullPath.append(menu.getName()).append(i < menus.size() - 1 ? " -> " : "");
            }
        }
        return fullPath.toString();
    }

    public IMenu getMenuById(String menuId) {
        return resourceService.getMenu(menuId);
    }

    /**
     * 根据当前菜单的信息，得到它的上级菜单
     *
     * @param menu
     * @return
     */
    public IMenu getParentMenu(IMenu menu) {
        return null == menu ? null : resourceService.getParentMenuByMenuId(menu.getMenuId());
    }

    /**
     * A null user is never granted; otherwise the check uses the user's last login role and
     * department with the given menu and operation.
     */
    public boolean isGranted(String menuId, String operationId, IUser user) {
        if (null == user) {
            return false;
        }
        return operationSecurityService.isGranted(user.getLastLoginRoleId(), user.getLastLoginDepartId(), menuId, operationId);
    }

    public boolean isSuperMenu(IMenu menu, IMenu childMenu) {
        // Returns false when either argument is null.
        return null == menu || null == childMenu ? false : resourceService.isSuper(menu.getMenuId(), childMenu.getMenuId());
    }

    public int getMenuLevel(IMenu menu) {
        // A null menu yields level -1 without a lookup.
        return null == menu ? -1 : getMenuLevel(menu.getMenuId());
    }

    public int getMenuLevel(String menuId) {
        return resourceService.getMenuLevel(menuId);
    }

    public List getQuickMenus(IUser user) {
        Map param = new HashMap();
        param.put("userId", user.getUserId());
        // The user's saved quick menus come from the inherited dao. Intersecting them with
        // getAllMenus(user) keeps only those the current role and department still grant.
        Collection grantedQmenus = CollectionUtils.intersect(dao.queryForList("menu.getQmenus", param), this.getAllMenus(user));
        List qmenus = new ArrayList(grantedQmenus);
        // Sorts by orderId, with null counted as 99999: orderIds 3, null, 1 sort to 1, 3, null.
        Collections.sort(qmenus, new Comparator<Menu>() {
            public int compare(Menu m1, Menu m2) {
                return (null == m1.getOrderId()?99999:m1.getOrderId()) - 
                        (null == m2.getOrderId()?99999:m2.getOrderId());
            }

        });
        // The edit entry is appended after sorting, so it is always last whatever its orderId.
        Menu defineQmenu = new Menu();
        defineQmenu.setMenuId("DEFINE_QMENU");
        defineQmenu.setName("定义快捷菜单");
        defineQmenu.setFunctionUrl("system/security/userQmenuEdit.do");
        qmenus.add(defineQmenu);
        return qmenus;
    }

    /**
     * Resource data loads before the two security services, and destroy releases them in reverse
     * order.
     */
    public void load() {
        resourceService.load();
        operationSecurityService.load();
        grantingSecurityService.load();
    }

    public void destroy() {
        grantingSecurityService.destroy();
        operationSecurityService.destroy();
        resourceService.destroy();
    }

    /**
     * These setters inject the four services used above.
     */
    public void setResourceService(ResourceService resourceService) {
        this.resourceService = resourceService;
    }

    public void setOperationSecurityService(SecurityService securityService) {
        this.operationSecurityService = securityService;
    }

    public void setGrantingSecurityService(SecurityService securityService) {
        this.grantingSecurityService = securityService;
    }

    public void setOrganizationService(IOrganizationService organizationService) {
        this.organizationService = organizationService;
    }
}
