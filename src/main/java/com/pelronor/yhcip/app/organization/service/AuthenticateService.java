package com.pelronor.yhcip.app.organization.service;

import com.pelronor.sysframework.service.Service;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.User;

/**
 * 授权服务头接口
 * 定义了授权服务接口的主要方法接口
 */
public interface AuthenticateService extends Service {
	/**
	 * 登录系统
	 * @param loginId 登录账号
	 * @param password 登录密码
	 * @return 登录用户
	 */
	public User login(String loginId, String password);
	/**
	 * 免密码登录系统
	 * @param loginId 登录账号
	 * @return 登录用户
	 */
	public User login(String loginId);
	/**
	 * 登出系统
	 * @param userId 登出用户编号
	 */
	public void logout(String userId);
	/**
	 * 登出系统
	 * @param user 登出用户
	 */
	public void logout(User user);
	/**
	 * 改变用户在某角色约束下对某单位的登录角色
	 * @param userId 被改变登录角色的用户编号
	 * @param roleId 角色约束下的角色编号
	 * @param departId 角色约束下的单位编号
	 */
	public void changRoleScope(String userId, String roleId, String departId);
	/**
	 * 改变用户在某角色约束下对某单位的登录角色
	 * @param user 被改变登录角色的用户
	 * @param role 角色约束下的角色
	 * @param department 角色约束下的单位
	 */
	public void changRoleScope(User user, Role role, Department department);
	/**
	 * 改变用户在某角色约束下对某单位的登录角色
	 * @param user 被改变登录角色的用户
	 * @param scopeInfo 角色约束信息
	 */
	public void changRoleScope(User user, RoleScope scopeInfo);
	/**
	 * 是否与指定用户的密码匹配
	 * @param user 指定用户
	 * @param password 密码
	 * @return true：是
	 */
	public boolean isMatchedPassword(User user, String password);
	/**
	 * 是否与指定用户编号的密码匹配
	 * @param userId 指定用户编号
	 * @param password 密码
	 * @return true：是
	 */
	public boolean isMatchedPasswordByUserId(String userId, String password);
	/**
	 * 是否与指定账号的密码匹配
	 * @param loginId 指定账号
	 * @param password 密码
	 * @return true：是
	 */
	public boolean isMatchedPasswordByLoginId(String loginId, String password);
}
