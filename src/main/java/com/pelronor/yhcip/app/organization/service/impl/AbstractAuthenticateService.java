/*
 * Supplies the authentication overloads that can be built from other methods, leaving login,
 * logout by user id and the id-based role-scope change to subclasses. The object-based role-scope
 * changes and logout unwrap ids and delegate to those methods. Password checks load the user
 * through the injected entity service and compare with User.matchPassword.
 */
package com.pelronor.yhcip.app.organization.service.impl;

import com.pelronor.sysframework.service.BaseService;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.organization.service.AuthenticateService;
import com.pelronor.yhcip.app.organization.service.OrganizationEntityService;

public abstract class AbstractAuthenticateService extends BaseService implements AuthenticateService {
	
	/**
	 * Must be set through setEntityService before any password check by user id or login id,
	 * because those checks dereference it without a null check.
	 */
	protected OrganizationEntityService entityService;

	@Override
	public void changRoleScope(User user, RoleScope scopeInfo) {
		// The id-based change runs first, and the user's last-login fields are set only after it
		// returns, so if it throws, the object keeps its old role and department.
		this.changRoleScope(user.getUserId(), scopeInfo.getRoleId(), scopeInfo.getDepartId());
		user.setLastLoginDepartId(scopeInfo.getDepartId());
		user.setLastLoginRoleId(scopeInfo.getRoleId());
	}

	@Override
	public void changRoleScope(User user, Role role, Department department) {
		this.changRoleScope(user.getUserId(), role.getRoleId(), department.getDepartId());
		user.setLastLoginDepartId(department.getDepartId());
		user.setLastLoginRoleId(role.getRoleId());
		
	}

	@Override
	public boolean isMatchedPassword(User user, String password) {
		// 用户对象未带密码时按用户编号重新读取后比对
		if (ValidateUtil.isEmpty(user.getPassword())) {
			return isMatchedPasswordByUserId(user.getUserId(), password);
		} else {
			// A user object that already carries a password is compared in memory, with no
			// entity-service lookup.
			return user.matchPassword(password);
		}
	}

	@Override
	public boolean isMatchedPasswordByLoginId(String loginId, String password) {
		User user = entityService.getUserByLoginId(loginId);
		// An unknown login id gives false rather than an exception; the user-id check below
		// behaves the same way.
		return null == user ? false : user.matchPassword(password);
	}

	@Override
	public boolean isMatchedPasswordByUserId(String userId, String password) {
		User user = entityService.getUser(userId);
		return null == user ? false : user.matchPassword(password);
	}

	@Override
	public void logout(User user) {
		this.logout(user.getUserId());

	}
	/**
	 * @param entityService the entityService to set
	 */
	public void setEntityService(OrganizationEntityService entityService) {
		this.entityService = entityService;
	}

}
