/*
 * Implements the convenience overloads of the entity service by unwrapping domain objects into ids
 * and passing them to the id-based abstract methods. Every consignation-role lookup is routed into
 * the five-filter getConsignationRoles, with null passed for each filter that is not used. Most
 * object overloads return null or do nothing when given a null argument, where they could
 * otherwise throw. load and destroy are empty hooks for subclasses.
 */
package com.pelronor.yhcip.app.organization.service.impl;

import com.pelronor.sysframework.service.BaseService;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.organization.domain.ConsignationRole;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.organization.service.OrganizationEntityService;

import java.sql.Timestamp;
import java.util.List;

public abstract class AbstractOrganizationEntityServiceImpl extends BaseService implements OrganizationEntityService {

	/**
	 * A null department gives null without calling the id-based method. A department whose id is
	 * empty is still passed through, unlike the consignation lookups further down, which check the
	 * id as well.
	 */
	@Override
	public List getAdministrators(Department department) {
		return null == department ? null : this.getAdministrators(department.getDepartId());
	}

	@Override
	public List getAllUsers(Department department) {
		return null == department ? null : this.getAllUsers(department.getDepartId());
	}

	@Override
	public List getBusinessOperators(Department department) {
		return null == department ? null : this.getBusinessOperators(department.getDepartId());
	}

	@Override
	public List getChildDeparts(Department department) {
		return null == department ? null : this.getChildDeparts(department.getDepartId());
	}

	@Override
	public Department getDepart(User user) {
		// A user object with no department id is looked up again by user id, so the stored record
		// decides. For example, a user with an empty departId goes through getDepartByUserId, then
		// getUser, then getDepart of the stored departId.
		if (ValidateUtil.isEmpty(user.getDepartId())) {
			return this.getDepartByUserId(user.getUserId());
		} else {
			return this.getDepart(user.getDepartId());
		}
	}

	@Override
	public Department getDepartByUserId(String userId) {
		// An empty id returns before any lookup is made.
		if (ValidateUtil.isEmpty(userId)) {
			return null;
		}
		User user = this.getUser(userId);
		// An unknown user and a user with no department both give null.
		if (null == user || ValidateUtil.isEmpty(user.getDepartId())) {
			return null;
		}
		return this.getDepart(user.getDepartId());
	}

	@Override
	public List getDevelopers(Department department) {
		return null == department ? null : this.getDevelopers(department.getDepartId());
	}

	@Override
	public Department getParentDepart(Department department) {
		return null == department ? null : this.getParentDepart(department.getDepartId());
	}

	@Override
	public String getOrgId(Department department) {
		if (null == department) {
			return null;
		}
		// An orgId already held on the department is returned as is; only when it is empty is it
		// resolved again from the department id.
		if (ValidateUtil.isEmpty(department.getOrgId())) {
			return this.getOrgId(department.getDepartId());
		} else {
			return department.getOrgId();
		}
	}

	@Override
	public RoleScope getRoleScope(Role role, Department department) {
		// Both role and department are required; if either is null, the result is null.
		return (null==department || null==role) ? null : this.getRoleScope(role.getRoleId(), department.getDepartId());
	}

	@Override
	public List getAllRoleScopeInfos(Department department) {
		return null == department ? null : this.getAllRoleScopeInfos(department.getDepartId());
	}

	@Override
	public List getRoleScopeInfos(Department department) {
		return null == department ? null : this.getRoleScopeInfos(department.getDepartId());
	}

	@Override
	public RoleScope getUserNature(User user) {
		return null == user ? null : this.getUserNature(user.getUserId());
	}

	@Override
	public RoleScope getOrCreateUserNature(User user, String operator, Timestamp operateTime) {
		return null == user ? null : this.getOrCreateUserNature(user.getUserId(), operator, operateTime);
	}

	@Override
	public List getUsers(Department department) {
		return null == department ? null : this.getUsers(department.getDepartId());
	}

	@Override
	public void removeDepart(Department department) {
		if (null == department) {
			return;
		}
		// Operator and time come from the department's own fields, so callers must fill them
		// before calling. removeRole and removeUser follow the same rule.
		this.removeDepart(department.getDepartId(), department.getOperator(), department.getOperateTime());

	}

	@Override
	public void removeRole(Role role) {
		if (null == role) {
			return;
		}
		this.removeRole(role.getRoleId(), role.getOperator(), role.getOperateTime());

	}

	@Override
	public void removeRoleScope(RoleScope roleScope) {
		// Both ids must be non-empty; otherwise nothing is removed and no error is raised.
		if (null == roleScope || ValidateUtil.isEmpty(roleScope.getRoleId()) || ValidateUtil.isEmpty(roleScope.getDepartId())) {
			return;
		}
		this.removeRoleScope(roleScope.getRoleId(), roleScope.getDepartId(), roleScope.getOperator(), roleScope.getOperateTime());
	}

	@Override
	public void removeRoleScope(Role role, Department department, String operator, Timestamp operateTime) {
		if (null == role || null == department || ValidateUtil.isEmpty(role.getRoleId()) || ValidateUtil.isEmpty(department.getDepartId())) {
			return;
		}
		this.removeRoleScope(role.getRoleId(), department.getDepartId(), operator, operateTime);
	}

