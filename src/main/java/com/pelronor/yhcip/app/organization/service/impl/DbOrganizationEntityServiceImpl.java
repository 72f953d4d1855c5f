/*
 * Manages departments, roles, role scopes (a role bound to a department), users and consignation
 * roles by running named statements through per-entity DAOs. Most reads add an "available" key to
 * their condition map so the statements can return only active rows. Create methods assign
 * identifiers from the uid services before inserting: department ids are derived from the parent
 * id, and role and user ids come from a flat generator. Remove methods cascade, clearing dependent
 * consignations, permissions and scope-user links through the relationship and security services
 * or the DAOs before deleting the owning row. Every collaborator is injected through a setter and
 * must be wired before any method runs; the two menu queries use the `dao` inherited from the
 * superclass.
 */
package com.pelronor.yhcip.app.organization.service.impl;

import com.pelronor.sysframework.dto.BaseDTO;
import com.pelronor.sysframework.exception.AppException;
import com.pelronor.sysframework.service.AppManager;
import com.pelronor.sysframework.uidgen.service.LevelRuleUidService;
import com.pelronor.sysframework.uidgen.service.SimpleUidService;
import com.pelronor.sysframework.util.Md5PasswordEncrypter;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.organization.dao.ConsignationRoleDao;
import com.pelronor.yhcip.app.organization.dao.DepartmentDao;
import com.pelronor.yhcip.app.organization.dao.RoleDao;
import com.pelronor.yhcip.app.organization.dao.RoleScopeDao;
import com.pelronor.yhcip.app.organization.dao.RoleScopeUserRelationshipDao;
import com.pelronor.yhcip.app.organization.dao.UserDao;
import com.pelronor.yhcip.app.organization.domain.AbstractEntity;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.organization.service.OrganizationRelationshipService;
import com.pelronor.yhcip.app.security.dao.ConsignedGrantingDao;
import com.pelronor.yhcip.app.security.dao.ConsignedOperationDao;
import com.pelronor.yhcip.app.security.dao.RoleScopeGrantingDao;
import com.pelronor.yhcip.app.security.dao.RoleScopeOperationDao;
import com.pelronor.yhcip.app.security.service.SecurityService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no state besides the injected collaborators and a logger. Each public method is a thin
 * sequence of DAO or service calls, so a change in order inside a method changes which rows still
 * exist when a later step runs.
 */
public class DbOrganizationEntityServiceImpl extends AbstractOrganizationEntityServiceImpl {

	private Log log = LogFactory.getLog(getClass());
	
	/**
	 * The four entity DAOs run named statements and return an int count from update and delete;
	 * the value -1 is treated as failure throughout this class.
	 */
	private UserDao userDao;
	private DepartmentDao departDao;
	private RoleDao roleDao;
	private RoleScopeDao roleScopeDao;
	
	/**
	 * Supplies string ids for new roles and users; createRole and createUser overwrite any id the
	 * caller set.
	 */
	private SimpleUidService frameworkUidService;
	/**
	 * Derives a department id from its parent id, so a department's id depends on where it sits in
	 * the hierarchy.
	 */
	private LevelRuleUidService departUidService;
	
	/**
	 * Maintains the user-to-role-scope relationships and consignations; used by
	 * getOrCreateUserNature to grant, and by the remove methods to revoke and deconsign.
	 */
	private OrganizationRelationshipService relationshipService;
	private ConsignationRoleDao consignationRoleDao;
	
	/**
	 * Both security fields share one type; which one revokes operation rights and which revokes
	 * granting rights is decided only by which setter received the instance.
	 */
	private SecurityService operationSecurityService;
	private SecurityService grantingSecurityService;
	/**
	 * These DAOs, and relationshipDao below, are used only by removeDepart for bulk deletes keyed
	 * on the department condition map.
	 */
	private RoleScopeOperationDao roleScopeOperationDao;
	private RoleScopeGrantingDao roleScopeGrantingDao;
	
	private ConsignedGrantingDao consignedGrantingDao;
	private ConsignedOperationDao consignedOperationDao;
	
	private RoleScopeUserRelationshipDao relationshipDao;
	
	/**
     * 新增部门<br>
     * parentDepartId:上级部门编号,departName:部门名称<br>
     * 
     * @param depart Department depart
     * @return Department
     */
	public Department createDepart(Department depart) {
		// A null department returns null before an id is drawn, so no identifier is consumed.
		if (null==depart) {
			return null;
		}
        // parentDepartId must already be set, because the new id is computed from it; any departId
        // the caller supplied is replaced.
        depart.setDepartId(this.departUidService.getUid(depart.getParentDepartId()));
        depart.setAvailable(true);
			
		departDao.insert("department.insertDepartment",depart);
		
		// Only a department type of exactly "1" triggers an update of the parent row through the
		// named statement keyed on the parent id. A -1 result throws AppException, and the insert
		// above has already been issued by then.
		if("1".equals(depart.getDepartType())) {
				if(departDao.update("department.updateYad53bTrue",depart.getParentDepartId()) == - 1) {
						throw new AppException("error");
				}
		}
			
		log.debug("新增部门，申请编号=" + depart.getDepartId());
		
		return depart;
	}

