/*
 * Turns every convenience form of the security service into a call on a form that takes String ids
 * and an explicit Timestamp. Object arguments are reduced to ids: a User gives its last login role
 * and department, a RoleScope gives its role and department, and a plain Role gives a role id with
 * no department. Where a form has no mark, getSysTimestamp() supplies one. The resource listings
 * join menus, pages and page items in that order, and the kind-dispatching getGrantedResources
 * forms look the parent up through resourceService. Most revoke and deconsign wrappers quietly
 * drop null or empty input, and the isAvailable helpers turn a role id into a Role, a
 * ConsignationRole or null through entityService.
 */
package com.pelronor.yhcip.app.security.service.impl;

import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.organization.domain.ConsignationRole;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.organization.service.OrganizationEntityService;
import com.pelronor.yhcip.app.security.domain.AbstractManagedResource;
import com.pelronor.yhcip.app.security.domain.AbstractPermission;
import com.pelronor.yhcip.app.security.domain.AbstractResource;
import com.pelronor.yhcip.app.security.domain.AbstractScopePermission;
import com.pelronor.yhcip.app.security.domain.Menu;
import com.pelronor.yhcip.app.security.domain.Page;
import com.pelronor.yhcip.app.security.service.ResourceService;
import com.pelronor.yhcip.app.security.service.SecurityService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two collaborators that arrive only through the setters at the end of the class, and none
 * of the methods null-checks them. resourceService is needed by the String-parent forms of
 * getGrantedResources; entityService is needed by isGrantedByLoginId and both isAvailable helpers.
 */
public abstract class AbstractSecurityServiceImpl extends AbstractResourceSortServiceImpl implements SecurityService {
    /**
     * Resolves a parent resource id to an AbstractManagedResource, so that getGrantedResources can
     * branch on whether the parent is a menu, page or page item.
     */
    protected ResourceService resourceService;
    /**
     * Supplies users by login id, and built-in roles, delegated (consignation) roles and role
     * scopes by id.
     */
    protected OrganizationEntityService entityService;

    @Override
    public List getGrantedAllMenus(Menu parent, RoleScope grantedBy, String operateType) {
        // Forms without a mark call getSysTimestamp() each time they run, so two calls in a row
        // may be judged at different marks. Pass a mark explicitly when several queries must
        // agree.
        return getGrantedAllMenus(parent, grantedBy, getSysTimestamp(), operateType);
    }

    @Override
    public List getGrantedAllMenus(Menu parent, User loggedAs, String operateType) {
        return getGrantedAllMenus(parent, loggedAs, getSysTimestamp(), operateType);
    }

    @Override
    public List getGrantedAllMenus(String parentResourceId, String roleId, String departId, String operateType) {
        return getGrantedAllMenus(parentResourceId, roleId, departId, getSysTimestamp(), operateType);
    }

    @Override
    public List getGrantedAllMenus(Menu parent, RoleScope grantedBy, Timestamp mark, String operateType) {
        // The parent and the RoleScope are dereferenced at once, so a null argument throws
        // NullPointerException before any query runs.
        return getGrantedAllMenus(parent.getMenuId(), grantedBy.getRoleId(), grantedBy.getDepartId(), mark, operateType);
    }

    @Override
    public List getGrantedAllMenus(Menu parent, User loggedAs, Timestamp mark, String operateType) {
        // A User is judged only by its last login role and last login department, so the result
        // follows whichever role and department those getters report.
        return getGrantedAllMenus(parent.getMenuId(), loggedAs.getLastLoginRoleId(), loggedAs.getLastLoginDepartId(),
                                  mark, operateType);
    }

    @Override
    public List getGrantedAllResources(AbstractResource parent, RoleScope grantedBy, String operateType) {
        return getGrantedAllResources(parent, grantedBy, getSysTimestamp(), operateType);
    }

    @Override
    public List getGrantedAllResources(AbstractResource parent, User loggedAs, String operateType) {
        return getGrantedAllResources(parent, loggedAs, getSysTimestamp(), operateType);
    }

    @Override
    public List getGrantedAllResources(String parentResourceId, String roleId, String departId, String operateType) {
        return getGrantedAllResources(parentResourceId, roleId, departId, getSysTimestamp(), operateType);
    }

    @Override
    public List getGrantedAllResources(AbstractResource parent, RoleScope grantedBy, Timestamp mark, String operateType) {
        // For a generic parent the resource id is used, while the Menu and Page forms use
        // getMenuId() and getPageId().
        return getGrantedAllResources(parent.getResourceId(), grantedBy.getRoleId(), grantedBy.getDepartId(), mark,
                                      operateType);
    }

    @Override
    public List getGrantedAllResources(AbstractResource parent, User loggedAs, Timestamp mark, String operateType) {
        return getGrantedAllResources(parent.getResourceId(), loggedAs.getLastLoginRoleId(),
                                      loggedAs.getLastLoginDepartId(), mark, operateType);
    }

