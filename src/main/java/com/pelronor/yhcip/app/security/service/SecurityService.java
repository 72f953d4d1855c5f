/*
 * Declares the permission operations over roles and resources. Permissions can be granted and
 * revoked for a role, a role within a department, or a RoleScope. They can be delegated through a
 * ConsignationRole with consign and deconsign, checked with the isGranted family, and listed as
 * granted menus, pages, page items, resources, roles and role scopes. Most operations come as a
 * domain-object overload and a parallel id-string overload, and many come again with an extra
 * Timestamp effectiveTime. Changes carry an operator string and an effectiveTime, queries return
 * raw List values whose element type the signatures leave open, and load and destroy take no
 * arguments.
 */
package com.pelronor.yhcip.app.security.service;

import com.pelronor.sysframework.service.Service;
import com.pelronor.yhcip.app.organization.domain.ConsignationRole;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.security.domain.AbstractPermission;
import com.pelronor.yhcip.app.security.domain.AbstractResource;
import com.pelronor.yhcip.app.security.domain.AbstractScopePermission;
import com.pelronor.yhcip.app.security.domain.Menu;
import com.pelronor.yhcip.app.security.domain.Page;

import java.sql.Timestamp;
import java.util.List;

/**
 * The same target patterns repeat across every family: a Role alone, a Role with a Department, a
 * RoleScope, a User, or the id strings roleId and scopeDepartmentId in matching positions.
 */
public interface SecurityService extends Service {
  /**
   * The two object forms take a whole permission record, one scoped and one not, instead of
   * separate role, resource and permission arguments.
   */
  void grant(AbstractScopePermission permission);
  
  void grant(AbstractPermission permission);
  
  /**
   * Unscoped forms take the role, the resource and the permission string, then operator and
   * effectiveTime in that order; the next declaration repeats this with ids.
   */
  void grant(Role role, AbstractResource resource, String permission, String operator, Timestamp effectiveTime);
  
  /**
   * Every argument except the Timestamp is a String, so swapping roleId, resourceId, permission or
   * operator still compiles; keep the positions exactly as declared.
   */
  void grant(String roleId, String resourceId, String permission, String operator, Timestamp effectiveTime);
  
  /**
   * Scoped forms name the target either as a Role with a Department or as a RoleScope; the id form
   * below passes roleId and scopeDepartmentId in place of either.
   */
  void grant(Role role, Department department, AbstractResource resource, String permission, String operator, Timestamp effectiveTime);
  
  void grant(RoleScope roleScope, AbstractResource resource, String permission, String operator, Timestamp effectiveTime);
  
  /**
   * Here scopeDepartmentId sits between roleId and resourceId, so resourceId moves to third place,
   * where the unscoped id form has it second.
   */
  void grant(String roleId, String scopeDepartmentId, String resourceId, String permission, String operator, Timestamp effectiveTime);
  
  /**
   * The revoke overloads up to the id-scoped form take exactly the same argument lists as the
   * grant overloads.
   */
  void revoke(AbstractScopePermission permission);
  
  void revoke(AbstractPermission permission);
  
  void revoke(Role role, AbstractResource resource, String permission, String operator, Timestamp effectiveTime);
  
  void revoke(String roleId, String resourceId, String permission, String operator, Timestamp effectiveTime);
  
  void revoke(Role role, Department department, AbstractResource resource, String permission, String operator, Timestamp effectiveTime);
  
  void revoke(RoleScope roleScope, AbstractResource resource, String permission, String operator, Timestamp effectiveTime);
  
  void revoke(String roleId, String scopeDepartmentId, String resourceId, String permission, String operator, Timestamp effectiveTime);
  
  /**
   * These revoke forms take no permission, unlike the forms above that have the same leading
   * arguments.
   */
  void revoke(Role role, AbstractResource resource, String operator, Timestamp effectiveTime);
  
  void revoke(Role role, Department department, AbstractResource resource, String operator, Timestamp effectiveTime);
  
  void revoke(RoleScope roleScope, AbstractResource resource, String operator, Timestamp effectiveTime);
  
  /**
   * From here the resource is dropped too, and only the role target, operator and effectiveTime
   * are passed.
   */
  void revoke(Role role, String operator, Timestamp effectiveTime);
  
  void revoke(Role role, Department department, String operator, Timestamp effectiveTime);
  
  void revoke(RoleScope roleScope, String operator, Timestamp effectiveTime);
  