	/**
     * 新增角色<br>
     * departId:部门编号,name:角色名称,remark:备注<br>
     * 
     * @param role Role
     * @return Role
     */
	public Role createRole(Role role) {
		if (null==role) {
			return null;
		}
        // The id is always freshly generated and the role is marked available; the same object is
        // returned with these fields filled in.
        role.setRoleId(frameworkUidService.getStringUid());
        role.setAvailable(true);

		roleDao.insert("role.insertRole",role);
		
		log.debug("新增角色，申请编号=" + role.getRoleId());
		
		return role;
	}
	
	/**
     * 新增角色作用域<br>
     * 已经存在会复活<br>
     * departId:部门编号,roleId:角色编号<br>
     * 
     * @param roleScope RoleScope roleScope
     * @return RoleScope
     */
	public RoleScope createRoleScope(RoleScope roleScope) {
		// Both roleId and departId are required because together they form the scope key; if
		// either is empty, null is returned and nothing is written.
		if (null==roleScope || ValidateUtil.isEmpty(roleScope.getRoleId())
				 || ValidateUtil.isEmpty(roleScope.getDepartId())) {
			return null;
		}
		
		// The lookup passes only the key object, unlike getRoleScope, which adds the available
		// filter; an existing row therefore takes the update branch instead of a second insert.
		RoleScope old = (RoleScope)roleScopeDao.queryForObject("roleScope.getRoleScopeByKey",roleScope.getPK());
		if (null==old){
        	roleScope.setAvailable(true);
        	
			roleScopeDao.insert("roleScope.insertRoleScope",roleScope);
			
			log.debug("新增角色作用域，部门编号="+roleScope.getDepartId()+";角色编号="+roleScope.getRoleId());
			return roleScope;
		}
		
		// In the revive branch only availability and the audit fields are copied from the
		// argument, and the stored object is returned, not the argument. For example, calling with
		// roleId R1 and departId D1 when a row for (R1, D1) exists updates that row and returns
		// it.
		old.setAvailable(true);
		old.setOperator(roleScope.getOperator());
		old.setOperateTime(roleScope.getOperateTime());
		if(roleScopeDao.update("roleScope.updateRoleScopeByDTO", old.toMap()) == -1) {
			throw new AppException("error");
		}
		
		log.debug("新增角色作用域，部门编号="+old.getDepartId()+";角色编号="+old.getRoleId());
		
		return old;
	}
	
	/**
     * 新增用户<br>
     * departId:部门编号,userName:用户名称<br>
     * 
     * @param user User user
     * @return User
     */
	public User createUser(User user) {
		if (null== user) {
			return null;
		}
        // New users always start unlocked, with a zero password-fault count and a fresh id.
        user.setUserId(this.frameworkUidService.getStringUid());
        user.setLocked(false);
        user.setPasswordFaultNum(0);
        // Only when this setting is the string "false" is the password edit time stamped with the
        // current system time; any other value, including a missing setting, leaves the field as
        // the caller set it.
        String changeOriginalPassword = AppManager.getSysConfig("password.changeOriginalPassword");
        if ("false".equals(changeOriginalPassword)) {
        	user.setPasswordEditTime(getSysTimestamp());
        }
        // An empty order id defaults to 0, so the statement always receives a value.
        if(ValidateUtil.isEmpty(user.getOrderId())){
        	user.setOrderId(0);
        }
        user.setAvailable(true);
        //如果密码为空，默认密码为"111111"
        user.setPassword(new Md5PasswordEncrypter().encryptPassword(ValidateUtil.isEmpty(user.getPassword())?"111111":user.getPassword()));
		// By this point the password field holds only the encrypted value, so both the stored row
		// and the returned user carry the encrypted form rather than the plain text.
		userDao.insert("user.insertUser",user);
		
		log.debug("新增操作人员，申请编号=" + user.getUserId());
		
		return user;
	}

	/**
     * 取得部门下的安全员角色列表
     * 
     * @param dto BaseDTO
     * @return List
     */
	public List getAdministrators(BaseDTO dto) {
		// Writes the type into the caller's dto, overwriting any type already there; the same dto
		// is then passed to the DAO.
		dto.put("type",Role.CONSTANT_ADMINISTRATOR);
		
		return roleDao.getRoles(dto);
	}
	
	/**
     * 取得部门下的安全员角色列表
     * 
     * @param departId String
     * @return List
     */
	public List getAdministrators(String departId) {
		// An empty department id returns null, not an empty list, and no query runs.
		if (ValidateUtil.isEmpty(departId)) {
			return null;
		}
		return roleDao.getRolesByDepartId(departId,Role.CONSTANT_ADMINISTRATOR);
	}

	/**
     * 取得所有的安全员角色列表<br>
     * 
     * @return List
     */
	public List getAllAdministrators() {
		// A fresh condition map is built here, so nothing from the caller reaches the query; only
		// available administrator roles are selected.
		Map condition = new HashMap();
		condition.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		condition.put("type",Role.CONSTANT_ADMINISTRATOR);
		
		return roleDao.queryForList("role.getRoles",condition);
	}

	/**
     * 取得所有的业务操作员角色列表<br>
     * 
     * @return List
     */
	public List getAllBusinessOperators() {
		// Same statement as getAllAdministrators, differing only in the role type constant.
		Map condition = new HashMap();
		condition.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		condition.put("type",Role.CONSTANT_BUSINESSOPERATOR);
		
		return roleDao.queryForList("role.getRoles",condition);
	}