    @Override
    public List getGrantedAllResources(String parentResourceId, String roleId, String departId, Timestamp mark,
                                       String operateType) {
        // The subclass list for menus is extended in place, so it must be modifiable; null (an
        // unavailable role) is returned as it is. The result order is menus, then pages, then
        // page items.
        List result = getGrantedAllMenus(parentResourceId, roleId, departId, mark, operateType);
        if (null == result) {
            return null;
        }
        // Pages and page items below the same id follow. They take no operate type, so
        // operateType narrows only the menus.
        result.addAll(getGrantedAllPages(parentResourceId, roleId, departId, mark));
        // Page items are queried with the same parentResourceId as the pages, not with the ids of
        // the pages found in the previous step.
        result.addAll(getGrantedAllPageItems(parentResourceId, roleId, departId, mark));
        return result;
    }

    @Override
    public List getGrantedAllPages(Menu parent, RoleScope grantedBy) {
        return getGrantedAllPages(parent, grantedBy, getSysTimestamp());
    }

    @Override
    public List getGrantedAllPages(Menu parent, User loggedAs) {
        return getGrantedAllPages(parent, loggedAs, getSysTimestamp());
    }

    @Override
    public List getGrantedAllPages(String menuId, String roleId, String departId) {
        return getGrantedAllPages(menuId, roleId, departId, getSysTimestamp());
    }

    @Override
    public List getGrantedAllPages(Menu parent, RoleScope grantedBy, Timestamp mark) {
        // Pages take no operateType anywhere in this class, so every page query is narrowed only
        // by role, department and mark.
        return getGrantedAllPages(parent.getMenuId(), grantedBy.getRoleId(), grantedBy.getDepartId(), mark);
    }

    @Override
    public List getGrantedAllPages(Menu parent, User loggedAs, Timestamp mark) {
        return getGrantedAllPages(parent.getMenuId(), loggedAs.getLastLoginRoleId(), loggedAs.getLastLoginDepartId(),
                                  mark);
    }

    @Override
    public List getGrantedAllPageItems(Page parent, RoleScope grantedBy) {
        return getGrantedAllPageItems(parent, grantedBy, getSysTimestamp());
    }

    @Override
    public List getGrantedAllPageItems(Page parent, User loggedAs) {
        return getGrantedAllPageItems(parent, loggedAs, getSysTimestamp());
    }

    @Override
    public List getGrantedAllPageItems(String pageId, String roleId, String departId) {
        return getGrantedAllPageItems(pageId, roleId, departId, getSysTimestamp());
    }

    @Override
    public List getGrantedAllPageItems(Page parent, RoleScope grantedBy, Timestamp mark) {
        return getGrantedAllPageItems(parent.getPageId(), grantedBy.getRoleId(), grantedBy.getDepartId(), mark);
    }

    @Override
    public List getGrantedAllPageItems(Page parent, User loggedAs, Timestamp mark) {
        return getGrantedAllPageItems(parent.getPageId(), loggedAs.getLastLoginRoleId(), loggedAs.getLastLoginDepartId(),
                                      mark);
    }

    @Override
    public List getGrantedMenus(Menu parent, RoleScope grantedBy, String operateType) {
        return getGrantedMenus(parent, grantedBy, getSysTimestamp(), operateType);
    }

    @Override
    public List getGrantedMenus(Menu parent, User loggedAs, String operateType) {
        return getGrantedMenus(parent, loggedAs, getSysTimestamp(), operateType);
    }

    @Override
    public List getGrantedMenus(String parentResourceId, String roleId, String departId, String operateType) {
        return getGrantedMenus(parentResourceId, roleId, departId, getSysTimestamp(), operateType);
    }

    @Override
    public List getGrantedMenus(Menu parent, RoleScope grantedBy, Timestamp mark, String operateType) {
        return getGrantedMenus(parent.getMenuId(), grantedBy.getRoleId(), grantedBy.getDepartId(), mark, operateType);
    }

    @Override
    public List getGrantedMenus(Menu parent, User loggedAs, Timestamp mark, String operateType) {
        return getGrantedMenus(parent.getMenuId(), loggedAs.getLastLoginRoleId(), loggedAs.getLastLoginDepartId(), mark,
                               operateType);
    }

    @Override
    public List getGrantedPageItems(Page parent, RoleScope grantedBy) {
        return getGrantedPageItems(parent, grantedBy, getSysTimestamp());
    }

    @Override
    public List getGrantedPageItems(Page parent, User loggedAs) {
        return getGrantedPageItems(parent, loggedAs, getSysTimestamp());
    }

    @Override
    public List getGrantedPageItems(String pageId, String roleId, String departId) {
        return getGrantedPageItems(pageId, roleId, departId, getSysTimestamp());
    }

    @Override
    public List getGrantedPageItems(String menuId, String path, String roleId, String departId) {
        return getGrantedPageItems(menuId, path, roleId, departId, getSysTimestamp());
    }

    @Override
    public List getGrantedPageItems(Page parent, RoleScope grantedBy, Timestamp mark) {
        return getGrantedPageItems(parent.getPageId(), grantedBy.getRoleId(), grantedBy.getDepartId(), mark);
    }

    @Override
    public List getGrantedPageItems(Page parent, User loggedAs, Timestamp mark) {
        return getGrantedPageItems(parent.getPageId(), loggedAs.getLastLoginRoleId(), loggedAs.getLastLoginDepartId(),
                                   mark);
    }

    @Override
    public List getGrantedPages(Menu parent, RoleScope grantedBy) {
        return getGrantedPages(parent, grantedBy, getSysTimestamp());
    }