  /**
   * Resource-only forms name no role at all, with or without a permission string.
   */
  void revoke(AbstractResource resource, String operator, Timestamp effectiveTime);
  
  void revoke(AbstractResource resource, String permission, String operator, Timestamp effectiveTime);
  
  /**
   * consign takes a ConsignationRole in the role position and otherwise matches a grant form: a
   * permission record, or a resource plus permission, followed by operator and effectiveTime.
   */
  void consign(ConsignationRole consignationRole, AbstractPermission permission, String operator, Timestamp effectiveTime);
  
  void consign(ConsignationRole consignationRole, AbstractScopePermission permission, String operator, Timestamp effectiveTime);
  
  void consign(ConsignationRole consignationRole, AbstractResource resource, String permission, String operator, Timestamp effectiveTime);
  
  void consign(String consignationRoleId, String resourceId, String permission, String operator, Timestamp effectiveTime);
  
  /**
   * deconsign overloads select by a ConsignationRole, a RoleScope, a Role with a Department, or a
   * resource with or without a permission; only the long form below takes ids.
   */
  void deconsign(ConsignationRole consignationRole, String operator, Timestamp effectiveTime);
  
  void deconsign(RoleScope roleScope, String operator, Timestamp effectiveTime);
  
  void deconsign(Role role, Department department, String operator, Timestamp effectiveTime);
  
  void deconsign(AbstractResource resource, String operator, Timestamp effectiveTime);
  
  void deconsign(AbstractResource resource, String permission, String operator, Timestamp effectiveTime);
  
  /**
   * Fully spelled id form: consignation role, consignor, consignee, role, scope department,
   * resource and permission, all Strings in this order, then operator and effectiveTime; a swapped
   * argument still compiles.
   */
  void deconsign(String consignationRoleId, String consignorId, String consigneeId, String roleId, String scopeDepartmentId, String resourceId, String permission, String operator, Timestamp effectiveTime);
  
  /**
   * isGranted returns a boolean and, unlike grant and revoke, takes no operator; the first seven
   * forms take no Timestamp, and the next seven add one as the last argument.
   */
  boolean isGranted(Role role, AbstractResource resource, String permission);
  
  boolean isGranted(String roleId, String resourceId, String permission);
  
  boolean isGranted(Role role, Department department, AbstractResource resource, String permission);
  
  boolean isGranted(RoleScope roleScope, AbstractResource resource, String permission);
  
  boolean isGranted(String roleId, String scopeDepartmentId, String resourceId, String permission);
  
  /**
   * A User can stand in for the role target in checks and queries, but no grant, revoke or consign
   * form accepts one.
   */
  boolean isGranted(User user, AbstractResource resource, String permission);
  
  /**
   * This has its own name because an isGranted overload with three Strings already exists as
   * (roleId, resourceId, permission); the same clash applies to isGrantedByLoginId.
   */
  boolean isGrantedByUserId(String userId, String resourceId, String permission);
  
  boolean isGranted(Role role, AbstractResource resource, String permission, Timestamp effectiveTime);
  
  boolean isGranted(String roleId, String resourceId, String permission, Timestamp effectiveTime);
  
  boolean isGranted(Role role, Department department, AbstractResource resource, String permission, Timestamp effectiveTime);
  
  boolean isGranted(RoleScope roleScope, AbstractResource resource, String permission, Timestamp effectiveTime);
  
  boolean isGranted(String roleId, String scopeDepartmentId, String resourceId, String permission, Timestamp effectiveTime);
  
  boolean isGranted(User user, AbstractResource resource, String permission, Timestamp effectiveTime);
  
  boolean isGrantedByUserId(String userId, String resourceId, String permission, Timestamp effectiveTime);
  
  boolean isGrantedByLoginId(String loginId, String resourceId, String permission);
  
  boolean isGrantedByLoginId(String loginId, String resourceId, String permission, Timestamp effectiveTime);
  
  /**
   * Listing queries start from a menu, page or resource plus a role target; in their Timestamp
   * forms effectiveTime comes before permission, the reverse of the isGranted forms.
   */
  List getGrantedAllMenus(Menu menu, RoleScope roleScope, String permission);
  
  List getGrantedAllMenus(Menu menu, User user, String permission);
  
  List getGrantedAllMenus(String menuId, String roleId, String scopeDepartmentId, String permission);
  