	/**
     * 取得所有部门
     * 
     * @return List
     */
	public List getAllDeparts() {
		// No parent filter is set, so the statement receives only the availability key.
		Map condition = new HashMap();
		condition.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		
		return departDao.queryForList("department.getDepartments",condition);
	}

	/**
     * 取得所有的开发人员角色列表<br>
     * 
     * @return List
     */
	public List getAllDevelopers() {
		// Same pattern as the other role-type listings, with the developer constant.
		Map condition = new HashMap();
		condition.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		condition.put("type",Role.CONSTANT_DEVELOPER);
		
		return roleDao.queryForList("role.getRoles",condition);
	}

	/**
     * 取得所有的角色作用域列表<br>
     * 
     * @return List
     */
	public List getAllRoleScopes() {
		// Only the availability key is set, so the statement receives no role or department
		// filter.
		Map condition = new HashMap();
		condition.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		
		return roleScopeDao.queryForList("roleScope.getRoleScopes",condition);
	}
	
	/**
     * 取得所有的角色列表<br>
     * 
     * @return List
     */
	public List getAllRoles(){
		Map condition = new HashMap();
		condition.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		
		return roleDao.queryForList("role.getRoles",condition);
	}

	/**
     * 取得所有的操作人员列表
     * 
     * @return List
     */
	public List getAllUsers() {
		// Returns every available user, with no department condition.
		Map condition = new HashMap();
		condition.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		
		return userDao.queryForList("user.getUsers",condition);
	}

	/**
     * 取得部门下的操作人员列表
     * 
     * @param departId String
     * @return List
     */
	public List getAllUsers(String departId) {
		// An empty id returns null without querying.
		if (ValidateUtil.isEmpty(departId)) {
			return null;
		}
		Map condition = new HashMap();
		condition.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		// Filters with the includeSuperDepartId key, the same key removeDepart counts with,
		// whereas getUsers(String) filters with departId.
		condition.put("includeSuperDepartId",departId);
		
		return userDao.queryForList("user.getUsers",condition);
	}
	
	/**
     * 取得部门下的业务操作员角色列表
     * 
     * @param dto BaseDTO
     * @return List
     */
	public List getBusinessOperators(BaseDTO dto) {
		// Overwrites the type in the caller's dto before querying.
		dto.put("type",Role.CONSTANT_BUSINESSOPERATOR);
		
		return roleDao.getRoles(dto);
	}
	
	/**
     * 取得部门下的业务操作员角色列表
     * 
     * @param departId String
     * @return List
     */
	public List getBusinessOperators(String departId) {
		if (ValidateUtil.isEmpty(departId)) {
			return null;
		}
		// Delegates to the DAO with the business-operator constant as the single type.
		return roleDao.getRolesByDepartId(departId,Role.CONSTANT_BUSINESSOPERATOR);
	}

	/**
     * 取得子部门列表
     * 
     * @param parentDepartId String
     * @return List
     */
	public List getChildDeparts(String parentDepartId) {
		Map condition = new HashMap();
		// Filters on parentDepartId, whereas getDeparts(String) runs the same statement with a
		// superDepartId key.
		condition.put("parentDepartId",parentDepartId);
		condition.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		
		return departDao.queryForList("department.getDepartments",condition);
	}
	
	/**
     * 取得子部门列表
     * 
     * @param map Map
     * @return List
     */
	public List getChildDeparts(Map map) {
		// Mutates the caller's map by adding the availability key, and runs getLowerDeparts rather
		// than getDepartments.
		map.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		
		return departDao.queryForList("department.getLowerDeparts",map);
	}
	
	/**
     * 取得部门
     * 
     * @param departId String
     * @return Department
     */
	public Department getDepart(String departId) {
		// Adds the available filter, so a department that the statement filters out comes back as
		// null to callers such as getParentDepart.
		Map condition = new HashMap();
		condition.put("departId",departId);
		condition.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		
		return (Department)departDao.queryForObject("department.getDepartmentByKey",condition);
	}
	
	/**
     * 取得部门列表
     * 
     * @param dto BaseDTO
     * @return List
     */
	public List getDeparts(BaseDTO dto) {
		// Adds the availability key to the caller's dto in place.
		dto.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		
		return departDao.queryForList("department.getDepartments",dto);
	}
	
	/**
     * 取得部门列表<br>
     * 角色通过有效的角色作用域关联到部门<br>
     * 
     * @param role Role
     * @return List
     */
	public List getDeparts(Role role) {
		
		// The role must be non-null, because its id is read without a check.
		return departDao.getDepartsByRoleId(role.getRoleId());
	}
	
	/**
     * 取得部门列表<br>
     * 传进上级部门编号，取得子部门列表<br>
     * 
     * @param superDepartId String
     * @return List
     */
	public List getDeparts(String superDepartId) {
		// Passes superDepartId, a different condition key from the parentDepartId used by
		// getChildDeparts(String).
		Map condition = new HashMap();
		condition.put("superDepartId",superDepartId);
		condition.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		
		return departDao.queryForList("department.getDepartments",condition);
	}

	/**
     * 取得部门下的开发人员角色列表
     * 
     * @param dto BaseDTO
     * @return List
     */
	public List getDevelopers(BaseDTO dto) {
		// Overwrites the type in the caller's dto before querying.
		dto.put("type",Role.CONSTANT_DEVELOPER);
		
		return roleDao.getRoles(dto);
	}
	
