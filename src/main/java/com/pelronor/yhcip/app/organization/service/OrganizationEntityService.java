package com.pelronor.yhcip.app.organization.service;

import com.pelronor.sysframework.dto.BaseDTO;
import com.pelronor.sysframework.service.Service;
import com.pelronor.yhcip.app.organization.domain.ConsignationRole;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.User;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * 组织机构实体服务头接口
 * 定义了组织机构实体服务接口的主要方法接口
 */
public interface OrganizationEntityService extends Service {
	/**
	 * 创建用户
	 * @param user 被创建的用户
	 */
	public User createUser(User user);
	/**
	 * 更新用户信息，不包括密码、单位编号
	 * @param user 被更新的用户
	 */
	public void updateUser(User user);
	/**
	 * 物理删除用户，不可逆，注意使用
	 * @param user
	 */
	public void removeUser(User user);
	/**
	 * 物理删除用户，不可逆，注意使用
	 * @param userId 待删除用户编号
	 * @param operator 操作员编号
	 * @param operateTime 删除时间
	 */
	public void removeUser(String userId, String operator, Timestamp operateTime);
	/**
	 * 解除锁定
	 * @param user 用户
	 * @param operator 操作员编号
	 */
	public void freeLock(User user, String operator);
	/**
	 * 解除锁定
	 * @param userId 用户编号
	 * @param operator 操作员编号
	 */
	public void freeLock(String userId, String operator);
	/**
	 * 解除锁定
	 * @param userIds 用户编号
	 * @param operator 操作员编号
	 */
	public void freeLock(List userIds, String operator);
	/**
	 * 锁定
	 * @param user 用户
	 * @param operator 操作员编号
	 */
	public void lock(User user, String operator);
	/**
	 * 锁定
	 * @param userId 用户编号
	 * @param operator 操作员编号
	 */
	public void lock(String userId, String operator);
	/**
	 * 锁定
	 * @param userIds 用户编号
	 * @param operator 操作员编号
	 */
	public void lock(List userIds, String operator);
	/**
	 * 重置密码
	 * @param user 用户
	 * @param operator 操作员编号
	 * @param password 密码
	 */
	public void resetPassword(User user, String password, String operator);
	/**
	 * 重置密码
	 * @param userId 用户编号
	 * @param operator 操作员编号
	 * @param password 密码
	 */
	public void resetPassword(String userId, String password, String operator);
	/**
	 * 重置密码
	 * @param userIds 用户编号
	 * @param operator 操作员编号
	 * @param password 密码
	 */
	public void resetPassword(List userIds, String password, String operator);
	/**
	 * 变更密码
	 * @param user 用户
	 * @param operator 操作员编号
	 * @param originalPassword 原密码
	 * @param password 密码
	 */
	public void changePassword(User user, String originalPassword, String password, String operator);
	/**
	 * 变更密码
	 * @param userId 用户编号
	 * @param operator 操作员编号
	 * @param originalPassword 原密码
	 * @param password 密码
	 */
	public void changePassword(String userId, String originalPassword, String password, String operator);
	/**
	 * 创建单位,单位编号必须唯一
	 * @param department 被创建的单位
	 */
	public Department createDepart(Department department);
	/**
	 * 更新单位信息
	 * @param department 被更新的单位
	 */
	public void updateDepart(Department department);
	/**
	 * 物理删除单位，不可逆，注意使用
	 * @param department
	 */
	public void removeDepart(Department department);
	/**
	 * 物理删除单位，不可逆，注意使用
	 * @param departId 待删除单位编号
	 * @param operator 操作员编号
	 * @param operateTime 删除时间
	 */
	public void removeDepart(String departId, String operator, Timestamp operateTime);
	/**
	 * 创建角色,角色编号必须唯一
	 * @param role 被创建的角色
	 */
	public Role createRole(Role role);
	/**
	 * 更新角色信息
	 * @param role 被更新的角色
	 */
	public void updateRole(Role role);
	/**
	 * 物理删除角色，不可逆，注意使用
	 * @param role
	 */
	public void removeRole(Role role);
	/**
	 * 物理删除角色，不可逆，注意使用
	 * @param roleId 待删除角色编号
	 * @param operator 操作员编号
	 * @param operateTime 删除时间
	 */
	public void removeRole(String roleId, String operator, Timestamp operateTime);
	/**
	 * 创建角色约束,角色编号、单位编号必须唯一
	 * @param roleScope 被创建的角色约束
	 */
	public RoleScope createRoleScope(RoleScope roleScope);
	/**
	 * 更新角色约束信息
	 * @param roleScope 被更新的角色约束
	 */
	public void updateRoleScope(RoleScope roleScope);
	/**
	 * 物理删除角色约束，不可逆，注意使用
	 * @param roleScope
	 */
	public void removeRoleScope(RoleScope roleScope);
	/**
	 * 物理删除角色约束，不可逆，注意使用
	 * @param role 角色
	 * @param department 单位
	 * @param operator 操作员编号
	 * @param operateTime 删除时间
	 */
	public void removeRoleScope(Role role, Department department, String operator, Timestamp operateTime);
	/**
	 * 物理删除角色约束，不可逆，注意使用
	 * @param roleId 角色编号
	 * @param departId 单位编号
	 * @param operator 操作员编号
	 * @param operateTime 删除时间
	 */
	public void removeRoleScope(String roleId, String departId, String operator, Timestamp operateTime);
	/**
	 * 更新委托的角色,角色约束信息、委托关系授权者、委托关系被授权者不可更新
	 * @param consignationRole 被更新的委托的角色
	 */
	public void updateConsignationRole(ConsignationRole consignationRole);
	/**
	 * 更新委托的角色,角色约束信息、委托关系授权者、委托关系被授权者不可更新
	 * @param consignationRoleId 被更新的委托的角色编号
	 * @param availableBegin 生效起始日期
	 * @param availableEnd 失效结束日期
	 * @param operator 操作员编号
	 * @param operateTime 操作时间
	 */
	public void updateConsignationRole(String consignationRoleId, Timestamp availableBegin, Timestamp availableEnd, String operator, Timestamp operateTime);
	/**
	 * 根据用户编号获取用户
	 * @param userId 用户编号
	 * @return 用户
	 */
	public User getUser(String userId);
	/**
	 * 根据登录账号获取用户
	 * @param loginId 登录账号
	 * @return 用户
	 */
	public User getUserByLoginId(String loginId);
	/**
	 * 获取所有的用户
	 * @return 用户集合
	 */
	public List getAllUsers();
	/**
	 * 获取所有属于指定单位的用户
	 * @param departId 单位编号
	 * @return 用户集合
	 */
	public List getAllUsers(String departId);
	/**
	 * 获取所有属于指定单位的用户
	 * @param department 单位
	 * @return 用户集合
	 */
	public List getAllUsers(Department department);
	/**
	 * 获取符合条件的属于某单位的用户
	 * @param departId 单位编号
	 * @return 用户集合
	 */
	public List getUsers(String departId);
	/**
	 * 获取符合条件的属于某单位的用户
	 * @param departId 单位编号
	 * @param status 用户状态
	 * @return 用户集合
	 */
	public List getUsers(String departId, String status);
	/**
	 * 获取符合条件的属于某单位的用户
	 * @param department 单位
	 * @return 用户集合
	 */
	public List getUsers(Department department);
	/**
	 * 获取符合条件的属于某单位的用户
	 * @param example 单位信息输入数据模型
	 * @return 用户集合
	 */
	public List getUsers(BaseDTO example);
	/**
	 * 根据单位编号获取单位
	 * @param departId 单位唯一编号
	 * @return 单位
	 */
	public Department getDepart(String departId);
	/**
	 * 根据用户编号获取单位
	 * @param userId 用户编号
	 * @return 单位
	 */
	public Department getDepartByUserId(String userId);
	/**
	 * 获取用户所属单位
	 * @param user 用户
	 * @return 单位
	 */
	public Department getDepart(User user);
	/**
	 * 获取所有的单位
	 * @return 单位集合
	 */
	public List getAllDeparts();
	/**
	 * 获取符合条件的所有的单位
	 * @param example 单位信息输入数据模型
	 * @return 单位集合
	 */
	public List getDeparts(BaseDTO example);
	/**
	 * 获取某角色约束覆盖下的单位集合
	 * @param role 角色
	 * @return 单位集合
	 */
	public List getDeparts(Role role);
	/**
	 * 获取某用户所管理的单位集合
	 * @param userId 用户编号
	 * @return 单位集合
	 */
	public List getDeparts(String userId);
	/**
	 * 获取直接下属单位
	 * @param departId 父级单位编号
	 * @return 单位集合
	 */
	public List getChildDeparts(String departId);
	/**
	 * 获取直接下属单位
	 * @param department 父级单位
	 * @return 单位集合
	 */
	public List getChildDeparts(Department department);
	/**
	 * 获取直接下属单位
	 * @param departTree 父级单位
	 * @return 单位集合
	 */
	public List getChildDeparts(Map departTree);
	/**
	 * 获取直接上级单位
	 * @param departId 单位编号
	 * @return 上级单位
	 */
	public Department getParentDepart(String departId);
	/**
	 * 获取直接上级单位
	 * @param department 单位
	 * @return 上级单位
	 */
	public Department getParentDepart(Department department);
	/**
	 * 根据角色编号获取角色
	 * @param roleId 角色唯一编号
	 * @return 角色
	 */
	public Role getRole(String roleId);
	/**
	 * 获取所有的角色
	 * @return 角色集合
	 */
	public List getAllRoles();
	/**
	 * 获取符合条件的所有的角色
	 * @param example 角色信息输入数据模型
	 * @return 角色集合
	 */
	public List getRoles(BaseDTO example);
	/**
	 * 获取某单位所拥有的全部角色集合
	 * @param departId 单位编号
	 * @return 角色集合
	 */
	public List getRoles(String departId);
	/**
	 * 获取某单位所拥有的全部角色集合
	 * @param department 单位
	 * @return 角色集合
	 */
	public List getRoles(Department department);
	/**
	 * 获取被分配给某用户的某单位所拥有的全部角色集合
	 * @param departId 单位编号
	 * @param userId 用户编号
	 * @return 角色集合
	 */
	public List getRoles(String departId, String userId);
	/**
	 * 获取全部开发人员
	 * @return 用户集合
	 */
	public List getAllDevelopers();
	/**
	 * 获取符合条件的所有的开发人员
	 * @param example 用户信息输入数据模型
	 * @return 用户集合
	 */
	public List getDevelopers(BaseDTO example);
	/**
	 * 获取属于某单位的全部开发人员
	 * @param departId 单位编号
	 * @return 用户集合
	 */
	public List getDevelopers(String departId);
	/**
	 * 获取属于某单位的全部开发人员
	 * @param department 单位
	 * @return 用户集合
	 */
	public List getDevelopers(Department department);
	/**
	 * 获取全部系统管理人员
	 * @return 用户集合
	 */
	public List getAllAdministrators();
	/**
	 * 获取符合条件的所有的系统管理人员
	 * @param example 用户信息输入数据模型
	 * @return 用户集合
	 */
	public List getAdministrators(BaseDTO example);
	/**
	 * 获取属于某单位的全部系统管理人员
	 * @param departId 单位编号
	 * @return 用户集合
	 */
	public List getAdministrators(String departId);
	/**
	 * 获取属于某单位的全部系统管理人员
	 * @param department 单位
	 * @return 用户集合
	 */
	public List getAdministrators(Department department);
	/**
	 * 获取全部业务操作人员
	 * @return 用户集合
	 */
	public List getAllBusinessOperators();
	/**
	 * 获取符合条件的所有的业务操作人员
	 * @param example 用户信息输入数据模型
	 * @return 用户集合
	 */
	public List getBusinessOperators(BaseDTO example);
	/**
	 * 获取属于某单位的全部业务操作人员
	 * @param departId 单位编号
	 * @return 用户集合
	 */
	public List getBusinessOperators(String departId);
	/**
	 * 获取属于某单位的全部业务操作人员
	 * @param department 单位
	 * @return 用户集合
	 */
	public List getBusinessOperators(Department department);
	/**
	 * 根据角色约束信息编号获取角色约束信息
	 * @param roleId 约束角色编号
	 * @param departId 约束单位编号
	 * @return 角色约束信息
	 */
	public RoleScope getRoleScope(String roleId, String departId);
	/**
	 * 根据角色约束信息编号获取角色约束信息
	 * @param role 约束角色
	 * @param department 约束单位
	 * @return 角色约束信息
	 */
	public RoleScope getRoleScope(Role role, Department department);
	/**
	 * 获取所有的角色约束信息
	 * @return 约束信息集合
	 */
	public List getAllRoleScopes();
	/**
	 * 获取符合条件的所有的角色约束信息
	 * @param example 约束信息输入数据模型
	 * @return 约束信息集合
	 */
	public List getRoleScopes(BaseDTO example);
    /**
     * 获取约束在某单位下的角色约束信息
     * @param department 约束单位
     * @return 约束信息集合
     */
    public List getRoleScopes(Department department);
    /**
     * 获取覆盖某角色的角色约束信息
     * @param role 角色
     * @return 约束信息集合
     */
    public List getRoleScopes(Role role);
    /**
     * 获取全部按约束途径划分了用户结构的符合条件的角色方案
     * @param departId 约束在某单位下的角色
     * @return 约束信息集合
     */
    public List getAllRoleScopeInfos(String departId);
    /**
     * 获取全部按约束途径划分了用户结构的符合条件的角色方案
     * @param department 约束在某单位下的角色
     * @return 约束信息集合
     */
    public List getAllRoleScopeInfos(Department department);
    /**
     * 获取符合条件的按约束途径划分了用户结构的角色方案
     * @param departId 约束在某单位下的角色
     * @return 约束信息集合
     */
    public List getRoleScopeInfos(String departId);
    /**
     * 获取符合条件的按约束途径划分了用户结构的角色方案
     * @param department 约束在某单位下的角色
     * @return 约束信息集合
     */
    public List getRoleScopeInfos(Department department);
    /**
     * 根据委托角色编号获取委托角色信息
     * @param consignationRoleId
     */
	public ConsignationRole getConsignationRole(String consignationRoleId);
	/**
	 * 根据授权用户编号获取用户的全部委托角色信息
	 * @param consignor 授权用户
	 * @return 委托的角色集合
	 */
	public List getConsignationRolesByConsignor(User consignor);
	/**
	 * 根据授权用户编号获取用户的全部委托角色信息
	 * @param consignorId 授权用户编号
	 * @return 委托的角色集合
	 */
	public List getConsignationRolesByConsignor(String consignorId);
	/**
	 * 根据被授权用户编号获取用户的全部委托角色信息
	 * @param consignee 被授权用户
	 * @return 委托的角色集合
	 */
	public List getConsignationRolesByConsignee(User consignee);
	/**
	 * 根据被授权用户编号获取用户的全部委托角色信息
	 * @param consigneeId 被授权用户编号
	 * @return 委托的角色集合
	 */
	public List getConsignationRolesByConsignee(String consigneeId);
	/**
	 * 根据角色的编号获取全部委托的角色信息
	 * @param role 被委托的角色
	 * @return 委托的角色集合
	 */
	public List getConsignationRolesByRole(Role role);
	/**
	 * 根据角色的编号获取全部委托的角色信息
	 * @param roleId 被委托的角色编号
	 * @return 委托的角色集合
	 */
	public List getConsignationRolesByRole(String roleId);
	/**
	 * 根据委托的约束单位获取全部委托的角色信息
	 * @param department 被委托的约束单位
	 * @return 委托的角色集合
	 */
	public List getConsignationRolesByDepart(Department department);
	/**
	 * 根据委托的约束单位编号获取全部委托的角色信息
	 * @param departId 被委托的约束单位编号
	 * @return 委托的角色集合
	 */
	public List getConsignationRolesByDepart(String departId);
	/**
	 * 根据约束编号获取全部委托的角色信息
	 * @param roleScope 约束信息
	 * @return 委托的角色集合
	 */
	public List getConsignationRolesByRoleScope(RoleScope roleScope);
	/**
	 * 根据约束编号获取全部委托的角色信息
	 * @param role 约束角色
	 * @param department 约束单位
	 * @return 委托的角色集合
	 */
	public List getConsignationRolesByRoleScope(Role role, Department department);
	/**
	 * 根据约束编号获取全部委托的角色信息
	 * @param roleId 约束角色编号
	 * @param departId 约束单位编号
	 * @return 委托的角色集合
	 */
	public List getConsignationRolesByRoleScope(String roleId, String departId);
	/**
	 * 根据已知查询条件获取委托角色信息
	 * @param consignationRoleId 委托的角色编号
	 * @param consignorId 授权用户编号
	 * @param consigneeId 被授权用户编号
	 * @param roleId 约束角色编号
	 * @param departId 约束单位编号
	 * @return 委托的角色集合
	 */
	public List getConsignationRoles(
			String consignationRoleId, 
			String consignorId, 
			String consigneeId, 
			String roleId, 
			String departId);
	/**
     * 根据单位编号获取单位所属机构
	 * @param departId 单位编号
	 * @return 机构编号
	 */
	public String getOrgId(String departId);
	/**
     * 根据单位获取单位所属机构
	 * @param department 单位
	 * @return 机构编号
	 */
	public String getOrgId(Department department);
	/**
     * 根据用户编号获取用户的默认的角色约束信息
	 * @param userId 用户编号
	 * @return 默认的角色约束信息
	 */
	public RoleScope getUserNature(String userId);
	/**
     * 根据用户获取用户的默认的角色约束信息
	 * @param user 用户
	 * @return 默认的角色约束信息
	 */
	public RoleScope getUserNature(User user);
	/**
     * 根据用户编号获取用户的默认的角色约束信息
	 * @param userId 用户编号
	 * @return 默认的角色约束信息
	 */
	public RoleScope getOrCreateUserNature(String userId, String operator, Timestamp operateTime);
	/**
     * 根据用户获取用户的默认的角色约束信息
	 * @param user 用户
	 * @return 默认的角色约束信息
	 */
	public RoleScope getOrCreateUserNature(User user, String operator, Timestamp operateTime);
	/**
     * 根据唯一角色约束获得性质用户
	 * @param roleId 角色编号
	 * @param departId 单位编号
	 * @return 性质用户
	 */
	public User getUserByNature(String roleId, String departId);
	/**
     * 改变用户集的所属单位。无论用户单位是否相同，会全部改变用户的原单位属性
	 * @param userIds 用户编号集合
	 * @param departId 单位更改为的单位编号
	 * @param operator 操作员编号
	 * @param operateTime 操作时间
	 */
	public void changeDepartId(List userIds, String departId, String operator, Timestamp operateTime);
	/**
	 * 载入相关信息
	 */
	public void load();
	/**
	 * 清理相关信息，销毁服务时调用
	 */
	public void destroy();
}