    @Override
    public List getGrantedPages(Menu parent, User loggedAs) {
        return getGrantedPages(parent, loggedAs, getSysTimestamp());
    }

    @Override
    public List getGrantedPages(String menuId, String roleId, String departId) {
        return getGrantedPages(menuId, roleId, departId, getSysTimestamp());
    }

    @Override
    public List getGrantedPages(Menu parent, RoleScope grantedBy, Timestamp mark) {
        return getGrantedPages(parent.getMenuId(), grantedBy.getRoleId(), grantedBy.getDepartId(), mark);
    }

    @Override
    public List getGrantedPages(Menu parent, User loggedAs, Timestamp mark) {
        return getGrantedPages(parent.getMenuId(), loggedAs.getLastLoginRoleId(), loggedAs.getLastLoginDepartId(), mark);
    }

    @Override
    public List getGrantedResources(AbstractResource parent, RoleScope grantedBy, String operateType) {
        return getGrantedResources(parent, grantedBy, getSysTimestamp(), operateType);
    }

    @Override
    public List getGrantedResources(AbstractResource parent, User loggedAs, String operateType) {
        return getGrantedResources(parent, loggedAs, getSysTimestamp(), operateType);
    }

    /**
     * Keeps the parent as an object, so the five-argument form below can branch on its kind
     * without another resourceService lookup.
     */
    public List getGrantedResources(AbstractResource parent, String roleId, String departId, String operateType) {
        return getGrantedResources(parent, roleId, departId, getSysTimestamp(), operateType);
    }

    @Override
    public List getGrantedResources(String parentResourceId, String roleId, String departId, String operateType) {
        return getGrantedResources(parentResourceId, roleId, departId, getSysTimestamp(), operateType);
    }

    @Override
    public List getGrantedResources(AbstractResource parent, RoleScope grantedBy, Timestamp mark, String operateType) {
        // Unlike most scoped wrappers, this passes the AbstractResource on unchanged rather than
        // its id, so the kind check below needs no lookup.
        return getGrantedResources(parent, grantedBy.getRoleId(), grantedBy.getDepartId(), mark, operateType);
    }

    @Override
    public List getGrantedResources(AbstractResource parent, User loggedAs, Timestamp mark, String operateType) {
        return getGrantedResources(parent, loggedAs.getLastLoginRoleId(), loggedAs.getLastLoginDepartId(), mark,
                                   operateType);
    }

    /**
     * Chooses the children by the parent's kind. For a menu, the result is a new list of its
     * granted menus followed by its granted pages. For a page, it is its granted page items. For a
     * page item, it is an empty list, and for any other kind it is null. Only the menu query is
     * narrowed by operateType. For example, a page parent "P1" gives exactly what
     * getGrantedPageItems("P1", roleId, departId, mark) returns.
     */
    public List getGrantedResources(AbstractResource parent, String roleId, String departId, Timestamp mark,
                                    String operateType) {
        List result = null;

        // The checks run in this order, so a resource whose isMenu() is true takes the menu branch
        // even if isPage() would also be true.
        if (parent.isMenu()) {
            result = new ArrayList();
            result.addAll(getGrantedMenus(parent.getResourceId(), roleId, departId, mark, operateType));
            result.addAll(getGrantedPages(parent.getResourceId(), roleId, departId, mark));
        } else if (parent.isPage()) {
            // The page-item list is returned as it comes back, without copying. Changes a caller
            // makes to it act on that same list.
            result = getGrantedPageItems(parent.getResourceId(), roleId, departId, mark);
        } else if (parent.isPageItem()) {
            // A page item gets an empty list, not null, so callers can tell a leaf apart from a
            // kind that matched no branch.
            result = new ArrayList();
        }

        return result;
    }

    @Override
    public List getGrantedResources(String parentResourceId, String roleId, String departId, Timestamp mark,
                                    String operateType) {
        // An unknown parent id makes resourceService return null, which this method passes on as
        // null. A known page item gives an empty list, and a known menu with no grants gives an
        // empty list.
        AbstractManagedResource res = resourceService.getResource(parentResourceId);

        return (null == res) ? null : getGrantedResources(res, roleId, departId, mark, operateType);
    }

    @Override
    public void grant(Role toBeGrantedBy, AbstractResource toBeGranted, String operateType, String activator,
                      Timestamp toBeGrantedMark) {
        // A plain Role grant carries no department, so it goes to the five-argument id form. The
        // Department and RoleScope forms below use the six-argument form with a department id.
        grant(toBeGrantedBy.getRoleId(), toBeGranted.getResourceId(), operateType, activator, toBeGrantedMark);
    }

    @Override
    public void grant(Role toBeGrantedBy, Department scope, AbstractResource toBeGranted, String operateType,
                      String activator, Timestamp toBeGrantedMark) {
        grant(toBeGrantedBy.getRoleId(), scope.getDepartId(), toBeGranted.getResourceId(), operateType, activator,
              toBeGrantedMark);
    }

    @Override
    public void grant(RoleScope toBeGrantedBy, AbstractResource toBeGranted, String operateType, String activator,
                      Timestamp toBeGrantedMark) {
        grant(toBeGrantedBy.getRoleId(), toBeGrantedBy.getDepartId(), toBeGranted.getResourceId(), operateType,
              activator, toBeGrantedMark);
    }