	/**
     * 取得部门下的开发人员角色列表
     * 
     * @param departId String
     * @return List
     */
	public List getDevelopers(String departId) {
		if (ValidateUtil.isEmpty(departId)) {
			return null;
		}
		// Delegates to the DAO with the developer constant as the single type.
		return roleDao.getRolesByDepartId(departId,Role.CONSTANT_DEVELOPER);
	}

	/**
     * 取得部门所属机构节点编号<br>
     * 
     * @param departId String
     * @return String
     */
	public String getOrgId(String departId){
		// An empty id short-circuits to null without calling the DAO.
		return ValidateUtil.isEmpty(departId)?null:departDao.getOrgId(departId);
	}

	/**
     * 取得上级部门
     * 
     * @param departId String
     * @return Department
     */
	public Department getParentDepart(String departId) {
		if (ValidateUtil.isEmpty(departId)) {
			return null;
		}
		// Two lookups are made, each filtered by availability. For example, for department D2 with
		// parent D1 the result is D1; it is null if D2 is not found, if D2 has no parent id, or if
		// D1 itself is not returned.
		Department depart = getDepart(departId);
		if (null!=depart && !ValidateUtil.isEmpty(depart.getParentDepartId())) {
			return getDepart(depart.getParentDepartId());
		}
		return null;
	}

	/**
     * 取得角色
     * 
     * @param roleId String
     * @return Role
     */
	public Role getRole(String roleId) {
		// Selects by key plus the availability flag, so a role the statement filters out returns
		// null.
		Map condition = new HashMap();
		condition.put("roleId",roleId);
		condition.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		
		return (Role)roleDao.queryForObject("role.getRoleByKey",condition);
	}
	
	/**
     * 取得角色作用域
     * 
     * @param roleId String
     * @param departId String
     * @return RoleScope
     */
	public RoleScope getRoleScope(String roleId,String departId) {
		// Both parts of the key plus the availability flag form the condition.
		Map condition = new HashMap();
		condition.put("roleId",roleId);
		condition.put("departId",departId);
		condition.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		
		return (RoleScope)roleScopeDao.queryForObject("roleScope.getRoleScopeByKey",condition);
	}

	/**
     * 取得角色作用域列表
     * 
     * @return List
     */
	public List getRoleScopes(BaseDTO dto) {
		// Adds the availability key to the caller's dto in place.
		dto.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		
		return roleScopeDao.queryForList("roleScope.getRoleScopes",dto);
	}

	/**
     * 取得多对多角色作用域列表<br>
     * 取得作用在此部门上的所有角色对象<br>
     * 
     * @param depart Department
     * @return List
     */
	public List getRoleScopes(Department depart) {
		// The department must be non-null; only its id is used.
		Map condition = new HashMap();
		condition.put("departId",depart.getDepartId());
		condition.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		
		return roleScopeDao.queryForList("roleScope.getRoleScopes",condition);
	}
	
	/**
     * 取得多对多角色作用域列表<br>
     * 取得此角色作用的所有部门<br>
     * 
     * @param role Role
     * @return List
     */
	public List getRoleScopes(Role role) {
		// The role must be non-null; only its id is used.
		Map condition = new HashMap();
		condition.put("roleId",role.getRoleId());
		condition.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		
		return roleScopeDao.queryForList("roleScope.getRoleScopes",condition);
	}
	
	/**
     * 取得此部门下所有的角色作用域列表
     * departId 部门ID
     * 
     * @return List
     */
	public List getAllRoleScopeInfos(String departId){
		// Passes the department id straight to the DAO, with no emptiness check or availability
		// key added here.
		return roleScopeDao.getAllRoleScopeInfos(departId);
	}
	
	/**
     * 取得部门下的角色作用域列表
     * departId 部门ID
     * 
     * @return List
     */
	public List getRoleScopeInfos(String departId){
		// Same as getAllRoleScopeInfos but through the DAO's getRoleScopeInfos method.
		return roleScopeDao.getRoleScopeInfos(departId);
	}
	
	/**
     * 取得角色列表<br>
     * roleName:角色名称<br>
     * 
     * @param dto BaseDTO
     * @return List
     */
	public List getRoles(BaseDTO dto) {
		// Adds the availability key to the caller's dto in place.
		dto.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		
		return roleDao.queryForList("role.getRoles",dto);
	}
	
	/**
     * 取得部门下的角色列表<br>
     * 只取安全员和业务操作员角色<br>
     * 
     * @param depart Department
     * @return List
     */
	public List getRoles(Department depart) {
		// The type list holds only the administrator and business-operator constants, so roles of
		// other types, such as developer or user-nature, are not requested.
		List list = new ArrayList();
		list.add(Role.CONSTANT_ADMINISTRATOR);
		list.add(Role.CONSTANT_BUSINESSOPERATOR);
		
		return roleDao.getRolesByDepartId(depart.getDepartId(),list);
	}
	
	/**
     * 取得拥有此构件或菜单权限的角色列表
     * 
     * @param menuId String
     * @return List
     */
	public List getRoles(String menuId) {
		Map paramsMap = new HashMap();
		paramsMap.put("menuId",menuId);
		
		// Runs through the inherited dao rather than roleDao, and no availability key is added.
		return dao.queryForList("role.getRolesByMenuId",paramsMap);
	}
	
