/*
 * Grants, revokes, delegates and checks role access to menus, pages and page items, keeping role
 * grants, role-in-department (scope) grants and delegations in separate tables reached through the
 * four DAO fields. Every lookup and check first resolves the role through the inherited
 * isAvailable or entityService, then picks a permissionDao query from the role's flags (super
 * administrator, developer, administrator, user nature, business operator). Writes follow a
 * read-then-insert-or-update pattern, and every revoke first runs deconsign so that matching
 * delegations are cleared before the grant rows are updated or deleted. A regrantable flag on a
 * revoke or deconsign downgrades rows to unregrantable instead of deleting them. Most public
 * overloads only unpack domain objects or fill in getSysTimestamp() and forward, so the DAO
 * setters must have been called before any method runs.
 */
package com.pelronor.yhcip.app.security.service.impl;

import com.pelronor.sysframework.exception.AppException;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.organization.domain.ConsignationRole;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.security.dao.ConsignedGrantingDao;
import com.pelronor.yhcip.app.security.dao.PermissionDao;
import com.pelronor.yhcip.app.security.dao.RoleGrantingDao;
import com.pelronor.yhcip.app.security.dao.RoleScopeGrantingDao;
import com.pelronor.yhcip.app.security.domain.AbstractManagedResource;
import com.pelronor.yhcip.app.security.domain.AbstractPermission;
import com.pelronor.yhcip.app.security.domain.AbstractResource;
import com.pelronor.yhcip.app.security.domain.AbstractScopePermission;
import com.pelronor.yhcip.app.security.domain.ConsignedGranting;
import com.pelronor.yhcip.app.security.domain.Menu;
import com.pelronor.yhcip.app.security.domain.Page;
import com.pelronor.yhcip.app.security.domain.RoleGranting;
import com.pelronor.yhcip.app.security.domain.RoleScopeGranting;
import com.pelronor.yhcip.app.security.service.GrantingSecurityService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on members it does not declare, namely isAvailable, entityService, resourceService,
 * getSysTimestamp and getSequence, which therefore come from AbstractSecurityServiceImpl. The
 * overloads come in two families. Those taking a departId or a RoleScope go through the scope
 * helpers and the ...ByRoleScope queries. Those taking only a roleId or Role go through the
 * role-only helpers and the ...ByRole queries.
 */