    @Override
    public boolean isGranted(Role toBeGrantedBy, AbstractResource toBeGranted, String operate) {
        // Each mark-less isGranted form checks the grant as of getSysTimestamp() and then goes
        // through the object form with a mark.
        return isGranted(toBeGrantedBy, toBeGranted, operate, getSysTimestamp());
    }

    @Override
    public boolean isGranted(Role toBeGrantedBy, Department scope, AbstractResource toBeGranted, String operate) {
        return isGranted(toBeGrantedBy, scope, toBeGranted, operate, getSysTimestamp());
    }

    @Override
    public boolean isGranted(RoleScope toBeGrantedBy, AbstractResource toBeGranted, String operate) {
        return isGranted(toBeGrantedBy, toBeGranted, operate, getSysTimestamp());
    }

    @Override
    public boolean isGranted(User toBeGrantedBy, AbstractResource toBeGranted, String operate) {
        return isGranted(toBeGrantedBy, toBeGranted, operate, getSysTimestamp());
    }

    @Override
    public boolean isGranted(String roleId, String toBeGrantedResourceId, String operate) {
        return isGranted(roleId, toBeGrantedResourceId, operate, getSysTimestamp());
    }

    @Override
    public boolean isGranted(String roleId, String scopeDepartId, String toBeGrantedResourceId, String operate) {
        return isGranted(roleId, scopeDepartId, toBeGrantedResourceId, operate, getSysTimestamp());
    }

    @Override
    public boolean isGranted(Role toBeGrantedBy, AbstractResource toBeGranted, String operate, Timestamp toBeGrantedMark) {
        return isGranted(toBeGrantedBy.getRoleId(), toBeGranted.getResourceId(), operate, toBeGrantedMark);
    }

    @Override
    public boolean isGranted(Role toBeGrantedBy, Department scope, AbstractResource toBeGranted, String operate,
                             Timestamp toBeGrantedMark) {
        return isGranted(toBeGrantedBy.getRoleId(), scope.getDepartId(), toBeGranted.getResourceId(), operate,
                         toBeGrantedMark);
    }

    @Override
    public boolean isGranted(RoleScope toBeGrantedBy, AbstractResource toBeGranted, String operate,
                             Timestamp toBeGrantedMark) {
        return isGranted(toBeGrantedBy.getRoleId(), toBeGrantedBy.getDepartId(), toBeGranted.getResourceId(), operate,
                         toBeGrantedMark);
    }

    @Override
    public boolean isGranted(User toBeGrantedBy, AbstractResource toBeGranted, String operate,
                             Timestamp toBeGrantedMark) {
        // The user is checked through its last login role and department, so this takes the scoped
        // path with a department id, never the role-only path.
        return isGranted(toBeGrantedBy.getLastLoginRoleId(), toBeGrantedBy.getLastLoginDepartId(),
                         toBeGranted.getResourceId(), operate, toBeGrantedMark);
    }

    @Override
    public boolean isGrantedByUserId(String userId, String resourceId, String operate) {
        // Takes the mark from getSysTimestamp(), then defers to the four-argument
        // isGrantedByUserId form.
        return isGrantedByUserId(userId, resourceId, operate, getSysTimestamp());
    }

    /**
     * Answers false without a lookup when ValidateUtil.isEmpty reports the login id, resource id
     * or operation empty. It also answers false when no user has that login id. Otherwise the
     * user's id is checked. For example, ("", "R1", "view") returns false and entityService is
     * never called.
     */
    @Override
    public boolean isGrantedByLoginId(String loginId, String resourceId, String operate, Timestamp toBeGrantedMark) {
        if (ValidateUtil.isEmpty(loginId) || ValidateUtil.isEmpty(resourceId) || ValidateUtil.isEmpty(operate)) {
            return false;
        }

        User user = entityService.getUserByLoginId(loginId);

        if (null == user) {
            return false;
        }

        return isGrantedByUserId(user.getUserId(), resourceId, operate, toBeGrantedMark);
    }

    @Override
    public boolean isGrantedByLoginId(String loginId, String resourceId, String operate) {
        return isGrantedByLoginId(loginId, resourceId, operate, getSysTimestamp());
    }

    @Override
    public void revoke(Role roleToBeDeactivated, AbstractResource toBeDeactivated, String deactivator,
                       Timestamp deactivateMark) {
        // Null or empty input makes this revoke return without doing anything and without
        // throwing, so callers get no sign that nothing was revoked.
        if ((null == roleToBeDeactivated) || (null == toBeDeactivated) ||
                (ValidateUtil.isEmpty(toBeDeactivated.getResourceId())) ||
                ValidateUtil.isEmpty(roleToBeDeactivated.getRoleId())) {
            return;
        }

        // No operate type is given here, so null is passed. The form that takes operateType is
        // revoke(Role, AbstractResource, String, String, Timestamp) below.
        revoke(roleToBeDeactivated.getRoleId(), toBeDeactivated.getResourceId(), null, deactivator, deactivateMark);
    }