	/**
     * 取得拥有此构件或菜单权限的角色列表
     * type:角色类型<br>
     * 
     * @param menuId String
     * @param type String
     * @return List
     */
	public List getRoles(String menuId,String type) {
		// Adds the role type under the key "type" to the same statement as the one-argument
		// overload.
		Map paramsMap = new HashMap();
		paramsMap.put("menuId",menuId);
		paramsMap.put("type",type);
		
		return dao.queryForList("role.getRolesByMenuId",paramsMap);
	}
	
	/**
     * 取得用户
     * 
     * @param userId String
     * @return User
     */
	public User getUser(String userId) {
		// Selects by key plus the availability flag; changePassword relies on this lookup.
		Map condition = new HashMap();
		condition.put("userId",userId);
		condition.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		
		return (User)userDao.queryForObject("user.getUserByKey",condition);
	}
	
	/**
     * 查询用户本位所处的角色作用域
     * userId 用户编号
     * 
     * @param userId String
     * @return RoleScope
     */
	public RoleScope getUserNature(String userId) {
		// Asks for the scope the user is linked to through a role of the user-nature type; it
		// returns null when none exists, which getOrCreateUserNature treats as "create one".
		return roleScopeDao.getUserRoleScope(userId,Role.CONSTANT_USERNATURE);
	}
	
	/**
     * 根据用户性质查询用户
     * roleId 角色ID
     * departId 部门ID
     * 
     * @param roleId String
     * @param departId String
     * @return User
     */
	public User getUserByNature(String roleId,String departId){
		// Delegates the role and department pair to the DAO unchanged.
		return userDao.getUserByNature(roleId,departId);
	}
	
	/**
     * 得用户本位所处的角色作用域<br>
     * 如果没有先生成
     * 
     * @param userId String
     * @param operator String
     * @param operateTime Timestamp
     * @return RoleScope
     */
    public RoleScope getOrCreateUserNature(String userId,String operator,Timestamp operateTime){
    	// A user-nature scope needs a department, so a missing user or a user without a department
    	// yields null and nothing is created.
    	User user = getUser(userId);
    	if (null==user || ValidateUtil.isEmpty(user.getDepartId())) {
    		return null;
    	}
    	
    	// When a scope already exists, it is returned as is and no role or grant is created.
    	RoleScope roleScope= getUserNature(userId);
    	if (null==roleScope) {
    		// The new role is given the user-nature type and the user's name, plus the caller's
    		// audit fields.
    		Role role = new Role();
    		role.setUserNature();
    		role.setName(user.getName());
    		role.setOperator(operator);
    		role.setOperateTime(operateTime);
    		role.setComment("系统自动生成的"+user.getName()+"的个人本位角色");
    		
    		// Steps run in a fixed order: the role must be created first so its generated id can
    		// key the scope, and the scope must exist before the user can be granted into it.
    		role = createRole(role);
    		
    		roleScope = new RoleScope();
    		roleScope.setRoleId(role.getRoleId());
    		roleScope.setDepartId(user.getDepartId());
    		roleScope.setOperator(operator);
    		roleScope.setOperateTime(operateTime);
    		
    		// The scope is bound to the user's own department.
    		roleScope = createRoleScope(roleScope);
    		
            // Links the user to the new scope, so a later getUserNature call finds it.
            relationshipService.grant(roleScope.getRoleId(),
            		roleScope.getDepartId(),userId,
                    operator,operateTime);
    		
    		log.debug("生成本位角色");
    	}

    	return roleScope;
    }
	
	/**
     * 根据登陆名取得用户<br>
     * 
     * @param loginId String
     * @return User
     */
	public User getUserByLoginId(String loginId) {
		Map condition = new HashMap();
		condition.put("loginId",loginId);
		condition.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		
		// Looks the user up through the list statement; an empty result gives null, and when
		// several rows match, the first one returned wins.
		List list =userDao.queryForList("user.getUsers", condition);
		return ValidateUtil.isEmpty(list)?null:(User)list.get(0);
	}

	/**
     * 取得用户列表<br>
     * 模糊查询<br>
     * loginId:用户登陆名,departId:所属部门,userName:用户名称<br>
     * 
     * @param dto BaseDTO
     * @return List
     */
	public List getUsers(BaseDTO dto) {
		// Adds the availability key to the caller's dto in place.
		dto.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		
		return userDao.queryForList("user.getUsers",dto);
	}

	/**
     * 取得部门直属用户列表
     * 
     * @param departId String
     * @return List
     */
	public List getUsers(String departId) {
		// Filters on departId, not includeSuperDepartId as getAllUsers(String) does.
		Map condition = new HashMap();
		condition.put("departId",departId);
		condition.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		
		return userDao.queryForList("user.getUsers",condition);
	}

	/**
     * 取得拥有某个特定权限的用户人员列表
     * 
     * @param menuId String
     * @param roleType String
     * @return List
     */
	public List getUsers(String menuId,String roleType) {
		Map paramsMap = new HashMap();
		paramsMap.put("menuId",menuId);
		// The role type goes in under the key "roleType", not "type" as in getRoles(String,
		// String).
		paramsMap.put("roleType",roleType);
		paramsMap.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		
		return userDao.queryForList("user.getUsersByMenuId",paramsMap);
	}
	