public class DbGrantingSecurityServiceImpl extends AbstractSecurityServiceImpl
		implements GrantingSecurityService {
	/**
	 * When false, which is the default for a boolean field, every menu query gets a "hidden"
	 * parameter set to Menu.CONSTANT_SHOW. When true, that key is left out of the parameter map.
	 * Only menu lookups read it, not pages or page items.
	 */
	private boolean nohidden;
	/**
	 * Used for every read. Count statements are cast straight to Integer and compared with zero,
	 * so each count query must return an Integer row.
	 */
	private PermissionDao permissionDao;
	/**
	 * Holds scope grants and their history rows. Revokes on scope grants treat a return of -1 as
	 * failure.
	 */
	private RoleScopeGrantingDao roleScopeGrantingDao;
	/**
	 * Holds role-level grants without a department. Revokes treat only -1 as failure, because the
	 * criteria may match many rows.
	 */
	private RoleGrantingDao roleGrantingDao;
	/**
	 * Holds delegation rows keyed by consignation role id and resource id. Both consign and
	 * deconsign use it.
	 */
	private ConsignedGrantingDao consignedGrantingDao;

	/**
	 * In the short overloads of this block, writes (consign and grant) pass regrantable true.
	 * Reads and checks pass false, so the "regrantable" query parameter is null. deconsign passes
	 * false, which makes it delete rows rather than downgrade them.
	 */
	@Override
	public void consign(String consignationRoleId, String resourceId,
			String operateType, String operator, Timestamp operateTime) {
		consign(consignationRoleId, resourceId, operateType, true, operator,
				operateTime);
	}

	/**
	 * Passing regrantable false sends this to the delete branch of the full deconsign, so matching
	 * delegation rows are removed outright.
	 */
	@Override
	public void deconsign(String consignationRoleId, String consignorId,
			String consigneeId, String roleId, String departId,
			String resourceId, String operateType, String operator,
			Timestamp operateTime) {
		deconsign(consignationRoleId, consignorId, consigneeId, roleId,
				departId, resourceId, operateType, false, operator, operateTime);
	}

	@Override
	public List getGrantedAllMenus(String menuId, String roleId,
			String departId, Timestamp operateTime, String menuType) {
		return getGrantedAllMenus(menuId, roleId, departId, false, operateTime,
				menuType);
	}

	@Override
	public List getGrantedAllPageItems(String pageId, String roleId,
			String departId, Timestamp operateTime) {
		return getGrantedAllPageItems(pageId, roleId, departId, false,
				operateTime);
	}

	@Override
	public List getGrantedAllPages(String menuId, String roleId,
			String departId, Timestamp operateTime) {
		return getGrantedAllPages(menuId, roleId, departId, false, operateTime);
	}

	@Override
	public List getGrantedMenus(String menuId, String roleId, String departId,
			Timestamp operateTime, String menuType) {
		return getGrantedMenus(menuId, roleId, departId, false, operateTime,
				menuType);
	}

	@Override
	public List getGrantedPageItems(String menuId, String path, String roleId,
			String departId, Timestamp operateTime) {
		return new ArrayList();
	}

	@Override
	public List getGrantedPageItems(String pageId, String roleId,
			String departId, Timestamp operateTime) {
		return getGrantedPageItems(pageId, roleId, departId, false, operateTime);
	}

	@Override
	public List getGrantedPages(String menuId, String roleId, String departId,
			Timestamp operateTime) {
		return getGrantedPages(menuId, roleId, departId, false, operateTime);
	}

	/**
	 * Overloads without a departId reach the role-only helpers. Those call the two-argument
	 * isAvailable and bind no departId parameter.
	 */
	@Override
	public List getGrantedAllMenus(String menuId, String roleId,
			Timestamp operateTime, String menuType) {
		return getGrantedAllMenus(menuId, roleId, false, operateTime,
				menuType);
	}

	@Override
	public List getGrantedAllPageItems(String pageId, String roleId,
			Timestamp operateTime) {
		return getGrantedAllPageItems(pageId, roleId, false, operateTime);
	}

	@Override
	public List getGrantedAllPages(String menuId, String roleId,
			Timestamp operateTime) {
		return getGrantedAllPages(menuId, roleId, false, operateTime);
	}

	@Override
	public List getGrantedMenus(String menuId, String roleId,
			Timestamp operateTime) {
		return getGrantedMenus(menuId, roleId, false, operateTime);
	}

	@Override
	public List getGrantedPageItems(String pageId, String roleId,
			Timestamp operateTime) {
		return getGrantedPageItems(pageId, roleId, false, operateTime);
	}

	@Override
	public List getGrantedPages(String menuId, String roleId,
			Timestamp operateTime) {
		return getGrantedPages(menuId, roleId, false, operateTime);
	}

	@Override
	public void grant(String roleId, String departId, String resourceId,
			String operateType, String operator, Timestamp operateTime) {
		grant(roleId, departId, resourceId, operateType, true, operator,
				operateTime);
	}

	@Override
	public void grant(String roleId, String resourceId, String operateType,
			String operator, Timestamp operateTime) {
		grant(roleId, resourceId, operateType, true, operator, operateTime);
	}

	@Override
	public boolean isGranted(String roleId, String departId,
			String resourceId, String operateType, Timestamp operateTime) {
		return isGranted(roleId, departId, resourceId, operateType, false,
				operateTime);
	}

	@Override
	public boolean isGranted(String roleId, String resourceId,
			String operateType, Timestamp operateTime) {
		return isGranted(roleId, resourceId, operateType, false, operateTime);
	}

	@Override
	public boolean isGrantedByUserId(String userId, String resourceId,
			String operateType, Timestamp operateTime) {
		return isGrantedByUserId(userId, resourceId, operateType, false,
				operateTime);
	}

	/**
	 * Silently does nothing for nulls, an empty role id, or a permission that belongs to another
	 * role. The permission's operateType is passed on.
	 */
	@Override
	public void consign(ConsignationRole role, AbstractPermission permission,
			boolean regrantable, String operator, Timestamp operateTime) {
		if (null == role || null == permission)
			return;
		if (ValidateUtil.isEmpty(role.getRoleId())
				|| !role.getRoleId().equals(permission.getRoleId()))
			return;
		// The delegation is stored under the consignation role's own id. The plain roleId is only
		// used to check that the permission belongs to this role.
		consign(role.getConsignationRoleId(), permission.getResourceId(),
				permission.getOperateType(), regrantable, operator, operateTime);
	}

	@Override
	public void consign(ConsignationRole role, AbstractResource resource,
			String operateType, boolean regrantable, String operator,
			Timestamp operateTime) {
		if (null == role || null == resource)
			return;
		// Unlike the permission overloads, this one does not compare the role with any owner. It
		// only needs a non-empty roleId and resource id, and it takes operateType from the
		// argument.
		if (ValidateUtil.isEmpty(role.getRoleId())
				|| ValidateUtil.isEmpty(resource.getResourceId()))
			return;
		consign(role.getConsignationRoleId(), resource.getResourceId(),
				operateType, regrantable, operator, operateTime);
	}

	@Override
	public void consign(ConsignationRole role,
			AbstractScopePermission permission, boolean regrantable,
			String operator, Timestamp operateTime) {
		if (null == role || null == permission)
			return;
		if (ValidateUtil.isEmpty(role.getRoleId())
				|| !role.getRoleId().equals(permission.getRoleId()))
			return;
		// The department must match as well, so a scope permission from another department is
		// dropped silently even when the role ids agree.
		if (ValidateUtil.isEmpty(role.getDepartId())
				|| !role.getDepartId().equals(permission.getDepartId()))
			return;
		consign(role.getConsignationRoleId(), permission.getResourceId(),
				permission.getOperateType(), regrantable, operator, operateTime);
	}

	@Override
	public void consign(String consignationRoleId, String resourceId,
			String operateType, boolean regrantable, String operator,
			Timestamp operateTime) {
		// The lookup key holds only consignationRoleId and resourceId, so each pair has at most
		// one delegation row, and a new operateType replaces the stored one rather than adding a
		// row.
		Map params = new HashMap();
		params.put("consignationRoleId", consignationRoleId);
		params.put("resourceId", resourceId);
		ConsignedGranting granting = (ConsignedGranting) this.consignedGrantingDao
				.queryForObject("consignedGranting.getConsignedGrantingByKey",
						params);
		// When no row exists, all six values are written as given, including a regrantable of
		// false.
		if (null == granting) {
			granting = new ConsignedGranting();
			granting.setConsignationRoleId(consignationRoleId);
			granting.setResourceId(resourceId);
			granting.setOperateType(operateType);
			granting.setRegrantable(regrantable);
			granting.setOperator(operator);
			granting.setOperateTime(operateTime);
			this.consignedGrantingDao.insert(
					"consignedGranting.insertConsignedGranting", granting);
		} else if (!granting.getOperateType().equals(operateType)
				|| (!granting.isRegrantable() && regrantable)) {
			granting.setOperateType(operateType);
			granting.setRegrantable(regrantable);
			granting.setOperator(operator);
			granting.setOperateTime(operateTime);
			// A single key is being updated, so any count other than exactly 1 (zero after a
			// concurrent delete, for example) aborts with an AppException.
			if (1 != this.consignedGrantingDao.update(
					"consignedGranting.updateConsignedGrantingByDTO",
					granting))
				throw new AppException("更新授权权限委派信息失败，请刷新后重试。");
		}
	}

	@Override
	public void deconsign(String consignationRoleId, String consignorId,
			String consigneeId, String roleId, String departId,
			String resourceId, String operateType, boolean regrantable,
			String operator, Timestamp operateTime) {
		// The criteria map is passed straight to the DAO statement. Null values such as a missing
		// consignorId are still put as keys with a null value.
		Map params = new HashMap();
		params.put("consignationRoleId", consignationRoleId);
		params.put("consignorId", consignorId);
		params.put("consigneeId", consigneeId);
		params.put("roleId", roleId);
		params.put("departId", departId);
		// The flag is set whenever any one of the four identity keys is empty. For example, revoke
		// passing only roleId and departId leaves consigneeId null, so nestingSelect is "1". It
		// stays unset only when roleId, departId, consigneeId and consignorId are all non-empty.
		if ((ValidateUtil.isEmpty(roleId))
				|| (ValidateUtil.isEmpty(departId))
				|| (ValidateUtil.isEmpty(consigneeId))
				|| (ValidateUtil.isEmpty(consignorId)))
			params.put("nestingSelect", "1");
		params.put("resourceId", resourceId);
		params.put("operateType", operateType);
		params.put("operator", operator);
		params.put("operateTime", operateTime);
		// With regrantable true, the matching rows are kept but set to CONSTANT_UNREGRANTABLE.
		// With false, they are deleted. Both branches throw only on -1.
		if (regrantable) {
			params.put("regrantable", AbstractPermission.CONSTANT_UNREGRANTABLE);
			// Only a return of -1 counts as failure: the criteria may match many rows.
			if (-1 == this.consignedGrantingDao.update(
					"consignedGranting.updateConsignedGrantingByDTO", params))
				throw new AppException("更新委托授权信息失败，请刷新后重试。");
		} else if (-1 == this.consignedGrantingDao.delete(
				"consignedGranting.deleteConsignedGrantingByKey", params)) {
			throw new AppException("删除委托授权信息失败，请刷新后重试。");
		}
	}

	@Override
	public void revoke(String roleId, String departId, String resourceId,
			String operateType, boolean regrantable, String operator,
			Timestamp operateTime) {
		// Delegations for this role and department are cleared first with the consignation,
		// consignor and consignee ids left null, so the nestingSelect flag is set. If the grant
		// step below throws, the deconsign has already been issued.
		deconsign(null, null, null, roleId, departId, resourceId, operateType,
				regrantable, operator, operateTime);
		Map params = new HashMap();
		params.put("roleId", roleId);
		params.put("departId", departId);
		params.put("resourceId", resourceId);
		params.put("operateType", operateType);
		params.put("operator", operator);
		params.put("operateTime", operateTime);
		// Same split as deconsign: regrantable true downgrades the matching scope grants to
		// unregrantable, and false deletes them. A non-negative count, including zero rows, counts
		// as success.
		if (regrantable) {
			params.put("regrantable", AbstractPermission.CONSTANT_UNREGRANTABLE);
			if (this.roleScopeGrantingDao.update(
					"roleScopeGranting.updateRoleScopeGrantingByDTO", params) != -1)
				return;
			throw new AppException("error");
		}
		if (this.roleScopeGrantingDao.delete(
				"roleScopeGranting.deleteRoleScopeGrantingByDTO", params) != -1)
			return;
		throw new AppException("error");
	}

	/**
	 * Shared by getGrantedAllMenus and getGrantedMenus with a department. keyName picks which
	 * column keyValue filters on. The result is a query list, an empty list for business
	 * operators, or null when the role is unavailable or has none of the checked flags.
	 */
	private List getGrantedMenusByKey(String keyName, String keyValue,
			String roleId, String departId, boolean regrantable,
			Timestamp operateTime, String menuType) {
		// The result is null, a Role or a ConsignationRole. Null ends the lookup with a null
		// result, which getGrantedAllResources passes on to its caller.
		Object available = isAvailable(roleId, departId, operateTime);
		if (null == available)
			return null;
		Map params = new HashMap();
		if (!(this.nohidden))
			params.put("hidden", Menu.CONSTANT_SHOW);
		params.put(keyName, keyValue);
		params.put("roleId", roleId);
		params.put("departId", departId);
		// When regrantable is false, the key is still present but its value is null, so only the
		// value tells the statement whether to filter on regrantable grants.
		params.put("regrantable", regrantable ? AbstractPermission.CONSTANT_REGRANTABLE : null);
		params.put("time", operateTime);
		params.put("menuType", menuType);
		// Flags are tested in a fixed order. A role that is both super administrator and
		// administrator gets the super administrator menus, and a business operator that is also
		// an administrator gets the scope query, not the empty list.
		if (available instanceof Role) {
			Role role = (Role) available;
			if ((role.isSuperAdministrator()) || (role.isDeveloper()))
				return this.permissionDao.queryForList(
						"permission.getSuperAdministratorMenus", params);
			if ((role.isAdministrator()) || (role.isUserNature()))
				return this.permissionDao.queryForList(
						"permission.getGrantingMenusByRoleScope", params);
			if (role.isBusinessOperator())
				return new ArrayList();
		} else {
			// Consignation roles use the same flag order. The administrator branch switches to the
			// consignation-role query, which finds menus through delegation rows rather than scope
			// grants.
			if (available instanceof ConsignationRole) {
				ConsignationRole role = (ConsignationRole) available;
				if ((role.isSuperAdministrator()) || (role.isDeveloper()))
					return this.permissionDao.queryForList(
							"permission.getSuperAdministratorMenus", params);
				if ((role.isAdministrator()) || (role.isUserNature()))
					return this.permissionDao.queryForList(
							"permission.getGrantingMenusByConsignationRole",
							params);
				if (role.isBusinessOperator())
					return new ArrayList();
			}
		}
		// Reached when the resolved object is of another type, or when a Role or ConsignationRole
		// has none of the five flags.
		return null;
	}

	/**
	 * The "All" variant keys on superMenuId, while getGrantedMenus below keys on parentMenuId.
	 */
	@Override
	public List getGrantedAllMenus(String menuId, String roleId,
			String departId, boolean regrantable, Timestamp operateTime,
			String menuType) {
		return getGrantedMenusByKey("superMenuId", menuId, roleId, departId,
				regrantable, operateTime, menuType);
	}

	@Override
	public List getGrantedMenus(String menuId, String roleId, String departId,
			boolean regrantable, Timestamp operateTime, String menuType) {
		return getGrantedMenusByKey("parentMenuId", menuId, roleId, departId,
				regrantable, operateTime, menuType);
	}

	/**
	 * Both role kinds run the same getGrantingPages statement with the same parameters, so the
	 * only difference between them is the business-operator check. Unlike menus, no hidden or
	 * menuType filter is added.
	 */
	private List getGrantedPagesByKey(String keyName, String keyValue,
			String roleId, String departId, boolean regrantable,
			Timestamp operateTime) {
		Object available = isAvailable(roleId, departId, operateTime);
		if (null == available)
			return null;
		Map params = new HashMap();
		params.put(keyName, keyValue);
		params.put("roleId", roleId);
		params.put("departId", departId);
		params.put("regrantable", regrantable ? AbstractPermission.CONSTANT_REGRANTABLE : null);
		params.put("time", operateTime);
		if (available instanceof Role) {
			Role role = (Role) available;
			if (role.isBusinessOperator())
				return new ArrayList();
			return this.permissionDao.queryForList(
					"permission.getGrantingPages", params);
		}
		if (available instanceof ConsignationRole) {
			ConsignationRole role = (ConsignationRole) available;
			if (role.isBusinessOperator())
				return new ArrayList();
			return this.permissionDao.queryForList(
					"permission.getGrantingPages", params);
		}
		return null;
	}

	@Override
	public List getGrantedAllPages(String menuId, String roleId,
			String departId, boolean regrantable, Timestamp operateTime) {
		// Keyed on superMenuId to collect pages under the whole menu subtree. getGrantedPages
		// below keys on menuId for pages directly on the menu.
		return getGrantedPagesByKey("superMenuId", menuId, roleId, departId,
				regrantable, operateTime);
	}

	@Override
	public List getGrantedPages(String menuId, String roleId, String departId,
			boolean regrantable, Timestamp operateTime) {
		return getGrantedPagesByKey("menuId", menuId, roleId, departId,
				regrantable, operateTime);
	}

	/**
	 * Page items split by role kind. A Role uses the scope query, and a ConsignationRole uses the
	 * consignation-role query. Business operators get an empty list.
	 */
	private List getGrantedPageItemsByKey(String keyName, String keyValue,
			String roleId, String departId, boolean regrantable,
			Timestamp operateTime) {
		Object available = isAvailable(roleId, departId, operateTime);
		if (null == available)
			return null;
		Map params = new HashMap();
		params.put(keyName, keyValue);
		params.put("roleId", roleId);
		params.put("departId", departId);
		params.put("regrantable", regrantable ? AbstractPermission.CONSTANT_REGRANTABLE : null);
		params.put("time", operateTime);
		if (available instanceof Role) {
			Role role = (Role) available;
			if (role.isBusinessOperator())
				return new ArrayList();
			return this.permissionDao.queryForList(
					"permission.getGrantingPageItemsByRoleScope", params);
		}
		if (available instanceof ConsignationRole) {
			ConsignationRole role = (ConsignationRole) available;
			if (role.isBusinessOperator())
				return new ArrayList();
			return this.permissionDao.queryForList(
					"permission.getGrantingPageItemsByConsignationRole", params);
		}
		return null;
	}

	@Override
	public List getGrantedAllPageItems(String pageId, String roleId,
			String departId, boolean regrantable, Timestamp operateTime) {
		// pageId is bound as superResourceId. In getGrantedPageItems below it is bound as pageId.
		return getGrantedPageItemsByKey("superResourceId", pageId, roleId,
				departId, regrantable, operateTime);
	}

	@Override
	public List getGrantedPageItems(String pageId, String roleId,
			String departId, boolean regrantable, Timestamp operateTime) {
		return getGrantedPageItemsByKey("pageId", pageId, roleId, departId,
				regrantable, operateTime);
	}

	/**
	 * Role-only counterpart of the scope menu helper. It uses the two-argument isAvailable, binds
	 * no departId, and sends administrators and user-nature roles to getGrantingMenusByRole.
	 */
	private List getGrantedMenusByKey(String keyName, String keyValue,
			String roleId, boolean regrantable, Timestamp operateTime) {
		Object available = isAvailable(roleId, operateTime);
		if (null == available)
			return null;
		Map params = new HashMap();
		if (!(this.nohidden))
			params.put("hidden", Menu.CONSTANT_SHOW);
		params.put(keyName, keyValue);
		params.put("roleId", roleId);
		params.put("regrantable", regrantable ? AbstractPermission.CONSTANT_REGRANTABLE : null);
		params.put("time", operateTime);
		if (available instanceof Role) {
			Role role = (Role) available;
			if ((role.isSuperAdministrator()) || (role.isDeveloper()))
				return this.permissionDao.queryForList(
						"permission.getSuperAdministratorMenus", params);
			if ((role.isAdministrator()) || (role.isUserNature()))
				return this.permissionDao.queryForList(
						"permission.getGrantingMenusByRole", params);
			if (role.isBusinessOperator())
				return new ArrayList();
		} else {
			if (available instanceof ConsignationRole) {
				ConsignationRole role = (ConsignationRole) available;
				if ((role.isSuperAdministrator()) || (role.isDeveloper()))
					return this.permissionDao.queryForList(
							"permission.getSuperAdministratorMenus", params);
				if ((role.isAdministrator()) || (role.isUserNature()))
					return this.permissionDao.queryForList(
							"permission.getGrantingMenusByConsignationRole",
							params);
				if (role.isBusinessOperator())
					return new ArrayList();
			}
		}
		return null;
	}

	@Override
	public List getGrantedAllMenus(String menuId, String roleId,
			boolean regrantable, Timestamp operateTime, String menuType) {
		// Like the scope variant, superMenuId selects the whole subtree and parentMenuId in
		// getGrantedMenus selects direct children.
		return getGrantedMenusByKey("superMenuId", menuId, roleId, regrantable,
				operateTime);
	}

	@Override
	public List getGrantedMenus(String menuId, String roleId,
			boolean regrantable, Timestamp operateTime) {
		return getGrantedMenusByKey("parentMenuId", menuId, roleId, regrantable,
				operateTime);
	}

	/**
	 * Same as the scope page helper but without departId, so pages are found through role-level
	 * grants.
	 */
	private List getGrantedPagesByKey(String keyName, String keyValue,
			String roleId, boolean regrantable, Timestamp operateTime) {
		Object available = isAvailable(roleId, operateTime);
		if (null == available)
			return null;
		Map params = new HashMap();
		params.put(keyName, keyValue);
		params.put("roleId", roleId);
		params.put("regrantable", regrantable ? AbstractPermission.CONSTANT_REGRANTABLE : null);
		params.put("time", operateTime);
		if (available instanceof Role) {
			Role role = (Role) available;
			if (role.isBusinessOperator())
				return new ArrayList();
			return this.permissionDao.queryForList(
					"permission.getGrantingPages", params);
		}
		if (available instanceof ConsignationRole) {
			ConsignationRole role = (ConsignationRole) available;
			if (role.isBusinessOperator())
				return new ArrayList();
			return this.permissionDao.queryForList(
					"permission.getGrantingPages", params);
		}
		return null;
	}

	@Override
	public List getGrantedAllPages(String menuId, String roleId,
			boolean regrantable, Timestamp operateTime) {
		return getGrantedPagesByKey("superMenuId", menuId, roleId, regrantable,
				operateTime);
	}

	@Override
	public List getGrantedPages(String menuId, String roleId,
			boolean regrantable, Timestamp operateTime) {
		return getGrantedPagesByKey("menuId", menuId, roleId, regrantable,
				operateTime);
	}

	/**
	 * Role-only page items use getGrantingPageItemsByRole for a Role and the consignation-role
	 * query for a ConsignationRole.
	 */
	private List getGrantedPageItemsByKey(String keyName, String keyValue,
			String roleId, boolean regrantable, Timestamp operateTime) {
		Object available = isAvailable(roleId, operateTime);
		if (null == available)
			return null;
		Map params = new HashMap();
		params.put(keyName, keyValue);
		params.put("roleId", roleId);
		params.put("regrantable", regrantable ? AbstractPermission.CONSTANT_REGRANTABLE : null);
		params.put("time", operateTime);
		if (available instanceof Role) {
			Role role = (Role) available;
			if (role.isBusinessOperator())
				return new ArrayList();
			return this.permissionDao.queryForList(
					"permission.getGrantingPageItemsByRole", params);
		}
		if (available instanceof ConsignationRole) {
			ConsignationRole role = (ConsignationRole) available;
			if (role.isBusinessOperator())
				return new ArrayList();
			return this.permissionDao.queryForList(
					"permission.getGrantingPageItemsByConsignationRole", params);
		}
		return null;
	}

	@Override
	public List getGrantedAllPageItems(String pageId, String roleId,
			boolean regrantable, Timestamp operateTime) {
		return getGrantedPageItemsByKey("superResourceId", pageId, roleId,
				regrantable, operateTime);
	}

	@Override
	public List getGrantedPageItems(String pageId, String roleId,
			boolean regrantable, Timestamp operateTime) {
		return getGrantedPageItemsByKey("pageId", pageId, roleId, regrantable,
				operateTime);
	}

	private boolean isGrantedByConsignationRole(ConsignationRole role,
			String resourceId, String operateType, boolean regrantable,
			Timestamp operateTime) {
		// The "roleId" parameter is bound to the consignation role's own id, and departId comes
		// from the role object, not from the caller.
		Map params = new HashMap();
		params.put("resourceId", resourceId);
		params.put("operateType", operateType);
		params.put("roleId", role.getConsignationRoleId());
		params.put("departId", role.getDepartId());
		params.put("regrantable", regrantable ? AbstractPermission.CONSTANT_REGRANTABLE : null);
		params.put("time", operateTime);
		// A super administrator or developer is checked against all resources. Administrators and
		// user-nature roles count only delegated resources. Any count above zero means granted.
		if ((role.isSuperAdministrator()) || (role.isDeveloper()))
			return ((Integer) this.permissionDao.queryForObject(
					"permission.getSuperAdministratorResourcesCount", params))
					.intValue() > 0;
		if ((role.isAdministrator()) || (role.isUserNature()))
			return ((Integer) this.permissionDao
					.queryForObject(
							"permission.getGrantingResourcesCountByConsignationRole",
							params)).intValue() > 0;
		// Business operators and roles with none of the flags both give false. Only the two
		// queries above can grant.
		if (role.isBusinessOperator())
			return false;
		return false;
	}

	/**
	 * Rejects an empty roleId, resourceId, operateType or operateTime up front. The scope
	 * overload below does not check operateTime.
	 */
	@Override
	public boolean isGranted(String roleId, String resourceId,
			String operateType, boolean regrantable, Timestamp operateTime) {
		if ((ValidateUtil.isEmpty(roleId))
				|| (ValidateUtil.isEmpty(resourceId))
				|| (ValidateUtil.isEmpty(operateType))
				|| (ValidateUtil.isEmpty(operateTime)))
			return false;
		// The id is first looked up as a plain Role. Only if no Role exists is it tried as a
		// consignation role, so a Role id always wins over a consignation role with the same id.
		Role role = this.entityService.getRole(roleId);
		if (null == role) {
			ConsignationRole consignationRole = this.entityService
					.getConsignationRole(roleId);
			// Consignation roles are checked for availability at operateTime. Plain roles below
			// use isAvailabled() with no time argument.
			if ((null == consignationRole)
					|| (!(consignationRole.isAvailable(operateTime))))
				return false;
			return isGrantedByConsignationRole(consignationRole, resourceId,
					operateType, regrantable, operateTime);
		}
		if (!(role.isAvailabled()))
			return false;
		// No departId is bound, so administrators and user-nature roles are checked against
		// role-level grants through getGrantingResourcesCountByRole.
		Map params = new HashMap();
		params.put("resourceId", resourceId);
		params.put("operateType", operateType);
		params.put("roleId", role.getRoleId());
		params.put("regrantable", regrantable ? AbstractPermission.CONSTANT_REGRANTABLE : null);
		params.put("time", operateTime);
		if ((role.isSuperAdministrator()) || (role.isDeveloper()))
			return ((Integer) this.permissionDao.queryForObject(
					"permission.getSuperAdministratorResourcesCount", params))
					.intValue() > 0;
		if ((role.isAdministrator()) || (role.isUserNature()))
			return ((Integer) this.permissionDao.queryForObject(
					"permission.getGrantingResourcesCountByRole", params))
					.intValue() > 0;
		if (role.isBusinessOperator())
			return false;
		return false;
	}

	@Override
	public boolean isGranted(String roleId, String departId,
			String resourceId, String operateType, boolean regrantable,
			Timestamp operateTime) {
		// Only the resource and type are checked here. An empty roleId or departId is left to
		// isAvailable, which then gives null and so false.
		if ((ValidateUtil.isEmpty(resourceId))
				|| (ValidateUtil.isEmpty(operateType)))
			return false;
		Object available = isAvailable(roleId, departId, operateTime);
		if (null == available)
			return false;
		// For a Role, the caller's roleId and departId are bound directly. A consignation role is
		// handed to the shared helper, which binds its own ids.
		if (available instanceof Role) {
			Role role = (Role) available;
			Map params = new HashMap();
			params.put("resourceId", resourceId);
			params.put("operateType", operateType);
			params.put("roleId", roleId);
			params.put("departId", departId);
			params.put("regrantable", regrantable ? AbstractPermission.CONSTANT_REGRANTABLE : null);
			params.put("time", operateTime);
			if ((role.isSuperAdministrator()) || (role.isDeveloper()))
				return ((Integer) this.permissionDao.queryForObject(
						"permission.getSuperAdministratorResourcesCount",
						params)).intValue() > 0;
			if ((role.isAdministrator()) || (role.isUserNature()))
				return ((Integer) this.permissionDao
						.queryForObject(
								"permission.getGrantingResourcesCountByRoleScope",
								params)).intValue() > 0;
			if (role.isBusinessOperator())
				return false;
		} else {
			if (available instanceof ConsignationRole) {
				ConsignationRole role = (ConsignationRole) available;
				return isGrantedByConsignationRole(role, resourceId,
						operateType, regrantable, operateTime);
			}
			return false;
		}
		return false;
	}

	/**
	 * A super administrator check runs first, and only on a positive super-administrator resource
	 * count does it return early. Everything else, including a super administrator whose count is
	 * zero, falls through to the per-role count.
	 */
	private boolean isGrantedByUser(String userId, String resourceId,
			String operateType, boolean regrantable, Timestamp operateTime) {
		Map params = new HashMap();
		params.put("userId", userId);
		params.put("regrantable", regrantable ? AbstractPermission.CONSTANT_REGRANTABLE : null);
		params.put("time", operateTime);
		// The first query sees only userId, regrantable and time, and asks whether the user holds
		// any super administrator role.
		if (((Integer) this.permissionDao.queryForObject(
				"permission.getSuperAdministratorsCountByUser", params))
				.intValue() > 0) {
			// The same map is reused and widened with the resource and type, so the second count
			// query sees all five keys.
			params.put("resourceId", resourceId);
			params.put("operateType", operateType);
			if (((Integer) this.permissionDao.queryForObject(
					"permission.getSuperAdministratorResourcesCount", params))
					.intValue() > 0)
				return true;
		}
		// A fresh map is built so the role-based count does not inherit keys added above.
		Map countParams = new HashMap();
		countParams.put("userId", userId);
		countParams.put("resourceId", resourceId);
		countParams.put("operateType", operateType);
		countParams.put("regrantable", regrantable ? AbstractPermission.CONSTANT_REGRANTABLE : null);
		countParams.put("time", operateTime);
		// roleType is passed as one string already in quoted, comma-separated form, not as a list.
		countParams.put("roleType", "'04','02'");
		return ((Integer) this.permissionDao.queryForObject(
				"permission.getGrantingResourcesCountByUser", countParams))
				.intValue() > 0;
	}

	@Override
	public boolean isGrantedByUserId(String userId, String resourceId,
			String operateType, boolean regrantable, Timestamp operateTime) {
		// All three ids must be non-empty. operateTime is not checked and is passed through as
		// given.
		if ((ValidateUtil.isEmpty(userId)) || (ValidateUtil.isEmpty(resourceId))
				|| (ValidateUtil.isEmpty(operateType)))
			return false;
		// An unknown user or one whose isAvailabled() is false gets false before any permission
		// query runs.
		User user = this.entityService.getUser(userId);
		if ((null == user) || (!(user.isAvailabled())))
			return false;
		return isGrantedByUser(userId, resourceId, operateType, regrantable,
				operateTime);
	}

	@Override
	public boolean isGrantedByLoginId(String loginId, String resourceId,
			String operateType, boolean regrantable, Timestamp operateTime) {
		if ((ValidateUtil.isEmpty(loginId))
				|| (ValidateUtil.isEmpty(resourceId))
				|| (ValidateUtil.isEmpty(operateType)))
			return false;
		// The login id is resolved to a user first. The count queries then run on that user's
		// userId, exactly as in isGrantedByUserId.
		User user = this.entityService.getUserByLoginId(loginId);
		if ((null == user) || (!(user.isAvailabled())))
			return false;
		return isGrantedByUser(user.getUserId(), resourceId, operateType,
				regrantable, operateTime);
	}

	@Override
	public void revoke(String roleId, String resourceId, String operateType,
			boolean regrantable, String operator, Timestamp operateTime) {
		// departId is null, so deconsign sets nestingSelect and clears delegations for this role
		// across departments.
		deconsign(null, null, null, roleId, null, resourceId, operateType,
				regrantable, operator, operateTime);
		Map params = new HashMap();
		params.put("roleId", roleId);
		params.put("resourceId", resourceId);
		params.put("operateType", operateType);
		params.put("operator", operator);
		params.put("operateTime", operateTime);
		// regrantable true downgrades the role grants to unregrantable, and false deletes them.
		// Zero matched rows is not an error, and only -1 throws.
		if (regrantable) {
			params.put("regrantable", AbstractPermission.CONSTANT_UNREGRANTABLE);
			if (this.roleGrantingDao.update(
					"roleGranting.updateRoleGrantingByDTO", params) == -1) {
				throw new AppException("error");
			}
		} else if (this.roleGrantingDao.delete(
				"roleGranting.deleteRoleGrantingByDTO", params) == -1)
			throw new AppException("error");
	}

	@Override
	public List getGrantedRoles(String resourceId, String operateType,
			boolean regrantable) {
		// These two overloads fill in getSysTimestamp() as the time. The two below fill in
		// regrantable false.
		return getGrantedRoles(resourceId, operateType, regrantable,
				getSysTimestamp());
	}

	@Override
	public List getGrantedRoleScopes(String resourceId, String operateType,
			boolean regrantable) {
		return getGrantedRoleScopes(resourceId, operateType, regrantable,
				getSysTimestamp());
	}

	@Override
	public List getGrantedRoles(String resourceId, String operateType,
			Timestamp operateTime) {
		return getGrantedRoles(resourceId, operateType, false, operateTime);
	}

	@Override
	public List getGrantedRoleScopes(String resourceId, String operateType,
			Timestamp operateTime) {
		return getGrantedRoleScopes(resourceId, operateType, false, operateTime);
	}

	/**
	 * The query returns roles, not resources.
	 */
	@Override
	public List getGrantedRoles(String resourceId, String operateType,
			boolean regrantable, Timestamp operateTime) {
		// No role or department key is bound. The statement looks up roles holding this resource
		// and type at the given time.
		Map params = new HashMap();
		params.put("resourceId", resourceId);
		params.put("operateType", operateType);
		params.put("time", operateTime);
		params.put("regrantable", regrantable ? AbstractPermission.CONSTANT_REGRANTABLE : null);
		return this.permissionDao.queryForList(
				"permission.getGrantingRoles", params);
	}

	@Override
	public List getGrantedRoleScopes(String resourceId, String operateType,
			boolean regrantable, Timestamp operateTime) {
		// Scope counterpart of getGrantedRoles: the result comes from getGrantingRoleScopes with
		// the same four parameters.
		Map params = new HashMap();
		params.put("resourceId", resourceId);
		params.put("operateType", operateType);
		params.put("time", operateTime);
		params.put("regrantable", regrantable ? AbstractPermission.CONSTANT_REGRANTABLE : null);
		return this.permissionDao.queryForList(
				"permission.getGrantingRoleScopes", params);
	}

	/**
	 * All role, consignor and consignee keys are null, which clears every delegation of this
	 * resource. The operateType left out means every type of it.
	 */
	@Override
	public void deconsign(AbstractResource resource, boolean regrantable,
			String operator, Timestamp operateTime) {
		if ((null == resource) || (ValidateUtil.isEmpty(resource.getResourceId())))
			return;
		deconsign(null, null, null, null, null, resource.getResourceId(),
				null, regrantable, operator, operateTime);
	}

	@Override
	public void deconsign(AbstractResource resource, String operateType,
			boolean regrantable, String operator, Timestamp operateTime) {
		// An empty operateType returns without touching anything, unlike the overload above, which
		// passes null for every type.
		if ((null == resource)
				|| (ValidateUtil.isEmpty(resource.getResourceId()))
				|| (ValidateUtil.isEmpty(operateType)))
			return;
		deconsign(null, null, null, null, null, resource.getResourceId(),
				operateType, regrantable, operator, operateTime);
	}

	@Override
	public void deconsign(ConsignationRole role, boolean regrantable,
			String operator, Timestamp operateTime) {
		// Only the consignation role id is bound. The resource and type are null, and with roleId
		// and the other keys empty, nestingSelect is set.
		if ((null == role)
				|| (ValidateUtil.isEmpty(role.getConsignationRoleId())))
			return;
		deconsign(role.getConsignationRoleId(), null, null, null, null, null,
				null, regrantable, operator, operateTime);
	}

	@Override
	public void deconsign(Role role, Department department,
			boolean regrantable, String operator, Timestamp operateTime) {
		// Needs both the role and the department ids. The resource and type are left null, so
		// delegations of every resource under that role and department are targeted.
		if ((null == role)
				|| (null == department)
				|| (ValidateUtil.isEmpty(role.getRoleId()))
				|| (ValidateUtil.isEmpty(department.getDepartId())))
			return;
		deconsign(null, null, null, role.getRoleId(), department.getDepartId(),
				null, null, regrantable, operator, operateTime);
	}

	@Override
	public void deconsign(RoleScope scope, boolean regrantable,
			String operator, Timestamp operateTime) {
		// Same as the role and department overload, but both ids are read from the RoleScope.
		if ((null == scope)
				|| (ValidateUtil.isEmpty(scope.getRoleId()))
				|| (ValidateUtil.isEmpty(scope.getDepartId())))
			return;
		deconsign(null, null, null, scope.getRoleId(), scope.getDepartId(),
				null, null, regrantable, operator, operateTime);
	}

	@Override
	public List getGrantedAllMenus(Menu menu, RoleScope scope,
			boolean regrantable, Timestamp operateTime, String menuType) {
		// These object overloads dereference menu and scope without a null check, so a null
		// argument throws NullPointerException.
		return getGrantedAllMenus(menu.getMenuId(), scope.getRoleId(),
				scope.getDepartId(), regrantable, operateTime, menuType);
	}

	@Override
	public List getGrantedAllMenus(Menu menu, RoleScope scope,
			boolean regrantable, String menuType) {
		return getGrantedAllMenus(menu, scope, regrantable, getSysTimestamp(),
				menuType);
	}

	@Override
	public List getGrantedAllMenus(Menu menu, User user, boolean regrantable,
			Timestamp operateTime, String menuType) {
		// A user is reduced to the role and department of its last login. A user with neither set
		// reaches isAvailable with nulls and gets null.
		return getGrantedAllMenus(menu.getMenuId(), user.getLastLoginRoleId(),
				user.getLastLoginDepartId(), regrantable, operateTime,
				menuType);
	}

	@Override
	public List getGrantedAllMenus(Menu menu, User user, boolean regrantable,
			String menuType) {
		return getGrantedAllMenus(menu, user, regrantable, getSysTimestamp(),
				menuType);
	}

	@Override
	public List getGrantedAllMenus(String menuId, String roleId,
			String departId, boolean regrantable, String menuType) {
		return getGrantedAllMenus(menuId, roleId, departId, regrantable,
				getSysTimestamp(), menuType);
	}

	@Override
	public List getGrantedAllPages(Menu menu, RoleScope scope,
			boolean regrantable) {
		return getGrantedAllPages(menu, scope, regrantable, getSysTimestamp());
	}

	@Override
	public List getGrantedAllPages(Menu menu, User user, boolean regrantable) {
		return getGrantedAllPages(menu, user, regrantable, getSysTimestamp());
	}

	@Override
	public List getGrantedAllPages(String menuId, String roleId,
			String departId, boolean regrantable) {
		return getGrantedAllPages(menuId, roleId, departId, regrantable,
				getSysTimestamp());
	}

	@Override
	public List getGrantedAllPages(Menu menu, RoleScope scope,
			boolean regrantable, Timestamp operateTime) {
		return getGrantedAllPages(menu.getMenuId(), scope.getRoleId(),
				scope.getDepartId(), regrantable, operateTime);
	}

	@Override
	public List getGrantedAllPages(Menu menu, User user, boolean regrantable,
			Timestamp operateTime) {
		return getGrantedAllPages(menu.getMenuId(), user.getLastLoginRoleId(),
				user.getLastLoginDepartId(), regrantable, operateTime);
	}

	@Override
	public List getGrantedAllPageItems(Page page, RoleScope scope,
			boolean regrantable, Timestamp operateTime) {
		return getGrantedAllPageItems(page.getPageId(), scope.getRoleId(),
				scope.getDepartId(), regrantable, operateTime);
	}

	@Override
	public List getGrantedAllPageItems(Page page, User user,
			boolean regrantable, Timestamp operateTime) {
		return getGrantedAllPageItems(page.getPageId(),
				user.getLastLoginRoleId(), user.getLastLoginDepartId(),
				regrantable, operateTime);
	}

	@Override
	public List getGrantedAllPageItems(Page page, RoleScope scope,
			boolean regrantable) {
		return getGrantedAllPageItems(page, scope, regrantable,
				getSysTimestamp());
	}

	@Override
	public List getGrantedAllPageItems(Page page, User user,
			boolean regrantable) {
		return getGrantedAllPageItems(page, user, regrantable,
				getSysTimestamp());
	}

	@Override
	public List getGrantedAllPageItems(String pageId, String roleId,
			String departId, boolean regrantable) {
		return getGrantedAllPageItems(pageId, roleId, departId, regrantable,
				getSysTimestamp());
	}

	@Override
	public List getGrantedAllResources(AbstractResource resource,
			RoleScope scope, boolean regrantable, Timestamp operateTime,
			String menuType) {
		return getGrantedAllResources(resource.getResourceId(),
				scope.getRoleId(), scope.getDepartId(), regrantable,
				operateTime, menuType);
	}

	@Override
	public List getGrantedAllResources(AbstractResource resource,
			RoleScope scope, boolean regrantable, String menuType) {
		return getGrantedAllResources(resource, scope, regrantable,
				getSysTimestamp(), menuType);
	}

	@Override
	public List getGrantedAllResources(AbstractResource resource, User user,
			boolean regrantable, Timestamp operateTime, String menuType) {
		return getGrantedAllResources(resource.getResourceId(),
				user.getLastLoginRoleId(), user.getLastLoginDepartId(),
				regrantable, operateTime, menuType);
	}

	@Override
	public List getGrantedAllResources(AbstractResource resource, User user,
			boolean regrantable, String menuType) {
		return getGrantedAllResources(resource, user, regrantable,
				getSysTimestamp(), menuType);
	}

	@Override
	public List getGrantedAllResources(String resourceId, String roleId,
			String departId, boolean regrantable, String menuType) {
		return getGrantedAllResources(resourceId, roleId, departId, regrantable,
				getSysTimestamp(), menuType);
	}

	/**
	 * Results are appended to the list returned by the menu query itself, not to a copy. Each part
	 * uses resourceId as its key. An unavailable role gives null.
	 */
	@Override
	public List getGrantedAllResources(String resourceId, String roleId,
			String departId, boolean regrantable, Timestamp operateTime,
			String menuType) {
		List menus = getGrantedAllMenus(resourceId, roleId, departId,
				regrantable, operateTime, menuType);
		if (null == menus)
			return null;
		// The pages and the page items are both looked up with resourceId as the key, under
		// superMenuId and superResourceId respectively.
		menus.addAll(getGrantedAllPages(resourceId, roleId, departId, regrantable,
				operateTime));
		menus.addAll(getGrantedAllPageItems(resourceId, roleId, departId,
				regrantable, operateTime));
		return menus;
	}

	@Override
	public List getGrantedMenus(Menu menu, RoleScope scope,
			boolean regrantable, Timestamp operateTime, String menuType) {
		return getGrantedMenus(menu.getMenuId(), scope.getRoleId(),
				scope.getDepartId(), regrantable, operateTime, menuType);
	}

	@Override
	public List getGrantedMenus(Menu menu, RoleScope scope,
			boolean regrantable, String menuType) {
		return getGrantedMenus(menu, scope, regrantable, getSysTimestamp(),
				menuType);
	}

	@Override
	public List getGrantedMenus(Menu menu, User user, boolean regrantable,
			Timestamp operateTime, String menuType) {
		return getGrantedMenus(menu.getMenuId(), user.getLastLoginRoleId(),
				user.getLastLoginDepartId(), regrantable, operateTime,
				menuType);
	}

	@Override
	public List getGrantedMenus(Menu menu, User user, boolean regrantable,
			String menuType) {
		return getGrantedMenus(menu, user, regrantable, getSysTimestamp(),
				menuType);
	}

	@Override
	public List getGrantedMenus(String menuId, String roleId, String departId,
			boolean regrantable, String menuType) {
		return getGrantedMenus(menuId, roleId, departId, regrantable,
				getSysTimestamp(), menuType);
	}

	@Override
	public List getGrantedPageItems(Page page, RoleScope scope,
			boolean regrantable, Timestamp operateTime) {
		return getGrantedPageItems(page.getPageId(), scope.getRoleId(),
				scope.getDepartId(), regrantable, operateTime);
	}

	@Override
	public List getGrantedPageItems(Page page, RoleScope scope,
			boolean regrantable) {
		return getGrantedPageItems(page, scope, regrantable, getSysTimestamp());
	}

	@Override
	public List getGrantedPageItems(Page page, User user, boolean regrantable,
			Timestamp operateTime) {
		return getGrantedPageItems(page.getPageId(), user.getLastLoginRoleId(),
				user.getLastLoginDepartId(), regrantable, operateTime);
	}

	@Override
	public List getGrantedPageItems(Page page, User user, boolean regrantable) {
		return getGrantedPageItems(page, user, regrantable, getSysTimestamp());
	}

	@Override
	public List getGrantedPageItems(String pageId, String roleId,
			String departId, boolean regrantable) {
		return getGrantedPageItems(pageId, roleId, departId, regrantable,
				getSysTimestamp());
	}

	@Override
	public List getGrantedPages(Menu menu, RoleScope scope,
			boolean regrantable, Timestamp operateTime) {
		return getGrantedPages(menu.getMenuId(), scope.getRoleId(),
				scope.getDepartId(), regrantable, operateTime);
	}

	@Override
	public List getGrantedPages(Menu menu, RoleScope scope,
			boolean regrantable) {
		return getGrantedPages(menu, scope, regrantable, getSysTimestamp());
	}

	@Override
	public List getGrantedPages(Menu menu, User user, boolean regrantable,
			Timestamp operateTime) {
		return getGrantedPages(menu.getMenuId(), user.getLastLoginRoleId(),
				user.getLastLoginDepartId(), regrantable, operateTime);
	}

	@Override
	public List getGrantedPages(Menu menu, User user, boolean regrantable) {
		return getGrantedPages(menu, user, regrantable, getSysTimestamp());
	}

	@Override
	public List getGrantedPages(String menuId, String roleId, String departId,
			boolean regrantable) {
		return getGrantedPages(menuId, roleId, departId, regrantable,
				getSysTimestamp());
	}

	@Override
	public List getGrantedResources(AbstractResource resource,
			RoleScope scope, boolean regrantable, Timestamp operateTime,
			String menuType) {
		return getGrantedResources(resource.getResourceId(),
				scope.getRoleId(), scope.getDepartId(), regrantable,
				operateTime, menuType);
	}

	@Override
	public List getGrantedResources(AbstractResource resource,
			RoleScope scope, boolean regrantable, String menuType) {
		return getGrantedResources(resource, scope, regrantable,
				getSysTimestamp(), menuType);
	}

	@Override
	public List getGrantedResources(AbstractResource resource, User user,
			boolean regrantable, Timestamp operateTime, String menuType) {
		return getGrantedResources(resource.getResourceId(),
				user.getLastLoginRoleId(), user.getLastLoginDepartId(),
				regrantable, operateTime, menuType);
	}

	@Override
	public List getGrantedResources(AbstractResource resource, User user,
			boolean regrantable, String menuType) {
		return getGrantedResources(resource, user, regrantable,
				getSysTimestamp(), menuType);
	}

	@Override
	public List getGrantedResources(String resourceId, String roleId,
			String departId, boolean regrantable, String menuType) {
		return getGrantedResources(resourceId, roleId, departId, regrantable,
				getSysTimestamp(), menuType);
	}

	/**
	 * Builds the result from the resource's own kind. A menu gives its direct child menus followed
	 * by its direct pages in a new list. A page gives its page items. A page item gives an empty
	 * list. Any other kind gives null.
	 */
	public List getGrantedResources(AbstractResource resource, String roleId,
			String departId, boolean regrantable, Timestamp operateTime,
			String menuType) {
		if (resource.isMenu()) {
			List resources = new ArrayList();
			resources.addAll(getGrantedMenus(resource.getResourceId(), roleId,
					departId, regrantable, operateTime, menuType));
			resources.addAll(getGrantedPages(resource.getResourceId(), roleId,
					departId, regrantable, operateTime));
			return resources;
		} else if (resource.isPage()) {
			return getGrantedPageItems(resource.getResourceId(), roleId,
					departId, regrantable, operateTime);
		} else if (resource.isPageItem())
			return new ArrayList();
		return null;
	}

	@Override
	public List getGrantedResources(String resourceId, String roleId,
			String departId, boolean regrantable, Timestamp operateTime,
			String menuType) {
		// Unknown resource ids make this return null, so a missing resource and a resource of an
		// unrecognised kind look the same to the caller.
		AbstractManagedResource resource = this.resourceService
				.getResource(resourceId);
		return ((null == resource) ? null : getGrantedResources(resource,
				roleId, departId, regrantable, operateTime, menuType));
	}

	@Override
	public List getGrantedAllMenus(Menu menu, Role role, boolean regrantable,
			Timestamp operateTime, String menuType) {
		// Role overloads take only roleId, so they always go through the role-only helpers and
		// never bind a department.
		return getGrantedAllMenus(menu.getMenuId(), role.getRoleId(),
				regrantable, operateTime, menuType);
	}

	@Override
	public List getGrantedAllMenus(Menu menu, Role role, boolean regrantable,
			String menuType) {
		return getGrantedAllMenus(menu, role, regrantable, getSysTimestamp(),
				menuType);
	}

	@Override
	public List getGrantedAllMenus(String menuId, String roleId,
			boolean regrantable, String menuType) {
		return getGrantedAllMenus(menuId, roleId, regrantable,
				getSysTimestamp(), menuType);
	}

	@Override
	public List getGrantedAllPages(Menu menu, Role role, boolean regrantable) {
		return getGrantedAllPages(menu, role, regrantable, getSysTimestamp());
	}

	@Override
	public List getGrantedAllPages(String menuId, String roleId,
			boolean regrantable) {
		return getGrantedAllPages(menuId, roleId, regrantable,
				getSysTimestamp());
	}

	@Override
	public List getGrantedAllPages(Menu menu, Role role, boolean regrantable,
			Timestamp operateTime) {
		return getGrantedAllPages(menu.getMenuId(), role.getRoleId(),
				regrantable, operateTime);
	}

	@Override
	public List getGrantedAllPageItems(Page page, Role role,
			boolean regrantable, Timestamp operateTime) {
		return getGrantedAllPageItems(page.getPageId(), role.getRoleId(),
				regrantable, operateTime);
	}

	@Override
	public List getGrantedAllPageItems(Page page, Role role,
			boolean regrantable) {
		return getGrantedAllPageItems(page, role, regrantable,
				getSysTimestamp());
	}

	@Override
	public List getGrantedAllPageItems(String pageId, String roleId,
			boolean regrantable) {
		return getGrantedAllPageItems(pageId, roleId, regrantable,
				getSysTimestamp());
	}

	@Override
	public List getGrantedAllResources(AbstractResource resource, Role role,
			boolean regrantable, Timestamp operateTime, String menuType) {
		return getGrantedAllResources(resource.getResourceId(),
				role.getRoleId(), regrantable, operateTime, menuType);
	}

	@Override
	public List getGrantedAllResources(AbstractResource resource, Role role,
			boolean regrantable, String menuType) {
		return getGrantedAllResources(resource, role, regrantable,
				getSysTimestamp(), menuType);
	}

	@Override
	public List getGrantedAllResources(String resourceId, String roleId,
			boolean regrantable, String menuType) {
		return getGrantedAllResources(resourceId, roleId, regrantable,
				getSysTimestamp(), menuType);
	}

	@Override
	public List getGrantedAllResources(String resourceId, String roleId,
			boolean regrantable, Timestamp operateTime, String menuType) {
		// Same assembly as the scope variant, on role-level grants. The returned list is the one
		// from the menu query, with pages and page items appended.
		List menus = getGrantedAllMenus(resourceId, roleId, regrantable,
				operateTime, menuType);
		if (null == menus)
			return null;
		menus.addAll(getGrantedAllPages(resourceId, roleId, regrantable,
				operateTime));
		menus.addAll(getGrantedAllPageItems(resourceId, roleId, regrantable,
				operateTime));
		return menus;
	}

	@Override
	public List getGrantedMenus(Menu menu, Role role, boolean regrantable,
			Timestamp operateTime) {
		return getGrantedMenus(menu.getMenuId(), role.getRoleId(), regrantable,
				operateTime);
	}

	@Override
	public List getGrantedMenus(Menu menu, Role role, boolean regrantable) {
		return getGrantedMenus(menu, role, regrantable, getSysTimestamp());
	}

	@Override
	public List getGrantedMenus(String menuId, String roleId,
			boolean regrantable) {
		return getGrantedMenus(menuId, roleId, regrantable, getSysTimestamp());
	}

	@Override
	public List getGrantedPageItems(Page page, Role role,
			boolean regrantable, Timestamp operateTime) {
		return getGrantedPageItems(page.getPageId(), role.getRoleId(),
				regrantable, operateTime);
	}

	@Override
	public List getGrantedPageItems(Page page, Role role, boolean regrantable) {
		return getGrantedPageItems(page, role, regrantable, getSysTimestamp());
	}

	@Override
	public List getGrantedPageItems(String pageId, String roleId,
			boolean regrantable) {
		return getGrantedPageItems(pageId, roleId, regrantable,
				getSysTimestamp());
	}

	@Override
	public List getGrantedPages(Menu menu, Role role, boolean regrantable,
			Timestamp operateTime) {
		return getGrantedPages(menu.getMenuId(), role.getRoleId(),
				regrantable, operateTime);
	}

	@Override
	public List getGrantedPages(Menu menu, Role role, boolean regrantable) {
		return getGrantedPages(menu, role, regrantable, getSysTimestamp());
	}

	@Override
	public List getGrantedPages(String menuId, String roleId,
			boolean regrantable) {
		return getGrantedPages(menuId, roleId, regrantable, getSysTimestamp());
	}

	@Override
	public List getGrantedResources(AbstractResource resource, Role role,
			boolean regrantable, Timestamp operateTime) {
		return getGrantedResources(resource.getResourceId(), role.getRoleId(),
				regrantable, operateTime);
	}

	@Override
	public List getGrantedResources(AbstractResource resource, Role role,
			boolean regrantable) {
		return getGrantedResources(resource, role, regrantable,
				getSysTimestamp());
	}

	@Override
	public List getGrantedResources(String resourceId, String roleId,
			boolean regrantable) {
		return getGrantedResources(resourceId, roleId, regrantable,
				getSysTimestamp());
	}

	public List getGrantedResources(AbstractResource resource, String roleId,
			boolean regrantable, Timestamp operateTime) {
		// Role-only counterpart of the dispatch above, with the same menu, page and page-item
		// rules and null for any other kind.
		if (resource.isMenu()) {
			List resources = new ArrayList();
			resources.addAll(getGrantedMenus(resource.getResourceId(), roleId,
					regrantable, operateTime));
			resources.addAll(getGrantedPages(resource.getResourceId(), roleId,
					regrantable, operateTime));
			return resources;
		} else if (resource.isPage()) {
			return getGrantedPageItems(resource.getResourceId(), roleId,
					regrantable, operateTime);
		} else if (resource.isPageItem())
			return new ArrayList();
		return null;
	}

	@Override
	public List getGrantedResources(String resourceId, String roleId,
			boolean regrantable, Timestamp operateTime) {
		AbstractManagedResource resource = this.resourceService
				.getResource(resourceId);
		// Returns null for an unknown resource id, as the scope version does.
		return ((null == resource) ? null : getGrantedResources(resource,
				roleId, regrantable, operateTime));
	}

	@Override
	public void grant(Role role, AbstractResource resource,
			String operateType, boolean regrantable, String operator,
			Timestamp operateTime) {
		// These overloads unpack ids without null checks and reach the String grant, which builds
		// a grant object and stores it.
		grant(role.getRoleId(), resource.getResourceId(), operateType,
				regrantable, operator, operateTime);
	}

	@Override
	public void grant(Role role, Department department,
			AbstractResource resource, String operateType,
			boolean regrantable, String operator, Timestamp operateTime) {
		grant(role.getRoleId(), department.getDepartId(),
				resource.getResourceId(), operateType, regrantable, operator,
				operateTime);
	}

	@Override
	public void grant(RoleScope scope, AbstractResource resource,
			String operateType, boolean regrantable, String operator,
			Timestamp operateTime) {
		grant(scope.getRoleId(), scope.getDepartId(), resource.getResourceId(),
				operateType, regrantable, operator, operateTime);
	}

	@Override
	public boolean isGranted(Role role, AbstractResource resource,
			String operateType, boolean regrantable, Timestamp operateTime) {
		// A Role check never considers a department, while the User overloads below use the
		// last-login role and department and so reach the scope check.
		return isGranted(role.getRoleId(), resource.getResourceId(),
				operateType, regrantable, operateTime);
	}

	@Override
	public boolean isGranted(Role role, AbstractResource resource,
			String operateType, boolean regrantable) {
		return isGranted(role, resource, operateType, regrantable,
				getSysTimestamp());
	}

	@Override
	public boolean isGranted(Role role, Department department,
			AbstractResource resource, String operateType,
			boolean regrantable, Timestamp operateTime) {
		return isGranted(role.getRoleId(), department.getDepartId(),
				resource.getResourceId(), operateType, regrantable, operateTime);
	}

	@Override
	public boolean isGranted(Role role, Department department,
			AbstractResource resource, String operateType, boolean regrantable) {
		return isGranted(role, department, resource, operateType, regrantable,
				getSysTimestamp());
	}

	@Override
	public boolean isGranted(RoleScope scope, AbstractResource resource,
			String operateType, boolean regrantable, Timestamp operateTime) {
		return isGranted(scope.getRoleId(), scope.getDepartId(),
				resource.getResourceId(), operateType, regrantable, operateTime);
	}

	@Override
	public boolean isGranted(RoleScope scope, AbstractResource resource,
			String operateType, boolean regrantable) {
		return isGranted(scope, resource, operateType, regrantable,
				getSysTimestamp());
	}

	@Override
	public boolean isGranted(String roleId, String resourceId,
			String operateType, boolean regrantable) {
		return isGranted(roleId, resourceId, operateType, regrantable,
				getSysTimestamp());
	}

	@Override
	public boolean isGranted(String roleId, String departId,
			String resourceId, String operateType, boolean regrantable) {
		return isGranted(roleId, departId, resourceId, operateType, regrantable,
				getSysTimestamp());
	}

	@Override
	public boolean isGranted(User user, AbstractResource resource,
			String operateType, boolean regrantable, Timestamp operateTime) {
		return isGranted(user.getLastLoginRoleId(),
				user.getLastLoginDepartId(), resource.getResourceId(),
				operateType, regrantable, operateTime);
	}

	@Override
	public boolean isGranted(User user, AbstractResource resource,
			String operateType, boolean regrantable) {
		return isGranted(user, resource, operateType, regrantable,
				getSysTimestamp());
	}

	@Override
	public boolean isGrantedByLoginId(String loginId, String resourceId,
			String operateType, boolean regrantable) {
		return isGrantedByLoginId(loginId, resourceId, operateType,
				regrantable, getSysTimestamp());
	}

	@Override
	public boolean isGrantedByUserId(String userId, String resourceId,
			String operateType, boolean regrantable) {
		return isGrantedByUserId(userId, resourceId, operateType, regrantable,
				getSysTimestamp());
	}

	@Override
	public void grant(String roleId, String resourceId, String operateType,
			boolean regrantable, String operator, Timestamp operateTime) {
		// The grant object is filled from the arguments and handed to the single-permission grant,
		// which sets its resource type and stores it.
		RoleGranting granting = new RoleGranting();
		granting.setRoleId(roleId);
		granting.setResourceId(resourceId);
		granting.setOperateType(operateType);
		granting.setRegrantable(regrantable);
		granting.setOperator(operator);
		granting.setOperateTime(operateTime);
		grant(granting);
	}

	@Override
	public void grant(String roleId, String departId, String resourceId,
			String operateType, boolean regrantable, String operator,
			Timestamp operateTime) {
		// Scope counterpart: departId is added, and storing the grant also writes a history row.
		RoleScopeGranting granting = new RoleScopeGranting();
		granting.setRoleId(roleId);
		granting.setDepartId(departId);
		granting.setResourceId(resourceId);
		granting.setOperateType(operateType);
		granting.setRegrantable(regrantable);
		granting.setOperator(operator);
		granting.setOperateTime(operateTime);
		grant(granting);
	}

	@Override
	public void grant(AbstractPermission permission) {
		// Only RoleGranting instances are stored. Any other AbstractPermission is ignored without
		// error.
		if (permission instanceof RoleGranting) {
			// The resource type is derived from the operate type and written onto the caller's
			// object before the lookup. For example, an operateType equal to CONSTANT_MENU_VISIT
			// gives CONSTANT_RESOURCE_MENU, and every other type gives CONSTANT_RESOURCE_PAGEITEM.
			permission
					.setResourceType(
							permission.getOperateType().equals(AbstractPermission.CONSTANT_MENU_VISIT) ? AbstractResource.CONSTANT_RESOURCE_MENU
									: AbstractResource.CONSTANT_RESOURCE_PAGEITEM);
			// The existing row is found by the permission's primary key from getPK(). Which fields
			// make up that key is set by the permission class.
			RoleGranting granting = (RoleGranting) this.roleGrantingDao
					.queryForObject("roleGranting.getRoleGrantingByKey",
							permission.getPK());
			if (null == granting)
				this.roleGrantingDao.insert(
						"roleGranting.insertRoleGranting", permission);
			else if ((!(granting.getResourceType().equals(permission
					.getResourceType())))
					|| (!(granting.getOperateType().equals(permission
							.getOperateType())))
					|| (!(granting
							.getRegrantable()
							.equals(((RoleGranting) permission).getRegrantable()))))
				if (this.roleGrantingDao
						.update("roleGranting.updateRoleGrantingByDTO",
								permission.toMap()) != 1)
					throw new AppException("更新角色授权权限信息失败！");
		}
	}

	@Override
	public void grant(AbstractScopePermission permission) {
		// Only RoleScopeGranting instances are stored, with the same resource-type derivation as
		// the role-level grant.
		if (permission instanceof RoleScopeGranting) {
			permission
					.setResourceType(
							permission.getOperateType().equals(AbstractPermission.CONSTANT_MENU_VISIT) ? AbstractResource.CONSTANT_RESOURCE_MENU
									: AbstractResource.CONSTANT_RESOURCE_PAGEITEM);
			RoleScopeGranting granting = (RoleScopeGranting) this.roleScopeGrantingDao
					.queryForObject(
							"roleScopeGranting.getRoleScopeGrantingByKey",
							permission.getPK());
			// The history map is built once from toMap() plus the operator under yae369 and the
			// time under yae370, and is used only for the history inserts.
			Map params = permission.toMap();
			params.put("yae369", permission.getOperator());
			params.put("yae370", permission.getOperateTime());
			if (null == granting) {
				this.roleScopeGrantingDao.insert(
						"roleScopeGranting.insertRoleScopeGranting", permission);

				// Each history row draws a new id from SEQ_DEFAULT into yae367. An insert is
				// recorded with yae372 "03".
				params.put("yae367", getSequence("SEQ_DEFAULT"));
				params.put("yae372", "03");
				this.roleScopeGrantingDao.insert(
						"roleScopeGranting.insertRoleScopeGrantingHistory",
						params);
			} else if ((!(granting.getResourceType().equals(permission
					.getResourceType())))
					|| (!(granting.getOperateType().equals(permission
							.getOperateType())))
					|| (!(granting
							.getRegrantable()
							.equals(((RoleScopeGranting) permission).getRegrantable())))) {
				// The update is given a fresh toMap(), not the history map, so the yae keys never
				// reach it. Anything other than exactly one updated row throws before a history
				// row is written.
				if (this.roleScopeGrantingDao
						.update("roleScopeGranting.updateRoleScopeGrantingByDTO",
								permission.toMap()) != 1) {
					throw new AppException("更新角色作用域授权权限信息失败！");
				}

				// An update is recorded with yae372 "05". When nothing differs, neither an update
				// nor a history row is written.
				params.put("yae367", getSequence("SEQ_DEFAULT"));
				params.put("yae372", "05");
				this.roleScopeGrantingDao.insert(
						"roleScopeGranting.insertRoleScopeGrantingHistory",
						params);
			}
		}
	}

	@Override
	public void revoke(AbstractPermission permission) {
		// Only RoleGranting is handled, and its own regrantable flag decides between downgrade and
		// delete.
		if (permission instanceof RoleGranting)
			revoke(permission.getRoleId(), permission.getResourceId(),
					permission.getOperateType(),
					((RoleGranting) permission).isRegrantable(),
					permission.getOperator(), permission.getOperateTime());
	}

	@Override
	public void revoke(AbstractScopePermission permission) {
		// Only RoleScopeGranting is handled, and it forwards to the scope revoke with its
		// department.
		if (permission instanceof RoleScopeGranting)
			revoke(permission.getRoleId(), permission.getDepartId(),
					permission.getResourceId(), permission.getOperateType(),
					((RoleScopeGranting) permission).isRegrantable(),
					permission.getOperator(), permission.getOperateTime());
	}

	@Override
	public void revoke(String roleId, String departId, String resourceId,
			String operateType, String operator, Timestamp operateTime) {
		// regrantable false makes the scope revoke delete rows instead of downgrading them.
		revoke(roleId, departId, resourceId, operateType, false, operator,
				operateTime);
	}

	@Override
	public void revoke(String roleId, String resourceId, String operateType,
			String operator, Timestamp operateTime) {
		revoke(roleId, resourceId, operateType, false, operator, operateTime);
	}

	@Override
	public void revoke(Role role, AbstractResource resource,
			String operateType, boolean regrantable, String operator,
			Timestamp operateTime) {
		revoke(role.getRoleId(), resource.getResourceId(), operateType,
				regrantable, operator, operateTime);
	}

	@Override
	public void revoke(Role role, Department department,
			AbstractResource resource, String operateType,
			boolean regrantable, String operator, Timestamp operateTime) {
		revoke(role.getRoleId(), department.getDepartId(),
				resource.getResourceId(), operateType, regrantable, operator,
				operateTime);
	}

	@Override
	public void revoke(RoleScope scope, AbstractResource resource,
			String operateType, boolean regrantable, String operator,
			Timestamp operateTime) {
		revoke(scope.getRoleId(), scope.getDepartId(), resource.getResourceId(),
				operateType, regrantable, operator, operateTime);
	}

	@Override
	public void revoke(AbstractResource resource, boolean regrantable,
			String operator, Timestamp operateTime) {
		if ((null == resource) || (ValidateUtil.isEmpty(resource.getResourceId())))
			return;
		// Runs both levels for the resource: role grants with a null roleId, then scope grants
		// with null role and department. Each call clears delegations first, so this issues two
		// deconsigns, a role update or delete, and a scope update or delete.
		revoke(null, resource.getResourceId(), null, regrantable, operator,
				operateTime);
		revoke(null, null, resource.getResourceId(), null, regrantable,
				operator, operateTime);
	}

	/**
	 * Same as the overload above, but limited to one operateType. An empty type returns without
	 * touching anything.
	 */
	@Override
	public void revoke(AbstractResource resource, String operateType,
			boolean regrantable, String operator, Timestamp operateTime) {
		if ((null == resource) || (ValidateUtil.isEmpty(resource.getResourceId())) ||
                ValidateUtil.isEmpty(operateType)) {
            return;
        }
		revoke(null, resource.getResourceId(), operateType, regrantable,
				operator, operateTime);
		revoke(null, null, resource.getResourceId(), operateType, regrantable,
				operator, operateTime);
	}

	/**
	 * operateType is null, so every type of this resource granted to the role is revoked.
	 */
	@Override
	public void revoke(Role role, AbstractResource resource,
			boolean regrantable, String operator, Timestamp operateTime) {
		if ((null == role)
				|| (ValidateUtil.isEmpty(role.getRoleId()))
				|| (null == resource)
				|| (ValidateUtil.isEmpty(resource.getResourceId())))
			return;
		// roleId and resourceId are bound. operateType is null, and deconsign sets nestingSelect
		// because departId is empty.
		revoke(role.getRoleId(), resource.getResourceId(), null, regrantable,
				operator, operateTime);
	}

	@Override
	public void revoke(Role role, Department department,
			AbstractResource resource, boolean regrantable, String operator,
			Timestamp operateTime) {
		if ((null == role)
				|| (ValidateUtil.isEmpty(role.getRoleId()))
				|| (null == department)
				|| (ValidateUtil.isEmpty(department.getDepartId()))
				|| (null == resource)
				|| (ValidateUtil.isEmpty(resource.getResourceId())))
			return;
		// Targets one role, department and resource, with operateType null. Any empty id among the
		// three makes it return early.
		revoke(role.getRoleId(), department.getDepartId(),
				resource.getResourceId(), null, regrantable, operator,
				operateTime);
	}

	@Override
	public void revoke(Role role, Department department, boolean regrantable,
			String operator, Timestamp operateTime) {
		if ((null == role)
				|| (ValidateUtil.isEmpty(role.getRoleId()))
				|| (null == department)
				|| (ValidateUtil.isEmpty(department.getDepartId())))
			return;
		// Resource and type are both null, so the criteria cover everything granted to this role
		// in this department.
		revoke(role.getRoleId(), department.getDepartId(), null, null,
				regrantable, operator, operateTime);
	}

	@Override
	public void revoke(Role role, boolean regrantable, String operator,
			Timestamp operateTime) {
		if ((null == role) || (ValidateUtil.isEmpty(role.getRoleId())))
			return;
		// Only roleId is bound, so every role-level grant of the role and its delegations are
		// covered.
		revoke(role.getRoleId(), null, null, regrantable, operator, operateTime);
	}

	@Override
	public void revoke(RoleScope scope, AbstractResource resource,
			boolean regrantable, String operator, Timestamp operateTime) {
		if ((null == scope)
				|| (ValidateUtil.isEmpty(scope.getRoleId()))
				|| (ValidateUtil.isEmpty(scope.getDepartId()))
				|| (null == resource)
				|| (ValidateUtil.isEmpty(resource.getResourceId())))
			return;
		// RoleScope form of the role, department and resource revoke. All three ids must be
		// non-empty.
		revoke(scope.getRoleId(), scope.getDepartId(), resource.getResourceId(),
				null, regrantable, operator, operateTime);
	}

	@Override
	public void revoke(RoleScope scope, boolean regrantable, String operator,
			Timestamp operateTime) {
		if ((null == scope) || (ValidateUtil.isEmpty(scope.getRoleId()))
				|| (ValidateUtil.isEmpty(scope.getDepartId())))
			return;
		// RoleScope form of the role and department revoke, with resource and type null.
		revoke(scope.getRoleId(), scope.getDepartId(), null, null, regrantable,
				operator, operateTime);
	}

	/**
	 * Each DAO setter only stores its argument. Nothing checks for null, so a missing DAO shows up
	 * as a NullPointerException on the first call that uses it.
	 */
	public void setRoleGrantingDao(RoleGrantingDao roleGrantingDao) {
		this.roleGrantingDao = roleGrantingDao;
	}

	public void setRoleScopeGrantingDao(
			RoleScopeGrantingDao roleScopeGrantingDao) {
		this.roleScopeGrantingDao = roleScopeGrantingDao;
	}

	public void setConsignedGrantingDao(
			ConsignedGrantingDao consignedGrantingDao) {
		this.consignedGrantingDao = consignedGrantingDao;
	}

	public void setPermissionDao(PermissionDao permissionDao) {
		this.permissionDao = permissionDao;
	}

	/**
	 * Reports the current hidden-menu setting read by both menu helpers.
	 */
	public boolean isNohidden() {
		return this.nohidden;
	}

	/**
	 * Takes effect on the next menu lookup, since the helpers read the field on every call.
	 */
	public void setNohidden(boolean nohidden) {
		this.nohidden = nohidden;
	}
}