    @Override
    public void revoke(Role roleToBeDeactivated, Department scope, AbstractResource toBeDeactivated, String deactivator,
                       Timestamp deactivateMark) {
        if ((null == roleToBeDeactivated) || (null == scope) || (null == toBeDeactivated) ||
                ValidateUtil.isEmpty(toBeDeactivated.getResourceId()) ||
                ValidateUtil.isEmpty(roleToBeDeactivated.getRoleId()) || ValidateUtil.isEmpty(scope.getDepartId())) {
            return;
        }

        // Passes null as the operate type, so the scoped id form is not narrowed to one operation.
        revoke(roleToBeDeactivated.getRoleId(), scope.getDepartId(), toBeDeactivated.getResourceId(), null,
               deactivator, deactivateMark);
    }

    @Override
    public void revoke(RoleScope roleScopeToBeDeactivated, AbstractResource toBeDeactivated, String deactivator,
                       Timestamp deactivateMark) {
        if ((null == roleScopeToBeDeactivated) || (null == toBeDeactivated) ||
                ValidateUtil.isEmpty(toBeDeactivated.getResourceId()) ||
                ValidateUtil.isEmpty(roleScopeToBeDeactivated.getRoleId()) ||
                ValidateUtil.isEmpty(roleScopeToBeDeactivated.getDepartId())) {
            return;
        }

        revoke(roleScopeToBeDeactivated.getRoleId(), roleScopeToBeDeactivated.getDepartId(),
               toBeDeactivated.getResourceId(), null, deactivator, deactivateMark);
    }

    @Override
    public void revoke(Role roleToBeDeactivated, String deactivator, Timestamp deactivateMark) {
        if ((null == roleToBeDeactivated) || ValidateUtil.isEmpty(roleToBeDeactivated.getRoleId())) {
            return;
        }

        // Passes only the role id, with null resource and null operate type. The revoke is then
        // matched on the role alone, across all of its resources.
        revoke(roleToBeDeactivated.getRoleId(), null, null, deactivator, deactivateMark);
    }

    @Override
    public void revoke(Role roleToBeDeactivated, Department scope, String deactivator, Timestamp deactivateMark) {
        if ((null == roleToBeDeactivated) || (null == scope) ||
                ValidateUtil.isEmpty(roleToBeDeactivated.getRoleId()) || ValidateUtil.isEmpty(scope.getDepartId())) {
            return;
        }

        // Null resource and operate type leave only role and department for the six-argument form
        // to match on.
        revoke(roleToBeDeactivated.getRoleId(), scope.getDepartId(), null, null, deactivator, deactivateMark);
    }

    @Override
    public void revoke(RoleScope roleScopeToBeDeactivated, String deactivator, Timestamp deactivateMark) {
        if ((null == roleScopeToBeDeactivated) || ValidateUtil.isEmpty(roleScopeToBeDeactivated.getRoleId()) ||
                ValidateUtil.isEmpty(roleScopeToBeDeactivated.getDepartId())) {
            return;
        }

        revoke(roleScopeToBeDeactivated.getRoleId(), roleScopeToBeDeactivated.getDepartId(), null, null, deactivator,
               deactivateMark);
    }

    @Override
    public void revoke(AbstractResource resourceToBeDeactivated, String deactivator, Timestamp deactivateMark) {
        if ((null == resourceToBeDeactivated) || ValidateUtil.isEmpty(resourceToBeDeactivated.getResourceId())) {
            return;
        }

        // Calls the unscoped five-argument form with a null role and then the scoped six-argument
        // form with a null role and department. Both permission forms are therefore reached for
        // this resource.
        revoke(null, resourceToBeDeactivated.getResourceId(), null, deactivator, deactivateMark);
        revoke(null, null, resourceToBeDeactivated.getResourceId(), null, deactivator, deactivateMark);
    }

    @Override
    public void revoke(AbstractResource resourceToBeDeactivated, String operateType, String deactivator,
                       Timestamp deactivateMark) {
        // Unlike the overload above, an empty operateType here stops the call instead of being
        // widened to all operations.
        if ((null == resourceToBeDeactivated) || ValidateUtil.isEmpty(resourceToBeDeactivated.getResourceId()) ||
                ValidateUtil.isEmpty(operateType)) {
            return;
        }

        // Runs the same two calls as the overload above, unscoped first and then scoped, both
        // narrowed to operateType.
        revoke(null, resourceToBeDeactivated.getResourceId(), operateType, deactivator, deactivateMark);
        revoke(null, null, resourceToBeDeactivated.getResourceId(), operateType, deactivator, deactivateMark);
    }

    @Override
    public void revoke(AbstractScopePermission scopedPermission) {
        // Uses the permission's own operator and operate time as the deactivator and the mark. The
        // revocation is therefore recorded with the values already stored on the permission, not
        // with a new actor or time.
        revoke(scopedPermission.getRoleId(), scopedPermission.getDepartId(), scopedPermission.getResourceId(),
               scopedPermission.getOperateType(), scopedPermission.getOperator(), scopedPermission.getOperateTime());
    }

    @Override
    public void revoke(AbstractPermission permission) {
        // Unscoped counterpart of the form above. It carries no department and also reuses the
        // permission's operator and operate time.
        revoke(permission.getRoleId(), permission.getResourceId(), permission.getOperateType(), permission.getOperator(),
               permission.getOperateTime());
    }

