/*
 * Declares role-based permission operations: granting and revoking an operate type on a resource,
 * consigning permissions through a ConsignationRole, checking whether a grant holds, and listing
 * the menus, pages, page items, resources, roles or role scopes under a grant. The holder is named
 * as a Role, a Role with a Department, a RoleScope, or their ids, and checks and listings also
 * accept a User. Grant, revoke, consign and deconsign calls carry an operator id and a Timestamp.
 * Checks and listings come in an undated set and a set that also takes a Timestamp. Extending
 * SecurityService means an implementation must provide both interfaces.
 */
package com.pelronor.yhcip.app.security.service;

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

public interface GrantingSecurityService extends SecurityService {

	///////////////////////////////////////////////////////////////////
	//
	// 授权 granting 
	//
	///////////////////////////////////////////////////////////////////

	public void grant(Role role, AbstractResource resource, String operateType, boolean inherited, String operatorId, Timestamp date);

	/**
	 * Id form of the Role grant above: role and resource are passed as strings, and operateType,
	 * inherited, operatorId and date follow in the same order.
	 */
	public void grant(String roleId, String resourceId, String operateType, boolean inherited, String operatorId, Timestamp date);

	/**
	 * Narrows the grant to a role within one department; the RoleScope form and the three-id form
	 * below name the same role and department pair in other ways.
	 */
	public void grant(Role role, Department department, AbstractResource resource,  String operateType, boolean inherited, String operatorId, Timestamp date);

	public void grant(RoleScope roleScope, AbstractResource resource, String operateType, boolean inherited, String operatorId, Timestamp date);

	/**
	 * Takes roleId, departId and resourceId, the same three ids that RoleScopeOperation.getPK
	 * requires to be non-null.
	 */
	public void grant(String roleId, String departId, String resourceId, String operateType, boolean inherited, String operatorId, Timestamp date);

	/**
	 * The first five revoke forms take exactly the parameter lists of the five grant forms above,
	 * one for one.
	 */
	public void revoke(Role role, AbstractResource resource, String operateType, boolean inherited, String operatorId, Timestamp date);

	public void revoke(String roleId, String resourceId, String operateType, boolean inherited, String operatorId, Timestamp date);

	public void revoke(Role role, Department department, AbstractResource resource, String operateType, boolean inherited, String operatorId, Timestamp date);

	public void revoke(RoleScope roleScope, AbstractResource resource, String operateType, boolean inherited, String operatorId, Timestamp date);

	public void revoke(String roleId, String departId, String resourceId, String operateType, boolean inherited, String operatorId, Timestamp date);

	/**
	 * Drops the operateType argument; the next three forms also drop the resource, and the last
	 * two name a resource with no role, department or scope at all.
	 */
	public void revoke(Role role, AbstractResource resource, boolean inherited, String operatorId, Timestamp date);

	public void revoke(Role role, Department department, AbstractResource resource, boolean inherited, String operatorId, Timestamp date);

	public void revoke(RoleScope roleScope, AbstractResource resource, boolean inherited, String operatorId, Timestamp date);

	public void revoke(Role role, boolean inherited, String operatorId, Timestamp date);

	public void revoke(Role role, Department department, boolean inherited, String operatorId, Timestamp date);

	public void revoke(RoleScope roleScope, boolean inherited, String operatorId, Timestamp date);

	public void revoke(AbstractResource resource, boolean inherited, String operatorId, Timestamp date);

	public void revoke(AbstractResource resource, String operateType, boolean inherited, String operatorId, Timestamp date);

	///////////////////////////////////////////////////////////////////
	//
	// granting -> consign
	//
	///////////////////////////////////////////////////////////////////

	public void consign(ConsignationRole masterRole, AbstractPermission permission, boolean inherit, String operatorId, Timestamp date);