	/**
     * 删除部门
     * 
     * @param departId String
     */
	public void removeDepart(String departId,String operator,Timestamp operateTime) {
		// An empty id is a silent no-op.
		if (ValidateUtil.isEmpty(departId)) {
			return;
		}
		
		// Counts available users with the includeSuperDepartId key and refuses the removal while
		// the count is above zero.
		Map cond = new HashMap();
		cond.put("includeSuperDepartId",departId);
		cond.put("available",AbstractEntity.CONSTANT_AVAILABLE);
		// The count statement must return an Integer for this cast to succeed.
		int cnt=((Integer)userDao.queryForObject("user.getUsersCount",
				cond)).intValue();
		if(cnt>0) {
			throw new AppException("部门或子部门下还有操作人员不允许删除");
		}
		
		// The same map is reused for every delete below; nestingSelect and the audit fields are
		// added only after the count, so the count query never sees them.
		cond.put("nestingSelect","1");
        cond.put("operator",operator);
        cond.put("operateTime",operateTime);

        //删除部门所有的操作权限委托
        log.debug("删除操作权限委托");
        // Deletes run dependents first: consigned operations and grantings, consignation roles,
        // scope operations and grantings, scope-user links, role scopes, and the department rows
        // last. Only the final delete's -1 result is checked.
        consignedOperationDao.delete(
                "consignedOperation.deleteConsignedOperationByDTO",cond);
        
        //删除部门所有的授权权限委托
        log.debug("删除授权权限委托");
        consignedGrantingDao.delete(
                "consignedGranting.deleteConsignedGrantingByDTO",cond);
        
        //删除部门所有的委托角色
        log.debug("删除委托角色");
        consignationRoleDao.delete(
                "consignationRole.deleteConsignationRoleByDTO",cond);
        
        //删除部门所有的操作权限
        log.debug("删除操作权限");
        roleScopeOperationDao.delete(
                "roleScopeOperation.deleteRoleScopeOperationByDTO",cond);
        
        //删除部门所有的授权权限
        log.debug("删除授权权限");
        roleScopeGrantingDao.delete(
                "roleScopeGranting.deleteRoleScopeGrantingByDTO",cond);
        
        //删除部门所有的角色作用域关系
        log.debug("删除角色作用域关系");
        relationshipDao.delete(
                "roleScopeUserRelationship.deleteRoleScopeUserRelationshipByDTO"
                ,cond);
        
        //删除部门所有的角色作用域
        log.debug("删除角色作用域");
        roleScopeDao.delete(
                "roleScope.deleteRoleScopeByDTO",cond);
		
		//删除此部门及子部门
        log.debug("删除此部门及子部门");
		if(departDao.delete("department.deleteDepartmentByDTO",cond)==-1) {
			throw new AppException("error");
		}

	}

	/**
     * 删除角色<br>
     * 角色作用域也被删除<br>
     * 
     * @param roleId String
     */
	public void removeRole(String roleId,String operator,Timestamp operateTime) {
		// An empty role id is a silent no-op.
		if (ValidateUtil.isEmpty(roleId)) {
			return;
		}
        //删除此角色的角色作用域
        log.debug("删除角色作用域");
		// Passes null for the department, so the scope cleanup is keyed by role alone.
		removeRoleScope(roleId,null,operator,operateTime);

        //删除此角色的操作权限
        log.debug("删除操作权限");
        // Uses the five-argument revoke overload, whereas removeRoleScope calls a six-argument
        // one.
        operationSecurityService.revoke(roleId,null,null,operator,operateTime);

        //删除此角色的授权权限
        log.debug("删除授权权限");
        grantingSecurityService.revoke(roleId,null,null,operator,operateTime);
        
        Map cond = new HashMap();
        cond.put("roleId",roleId);
        cond.put("operator",operator);
        cond.put("operateTime",operateTime);
        log.debug("删除角色");
        // The role row is deleted last, after its scopes and rights; -1 aborts with AppException.
        if(roleDao.delete("role.deleteRoleByKey", cond)==-1) {
			throw new AppException("error");
		}
	}

	/**
     * 删除角色作用域<br>
     * 
     * @param roleId String
     * @param departId String
     */
	public void removeRoleScope(String roleId,String departId,String operator,Timestamp operateTime) {
		
		//删除委托角色
		log.debug("删除委托角色");
		// Works in order: consignations on the scope, then operation rights, then granting rights,
		// then user links, and finally the scope row itself.
		relationshipService.deconsign(null,null,null,roleId,departId,operator,operateTime);
		
        //删除此角色作用域的操作权限
        log.debug("删除操作权限");
        operationSecurityService.revoke(roleId,departId,null,null,operator,operateTime);

        //删除此角色作用域的授权权限
        log.debug("删除授权权限");
        grantingSecurityService.revoke(roleId,departId,null,null,operator,operateTime);
        
        //删除支撑包内部作用域关系
        log.debug("删除角色作用域关系");
        relationshipService.revoke(roleId,departId,null,operator,operateTime);
        
        Map cond = new HashMap();
        cond.put("roleId",roleId);
        cond.put("departId",departId);
        cond.put("operator",operator);
        cond.put("operateTime",operateTime);
        
        log.debug("删除角色作用域");
        // A -1 result from the scope delete throws AppException after the dependent cleanup above
        // has already run.
        if(roleScopeDao.delete("roleScope.deleteRoleScopeByDTO", cond)==-1) {
			throw new AppException("error");
		}
	}