    @Override
    public void revoke(Role toBeDeactivatedRole, AbstractResource toBeDeactivatedResource, String operateType,
                       String deactivator, Timestamp deactivateMark) {
        // This form and the next two do no null or empty checks, so a null role, scope or resource
        // throws NullPointerException instead of being skipped.
        revoke(toBeDeactivatedRole.getRoleId(), toBeDeactivatedResource.getResourceId(), operateType, deactivator,
               deactivateMark);
    }

    @Override
    public void revoke(Role toBeDeactivatedRole, Department scope, AbstractResource toBeDeactivatedResource,
                       String operateType, String deactivator, Timestamp deactivateMark) {
        revoke(toBeDeactivatedRole.getRoleId(), scope.getDepartId(), toBeDeactivatedResource.getResourceId(), operateType,
               deactivator, deactivateMark);
    }

    @Override
    public void revoke(RoleScope toBeDeactivatedRole, AbstractResource toBeDeactivatedResource, String operateType,
                       String deactivator, Timestamp deactivateMark) {
        revoke(toBeDeactivatedRole.getRoleId(), toBeDeactivatedRole.getDepartId(), toBeDeactivatedResource.getResourceId(),
               operateType, deactivator, deactivateMark);
    }

    /**
     * Hands a permission held by a role down to one of that role's consignation roles. It acts
     * only when sonRole's role id is non-empty and equal to the permission's role id. For example,
     * sonRole with role id "A" and a permission for role "B" does nothing. The grant goes to
     * getConsignationRoleId(), with the permission's resource and operate type.
     */
    @Override
    public void consign(ConsignationRole sonRole, AbstractPermission fatherPermission, String operator,
                        Timestamp operateMark) {
        if (null == sonRole || null == fatherPermission) {
            return;
        }

        if (ValidateUtil.isEmpty(sonRole.getRoleId()) ||
                !sonRole.getRoleId().equals(fatherPermission.getRoleId())) {
            return;
        }

        consign(sonRole.getConsignationRoleId(), fatherPermission.getResourceId(), fatherPermission.getOperateType(),
                operator, operateMark);
    }

    /**
     * Scoped version: besides the role id match, sonRole's department must be non-empty and equal
     * to the permission's department. For example, matching role "A" but departments "D1" and "D2"
     * does nothing.
     */
    @Override
    public void consign(ConsignationRole sonRole, AbstractScopePermission fatherPermission, String operator,
                        Timestamp operateMark) {
        if (null == sonRole || null == fatherPermission) {
            return;
        }

        if (ValidateUtil.isEmpty(sonRole.getRoleId()) ||
                !sonRole.getRoleId().equals(fatherPermission.getRoleId())) {
            return;
        }

        if (ValidateUtil.isEmpty(sonRole.getDepartId()) ||
                !sonRole.getDepartId().equals(fatherPermission.getDepartId())) {
            return;
        }

        consign(sonRole.getConsignationRoleId(), fatherPermission.getResourceId(), fatherPermission.getOperateType(),
                operator, operateMark);
    }

    /**
     * No match against an existing permission is made here. Only non-empty role and resource ids
     * are required, and operateType is passed on as given, even when it is null or empty.
     */
    @Override
    public void consign(ConsignationRole sonRole, AbstractResource resource, String operateType,
                        String operator, Timestamp operateMark) {
        if (null == sonRole || null == resource) {
            return;
        }

        if (ValidateUtil.isEmpty(sonRole.getRoleId()) ||
                ValidateUtil.isEmpty(resource.getResourceId())) {
            return;
        }

        consign(sonRole.getConsignationRoleId(), resource.getResourceId(), operateType, operator,
                operateMark);
    }

    @Override
    public void deconsign(ConsignationRole toBeHideRole, String operator, Timestamp deactivateMark) {
        if ((null == toBeHideRole) || ValidateUtil.isEmpty(toBeHideRole.getConsignationRoleId())) {
            return;
        }

        // In the nine-argument deconsign, position 1 is the consignation role id, positions 4 and
        // 5 are role and department, position 6 is the resource and position 7 is the operate
        // type. Every call in this class leaves positions 2 and 3 null.
        deconsign(toBeHideRole.getConsignationRoleId(), null, null, null, null, null, null, operator, deactivateMark);
    }

    @Override
    public void deconsign(RoleScope scope, String operator, Timestamp deactivateMark) {
        if ((null == scope) || ValidateUtil.isEmpty(scope.getRoleId()) || ValidateUtil.isEmpty(scope.getDepartId())) {
            return;
        }

        // Matches by role and department only, so all delegations made under that role scope are
        // targeted.
        deconsign(null, null, null, scope.getRoleId(), scope.getDepartId(), null, null, operator, deactivateMark);
    }

    @Override
    public void deconsign(Role toBeHideRole, Department scope, String operator, Timestamp deactivateMark) {
        if ((null == toBeHideRole) || (null == scope) || ValidateUtil.isEmpty(toBeHideRole.getRoleId()) ||
                ValidateUtil.isEmpty(scope.getDepartId())) {
            return;
        }

        // Builds exactly the same call as the RoleScope form above, with the role id taken from
        // the Role and the department from the Department.
        deconsign(null, null, null, toBeHideRole.getRoleId(), scope.getDepartId(), null, null, operator, deactivateMark);
    }