	/**
	 * This and the AbstractPermission form are overloads, so the compiler picks one from the
	 * declared type of the argument, not from its runtime class.
	 */
	public void consign(ConsignationRole masterRole, AbstractScopePermission permission, boolean inherit, String operatorId, Timestamp date);

	/**
	 * Takes the resource and operate type directly instead of a permission object.
	 */
	public void consign(ConsignationRole masterRole, AbstractResource resource, String operateType, boolean inherit, String operatorId, Timestamp date);

	/**
	 * Id form; its flag is named inherited where the object forms call it inherit, but it sits in
	 * the same position.
	 */
	public void consign(String consignationRoleId, String resourceId, String operateType, boolean inherited, String operatorId, Timestamp date);

	/**
	 * Each deconsign form names a consignation by a different part: the master ConsignationRole, a
	 * RoleScope, a role with a department, or a resource with or without an operate type.
	 */
	public void deconsign(ConsignationRole masterRole, boolean inherit, String operatorId, Timestamp date);

	public void deconsign(RoleScope roleScope, boolean inherit, String operatorId, Timestamp date);

	public void deconsign(Role role, Department department, boolean inherit, String operatorId, Timestamp date);

	public void deconsign(AbstractResource resource, boolean inherit, String operatorId, Timestamp date);

	public void deconsign(AbstractResource resource, String operateType, boolean inherit, String operatorId, Timestamp date);

	/**
	 * This form names every part of one consignation: consignation role, consignor, consignee,
	 * role, department, resource and operate type.
	 */
	public void deconsign(String consignationRoleId, String consignorId, String consigneeId, String roleId, String departId, String resourceId, String operateType, boolean inherit, String operatorId, Timestamp date);

	///////////////////////////////////////////////////////////////////
	//
	// 判断授权 
	//
	///////////////////////////////////////////////////////////////////

	public boolean isGranted(Role role, AbstractResource resource, String operateType, boolean inherited);

	/**
	 * Id form of the Role check above, with roleId and resourceId as strings in the same order.
	 */
	public boolean isGranted(String roleId, String resourceId, String operateType, boolean inherited);

	public boolean isGranted(Role role, Department department, AbstractResource resource, String operateType, boolean inherited);

	public boolean isGranted(RoleScope roleScope, AbstractResource resource, String operateType, boolean inherited);

	/**
	 * Three-id scope check; roleId and departId are adjacent strings, so swapping them still
	 * compiles but names a different scope.
	 */
	public boolean isGranted(String roleId, String departId, String resourceId, String operateType, boolean inherited);

	/**
	 * Accepts a User in place of a role or scope as the holder being checked.
	 */
	public boolean isGranted(User user, AbstractResource resource, String operateType, boolean inherited);

	/**
	 * Has the same parameter types as the roleId form isGranted(String, String, String, boolean),
	 * and Java cannot overload on parameter names, so the user-id check needs its own name.
	 */
	public boolean isGrantedByUserId(String userId, String resourceId, String operateType, boolean inherited);

	/**
	 * Each dated check from here repeats an undated one with a trailing Timestamp date, so the
	 * extra argument tells them apart.
	 */
	public boolean isGranted(Role role, AbstractResource resource, String operateType, boolean inherited, Timestamp date);

	public boolean isGranted(String roleId, String resourceId, String operateType, boolean inherited, Timestamp date);

	public boolean isGranted(Role role, Department department, AbstractResource resource, String operateType, boolean inherited, Timestamp date);

	public boolean isGranted(RoleScope roleScope, AbstractResource resource, String operateType, boolean inherited, Timestamp date);

	public boolean isGranted(String roleId, String departId, String resourceId, String operateType, boolean inherited, Timestamp date);

	public boolean isGranted(User user, AbstractResource resource, String operateType, boolean inherited, Timestamp date);

	public boolean isGrantedByUserId(String userId, String resourceId, String operateType, boolean inherited, Timestamp date);