  List getGrantedAllResources(AbstractResource resource, RoleScope roleScope, String permission);
  
  List getGrantedAllResources(AbstractResource resource, User user, String permission);
  
  List getGrantedAllResources(String resourceId, String roleId, String scopeDepartmentId, String permission);
  
  /**
   * getGrantedResources and getGrantedAllResources have the same argument lists, so only the
   * method name tells them apart.
   */
  List getGrantedResources(AbstractResource resource, RoleScope roleScope, String permission);
  
  List getGrantedResources(AbstractResource resource, User user, String permission);
  
  List getGrantedResources(String resourceId, String roleId, String scopeDepartmentId, String permission);
  
  List getGrantedMenus(Menu menu, RoleScope roleScope, String permission);
  
  List getGrantedMenus(Menu menu, User user, String permission);
  
  List getGrantedMenus(String menuId, String roleId, String scopeDepartmentId, String permission);
  
  /**
   * Page and page-item queries take no permission string, unlike the menu and resource queries
   * above them.
   */
  List getGrantedPages(Menu menu, RoleScope roleScope);
  
  List getGrantedPages(Menu menu, User user);
  
  List getGrantedPages(String menuId, String roleId, String scopeDepartmentId);
  
  List getGrantedPageItems(Page page, RoleScope roleScope);
  
  List getGrantedPageItems(Page page, User user);
  
  List getGrantedPageItems(String pageId, String roleId, String scopeDepartmentId);
  
  /**
   * Page items of the page at path under the menu menuId.
   */
  List getGrantedPageItems(String menuId, String path, String roleId, String scopeDepartmentId);
  
  /**
   * These are the Timestamp overloads of the queries above, with effectiveTime placed between the
   * role target and the permission.
   */
  List getGrantedAllMenus(Menu menu, RoleScope roleScope, Timestamp effectiveTime, String permission);
  
  List getGrantedAllMenus(Menu menu, User user, Timestamp effectiveTime, String permission);
  
  List getGrantedAllMenus(String menuId, String roleId, String scopeDepartmentId, Timestamp effectiveTime, String permission);
  
  List getGrantedAllResources(AbstractResource resource, RoleScope roleScope, Timestamp effectiveTime, String permission);
  
  List getGrantedAllResources(AbstractResource resource, User user, Timestamp effectiveTime, String permission);
  
  List getGrantedAllResources(String resourceId, String roleId, String scopeDepartmentId, Timestamp effectiveTime, String permission);
  
  List getGrantedResources(AbstractResource resource, RoleScope roleScope, Timestamp effectiveTime, String permission);
  
  List getGrantedResources(AbstractResource resource, User user, Timestamp effectiveTime, String permission);
  
  List getGrantedResources(String resourceId, String roleId, String scopeDepartmentId, Timestamp effectiveTime, String permission);
  
  List getGrantedMenus(Menu menu, RoleScope roleScope, Timestamp effectiveTime, String permission);
  
  List getGrantedMenus(Menu menu, User user, Timestamp effectiveTime, String permission);
  
  List getGrantedMenus(String menuId, String roleId, String scopeDepartmentId, Timestamp effectiveTime, String permission);
  
  List getGrantedPages(Menu menu, RoleScope roleScope, Timestamp effectiveTime);
  
  List getGrantedPages(Menu menu, User user, Timestamp effectiveTime);
  
  List getGrantedPages(String menuId, String roleId, String scopeDepartmentId, Timestamp effectiveTime);
  
  List getGrantedPageItems(Page page, RoleScope roleScope, Timestamp effectiveTime);
  
  List getGrantedPageItems(Page page, User user, Timestamp effectiveTime);
  
  List getGrantedPageItems(String pageId, String roleId, String scopeDepartmentId, Timestamp effectiveTime);
  
  List getGrantedPageItems(String menuId, String path, String roleId, String scopeDepartmentId, Timestamp effectiveTime);
  
  /**
   * getGrantedAllPages and getGrantedAllPageItems come with and without effectiveTime and, like
   * the other page queries, take no permission.
   */
  List getGrantedAllPages(Menu menu, RoleScope roleScope);
  
  List getGrantedAllPages(Menu menu, User user);
  
  /**
   * Here three Strings mean menuId, roleId and scopeDepartmentId, but getGrantedAllMenus with
   * three Strings below means menuId, roleId and permission; check the name before reusing an
   * argument list.
   */
  List getGrantedAllPages(String menuId, String roleId, String scopeDepartmentId);
  