	/**
     * 删除用户
     * 
     * @param userId String
     */
	public void removeUser(String userId,String operator,Timestamp operateTime) {
		// An empty id is a silent no-op.
		if (ValidateUtil.isEmpty(userId)) {
			return;
		}
		
		// A user cannot remove themself; the check compares the user id with the operator id.
		if (userId.equals(operator)) {
			throw new AppException("不能自己删除自己！");
		}
		
        //删除作为委托人的委托角色
        log.debug("删除作为委托人的委托角色");
        // The user id goes in the consignor position here and in the consignee position in the
        // next call, so both directions are cleared.
        relationshipService.deconsign(null,userId,null,null,null,operator,operateTime);
        
        //删除作为被委托人的委托角色
        log.debug("删除作为被委托人的委托角色");
		relationshipService.deconsign(null,null,userId,null,null,operator,operateTime);
        
        //删除支撑包内外部作用域关系
        log.debug("删除角色作用域关系");
        // Each scope the user belongs to is revoked individually; a null list skips the loop
        // because of the loop condition.
        List roleScopes = relationshipService.getAllRoleScopes(userId);
        for (int i=0; roleScopes!=null && i<roleScopes.size(); i++) {
        	RoleScope roleScope = (RoleScope)roleScopes.get(i);
            relationshipService.revoke(roleScope.getRoleId(),roleScope.getDepartId(),userId,operator,operateTime);
        }
        
        Map cond = new HashMap();
        cond.put("userId",userId);
		cond.put("operator",operator);
		cond.put("operateTime",operateTime);
		log.debug("删除用户");
		// The user row is deleted only after every consignation and scope link has been removed.
		if(userDao.delete("user.deleteUserByKey", cond)==-1) {
			throw new AppException("error");
		}	
	}

	/**
     * 修改部门
     * 
     * @param depart Department
     */
	public void updateDepart(Department depart) {

		// Sends the department's map form to the update statement; only -1 throws, so a result of
		// 0 rows is accepted.
		if(departDao.update("department.updateDepartmentByDTOEdit",depart.toMap()) == -1) {
			throw new AppException("error");
		}
	}

	/**
     * 修改角色<br>
     * 
     * @param role Role
     */
	public void updateRole(Role role) {
		
		// Only a -1 result throws, as in the other update methods.
		if(roleDao.update("role.updateRoleByDTO", role.toMap()) == -1) {
			throw new AppException("error");
		}
	}
	
	/**
     * 修改角色作用域
     * 
     * @param roleScope RoleScope
     */
	public void updateRoleScope(RoleScope roleScope) {
		
		// Only a -1 result throws, as in the other update methods.
		if(roleScopeDao.update("roleScope.updateRoleScopeByDTO",roleScope.toMap()) == -1) {
			throw new AppException("error");
		}

	}

	/**
     * 修改用户
     * 
     * @param user User
     */
	public void updateUser(User user) {

		// Only a -1 result throws, as in the other update methods.
		if(userDao.update("user.updateUserByDTO",user.toMap()) == -1){
			throw new AppException("error");
		}
	}

	/**
     * 解锁用户(密码错误锁死)
     * 
     * @param userId String
     * @param operator String
     */
	public void freeLock(String userId,String operator) {
		// An empty id is a silent no-op.
		if (ValidateUtil.isEmpty(userId)) {
			return;
		}
		userDao.freeLock(userId,operator);
	}
	
	/**
     * 解锁用户(密码错误锁死)
     * 
     * @param userIds List
     * @param operator String
     */
	public void freeLock(List userIds,String operator) {
		// An empty list is a silent no-op.
		if (ValidateUtil.isEmpty(userIds)) {
			return;
		}
		userDao.freeLock(userIds,operator);
	}

	/**
     * 将用户锁死
     * 
     * @param userIds List
     * @param operator String
     */
	public void lock(List userIds,String operator) {
		// An empty list is a silent no-op.
		if (ValidateUtil.isEmpty(userIds)) {
			return;
		}
		userDao.lock(userIds,operator);
	}
	
	/**
     * 将用户锁死
     * 
     * @param userId String
     * @param operator String
     */
	public void lock(String userId,String operator) {
		// An empty id is a silent no-op.
		if (ValidateUtil.isEmpty(userId)) {
			return;
		}
		userDao.lock(userId,operator);
	}

	/**
     * 管理员重置用户密码
     * 
     * @param userIds List
     * @param password String
     * @param operator String
     */
	public void resetPassword(List userIds,String password,String operator) {
		// A blank password or an empty list does nothing. The password is encrypted here the same
		// way createUser encrypts it, so stored values stay comparable in changePassword.
		if (ValidateUtil.isEmpty(userIds) || ValidateUtil.isEmpty(password)) {
			return;
		}
		
		userDao.resetPassword(userIds,new Md5PasswordEncrypter().encryptPassword(password),operator);
	}
	
	/**
     * 管理员重置用户密码
     * 
     * @param userId String
     * @param password String
     * @param operator String
     */
	public void resetPassword(String userId,String password,String operator) {
		// Same guard and encryption as the list overload.
		if (ValidateUtil.isEmpty(userId) || ValidateUtil.isEmpty(password)) {
			return;
		}
		userDao.resetPassword(userId,new Md5PasswordEncrypter().encryptPassword(password),operator);
	}