	/**
	 * A login id is a third way to name the user; like isGrantedByUserId it shares its parameter
	 * types with the roleId form, hence the distinct name.
	 */
	public boolean isGrantedByLoginId(String loginId, String resourceId, String operateType, boolean inherited);

	public boolean isGrantedByLoginId(String loginId, String resourceId, String operateType, boolean inherited, Timestamp date);

	///////////////////////////////////////////////////////////////////
	//
	// 菜单授权接口（包括下级菜单）
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedAllMenus(Menu parentMenu, RoleScope roleScope, boolean inherited, String operateType);

	/**
	 * The RoleScope, User and, further down, Role forms agree on the types of every other
	 * argument, so a bare null as the second argument will not compile; cast it to pick a form.
	 */
	public List getGrantedAllMenus(Menu parentMenu, User user, boolean inherited, String operateType);

	/**
	 * Id form: role and department ids replace the RoleScope, and there is no id form for the User
	 * variant.
	 */
	public List getGrantedAllMenus(String parentMenuId, String roleId, String departId, boolean inherited, String operateType);

	///////////////////////////////////////////////////////////////////
	//
	// 资源授权接口（包括下级资源，其中资源可以是CMS内容，或者目录、菜单）
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedAllResources(AbstractResource parentResource, RoleScope roleScope, boolean inherited, String operateType);

	public List getGrantedAllResources(AbstractResource parentResource, User user, boolean inherited, String operateType);

	public List getGrantedAllResources(String parentResourceId, String roleId, String departId, boolean inherited, String operateType);

	/**
	 * Takes the same arguments as getGrantedAllResources above, differing only in method name.
	 */
	public List getGrantedResources(AbstractResource parentResource, RoleScope roleScope, boolean inherited, String operateType);

	public List getGrantedResources(AbstractResource parentResource, User user, boolean inherited, String operateType);

	/**
	 * Five arguments with roleId and departId adjacent, so they must be passed in that order.
	 */
	public List getGrantedResources(String parentResourceId, String roleId, String departId, boolean inherited, String operateType);

	///////////////////////////////////////////////////////////////////
	//
	// 菜单列表授权接口（不包括下级菜单）
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedMenus(Menu parentMenu, RoleScope roleScope, boolean inherited, String operateType);

	public List getGrantedMenus(Menu parentMenu, User user, boolean inherited, String operateType);

	public List getGrantedMenus(String parentMenuId, String roleId, String departId, boolean inherited, String operateType);

	///////////////////////////////////////////////////////////////////
	//
	// 页面列表授权接口（不包括下级页面）
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedPages(Menu parentMenu, RoleScope roleScope, boolean inherited);

	/**
	 * Page listings take no operateType argument, unlike the menu and resource listings.
	 */
	public List getGrantedPages(Menu parentMenu, User user, boolean inherited);

	public List getGrantedPages(String parentMenuId, String roleId, String departId, boolean inherited);

	///////////////////////////////////////////////////////////////////
	//
	// 页面成员列表授权接口（不包括下级页面成员）
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedPageItems(Page parentPage, RoleScope roleScope, boolean inherited);

	/**
	 * Page item listings likewise take no operateType.
	 */
	public List getGrantedPageItems(Page parentPage, User user, boolean inherited);

	public List getGrantedPageItems(String parentPageId, String roleId, String departId, boolean inherited);

	///////////////////////////////////////////////////////////////////
	//
	// 菜单授权接口（包括下级菜单）: 带有授权时间
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedAllMenus(Menu parentMenu, RoleScope roleScope, boolean inherited, Timestamp grantDate, String operateType);

	/**
	 * In the dated listings grantDate comes before operateType, while the dated isGranted forms
	 * put the date last; keep this order when calling or adding overloads.
	 */
	public List getGrantedAllMenus(Menu parentMenu, User user, boolean inherited, Timestamp grantDate, String operateType);