  List getGrantedAllPages(Menu menu, RoleScope roleScope, Timestamp effectiveTime);
  
  List getGrantedAllPages(Menu menu, User user, Timestamp effectiveTime);
  
  List getGrantedAllPages(String menuId, String roleId, String scopeDepartmentId, Timestamp effectiveTime);
  
  List getGrantedAllPageItems(Page page, RoleScope roleScope);
  
  List getGrantedAllPageItems(Page page, User user);
  
  List getGrantedAllPageItems(String pageId, String roleId, String scopeDepartmentId);
  
  List getGrantedAllPageItems(Page page, RoleScope roleScope, Timestamp effectiveTime);
  
  List getGrantedAllPageItems(Page page, User user, Timestamp effectiveTime);
  
  List getGrantedAllPageItems(String pageId, String roleId, String scopeDepartmentId, Timestamp effectiveTime);
  
  /**
   * Role-only forms take a Role or a roleId with no department or scope.
   */
  List getGrantedAllMenus(Menu menu, Role role, String permission);
  
  List getGrantedAllMenus(String menuId, String roleId, String permission);
  
  List getGrantedAllResources(AbstractResource resource, Role role, String permission);
  
  List getGrantedAllResources(String resourceId, String roleId, String permission);
  
  /**
   * Among the role-only forms, getGrantedResources, getGrantedMenus, getGrantedPages and
   * getGrantedPageItems take no permission, whereas the RoleScope and User forms of the resource
   * and menu queries do.
   */
  List getGrantedResources(AbstractResource resource, Role role);
  
  List getGrantedResources(String resourceId, String roleId);
  
  List getGrantedMenus(Menu menu, Role role);
  
  List getGrantedMenus(String menuId, String roleId);
  
  List getGrantedPages(Menu menu, Role role);
  
  List getGrantedPages(String menuId, String roleId);
  
  List getGrantedPageItems(Page page, Role role);
  
  List getGrantedPageItems(String pageId, String roleId);
  
  List getGrantedAllMenus(Menu menu, Role role, Timestamp effectiveTime, String permission);
  
  List getGrantedAllMenus(String menuId, String roleId, Timestamp effectiveTime, String permission);
  
  List getGrantedAllResources(AbstractResource resource, Role role, Timestamp effectiveTime, String permission);
  
  List getGrantedAllResources(String resourceId, String roleId, Timestamp effectiveTime, String permission);
  
  List getGrantedResources(AbstractResource resource, Role role, Timestamp effectiveTime);
  
  List getGrantedResources(String resourceId, String roleId, Timestamp effectiveTime);
  
  List getGrantedMenus(Menu menu, Role role, Timestamp effectiveTime);
  
  List getGrantedMenus(String menuId, String roleId, Timestamp effectiveTime);
  
  List getGrantedPages(Menu menu, Role role, Timestamp effectiveTime);
  
  List getGrantedPages(String menuId, String roleId, Timestamp effectiveTime);
  
  List getGrantedPageItems(Page page, Role role, Timestamp effectiveTime);
  
  List getGrantedPageItems(String pageId, String roleId, Timestamp effectiveTime);
  
  List getGrantedAllPages(Menu menu, Role role);
  
  List getGrantedAllPages(String menuId, String roleId);
  
  List getGrantedAllPages(Menu menu, Role role, Timestamp effectiveTime);
  
  List getGrantedAllPages(String menuId, String roleId, Timestamp effectiveTime);
  
  List getGrantedAllPageItems(Page page, Role role);
  
  List getGrantedAllPageItems(String pageId, String roleId);
  
  List getGrantedAllPageItems(Page page, Role role, Timestamp effectiveTime);
  
  List getGrantedAllPageItems(String pageId, String roleId, Timestamp effectiveTime);
  
  /**
   * These are reverse lookups: from a resource id and a permission they list roles or role scopes,
   * optionally at an effectiveTime.
   */
  List getGrantedRoles(String resourceId, String permission);
  
  List getGrantedRoleScopes(String resourceId, String permission);
  
  List getGrantedRoles(String resourceId, String permission, Timestamp effectiveTime);
  
  List getGrantedRoleScopes(String resourceId, String permission, Timestamp effectiveTime);
  
  void load();
  
  void destroy();
}