	@Override
	public void removeUser(User user) {
		// A user with an empty id is ignored silently. freeLock, lock, resetPassword and
		// changePassword below use the same guard.
		if (null == user || ValidateUtil.isEmpty(user.getUserId())) {
			return;
		}
		this.removeUser(user.getUserId(), user.getOperator(), user.getOperateTime());
	}

	@Override
	public void freeLock(User user, String operator) {
		if (null == user || ValidateUtil.isEmpty(user.getUserId())) {
			return;
		}
		this.freeLock(user.getUserId(), operator);
	}

	@Override
	public void lock(User user, String operator) {
		if (null == user || ValidateUtil.isEmpty(user.getUserId())) {
			return;
		}
		this.lock(user.getUserId(), operator);
	}

	@Override
	public void resetPassword(User user, String password, String operator) {
		if (null == user || ValidateUtil.isEmpty(user.getUserId())) {
			return;
		}
		this.resetPassword(user.getUserId(), password, operator);
	}

	@Override
	public void changePassword(User user, String originalPassword, String password, String operator) {
		if (null == user || ValidateUtil.isEmpty(user.getUserId())) {
			return;
		}
		this.changePassword(user.getUserId(), originalPassword, password, operator);
	}

	@Override
	public void updateConsignationRole(ConsignationRole consignationRole) {
		if (null == consignationRole || ValidateUtil.isEmpty(consignationRole.getConsignationRoleId())) {
			return;
		}
		// Only the id, validity window, operator and time are forwarded. Changes made to any other
		// field of the object have no effect here.
		this.updateConsignationRole(
				consignationRole.getConsignationRoleId(), 
				consignationRole.getAvailableBegin(),
				consignationRole.getAvailableEnd(),
				consignationRole.getOperator(),
				consignationRole.getOperateTime());

	}

	@Override
	public ConsignationRole getConsignationRole(String consignationRoleId) {
		if (ValidateUtil.isEmpty(consignationRoleId)) {
			return null;
		}
		// Queries by id alone, with the other four filters null. If several rows match, only the
		// first is returned.
		List consignationRoles = this.getConsignationRoles(consignationRoleId, null, null, null, null);
		// When the result list is empty, null is returned instead of an element.
		if (ValidateUtil.isEmpty(consignationRoles)) {
			return null;
		} else {
			return (ConsignationRole)consignationRoles.get(0);
		}
	}

	@Override
	public List getConsignationRolesByConsignor(User user) {
		return null == user || ValidateUtil.isEmpty(user.getUserId()) ? null : this.getConsignationRolesByConsignor(user.getUserId());
	}

	@Override
	public List getConsignationRolesByConsignor(String consignorId) {
		if (ValidateUtil.isEmpty(consignorId)) {
			return null;
		}
		// Filter slots are, in order, consignation role id, consignor id, consignee id, role id
		// and department id. Each single-key lookup fills exactly one slot.
		return this.getConsignationRoles(null, consignorId, null, null, null);
	}

	@Override
	public List getConsignationRolesByConsignee(User user) {
		return null == user || ValidateUtil.isEmpty(user.getUserId()) ? null : this.getConsignationRolesByConsignee(user.getUserId());
	}

	@Override
	public List getConsignationRolesByConsignee(String consigneeId) {
		if (ValidateUtil.isEmpty(consigneeId)) {
			return null;
		}
		return this.getConsignationRoles(null, null, consigneeId, null, null);
	}

	@Override
	public List getConsignationRolesByRole(Role role) {
		return null == role || ValidateUtil.isEmpty(role.getRoleId()) ? null : this.getConsignationRolesByRole(role.getRoleId());
	}

	@Override
	public List getConsignationRolesByRole(String roleId) {
		if (ValidateUtil.isEmpty(roleId)) {
			return null;
		}
		return this.getConsignationRoles(null, null, null, roleId, null);
	}

	@Override
	public List getConsignationRolesByDepart(Department department) {
		return null == department || ValidateUtil.isEmpty(department.getDepartId()) ? null : this.getConsignationRolesByDepart(department.getDepartId());
	}

	@Override
	public List getConsignationRolesByDepart(String departId) {
		if (ValidateUtil.isEmpty(departId)) {
			return null;
		}
		return this.getConsignationRoles(null, null, null, null, departId);
	}

	@Override
	public List getConsignationRolesByRoleScope(RoleScope roleScope) {
		// The role id goes before the department id when forwarding, which matches the parameter
		// order of the String overload.
		return null == roleScope || ValidateUtil.isEmpty(roleScope.getDepartId()) || ValidateUtil.isEmpty(roleScope.getRoleId()) 
				? null : this.getConsignationRolesByRoleScope(roleScope.getRoleId(), roleScope.getDepartId());
	}

	@Override
	public List getConsignationRolesByRoleScope(Role role, Department department) {
		return null == role || null == department || ValidateUtil.isEmpty(department.getDepartId()) || ValidateUtil.isEmpty(role.getRoleId())
				? null : this.getConsignationRolesByRoleScope(role.getRoleId(), department.getDepartId());
	}

	@Override
	public List getConsignationRolesByRoleScope(String roleId, String departId) {
		if (ValidateUtil.isEmpty(roleId) || ValidateUtil.isEmpty(departId)) {
			return null;
		}
		// Two slots are filled, so only consignations whose role and department both match are
		// returned.
		return this.getConsignationRoles(null, null, null, roleId, departId);
	}

	@Override
	public void load() {}

	@Override
	public void destroy() {}
}