	/**
	 * Six arguments: three ids, the inherited flag, grantDate, then operateType.
	 */
	public List getGrantedAllMenus(String parentMenuId, String roleId, String departId, boolean inherited, Timestamp grantDate, String operateType);

	///////////////////////////////////////////////////////////////////
	//
	// 资源授权接口（包括下级资源，其中资源可以是CMS内容，或者目录、菜单）: 带有授权时间
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedAllResources(AbstractResource parentResource, RoleScope roleScope, boolean inherited, Timestamp grantDate, String operateType);

	public List getGrantedAllResources(AbstractResource parentResource, User user, boolean inherited, Timestamp grantDate, String operateType);

	/**
	 * Dated id form of getGrantedAllResources, with the same grantDate-then-operateType order as
	 * the dated menu forms.
	 */
	public List getGrantedAllResources(String parentResourceId, String roleId, String departId, boolean inherited, Timestamp grantDate, String operateType);

	public List getGrantedResources(AbstractResource parentResource, RoleScope roleScope, boolean inherited, Timestamp grantDate, String operateType);

	public List getGrantedResources(AbstractResource parentResource, User user, boolean inherited, Timestamp grantDate, String operateType);

	public List getGrantedResources(String parentResourceId, String roleId, String departId, boolean inherited, Timestamp grantDate, String operateType);

	///////////////////////////////////////////////////////////////////
	//
	// 菜单列表授权接口（不包括下级菜单）: 带有授权时间
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedMenus(Menu parentMenu, RoleScope roleScope, boolean inherited, Timestamp grantDate, String operateType);

	public List getGrantedMenus(Menu parentMenu, User user, boolean inherited, Timestamp grantDate, String operateType);

	public List getGrantedMenus(String parentMenuId, String roleId, String departId, boolean inherited, Timestamp grantDate, String operateType);

	///////////////////////////////////////////////////////////////////
	//
	// 页面列表授权接口（不包括下级页面）: 带有授权时间
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedPages(Menu parentMenu, RoleScope roleScope, boolean inherited, Timestamp grantDate);

	public List getGrantedPages(Menu parentMenu, User user, boolean inherited, Timestamp grantDate);

	/**
	 * Dated page listings end with grantDate, since they have no operateType.
	 */
	public List getGrantedPages(String parentMenuId, String roleId, String departId, boolean inherited, Timestamp grantDate);

	///////////////////////////////////////////////////////////////////
	//
	// 页面成员列表授权接口（不包括下级页面成员）: 带有授权时间
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedPageItems(Page parentPage, RoleScope roleScope, boolean inherited, Timestamp grantDate);

	public List getGrantedPageItems(Page parentPage, User user, boolean inherited, Timestamp grantDate);

	public List getGrantedPageItems(String parentPageId, String roleId, String departId, boolean inherited, Timestamp grantDate);

	///////////////////////////////////////////////////////////////////
	//
	// 页面授权接口（包括下级页面）
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedAllPages(Menu parentMenu, RoleScope roleScope, boolean inherited);

	/**
	 * Same ambiguity rule as the menu listings: a null second argument needs a cast to RoleScope,
	 * User or Role.
	 */
	public List getGrantedAllPages(Menu parentMenu, User user, boolean inherited);

	public List getGrantedAllPages(String parentMenuId, String roleId, String departId, boolean inherited);

	///////////////////////////////////////////////////////////////////
	//
	// 页面授权接口（包括下级页面）: 带有授权时间
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedAllPages(Menu parentMenu, RoleScope roleScope, boolean inherited, Timestamp grantDate);

	public List getGrantedAllPages(Menu parentMenu, User user, boolean inherited, Timestamp grantDate);

	/**
	 * Dated id form; grantDate is the last argument.
	 */
	public List getGrantedAllPages(String parentMenuId, String roleId, String departId, boolean inherited, Timestamp grantDate);

