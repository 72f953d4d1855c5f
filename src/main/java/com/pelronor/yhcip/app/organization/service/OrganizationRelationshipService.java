package com.pelronor.yhcip.app.organization.service;

import com.pelronor.sysframework.service.Service;
import com.pelronor.yhcip.app.organization.domain.ConsignationRole;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.RoleScopeUserRelationship;
import com.pelronor.yhcip.app.organization.domain.User;

import java.sql.Timestamp;
import java.util.List;

/**
 * 组织机构关系服务头接口
 * 定义了组织机构关系服务接口的主要方法接口
 */
public interface OrganizationRelationshipService extends Service {
	/**
	 * 将角色按既定的机构结构授权给用户
	 * @param relationship 约束关系
	 */
	public void grant(RoleScopeUserRelationship relationship);
	/**
	 * 将角色授权给用户
	 * @param roleScope 角色约束信息，相关单位、角色必须已存在于关系库
	 * @param user 被授权用户，必须已存在于关系库
	 * @param operator 操作员编号
	 * @param operateTime 操作时间
	 */
	public void grant(RoleScope roleScope, User user, String operator, Timestamp operateTime);
	/**
	 * 将角色授权给用户
	 * @param role 角色
	 * @param department 单位
	 * @param user 被授权用户，必须已存在于关系库
	 * @param operator 操作员编号
	 * @param operateTime 操作时间
	 */
	public void grant(Role role, Department department, User user, String operator, Timestamp operateTime);
	/**
	 * 将角色授权给用户
	 * @param roleId 角色编号
	 * @param departId 单位编号
	 * @param userId 被授权用户编号
	 * @param operator 操作员编号
	 * @param operateTime 操作时间
	 */
	public void grant(String roleId, String departId, String userId, String operator, Timestamp operateTime);
	/**
	 * 将角色自用户处收回
	 * @param relationship 约束关系
	 */
	public void revoke(RoleScopeUserRelationship relationship);
	/**
	 * 将角色自用户处收回
	 * @param roleScope 角色约束信息，相关单位、角色必须已存在于关系库
	 * @param user 被授权用户，必须已存在于关系库
	 * @param operator 操作员编号
	 * @param operateTime 操作时间
	 */
	public void revoke(RoleScope roleScope, User user, String operator, Timestamp operateTime);
	/**
	 * 将角色自用户处收回
	 * @param role 角色
	 * @param department 单位
	 * @param user 被授权用户，必须已存在于关系库
	 * @param operator 操作员编号
	 * @param operateTime 操作时间
	 */
	public void revoke(Role role, Department department, User user, String operator, Timestamp operateTime);
	/**
	 * 将角色自用户处收回
	 * @param roleId 角色编号
	 * @param departId 单位编号
	 * @param userId 被授权用户编号
	 * @param operator 操作员编号
	 * @param operateTime 操作时间
	 */
	public void revoke(String roleId, String departId, String userId, String operator, Timestamp operateTime);
	/**
	 * 将角色约束信息删除。请注意删除操作影响约束在该角色约束上的全部关系
	 * @param roleScope 角色约束信息，相关单位、角色必须已存在于关系库
	 * @param operator 操作员编号
	 * @param operateTime 操作时间
	 */
	public void revoke(RoleScope roleScope, String operator, Timestamp operateTime);
	/**
	 * 将角色约束信息删除。请注意删除操作影响约束在该角色约束上的全部关系
	 * @param role 角色
	 * @param department 单位
	 * @param operator 操作员编号
	 * @param operateTime 操作时间
	 */
	public void revoke(Role role, Department department, String operator, Timestamp operateTime);
	/**
	 * 将角色约束信息删除。请注意删除操作影响约束在该角色约束上的全部关系
	 * @param roleId 角色编号
	 * @param departId 单位编号
	 * @param operator 操作员编号
	 * @param operateTime 操作时间
	 */
	public void revoke(String roleId, String departId, String operator, Timestamp operateTime);
	/**
	 * 将用户授权关系删除。请注意删除操作影响角色约束上的全部用户关系
	 * @param role 角色
	 * @param operator 操作员编号
	 * @param operateTime 操作时间
	 */
	public void revoke(Role role, String operator, Timestamp operateTime);
	/**
	 * 将用户授权关系删除。请注意删除操作影响角色约束上的全部用户关系
	 * @param user 被授权用户
	 * @param operator 操作员编号
	 * @param operateTime 操作时间
	 */
	public void revoke(User user, String operator, Timestamp operateTime);
	/**
	 * 将用户授权关系删除。请注意删除操作影响角色约束上的全部用户关系
	 * @param department 约束单位
	 * @param operator 操作员编号
	 * @param operateTime 操作时间
	 */
	public void revoke(Department department, String operator, Timestamp operateTime);
	/**
	 * 根据委托授权关系，将角色委托给用户,委托角色不可委托上级角色。
	 * 委托授权者、被授权用户、以及角色约束信息不允许更改，对于其他信息删除后再添加
	 * @param consignationRole 被委托角色
	 */
	public ConsignationRole consign(ConsignationRole consignationRole);
	/**
	 * 将角色委托给用户,委托角色不可委托上级角色,保证约束在角色上的对应单位获取。
	 * 委托授权者、被授权用户、以及角色约束信息不允许更改，对于其他信息删除后再添加
	 * @param consignee 被委托用户
	 * @param relationship 约束关系
	 * @param availableBegin 该委托角色的生效起始日期
	 * @param availableEnd 该委托角色的失效结束日期
	 * @param operator 操作员编号
	 * @param operateTime 操作时间
	 */
	public ConsignationRole consign(
			User consignee, 
			RoleScopeUserRelationship relationship, 
			Timestamp availableBegin, Timestamp availableEnd, 
			String operator, Timestamp operateTime);
	/**
	 * 将角色委托给用户,委托角色不可委托上级角色,保证约束在角色上的对应单位获取。
	 * 委托授权者、被授权用户、以及角色约束信息不允许更改，对于其他信息删除后再添加
	 * @param consignor 委托授权用户
	 * @param consignee 被委托用户
	 * @param scopeInfo 需将委托的角色约束信息
	 * @param availableBegin 该委托角色的生效起始日期
	 * @param availableEnd 该委托角色的失效结束日期
	 * @param operator 操作员编号
	 * @param operateTime 操作时间
	 */
	public ConsignationRole consign(
			User consignor, 
			User consignee, 
			RoleScope scopeInfo, 
			Timestamp availableBegin, Timestamp availableEnd, 
			String operator, Timestamp operateTime);
	/**
	 * 将角色委托给用户,委托角色不可委托上级角色,保证约束在角色上的对应单位获取。
	 * 委托授权者、被授权用户、以及角色约束信息不允许更改，对于其他信息删除后再添加
	 * @param consignor 委托授权用户
	 * @param consignee 被委托用户
	 * @param role 需将委托的角色
	 * @param department 约束单位
	 * @param availableBegin 该委托角色的生效起始日期
	 * @param availableEnd 该委托角色的失效结束日期
	 * @param operator 操作员编号
	 * @param operateTime 操作时间
	 */
	public ConsignationRole consign(
			User consignor, 
			User consignee, 
			Role role, 
			Department department, 
			Timestamp availableBegin, Timestamp availableEnd, 
			String operator, Timestamp operateTime);
	/**
	 * 将角色委托给用户,委托角色不可委托上级角色,保证约束在角色上的对应单位获取。
	 * 委托授权者、被授权用户、以及角色约束信息不允许更改，对于其他信息删除后再添加
	 * @param consignorId 委托授权用户编号
	 * @param consigneeId 委托给的用户编号
	 * @param roleId 需将委托的角色
	 * @param departId 约束单位编号
	 * @param availableBegin 该委托角色的生效起始日期
	 * @param availableEnd 该委托角色的失效结束日期
	 * @param operator 操作员编号
	 * @param operateTime 操作时间
	 */
	public ConsignationRole consign(
			String consignorId, 
			String consigneeId, 
			String roleId, String departId, 
			Timestamp availableBegin, Timestamp availableEnd,
			String operator, Timestamp operateTime);
	/**
	 * 不需要的委托关系全部自授权用户处收回。委托授权者、被授权用户、以及角色约束信息不允许更改，对于其他信息删除后再添加。
	 * @param consignationRole 被委托角色
	 */
	public void deconsign(ConsignationRole consignationRole);
	/**
	 * 不需要的委托关系全部自授权用户处收回。委托授权者、被授权用户、以及角色约束信息不允许更改，对于其他信息删除后再添加。
	 * @param consignationRoleId 委托角色编号
	 * @param consignorId 委托授权用户编号
	 * @param consigneeId 委托给的用户编号
	 * @param roleId 需将委托的角色
	 * @param departId 约束单位编号
	 * @param operator 操作员编号
	 * @param operateTime 操作时间
	 */
	public void deconsign(String consignationRoleId, String consignorId, String consigneeId, String roleId, String departId, String operator, Timestamp operateTime);
	/**
	 * 判断角色是否已授权
	 * @param relationship 约束关系
	 */
	public boolean isGranted(RoleScopeUserRelationship relationship);
	/**
	 * 判断角色是否已授权
	 * @param roleScope 角色约束信息，相关单位、角色必须已存在于关系库
	 * @param user 被授权用户，必须已存在于关系库
	 */
	public boolean isGranted(RoleScope roleScope, User user);
	/**
	 * 判断角色是否已授权
	 * @param role 角色
	 * @param department 单位
	 * @param user 被授权用户，必须已存在于关系库
	 */
	public boolean isGranted(Role role, Department department, User user);
	/**
	 * 判断角色是否已授权
	 * @param roleId 角色编号
	 * @param departId 单位编号
	 * @param userId 被授权用户编号
	 */
	public boolean isGranted(String roleId, String departId, String userId);
	/**
	 * 判断角色是否已授权
	 * @param relationship 约束关系
	 * @param checkTime 判断的时间点
	 */
	public boolean isGranted(RoleScopeUserRelationship relationship, Timestamp checkTime);
	/**
	 * 判断角色是否已授权
	 * @param roleScope 角色约束信息，相关单位、角色必须已存在于关系库
	 * @param user 被授权用户，必须已存在于关系库
	 * @param checkTime 判断的时间点
	 */
	public boolean isGranted(RoleScope roleScope, User user, Timestamp checkTime);
	/**
	 * 判断角色是否已授权
	 * @param role 角色
	 * @param department 单位
	 * @param user 被授权用户，必须已存在于关系库
	 * @param checkTime 判断的时间点
	 */
	public boolean isGranted(Role role, Department department, User user, Timestamp checkTime);
	/**
	 * 判断角色是否已授权
	 * @param roleId 角色编号
	 * @param departId 单位编号
	 * @param userId 被授权用户
	 * @param checkTime 判断的时间点
	 */
	public boolean isGranted(String roleId, String departId, String userId, Timestamp checkTime);
	/**
	 * 按关系授权约束，获取被授权的用户
	 * @param roleScope 角色约束信息，相关单位、角色必须已存在于关系库
	 */
	public List getUsers(RoleScope roleScope);
	/**
	 * 按关系授权约束，获取被授权的用户
	 * @param role 角色
	 * @param department 单位
	 */
	public List getUsers(Role role, Department department);
	/**
	 * 按关系授权约束，获取被授权的用户
	 * @param roleId 角色编号
	 * @param departId 单位编号
	 */
	public List getUsers(String roleId, String departId);
	/**
	 * 按用户授权，获取用户拥有的角色约束
	 * @param user 被授权用户
	 */
	public List getRoleScopes(User user);
	/**
	 * 按用户授权，获取用户拥有的角色约束
	 * @param userId 被授权用户
	 */
	public List getRoleScopes(String userId);
	/**
	 * 按机构关系，获取用户拥有的角色约束
	 * @param user 被授权用户
	 */
	public List getAllRoleScopes(User user);
	/**
	 * 按机构关系，获取用户拥有的角色约束
	 * @param userId 被授权用户
	 */
	public List getAllRoleScopes(String userId);
	/**
	 * 按关系授权约束，获取在指定时间点被授权的用户
	 * @param roleScope 角色约束信息，相关单位、角色必须已存在于关系库
	 * @param checkTime 判断的时间点
	 */
	public List getUsers(RoleScope roleScope, Timestamp checkTime);
	/**
	 * 按关系授权约束，获取在指定时间点被授权的用户
	 * @param role 角色
	 * @param department 单位
	 * @param checkTime 判断的时间点
	 */
	public List getUsers(Role role, Department department, Timestamp checkTime);
	/**
	 * 按关系授权约束，获取在指定时间点被授权的用户
	 * @param roleId 角色编号
	 * @param departId 单位编号
	 * @param checkTime 判断的时间点
	 */
	public List getUsers(String roleId, String departId, Timestamp checkTime);
	/**
	 * 按机构关系，获取在指定时间点用户拥有的角色约束
	 * @param user 被授权用户
	 * @param checkTime 判断的时间点
	 */
	public List getAllRoleScopes(User user, Timestamp checkTime);
	/**
	 * 按机构关系，获取在指定时间点用户拥有的角色约束
	 * @param userId 被授权用户
	 * @param checkTime 判断的时间点
	 */
	public List getAllRoleScopes(String userId, Timestamp checkTime);
	/**
	 * 载入相关信息
	 */
	public void load();
	/**
	 * 清理相关信息，销毁服务时调用
	 */
	public void destroy();
}