    @Override
    public void deconsign(AbstractResource toBeHideResource, String operator, Timestamp deactivateMark) {
        if ((null == toBeHideResource) || ValidateUtil.isEmpty(toBeHideResource.getResourceId())) {
            return;
        }

        // With only the resource id set, delegations of every operation on that resource are
        // targeted. The form below narrows this to one operateType and refuses an empty one.
        deconsign(null, null, null, null, null, toBeHideResource.getResourceId(), null, operator, deactivateMark);
    }

    @Override
    public void deconsign(AbstractResource toBeHideResource, String operateType, String operator,
                          Timestamp deactivateMark) {
        if ((null == toBeHideResource) || ValidateUtil.isEmpty(toBeHideResource.getResourceId()) ||
                ValidateUtil.isEmpty(operateType)) {
            return;
        }

        deconsign(null, null, null, null, null, toBeHideResource.getResourceId(), operateType, operator, deactivateMark);
    }

    @Override
    public List getGrantedRoles(String resourceId, String operateType) {
        // Takes the mark from getSysTimestamp(); the role-scope variant below does the same.
        return getGrantedRoles(resourceId, operateType, getSysTimestamp());
    }

    @Override
    public List getGrantedRoleScopes(String resourceId, String operateType) {
        return getGrantedRoleScopes(resourceId, operateType, getSysTimestamp());
    }

    /**
     * From here the Role forms carry a role id and no department, so they go to the role-only id
     * overloads rather than the scoped ones.
     */
    @Override
    public List getGrantedAllMenus(Menu parent, Role grantedBy, String operateType) {
        return getGrantedAllMenus(parent.getMenuId(), grantedBy.getRoleId(), operateType);
    }

    @Override
    public List getGrantedAllMenus(String parentResourceId, String roleId, String operateType) {
        return getGrantedAllMenus(parentResourceId, roleId, getSysTimestamp(), operateType);
    }

    @Override
    public List getGrantedAllResources(AbstractResource parent, Role grantedBy, String operateType) {
        return getGrantedAllResources(parent.getResourceId(), grantedBy.getRoleId(), operateType);
    }

    @Override
    public List getGrantedAllResources(String parentResourceId, String roleId, String operateType) {
        return getGrantedAllResources(parentResourceId, roleId, getSysTimestamp(), operateType);
    }

    @Override
    public List getGrantedResources(AbstractResource parent, Role grantedBy) {
        return getGrantedResources(parent.getResourceId(), grantedBy.getRoleId());
    }

    @Override
    public List getGrantedResources(String parentResourceId, String roleId) {
        return getGrantedResources(parentResourceId, roleId, getSysTimestamp());
    }

    @Override
    public List getGrantedMenus(Menu parent, Role grantedBy) {
        return getGrantedMenus(parent.getMenuId(), grantedBy.getRoleId());
    }

    @Override
    public List getGrantedMenus(String parentResourceId, String roleId) {
        return getGrantedMenus(parentResourceId, roleId, getSysTimestamp());
    }

    @Override
    public List getGrantedPages(Menu parent, Role grantedBy) {
        return getGrantedPages(parent.getMenuId(), grantedBy.getRoleId());
    }

    @Override
    public List getGrantedPages(String menuId, String roleId) {
        return getGrantedPages(menuId, roleId, getSysTimestamp());
    }

    @Override
    public List getGrantedPageItems(Page parent, Role grantedBy) {
        return getGrantedPageItems(parent.getPageId(), grantedBy.getRoleId());
    }

    @Override
    public List getGrantedPageItems(String parentPageId, String roleId) {
        return getGrantedPageItems(parentPageId, roleId, getSysTimestamp());
    }

    @Override
    public List getGrantedAllMenus(Menu parent, Role grantedBy, Timestamp mark, String operateType) {
        return getGrantedAllMenus(parent.getMenuId(), grantedBy.getRoleId(), mark, operateType);
    }

    @Override
    public List getGrantedAllResources(AbstractResource parent, Role grantedBy, Timestamp mark, String operateType) {
        return getGrantedAllResources(parent.getResourceId(), grantedBy.getRoleId(), mark, operateType);
    }

    @Override
    public List getGrantedAllResources(String parentResourceId, String roleId, Timestamp mark, String operateType) {
        // Same as the scoped version: the menu list must be modifiable, and null is returned as it
        // is. The order is menus, pages, then page items.
        List result = getGrantedAllMenus(parentResourceId, roleId, mark, operateType);
        if (null == result) {
            return null;
        }
        // As in the scoped version, pages and page items are not narrowed by operateType.
        result.addAll(getGrantedAllPages(parentResourceId, roleId, mark));
        result.addAll(getGrantedAllPageItems(parentResourceId, roleId, mark));
        return result;
    }

    @Override
    public List getGrantedResources(AbstractResource parent, Role grantedBy, Timestamp mark) {
        return getGrantedResources(parent.getResourceId(), grantedBy.getRoleId(), mark);
    }

    @Override
    public List getGrantedMenus(Menu parent, Role grantedBy, Timestamp mark) {
        return getGrantedMenus(parent.getMenuId(), grantedBy.getRoleId(), mark);
    }

    @Override
    public List getGrantedPages(Menu parent, Role grantedBy, Timestamp mark) {
        return getGrantedPages(parent.getMenuId(), grantedBy.getRoleId(), mark);
    }