	///////////////////////////////////////////////////////////////////
	//
	// 界面功能列表授权接口（不包括下级界面成员）
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedAllPageItems(Page parentPage, RoleScope roleScope, boolean inherited);

	public List getGrantedAllPageItems(Page parentPage, User user, boolean inherited);

	/**
	 * Id form of the page item listing, with the parent page id before the role and department
	 * ids.
	 */
	public List getGrantedAllPageItems(String parentPageId, String roleId, String departId, boolean inherited);

	///////////////////////////////////////////////////////////////////
	//
	// 界面功能列表授权接口（不包括下级界面成员）: 带有授权时间
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedAllPageItems(Page parentPage, RoleScope roleScope, boolean inherited, Timestamp grantDate);

	public List getGrantedAllPageItems(Page parentPage, User user, boolean inherited, Timestamp grantDate);

	/**
	 * Dated form of the id listing above; grantDate is appended after inherited.
	 */
	public List getGrantedAllPageItems(String parentPageId, String roleId, String departId, boolean inherited, Timestamp grantDate);

	///////////////////////////////////////////////////////////////////
	//
	// 菜单授权接口（包括下级菜单）
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedAllMenus(Menu parentMenu, Role role, boolean inherited, String operateType);

	/**
	 * From here on the listings name the holder by a Role or roleId alone, with no department;
	 * this four-argument form is the role-only counterpart of the five-argument scope form.
	 */
	public List getGrantedAllMenus(String parentMenuId, String roleId, boolean inherited, String operateType);

	///////////////////////////////////////////////////////////////////
	//
	// 资源授权接口（包括下级资源，其中资源可以是CMS内容，或者目录、菜单）
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedAllResources(AbstractResource parentResource, Role role, boolean inherited, String operateType);

	public List getGrantedAllResources(String parentResourceId, String roleId, boolean inherited, String operateType);

	/**
	 * Unlike the scope and user forms of getGrantedResources, the role-only form takes no
	 * operateType.
	 */
	public List getGrantedResources(AbstractResource parentResource, Role role, boolean inherited);

	public List getGrantedResources(String parentResourceId, String roleId, boolean inherited);

	///////////////////////////////////////////////////////////////////
	//
	// 菜单列表授权接口（不包括下级菜单）
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedMenus(Menu parentMenu, Role role, boolean inherited);

	/**
	 * getGrantedMenus for a role takes no operateType, while getGrantedAllMenus for a role does.
	 */
	public List getGrantedMenus(String parentMenuId, String roleId, boolean inherited);

	///////////////////////////////////////////////////////////////////
	//
	// 页面列表授权接口（不包括下级页面）
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedPages(Menu parentMenu, Role role, boolean inherited);

	public List getGrantedPages(String parentMenuId, String roleId, boolean inherited);

	/////////////////////////////////////
	// 页面成员列表授权接口（不包括下级页面成员）
	/////////////////////////////////////

	public List getGrantedPageItems(Page parentPage, Role role, boolean inherited);

	public List getGrantedPageItems(String parentPageId, String roleId, boolean inherited);

	///////////////////////////////////////////////////////////////////
	//
	// 菜单授权接口（包括下级菜单）: 带有授权时间
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedAllMenus(Menu parentMenu, Role role, boolean inherited, Timestamp grantDate, String operateType);

	/**
	 * Dated role-only menu listing, with grantDate again placed before operateType.
	 */
	public List getGrantedAllMenus(String parentMenuId, String roleId, boolean inherited, Timestamp grantDate, String operateType);

	///////////////////////////////////////////////////////////////////
	//
	// 资源授权接口（包括下级资源，其中资源可以是CMS内容，或者目录、菜单）: 带有授权时间
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedAllResources(AbstractResource parentResource, Role role, boolean inherited, Timestamp grantDate, String operateType);

	public List getGrantedAllResources(String parentResourceId, String roleId, boolean inherited, Timestamp grantDate, String operateType);