	/**
     * 操作人员修改自己的密码
     * 提供原登录密码错误时抛出异常
     * 
     * @param userId String
     * @param oldPassword String
     * @param newPassword String
     * @param operator String
     */
	public void changePassword(String userId,
								String oldPassword,
								String newPassword,
								String operator) {
		// If any argument is empty, the method returns without error or change.
		if (ValidateUtil.isEmpty(userId) 
				|| ValidateUtil.isEmpty(oldPassword) 
				|| ValidateUtil.isEmpty(newPassword)) {
			return;
		}
		
		// The stored value is encrypted, so the old password is encrypted first and the two
		// encrypted strings are compared; a mismatch throws before anything is written.
		User user = getUser(userId);
		Md5PasswordEncrypter encrypter = new Md5PasswordEncrypter();
		if (!encrypter.encryptPassword(oldPassword).equals(user.getPassword())) {
			throw new AppException("提供原登录密码错误");
		}
		
		// The new password is encrypted with the same encrypter before it is stored.
		userDao.changePassword(userId,
				encrypter.encryptPassword(newPassword),
				operator);
		
	}

	/**
     * 修改操作人员归属部门
     * 
     * @param userIds List
     * @param departId String
     * @param operator String
     * @param operateTime Timestamp
     */
	public void changeDepartId(List userIds,String departId,String operator,Timestamp operateTime) {
		// An empty list or department id is a silent no-op.
		if (ValidateUtil.isEmpty(userIds) || ValidateUtil.isEmpty(departId)) {
			return;
		}
		userDao.changeDepartId(userIds,departId,operator,operateTime);
	}

	/**
     * 修改委托角色<br>
     * 
     * @param consignationRoleId String
     * @param availableBegin Timestamp
     * @param availableEnd Timestamp
     * @param operator String 操作人员编号
     * @param operateTime Timestamp 操作时间
     */
	public void updateConsignationRole(String consignationRoleId,Timestamp availableBegin,
										Timestamp availableEnd,String operator,Timestamp operateTime) {
		
		// An empty id is a silent no-op; the begin and end times are passed to the statement as
		// given, including null.
		if (ValidateUtil.isEmpty(consignationRoleId)) {
			return;
		}
		Map condition = new HashMap();
		condition.put("consignationRoleId",consignationRoleId);
		condition.put("availableBegin",availableBegin);
		condition.put("availableEnd",availableEnd);
		condition.put("operator",operator);
		condition.put("operateTime",operateTime);
		
		consignationRoleDao.update("consignationRole.updateConsignationRoleByDTO", condition);
	}

	/**
     * 取得委托角色列表<br>
     * 
     * @param consignorId String 委托人用户编号
     * @param consigneeId String 被委托人用户编号
     * @param roleDepartId String 角色作用域部门编号
     * @param consignationRoleId String 委托角色编号
     * @param roleId String 角色编号
     */
	public List getConsignationRoles(String consignationRoleId,String consignorId,
									String consigneeId,String roleId,String roleDepartId) {
		// Arguments arrive in the order consignationRoleId, consignorId, consigneeId, roleId,
		// roleDepartId, and roleDepartId is stored under the key departId.
		Map condition = new HashMap();
		condition.put("consignationRoleId",consignationRoleId);
		condition.put("consignorId",consignorId);
		condition.put("consigneeId",consigneeId);
		condition.put("roleId",roleId);
		condition.put("departId",roleDepartId);
		condition.put("available",AbstractEntity.CONSTANT_AVAILABLE);

		return consignationRoleDao.queryForList("consignationRole.getConsignationRoles",condition);
	}

	public void setRoleScopeDao(RoleScopeDao roleScopeDao) {
		this.roleScopeDao = roleScopeDao;
	}

	public void setDepartDao(DepartmentDao departDao) {
		this.departDao = departDao;
	}

	public void setRoleDao(RoleDao roleDao) {
		this.roleDao = roleDao;
	}

	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

	public void setDepartUidService(LevelRuleUidService departUidService) {
		this.departUidService = departUidService;
	}

	public void setFrameworkUidService(SimpleUidService frameworkUidService) {
		this.frameworkUidService = frameworkUidService;
	}

	public void setRelationshipService(OrganizationRelationshipService relationshipService) {
		this.relationshipService = relationshipService;
	}

	public void setConsignationRoleDao(ConsignationRoleDao consignationRoleDao) {
		this.consignationRoleDao = consignationRoleDao;
	}

	/**
	 * Receives the instance removeRole and removeRoleScope use to revoke granting rights.
	 */
	public void setGrantingSecurityService(SecurityService securityService) {
		this.grantingSecurityService = securityService;
	}

	/**
	 * Receives the instance removeRole and removeRoleScope use to revoke operation rights.
	 */
	public void setOperationSecurityService(SecurityService securityService) {
		this.operationSecurityService = securityService;
	}

	public void setConsignedGrantingDao(ConsignedGrantingDao consignedGrantingDao) {
		this.consignedGrantingDao = consignedGrantingDao;
	}

	public void setConsignedOperationDao(ConsignedOperationDao consignedOperationDao) {
		this.consignedOperationDao = consignedOperationDao;
	}

	public void setRelationshipDao(RoleScopeUserRelationshipDao relationshipDao) {
		this.relationshipDao = relationshipDao;
	}

	public void setRoleScopeGrantingDao(RoleScopeGrantingDao roleScopeGrantingDao) {
		this.roleScopeGrantingDao = roleScopeGrantingDao;
	}

	public void setRoleScopeOperationDao(RoleScopeOperationDao roleScopeOperationDao) {
		this.roleScopeOperationDao = roleScopeOperationDao;
	}

	
}