    @Override
    public List getGrantedPageItems(Page parent, Role grantedBy, Timestamp mark) {
        return getGrantedPageItems(parent.getPageId(), grantedBy.getRoleId(), mark);
    }

    @Override
    public List getGrantedAllPages(Menu parent, Role grantedBy) {
        return getGrantedAllPages(parent.getMenuId(), grantedBy.getRoleId());
    }

    @Override
    public List getGrantedAllPages(String menuId, String roleId) {
        return getGrantedAllPages(menuId, roleId, getSysTimestamp());
    }

    @Override
    public List getGrantedAllPages(Menu parent, Role grantedBy, Timestamp mark) {
        return getGrantedAllPages(parent.getMenuId(), grantedBy.getRoleId(), mark);
    }

    @Override
    public List getGrantedAllPageItems(Page parent, Role grantedBy) {
        return getGrantedAllPageItems(parent.getPageId(), grantedBy.getRoleId());
    }

    @Override
    public List getGrantedAllPageItems(String pageId, String roleId) {
        return getGrantedAllPageItems(pageId, roleId, getSysTimestamp());
    }

    @Override
    public List getGrantedAllPageItems(Page parent, Role grantedBy, Timestamp mark) {
        return getGrantedAllPageItems(parent.getPageId(), grantedBy.getRoleId(), mark);
    }

    @Override
    public List getGrantedResources(String parentResourceId, String roleId, Timestamp mark) {
        // Same lookup as the scoped String form: an unknown parent id gives null, not an empty
        // list.
        AbstractManagedResource res = resourceService.getResource(parentResourceId);

        return (null == res) ? null : getGrantedResources(res, roleId, mark);
    }

    /**
     * Role-only counterpart of the kind dispatch above. Here the menu query takes no operateType
     * either, so no branch is narrowed by operation.
     */
    public List getGrantedResources(AbstractResource parent, String roleId, Timestamp mark) {
        List result = null;

        if (parent.isMenu()) {
            result = new ArrayList();
            result.addAll(getGrantedMenus(parent.getResourceId(), roleId, mark));
            result.addAll(getGrantedPages(parent.getResourceId(), roleId, mark));
        } else if (parent.isPage()) {
            result = getGrantedPageItems(parent.getResourceId(), roleId, mark);
        } else if (parent.isPageItem()) {
            result = new ArrayList();
        }

        return result;
    }

    /**
     * Both lifecycle hooks do nothing here; the only state this class holds is the two services
     * passed to the setters.
     */
    @Override
    public void load() {
    }

    @Override
    public void destroy() {
    }

    /**
     * Resolves a role id for a department as of a mark. If a built-in Role exists, it is returned
     * only if it is available and a RoleScope for (roleId, scopeDepartId) exists and is available.
     * Otherwise a ConsignationRole is returned only if it is available at mark and belongs to
     * scopeDepartId. Any other case gives null. For example, role "R" is available but has no
     * scope in department "D", so the result is null.
     */
    protected Object isAvailable(String roleId, String scopeDepartId, Timestamp mark) {
        if (ValidateUtil.isEmpty(roleId) || ValidateUtil.isEmpty(scopeDepartId) || ValidateUtil.isEmpty(mark)) {
            return null;
        }

        // Built-in roles are looked up before consignation roles, so an id found as a Role never
        // reaches the consignation branch.
        Role roleObj = entityService.getRole(roleId);

        if (null == roleObj) {
            //非系统内置角色
            ConsignationRole consignationRoleObj = entityService.getConsignationRole(roleId);

            // Only the consignation role is tested against mark; the built-in Role and RoleScope
            // checks below use isAvailabled(), which takes no mark.
            return ((null != consignationRoleObj) && consignationRoleObj.isAvailable(mark) &&
                    scopeDepartId.equals(consignationRoleObj.getDepartId())) ? consignationRoleObj : null;
        }

        if (!roleObj.isAvailabled()) {
            return null;
        }

        RoleScope scopeObj = entityService.getRoleScope(roleId, scopeDepartId);

        // A role that is available on its own still gives null when its scope in this department
        // is missing or unavailable.
        return ((null == scopeObj) || !scopeObj.isAvailabled()) ? null : roleObj;
    }

    /**
     * Role-only version of the helper above. It checks no department, so a consignation role
     * available at mark is returned whatever department it belongs to, and a built-in Role needs
     * only isAvailabled().
     */
    protected Object isAvailable(String roleId, Timestamp mark) {
        if (ValidateUtil.isEmpty(roleId) || ValidateUtil.isEmpty(mark)) {
            return null;
        }

        Role roleObj = entityService.getRole(roleId);

        if (null == roleObj) {
            //非系统内置角色
            ConsignationRole consignationRoleObj = entityService.getConsignationRole(roleId);

            return ((null != consignationRoleObj) && consignationRoleObj.isAvailable(mark)) ? consignationRoleObj : null;
        }

        return (!roleObj.isAvailabled()) ? null : roleObj;
    }

    public void setEntityService(OrganizationEntityService entityService) {
        // Must be set before isGrantedByLoginId or either isAvailable helper runs, since they call
        // entityService without checking it.
        this.entityService = entityService;
    }

    public void setResourceService(ResourceService resourceService) {
        // Must be set before the String-parent getGrantedResources forms run, since they call
        // resourceService without checking it.
        this.resourceService = resourceService;
    }
}