	/**
	 * The dated role-only getGrantedResources also has no operateType, matching its undated form.
	 */
	public List getGrantedResources(AbstractResource parentResource, Role role, boolean inherited, Timestamp grantDate);

	public List getGrantedResources(String parentResourceId, String roleId, boolean inherited, Timestamp grantDate);

	///////////////////////////////////////////////////////////////////
	//
	// 菜单列表授权接口（不包括下级菜单）: 带有授权时间
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedMenus(Menu parentMenu, Role role, boolean inherited, Timestamp grantDate);

	/**
	 * Dated role-only id form; grantDate is last.
	 */
	public List getGrantedMenus(String parentMenuId, String roleId, boolean inherited, Timestamp grantDate);

	///////////////////////////////////////////////////////////////////
	//
	// 页面列表授权接口（不包括下级页面）: 带有授权时间
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedPages(Menu parentMenu, Role role, boolean inherited, Timestamp grantDate);

	public List getGrantedPages(String parentMenuId, String roleId, boolean inherited, Timestamp grantDate);

	///////////////////////////////////////
	//
	// 页面成员列表授权接口（不包括下级页面成员）: 带有授权时间
	//
	///////////////////////////////////////

	public List getGrantedPageItems(Page parentPage, Role role, boolean inherited, Timestamp grantDate);

	public List getGrantedPageItems(String parentPageId, String roleId, boolean inherited, Timestamp grantDate);

	///////////////////////////////////////////////////////////////////
	//
	// 页面授权接口（包括下级页面）
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedAllPages(Menu parentMenu, Role role, boolean inherited);

	/**
	 * Role-only id form of getGrantedAllPages, without operateType like every page listing.
	 */
	public List getGrantedAllPages(String parentMenuId, String roleId, boolean inherited);

	///////////////////////////////////////////////////////////////////
	//
	// 页面授权接口（包括下级页面）: 带有授权时间
	//
	///////////////////////////////////////////////////////////////////

	public List getGrantedAllPages(Menu parentMenu, Role role, boolean inherited, Timestamp grantDate);

	public List getGrantedAllPages(String parentMenuId, String roleId, boolean inherited, Timestamp grantDate);

	/////////////////////////////////////////////
	// 页面成员列表授权接口（不包括下级页面成员）
	/////////////////////////////////////////////

	public List getGrantedAllPageItems(Page parentPage, Role role, boolean inherited);

	/**
	 * Role-only id form of getGrantedAllPageItems.
	 */
	public List getGrantedAllPageItems(String parentPageId, String roleId, boolean inherited);

	/////////////////////////////////////////////
	// 页面成员列表授权接口（不包括下级页面成员）: 带有授权时间
	/////////////////////////////////////////////

	public List getGrantedAllPageItems(Page parentPage, Role role, boolean inherited, Timestamp grantDate);

	/**
	 * Dated role-only id form; grantDate follows inherited.
	 */
	public List getGrantedAllPageItems(String parentPageId, String roleId, boolean inherited, Timestamp grantDate);

	/**
	 * Works the other way from the listings above: a resource id and operate type are given, and a
	 * List is returned with no role, scope or user argument.
	 */
	public List getGrantedRoles(String resourceId, String operateType, boolean inherited);

	/////////////////////////////////////////////
	// 菜单组合属性中，角色可能是以管理员group存在的，提供接口查询管理组
	/////////////////////////////////////////////
	public List getGrantedRoleScopes(String resourceId, String operateType, boolean inherited);

	/**
	 * Dated form of getGrantedRoles; the Timestamp comes last, after inherited.
	 */
	public List getGrantedRoles(String resourceId, String operateType, boolean inherited, Timestamp grantDate);

	/**
	 * Dated form of getGrantedRoleScopes, with the same parameter order as the dated
	 * getGrantedRoles.
	 */
	public List getGrantedRoleScopes(String resourceId, String operateType, boolean inherited, Timestamp grantDate);

}
