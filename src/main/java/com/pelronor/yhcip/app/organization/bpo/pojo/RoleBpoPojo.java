/*
 * Turns request parameter bundles into role, role-scope, user-membership, menu-permission and
 * consignation changes, and returns any result in a new DTO or returns null. Most write methods
 * stamp each change with the calling user's id and one timestamp taken per request. Entity and
 * relationship writes go to the entity and relationship services, and menu permissions go to the
 * operation or granting security service. Before granting or revoking, each permission method
 * loads the currently granted menus once, then checks each requested id against that list, so a
 * grant or revoke is issued only when it would change something. All collaborators arrive through
 * setters and must be set before any method runs.
 */
package com.pelronor.yhcip.app.organization.bpo.pojo;

import com.pelronor.sysframework.app.domain.Key;
import com.pelronor.sysframework.dto.BaseDTO;
import com.pelronor.sysframework.dto.DTO;
import com.pelronor.sysframework.dto.ParamDTO;
import com.pelronor.sysframework.exception.AppException;
import com.pelronor.sysframework.service.BaseService;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.organization.bpo.RoleBpo;
import com.pelronor.yhcip.app.organization.dao.RoleDao;
import com.pelronor.yhcip.app.organization.dao.RoleScopeUserRelationshipDao;
import com.pelronor.yhcip.app.organization.domain.AbstractEntity;
import com.pelronor.yhcip.app.organization.domain.ConsignationRole;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.service.OrganizationEntityService;
import com.pelronor.yhcip.app.organization.service.OrganizationRelationshipService;
import com.pelronor.yhcip.app.security.dao.RoleScopeOperationDao;
import com.pelronor.yhcip.app.security.domain.AbstractPermission;
import com.pelronor.yhcip.app.security.domain.PageItem;
import com.pelronor.yhcip.app.security.domain.RoleScopeOperation;
import com.pelronor.yhcip.app.security.service.GrantingSecurityService;
import com.pelronor.yhcip.app.security.service.ResourceService;
import com.pelronor.yhcip.app.security.service.SecurityService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoleBpoPojo extends BaseService implements RoleBpo {

	/**
	 * Set only through setSomething methods below; none is assigned in a constructor, so each must
	 * be injected before the first call that uses it.
	 */
	private OrganizationEntityService entityService;

	private ResourceService resourceService;

	private SecurityService operationSecurityService;

	private GrantingSecurityService grantingSecurityService;

	private OrganizationRelationshipService relationshipService;

	private RoleScopeUserRelationshipDao roleScopeUserRelationshipDao;
	
	private RoleScopeOperationDao roleScopeOperationDao;

	private RoleDao roleDao;

	/**
	 * Creates the role first because the scope needs the id it gets back from createRole; swapping
	 * the two steps would give the scope no role id.
	 */
	@Override
	public DTO createRoleAndRoleScope(ParamDTO paramDTO){
		DTO dto=new BaseDTO();
		// 创建角色
		Role role=new Role();
		role.setType(paramDTO.getAsString("type"));
		role.setName(paramDTO.getAsString("name"));
		role.setProperty(paramDTO.getAsString("property"));
		role.setComment(paramDTO.getAsString("comment"));
		role.setOperator(paramDTO.getUserInfo().getUserId());
		role.setOperateTime(getSysTimestamp());
		// The returned object replaces the local one, so getRoleId below reads what the entity
		// service assigned.
		role = entityService.createRole(role);
		// Stored under "roleDomain", while createRole below stores the same kind of object under
		// "role".
		dto.put("roleDomain", role);
		//创建关联的角色作用域
		RoleScope roleScopeDomain = new RoleScope();
		roleScopeDomain.setDepartId(paramDTO.getAsString("departId"));
		roleScopeDomain.setRoleId(role.getRoleId());
		roleScopeDomain.setOperator(paramDTO.getUserInfo().getUserId());
		roleScopeDomain.setOperateTime(getSysTimestamp());
		entityService.createRoleScope(roleScopeDomain);
		
		return dto;
	}

	/**
	 * Builds a role from the request fields and the caller's id and time, and returns the created
	 * role under "role".
	 */
	@Override
	public BaseDTO createRole(ParamDTO paramDTO) {
		BaseDTO retDTO = new BaseDTO();
		Role role = new Role();
		role.setType(paramDTO.getAsString("type"));
		role.setName(paramDTO.getAsString("name"));
		role.setProperty(paramDTO.getAsString("property"));
		role.setComment(paramDTO.getAsString("comment"));
		role.setOperator(paramDTO.getUserInfo().getUserId());
		role.setOperateTime(getSysTimestamp());
		role = entityService.createRole(role);
		retDTO.put("role", role);
		return retDTO;
	}

	/**
	 * Expects a ready RoleScope object under "roleScope"; only the operator and time are filled in
	 * here before it is stored and returned.
	 */
	@Override
	public BaseDTO createRoleScope(ParamDTO paramDTO) {
		BaseDTO retDTO = new BaseDTO();
		RoleScope roleScope = (RoleScope) paramDTO.get("roleScope");
		roleScope.setOperator(paramDTO.getUserInfo().getUserId());
		roleScope.setOperateTime(getSysTimestamp());
		entityService.createRoleScope(roleScope);
		retDTO.put("roleScope", roleScope);
		return retDTO;
	}

	/**
	 * Flattens the role's fields into the returned DTO; when no role has that id, the DTO comes
	 * back empty.
	 */
	@Override
	public DTO getRole(ParamDTO paramDTO)	{
		DTO retDTO = new BaseDTO();
		String roleId = paramDTO.getAsString("roleId");
		Role role = entityService.getRole(roleId);
		if(role != null) {
			retDTO.putAll(role.toMap());
		}
		return retDTO;
	}

	/**
	 * Looks up the department and returns its roles under "rolesList".
	 */
	@Override
	public BaseDTO getDepartRoles(ParamDTO paramDTO) {
		BaseDTO retDTO = new BaseDTO();
		String departId = paramDTO.getAsString("departId");
		Department depart = entityService.getDepart(departId);
		retDTO.put("rolesList", entityService.getRoles(depart));
		return retDTO;
	}

	/**
	 * Changes the caller's paramDTO by adding "available" and a two-element "types" list, so the
	 * query sees them as criteria; both keys stay in paramDTO after the call.
	 */
	@Override
	public BaseDTO getRoles(ParamDTO paramDTO) {
		paramDTO.put("available", AbstractEntity.CONSTANT_AVAILABLE);
		List types = new ArrayList();
		types.add(Role.CONSTANT_BUSINESSOPERATOR);
		types.add(Role.CONSTANT_ADMINISTRATOR);
		paramDTO.put("types", types);
		BaseDTO retDTO = new BaseDTO();
		retDTO.put("roleList", getRoleDao().queryForList("role.getRoles",
				paramDTO));
		return retDTO;
	}

	/**
	 * Adds the "available" criterion to the caller's paramDTO before querying, so that key stays
	 * behind after the call.
	 */
	@Override
	public BaseDTO getRoleScopes(ParamDTO paramDTO) {
		paramDTO.put("available", AbstractEntity.CONSTANT_AVAILABLE);
		BaseDTO retDTO = new BaseDTO();
		retDTO.put("roleScopesList", getRoleDao().queryForList("roleScope.getRoleScopes",
				paramDTO));
		return retDTO;
	}

	/**
	 * Removes each role whose key in "selected" has a non-empty roleId; null entries are skipped,
	 * and an absent or empty list does nothing. All removals share one operator and timestamp.
	 * Always returns null.
	 */
	@Override
	public BaseDTO removeRole(ParamDTO paramDTO){
		BaseDTO retDTO = null;
		List<Key> removeRoleIds = (List) paramDTO.get("selected");
		if (removeRoleIds != null && removeRoleIds.size() > 0 ){
			String operator = paramDTO.getUserInfo().getUserId();
			Timestamp operateTime = getSysTimestamp();
			Key key = null;
			String roleId = "";
			for (int i = 0; i < removeRoleIds.size(); i++) {
				key = removeRoleIds.get(i);
				if (key != null && key.getAsString("roleId").length() > 0){
					roleId = key.getAsString("roleId");
					entityService.removeRole(roleId, operator, operateTime);
				}
			}
		}
		return retDTO;
	}

	/**
	 * Adds role scopes for each department in "departAdded" and removes those in "departDeled",
	 * for the one roleId in the request. Null entries and entries with an empty "id" are skipped.
	 * Additions run before removals, so a department in both lists ends up removed. Always returns
	 * null.
	 */
	@Override
	public BaseDTO saveRoleScope(ParamDTO paramDTO) {
		BaseDTO retDTO = null;
		Key key = null;
		String departId = null;
		String roleId = paramDTO.getAsString("roleId");
		String operator = paramDTO.getUserInfo().getUserId();
		List<Key> roleScopesAdded = (List) paramDTO.get("departAdded");
		Timestamp operateTime = getSysTimestamp();
		if (ValidateUtil.isNotEmpty(roleScopesAdded)) {
			// One RoleScope object is reused for every added department; only departId changes
			// between createRoleScope calls, and roleId, operator and time stay the same.
			RoleScope roleScope = new RoleScope();
			roleScope.setRoleId(roleId);
			roleScope.setOperator(operator);
			roleScope.setOperateTime(operateTime);

			for (int i = 0; i < roleScopesAdded.size(); i++) {
				key = roleScopesAdded.get(i);
				if (null == key) {
					continue;
				}
				departId = key.getAsString("id");
				if (ValidateUtil.isNotEmpty(departId)) {
					roleScope.setDepartId(departId);
					entityService.createRoleScope(roleScope);
				}
			}
		}
		List<Key> roleScopesDeled = (List) paramDTO.get("departDeled");
		if (ValidateUtil.isNotEmpty(roleScopesDeled)) {
			for (int i = 0; i < roleScopesDeled.size(); i++) {
				key = roleScopesDeled.get(i);
				if (null == key) {
					continue;
				}
				departId = key.getAsString("id");
				if (ValidateUtil.isNotEmpty(departId)) {
					entityService.removeRoleScope(roleId, departId, operator, operateTime);
				}
			}
		}
		return retDTO;
	}

	/**
	 * A departId in the request applies to every selected entry; when it is absent, each entry's
	 * own departId is used instead.
	 */
	@Override
	public BaseDTO removeRoleScope(ParamDTO paramDTO) {
		BaseDTO retDTO = null;
		List<Map<String,String>> removeRoleScopeIds = (List) paramDTO.get(CON_SELECTED_ROLES);
		String departId = (paramDTO.getAsString("departId"));
		if (removeRoleScopeIds != null && removeRoleScopeIds.size() > 0 ){
			String operator = paramDTO.getUserInfo().getUserId();
			Timestamp operateTime = getSysTimestamp();
			Map<String,String> roleScopeIdObj = null;
			String roleId = "";
			for (int i = 0; i < removeRoleScopeIds.size(); i++) {
				roleScopeIdObj = removeRoleScopeIds.get(i);
				// Entries whose roleId is empty are skipped; the roleId key must be present,
				// because length() is called on it.
				if (roleScopeIdObj != null && roleScopeIdObj.get("roleId").length() > 0){
					roleId = roleScopeIdObj.get("roleId");
					if (departId ==null || departId.length() == 0){
						// The entry's departId is read into the shared variable and then cleared
						// after the call. Example: with no request departId and entries {r1,d1}
						// and {r2,d2}, the first pass removes (r1,d1) and resets to null, so the
						// second pass takes the else-less branch again and removes (r2,d2).
						departId = roleScopeIdObj.get("departId");
						entityService.removeRoleScope(roleId, departId, operator, operateTime);
						departId = null;
					}
					else{
						entityService.removeRoleScope(roleId, departId, operator, operateTime);
					}
				}
			}
		}
		return retDTO;
	}

	/**
	 * Applies four menu-id lists to one role scope (roleId, departId). addList and delList pair
	 * with the list fetched with flag false; addList2 and delList2 pair with the list fetched with
	 * true. Entries with a null or empty "id" are skipped. Always returns null.
	 */
	@Override
	public BaseDTO saveRoleScopeAclGranting(ParamDTO paramDTO) {


		BaseDTO retDTO = null;
		String roleId = paramDTO.getAsString("roleId");
		String departId	= paramDTO.getAsString("departId");
		List<Map<String,String>>	addList	= (List<Map<String, String>>) paramDTO.get("addList");
		List<Map<String,String>>	delList	= (List<Map<String, String>>) paramDTO.get("delList");
		List<Map<String,String>>	addList2= (List<Map<String, String>>) paramDTO.get("addList2");
		List<Map<String,String>>	delList2= (List<Map<String, String>>) paramDTO.get("delList2");

		// Both granted lists are snapshots taken before any change, so the delete loops check
		// state from before this call's additions. Example: an id in both addList and delList that
		// was not granted before is granted by the first loop, and its revoke is then skipped
		// because the snapshot lacks it.
		List<PageItem>	grantedGrantingMenus = grantingSecurityService.getGrantedAllMenus("", roleId, departId, false, null);
		List<PageItem>	grantedNoGrantingMenus = grantingSecurityService.getGrantedAllMenus("", roleId, departId, true, null);

		String			operator = paramDTO.getUserInfo().getUserId();
		Timestamp		operateTime	= getSysTimestamp();

		if(addList != null && addList.size() > 0){
			for(int i=0; i<addList.size(); i++){
				String pageItemId = addList.get(i).get("id");
				// Compares the menu object from resourceService.getMenu with the snapshot through
				// List.contains, so a grant is sent only when that menu is not already in it.
				if(pageItemId != null && pageItemId.length() > 0)
					if(!grantedGrantingMenus.contains(resourceService.getMenu(pageItemId)))
						grantingSecurityService.grant(roleId, departId, pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, false, operator, operateTime);
			}
		}
		if(delList != null && delList.size() > 0){
			for(int i=0; i<delList.size(); i++){
				String pageItemId = delList.get(i).get("id");
				if(pageItemId != null && pageItemId.length() > 0)
					if(grantedGrantingMenus.contains(resourceService.getMenu(pageItemId)))
						grantingSecurityService.revoke(roleId, departId, pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, false, operator, operateTime);
			}
		}
		if(addList2 != null && addList2.size() > 0){
			for(int i=0; i<addList2.size(); i++){
				String pageItemId = addList2.get(i).get("id");
				if(pageItemId != null && pageItemId.length() > 0)
					if(!grantedNoGrantingMenus.contains(resourceService.getMenu(pageItemId)))
						grantingSecurityService.grant(roleId, departId, pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, true, operator, operateTime);
			}
		}
		if(delList2 != null && delList2.size() > 0){
			for(int i=0; i<delList2.size(); i++){
				String pageItemId = delList2.get(i).get("id");
				if(pageItemId != null && pageItemId.length() > 0)
					if(grantedNoGrantingMenus.contains(resourceService.getMenu(pageItemId)))
						grantingSecurityService.revoke(roleId, departId, pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, true, operator, operateTime);
			}
		}

		return retDTO;
	}


	/**
	 * Same add-then-delete pattern as the granting version, but with a single list pair and a
	 * single snapshot from the operation security service, scoped to roleId plus departId.
	 */
	@Override
	public BaseDTO saveRoleScopeAclOperate(ParamDTO paramDTO) {
		BaseDTO retDTO = null;
		String roleId = paramDTO.getAsString("roleId");
		String departId	= paramDTO.getAsString("departId");
		List<Map<String,String>>	addList		= (List<Map<String, String>>) paramDTO.get("addList");
		List<Map<String,String>>	delList		= (List<Map<String, String>>) paramDTO.get("delList");

		// Snapshot taken once before the loops; an id in both addList and delList that was not
		// granted before is granted and then left in place.
		List<PageItem>	grantedMenus = operationSecurityService.getGrantedAllMenus("", roleId, departId, null);

		String			operator = paramDTO.getUserInfo().getUserId();
		Timestamp		operateTime	= getSysTimestamp();

		if(addList != null && addList.size() > 0){
			for(int i=0; i<addList.size(); i++){
				String pageItemId = addList.get(i).get("id");
				if(pageItemId != null && pageItemId.length() > 0)
					if(!grantedMenus.contains(resourceService.getMenu(pageItemId)))
						operationSecurityService.grant(roleId, departId, pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, operator, operateTime);
			}
		}
		if(delList != null && delList.size() > 0){
			for(int i=0; i<delList.size(); i++){
				String pageItemId = delList.get(i).get("id");
				if(pageItemId != null && pageItemId.length() > 0)
					if(grantedMenus.contains(resourceService.getMenu(pageItemId)))
						operationSecurityService.revoke(roleId, departId, pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, operator, operateTime);
			}
		}

		return retDTO;
	}

	/**
	 * Adds the "available" criterion to the caller's paramDTO and returns the query rows under
	 * "list".
	 */
	@Override
	public BaseDTO queryUsersForSelect(ParamDTO paramDTO) {
		paramDTO.put("available", AbstractEntity.CONSTANT_AVAILABLE);
		BaseDTO retDTO = new BaseDTO();
		retDTO.put("list", roleScopeUserRelationshipDao.queryForList("roleScopeUserRelationship.getUsersExceptSelf", paramDTO));
		return retDTO;
	}

	/**
	 * Grants every selected user to the role scope, then revokes every unselected user. Role and
	 * department come from the "__roleId" and "__departId" keys. Both user lists must be present,
	 * because size() is called on each without a null check.
	 */
	@Override
	public BaseDTO doMoveUsers(ParamDTO paramDTO) {
		BaseDTO retDTO = null;
		List<Key> selectedUsers = (List) paramDTO.get(CON_SELECTED_USERS);
		List<Key> unSelectedUsers = (List) paramDTO.get(CON_UNSELECTED_USERS);
		String roleId = paramDTO.getAsString("__roleId");
		String departId = paramDTO.getAsString("__departId");
		String operator = paramDTO.getUserInfo().getUserId();
		Timestamp operateTime	= getSysTimestamp();
		// Grants run before revokes, so a user in both lists ends up revoked.
		for(int i=0;i<selectedUsers.size();i++){
			String userId = selectedUsers.get(i).getAsString("userId");
			relationshipService.grant(roleId, departId, userId, operator, operateTime);
		}
		for(int i=0;i<unSelectedUsers.size();i++){
			String userId = unSelectedUsers.get(i).getAsString("userId");
			relationshipService.revoke(roleId, departId, userId, operator, operateTime);
		}

		return retDTO;
	}
	/**
	 * Both ids are checked before any grant, so a missing one throws AppException and nothing is
	 * written. The selected-user list must be present.
	 */
	@Override
	public BaseDTO saveAddRoleScopeUsers(ParamDTO paramDTO) {
		BaseDTO retDTO = null;
		List<Key> selectedUsers = (List) paramDTO.get(CON_SELECTED_USERS);
		String roleId = paramDTO.getAsString("roleId");
		String departId = paramDTO.getAsString("departId");
		if(ValidateUtil.isEmpty(roleId)){
			throw new AppException("系统错误:roleId为空");
		}
		if(ValidateUtil.isEmpty(departId)){
			throw new AppException("系统错误:departId为空");
		}
		String operator = paramDTO.getUserInfo().getUserId();
		Timestamp operateTime	= getSysTimestamp();
		for(int i=0;i<selectedUsers.size();i++){
			String userId = selectedUsers.get(i).getAsString("userId");
			relationshipService.grant(roleId, departId, userId, operator, operateTime);
		}
		return retDTO;
	}
	/**
	 * Revokes each user in the unselected list from the role scope. It validates roleId and
	 * departId first, so no revoke runs when either is empty.
	 */
	@Override
	public BaseDTO saveDelRoleScopeUsers(ParamDTO paramDTO) {
		BaseDTO retDTO = null;
		List<Key> unSelectedUsers = (List) paramDTO.get(CON_UNSELECTED_USERS);
		String roleId = paramDTO.getAsString("roleId");
		String departId = paramDTO.getAsString("departId");
		String operator = paramDTO.getUserInfo().getUserId();
		if(ValidateUtil.isEmpty(roleId)){
			throw new AppException("系统错误:roleId为空");
		}
		if(ValidateUtil.isEmpty(departId)){
			throw new AppException("系统错误:departId为空");
		}
		Timestamp operateTime	= getSysTimestamp();
		for(int i=0;i<unSelectedUsers.size();i++){
			String userId = unSelectedUsers.get(i).getAsString("userId");
			relationshipService.revoke(roleId, departId, userId, operator, operateTime);
		}

		return retDTO;
	}

	/**
	 * Reloads the role and overwrites type, name, property and comment from the request, so a
	 * field missing from the request is written as whatever getAsString returns for it. When no
	 * role matches, nothing is written and "role" holds null.
	 */
	@Override
	public BaseDTO updateRole(ParamDTO paramDTO) {
		BaseDTO retDTO = new BaseDTO();
		String roleId = paramDTO.getAsString("roleId");
		Role role = entityService.getRole(roleId);


		if(role != null) {
			role.setType(paramDTO.getAsString("type"));
			role.setName(paramDTO.getAsString("name"));
			role.setProperty(paramDTO.getAsString("property"));
			role.setComment(paramDTO.getAsString("comment"));
			role.setOperator(paramDTO.getUserInfo().getUserId());
			role.setOperateTime(getSysTimestamp());

			entityService.updateRole(role);
		}

		retDTO.put("role", role);


		return retDTO;
	}

	/**
	 * Works on the user's own role scope returned by getOrCreateUserNature rather than a scope
	 * from the request. That call may create the scope, so it runs before the granted-menu
	 * snapshot that reads its ids.
	 */
	@Override
	public BaseDTO saveUserAclOperate(ParamDTO paramDTO) {
		BaseDTO retDTO = null;
		String operator = paramDTO.getUserInfo().getUserId();
		Timestamp operateTime	= getSysTimestamp();
		String userId = paramDTO.getAsString("userId");
		RoleScope roleScope = entityService.getOrCreateUserNature(userId, operator, operateTime);
		String roleId = roleScope.getRoleId();
		String departId	= roleScope.getDepartId();
		List<Map<String,String>>	addList		= (List<Map<String, String>>) paramDTO.get("addList");
		List<Map<String,String>>	delList		= (List<Map<String, String>>) paramDTO.get("delList");

		// Snapshot taken after the scope is resolved and before any change; the add and delete
		// checks both read this one list.
		List<PageItem>	grantedMenus = operationSecurityService.getGrantedAllMenus("", roleId, departId, null);


		if(addList != null && addList.size() > 0){
			for(int i=0; i<addList.size(); i++){
				String pageItemId = addList.get(i).get("id");
				if(pageItemId != null && pageItemId.length() > 0)
					if(!grantedMenus.contains(resourceService.getMenu(pageItemId)))
						operationSecurityService.grant(roleId, departId, pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, operator, operateTime);
			}
		}
		if(delList != null && delList.size() > 0){
			for(int i=0; i<delList.size(); i++){
				String pageItemId = delList.get(i).get("id");
				if(pageItemId != null && pageItemId.length() > 0)
					if(grantedMenus.contains(resourceService.getMenu(pageItemId)))
						operationSecurityService.revoke(roleId, departId, pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, operator, operateTime);
			}
		}

		return retDTO;
	}

	/**
	 * Same four-list granting logic as saveRoleScopeAclGranting, but on the user's own role scope
	 * from getOrCreateUserNature instead of a role and department from the request.
	 */
	@Override
	public BaseDTO saveUserAclGranting(ParamDTO paramDTO) {
		BaseDTO retDTO = null;
		String operator = paramDTO.getUserInfo().getUserId();
		Timestamp operateTime	= getSysTimestamp();
		String userId = paramDTO.getAsString("userId");
		RoleScope roleScope = entityService.getOrCreateUserNature(userId, operator, operateTime);
		String roleId = roleScope.getRoleId();
		String departId	= roleScope.getDepartId();
		List<Map<String,String>>	addList		= (List<Map<String, String>>) paramDTO.get("addList");
		List<Map<String,String>>	delList		= (List<Map<String, String>>) paramDTO.get("delList");
		List<Map<String,String>>	addList2	= (List<Map<String, String>>) paramDTO.get("addList2");
		List<Map<String,String>>	delList2	= (List<Map<String, String>>) paramDTO.get("delList2");

		// Both snapshots are read before any grant or revoke, and each add/delete pair checks only
		// the snapshot with the matching flag.
		List<PageItem>	grantedGrantingMenus = grantingSecurityService.getGrantedAllMenus("", roleId, departId, false, null);
		List<PageItem>	grantedNoGrantingMenus = grantingSecurityService.getGrantedAllMenus("", roleId, departId, true, null);

		if(addList != null && addList.size() > 0){
			for(int i=0; i<addList.size(); i++){
				String pageItemId = addList.get(i).get("id");
				if(pageItemId != null && pageItemId.length() > 0)
					if(!grantedGrantingMenus.contains(resourceService.getMenu(pageItemId)))
						grantingSecurityService.grant(roleId, departId, pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, false, operator, operateTime);
			}
		}
		if(delList != null && delList.size() > 0){
			for(int i=0; i<delList.size(); i++){
				String pageItemId = delList.get(i).get("id");
				if(pageItemId != null && pageItemId.length() > 0)
					if(grantedGrantingMenus.contains(resourceService.getMenu(pageItemId)))
						grantingSecurityService.revoke(roleId, departId, pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, false, operator, operateTime);
			}
		}
		if(addList2 != null && addList2.size() > 0){
			for(int i=0; i<addList2.size(); i++){
				String pageItemId = addList2.get(i).get("id");
				if(pageItemId != null && pageItemId.length() > 0)
					if(!grantedNoGrantingMenus.contains(resourceService.getMenu(pageItemId)))
						grantingSecurityService.grant(roleId, departId, pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, true, operator, operateTime);
			}
		}
		if(delList2 != null && delList2.size() > 0){
			for(int i=0; i<delList2.size(); i++){
				String pageItemId = delList2.get(i).get("id");
				if(pageItemId != null && pageItemId.length() > 0)
					if(grantedNoGrantingMenus.contains(resourceService.getMenu(pageItemId)))
						grantingSecurityService.revoke(roleId, departId, pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, true, operator, operateTime);
			}
		}

		return retDTO;
	}

	/**
	 * Role-wide operation permissions that use the overloads without a department. Lists hold Key
	 * objects whose "id" is the menu id; null keys and empty ids are skipped. Always returns null.
	 */
	@Override
	public BaseDTO saveRoleAclOperate(ParamDTO paramDTO) {
		BaseDTO retDTO = null;
		String operator = paramDTO.getUserInfo().getUserId();
		Timestamp operateTime	= getSysTimestamp();
		String roleId = paramDTO.getAsString("roleId");
		List<Key> roleAclOperateAdded = (List) paramDTO.get("roleAclOperateAdded");
		// One snapshot serves both loops, so ids added here are still treated as ungranted by the
		// delete loop.
		List<PageItem> grantedMenus = operationSecurityService.getGrantedAllMenus("",roleId, null);
		if (ValidateUtil.isNotEmpty(roleAclOperateAdded)) {
			for (int i = 0; i < roleAclOperateAdded.size(); i++) {
				Key key = roleAclOperateAdded.get(i);
				if (null == key) {
					continue;
				}
				String pageItemId = key.getAsString("id");
				if (ValidateUtil.isNotEmpty(pageItemId)) {
					if(!grantedMenus.contains(resourceService.getMenu(pageItemId))){
						operationSecurityService.grant(roleId, pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, operator, operateTime);
					}
				}
			}
		}
		List<Key> roleAclOperateDeled = (List) paramDTO.get("roleAclOperateDeled");
		if (ValidateUtil.isNotEmpty(roleAclOperateDeled)) {
			for (int i = 0; i < roleAclOperateDeled.size(); i++) {
				Key key = roleAclOperateDeled.get(i);
				if (null == key) {
					continue;
				}
				String pageItemId = key.getAsString("id");
				if (ValidateUtil.isNotEmpty(pageItemId)) {
					if(grantedMenus.contains(resourceService.getMenu(pageItemId))){
						operationSecurityService.revoke(roleId, pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, operator, operateTime);
					}
				}
			}
		}

		return retDTO;
	}

	/**
	 * Role-wide counterpart of saveRoleScopeAclGranting. It uses the grant, revoke and list
	 * overloads without departId, with the same four lists and flag pairing.
	 */
	@Override
	public BaseDTO saveRoleAclGranting(ParamDTO paramDTO) {

		BaseDTO retDTO = null;
		String operator = paramDTO.getUserInfo().getUserId();
		Timestamp operateTime	= getSysTimestamp();
		String roleId = paramDTO.getAsString("roleId");
		List<Map<String,String>>	addList		= (List<Map<String, String>>) paramDTO.get("addList");
		List<Map<String,String>>	delList		= (List<Map<String, String>>) paramDTO.get("delList");
		List<Map<String,String>>	addList2	= (List<Map<String, String>>) paramDTO.get("addList2");
		List<Map<String,String>>	delList2	= (List<Map<String, String>>) paramDTO.get("delList2");

		List<PageItem>	grantedGrantingMenus = grantingSecurityService.getGrantedAllMenus("", roleId, false, null);
		List<PageItem>	grantedNoGrantingMenus = grantingSecurityService.getGrantedAllMenus("", roleId, true, null);

		if(addList != null && addList.size() > 0){
			for(int i=0; i<addList.size(); i++){
				String pageItemId = addList.get(i).get("id");
				if(pageItemId != null && pageItemId.length() > 0)
					if(!grantedGrantingMenus.contains(resourceService.getMenu(pageItemId)))
						grantingSecurityService.grant(roleId, pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, false, operator, operateTime);
			}
		}
		if(delList != null && delList.size() > 0){
			for(int i=0; i<delList.size(); i++){
				String pageItemId = delList.get(i).get("id");
				if(pageItemId != null && pageItemId.length() > 0)
					if(grantedGrantingMenus.contains(resourceService.getMenu(pageItemId)))
						grantingSecurityService.revoke(roleId, pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, false, operator, operateTime);
			}
		}
		if(addList2 != null && addList2.size() > 0){
			for(int i=0; i<addList2.size(); i++){
				String pageItemId = addList2.get(i).get("id");
				if(pageItemId != null && pageItemId.length() > 0)
					if(!grantedNoGrantingMenus.contains(resourceService.getMenu(pageItemId)))
						grantingSecurityService.grant(roleId, pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, true, operator, operateTime);
			}
		}
		if(delList2 != null && delList2.size() > 0){
			for(int i=0; i<delList2.size(); i++){
				String pageItemId = delList2.get(i).get("id");
				if(pageItemId != null && pageItemId.length() > 0)
					if(grantedNoGrantingMenus.contains(resourceService.getMenu(pageItemId)))
						grantingSecurityService.revoke(roleId, pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, true, operator, operateTime);
			}
		}

		return retDTO;
	}

	/**
	 * Delegates to savePageItemAcl with the operation security service; savePageItemAclGranting
	 * passes the granting service instead.
	 */
	@Override
	public BaseDTO savePageItemAclOperate(ParamDTO paramDTO) {
		return savePageItemAcl(paramDTO, operationSecurityService);
	}

	/**
	 * 以指定的权限服务(操作或授权)为角色作用域授予页面控件权限
	 */
	private BaseDTO savePageItemAcl(ParamDTO paramDTO, SecurityService securityService) {
		// Grants one page item to one role scope identified by a combined id. It grants only when
		// that scope is not already among the scopes granted for the item. It never revokes and
		// always returns null.
		BaseDTO retDTO = null;
		String pageItemId = paramDTO.getAsString("pageItemId");
		String operateType = paramDTO.getAsString("operateType");
		String roleScopeId =  new Key(paramDTO.getAsString("roleScopeId")).getAsString("id");
		List grantedRoleScopes = securityService.getGrantedRoleScopes(pageItemId, "03");
		String operator = paramDTO.getUserInfo().getUserId();
		Timestamp operateTime	= getSysTimestamp();
		if(roleScopeId != null && roleScopeId.length() > 0){
			// roleScopeId 形如 roleId_departId
			String rs[] = roleScopeId.split("[_]");
			// The role scope is fetched through the entity service and compared with the granted
			// list through List.contains before the grant is sent.
			if(!grantedRoleScopes.contains(entityService.getRoleScope(rs[0], rs[1])))
				securityService.grant(rs[0],rs[1], pageItemId, operateType, operator, operateTime);
		}

		return retDTO;
	}

	@Override
	public BaseDTO savePageItemAclGranting(ParamDTO paramDTO) {
		return savePageItemAcl(paramDTO, grantingSecurityService);
	}

	/**
	 * Consigns from the caller's last-login role and department; saveConsignAclNatureGranting uses
	 * the caller's own scope instead.
	 */
	@Override
	public BaseDTO saveConsignAclGranting(ParamDTO paramDTO) {
		return saveConsignAclGranting(paramDTO, paramDTO.getUserInfo().getLastLoginRoleId(), paramDTO.getUserInfo().getLastLoginDepartId());
	}

	/**
	 * 以指定的角色作用域(curRoleId, curDepartId)委派
	 */
	private BaseDTO saveConsignAclGranting(ParamDTO paramDTO, String curRoleId, String curDepartId) {
		// Resolves a consignation record, then applies four semicolon-separated id strings to it.
		// addId and delId use flag false; addId2 and delId2 use true. Unlike the list-based
		// methods, it grants no page item without first checking a granted snapshot.
		BaseDTO retDTO = null;
		String operator = paramDTO.getUserInfo().getUserId();
		Timestamp operateTime	= getSysTimestamp();
		String curUserId = paramDTO.getUserInfo().getUserId();
		String userId = paramDTO.getAsString("userId");
		Timestamp startTime = paramDTO.getAsTimestamp("startTime");
		Timestamp endTime = paramDTO.getAsTimestamp("endTime");
		String addId		= null;
		String delId		= null;
		String addId2		= null;
		String delId2		= null;
		String consignationRoleId = paramDTO.getAsString("consignationRoleId");
		ConsignationRole consignationRole = null;
		//先根据consignationRoleId获取授权对象
		if(consignationRoleId== null||consignationRoleId.length() == 0){
			consignationRole = relationshipService.consign(curUserId, userId, curRoleId, curDepartId, startTime, endTime, operator, operateTime);
		}else{
			consignationRole = entityService.getConsignationRole(consignationRoleId);
		}
		addId	= paramDTO.getAsString("addId");
		delId	= paramDTO.getAsString("delId");
		addId2	= paramDTO.getAsString("addId2");
		delId2	= paramDTO.getAsString("delId2");

		if(addId != null && addId.length() > 0){
			// Example: "m1;;m2" splits into "m1", "" and "m2"; the empty middle piece is skipped
			// by the length check.
			String arrAddId[] = addId.split(";");
			for(int i=0; i<arrAddId.length; i++){
				String	pageItemId = arrAddId[i];
				if(pageItemId != null && pageItemId.length() > 0){
					grantingSecurityService.consign(consignationRole.getConsignationRoleId(), pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, false, operator, operateTime);
				}
			}
		}
		if(delId != null && delId.length() > 0){
			String arrDelId[] = delId.split(";");
			for(int i=0; i<arrDelId.length; i++){
				String	pageItemId = arrDelId[i];
				// Deconsign gets the full context (consignor, consignee, scope) as well as the
				// consignation id, while consign gets only the id.
				if(pageItemId != null && pageItemId.length() > 0)
					grantingSecurityService.deconsign(consignationRole.getConsignationRoleId(),curUserId,userId,curRoleId,curDepartId,pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, false, operator, operateTime);
			}
		}
		if(addId2 != null && addId2.length() > 0){
			String arrAddId2[] = addId2.split(";");
			for(int i=0; i<arrAddId2.length; i++){
				String	pageItemId = arrAddId2[i];
				if(pageItemId != null && pageItemId.length() > 0){
					resourceService.getMenu(pageItemId);
					grantingSecurityService.consign(consignationRole.getConsignationRoleId(), pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, true, operator, operateTime);
				}
			}
		}
		if(delId2 != null && delId2.length() > 0){
			String arrDelId2[] = delId2.split(";");
			for(int i=0; i<arrDelId2.length; i++){
				String	pageItemId = arrDelId2[i];
				if(pageItemId != null && pageItemId.length() > 0)
					grantingSecurityService.deconsign(consignationRole.getConsignationRoleId(),curUserId,userId,curRoleId,curDepartId,pageItemId, AbstractPermission.CONSTANT_MENU_VISIT, true, operator, operateTime);
			}
		}

		return retDTO;
	}

	/**
	 * Uses the caller's own role scope as the consigning scope; the caller's id is passed as both
	 * the user and the operator to getOrCreateUserNature, which may create that scope.
	 */
	@Override
	public BaseDTO saveConsignAclNatureGranting(ParamDTO paramDTO) {
		String operator = paramDTO.getUserInfo().getUserId();
		RoleScope roleScope = entityService.getOrCreateUserNature(operator, operator, getSysTimestamp());
		return saveConsignAclGranting(paramDTO, roleScope.getRoleId(), roleScope.getDepartId());
	}

	/**
	 * Same as the granting variant above but delegates to the operation consign logic.
	 */
	@Override
	public BaseDTO saveConsignAclNatureOperate(ParamDTO paramDTO) {
		String operator = paramDTO.getUserInfo().getUserId();
		RoleScope roleScope = entityService.getOrCreateUserNature(operator, operator, getSysTimestamp());
		return saveConsignAclOperate(paramDTO, roleScope.getRoleId(), roleScope.getDepartId());
	}

	/**
	 * Consigns operation permissions from the caller's last-login role and department.
	 */
	@Override
	public BaseDTO saveConsignAclOperate(ParamDTO paramDTO) {
		return saveConsignAclOperate(paramDTO, paramDTO.getUserInfo().getLastLoginRoleId(), paramDTO.getUserInfo().getLastLoginDepartId());
	}

	/**
	 * 以指定的角色作用域(curRoleId, curDepartId)委派
	 */
	private BaseDTO saveConsignAclOperate(ParamDTO paramDTO, String curRoleId, String curDepartId) {
		// Operation counterpart of the private granting consign method, with one add string and
		// one delete string, both semicolon-separated.
		BaseDTO retDTO = null;
		String operator = paramDTO.getUserInfo().getUserId();
		Timestamp operateTime	= getSysTimestamp();
		String curUserId = paramDTO.getUserInfo().getUserId();
		String userId = paramDTO.getAsString("userId");
		Timestamp startTime = paramDTO.getAsTimestamp("startTime");
		Timestamp endTime = paramDTO.getAsTimestamp("endTime");
		String addId		= null;
		String delId		= null;
		String consignationRoleId = paramDTO.getAsString("consignationRoleId");
		ConsignationRole consignationRole = null;
		//先根据consignationRoleId获取授权对象
		if(consignationRoleId== null||consignationRoleId.length() == 0){
			consignationRole = relationshipService.consign(curUserId, userId, curRoleId, curDepartId, startTime, endTime, operator, operateTime);
		}else{
			consignationRole = entityService.getConsignationRole(consignationRoleId);
		}
		addId	= paramDTO.getAsString("addId");
		delId	= paramDTO.getAsString("delId");

		// Each non-empty id is consigned with no check against what is already consigned.
		if(addId != null && addId.length() > 0){
			String arrAddId[] = addId.split(";");
			for(int i=0; i<arrAddId.length; i++){
				String	dutyItemId = arrAddId[i];
				if(dutyItemId != null && dutyItemId.length() > 0){
					operationSecurityService.consign(consignationRole.getConsignationRoleId(), dutyItemId, AbstractPermission.CONSTANT_MENU_VISIT, operator, operateTime);
				}
			}
		}
		if(delId != null && delId.length() > 0){
			String arrDelId[] = delId.split(";");
			for(int i=0; i<arrDelId.length; i++){
				String	dutyItemId = arrDelId[i];
				if(dutyItemId != null && dutyItemId.length() > 0)
					operationSecurityService.deconsign(consignationRole.getConsignationRoleId(),curUserId,userId,curRoleId,curDepartId,dutyItemId, AbstractPermission.CONSTANT_MENU_VISIT, operator, operateTime);
			}
		}
		return retDTO;
	}

	/**
	 * Replaces a consignation instead of editing it: any existing record named by
	 * consignationRoleId is deconsigned first. A fresh one is then created from the caller's
	 * last-login scope, and every id in "consignedList" is consigned to it. An empty or absent
	 * list does nothing at all, not even the deconsign.
	 */
	@Override
	public void saveConsignedPermission(ParamDTO paramDTO) {
		List<Map<String,String>> consignedList =(List<Map<String,String>>) paramDTO.get("consignedList");
		if(ValidateUtil.isNotEmpty(consignedList)) {
			String userId = paramDTO.getUserInfo().getUserId();
			String beConsignedUserId = paramDTO.getAsString("userId");
			String lastLoginRoleId = paramDTO.getUserInfo().getLastLoginRoleId();
			String	lastLoginDepartId = paramDTO.getUserInfo().getLastLoginDepartId();
			Timestamp startTime = paramDTO.getAsTimestamp("startTime");
			Timestamp endTime = paramDTO.getAsTimestamp("endTime");
			String consignationRoleId = paramDTO.getAsString("consignationRoleId");
			String operator = paramDTO.getUserInfo().getUserId();
			Timestamp operateTime	= getSysTimestamp();
			ConsignationRole consignationRole = null;
			// A consignationRoleId that matches no record is ignored, and a new consignation is
			// still created below.
			if (ValidateUtil.isNotEmpty(consignationRoleId)) {
				consignationRole = entityService.getConsignationRole(consignationRoleId);
				if (consignationRole != null) {
					relationshipService.deconsign(consignationRole);
				}
			}
			consignationRole = relationshipService.consign(userId, beConsignedUserId, lastLoginRoleId, lastLoginDepartId, startTime, endTime, operator, operateTime);
			String operation;
			// Entries are not checked for a null or empty "id" here, unlike the other consign
			// loops.
			for(int i=0;i<consignedList.size();i++){
				operation = consignedList.get(i).get("id");
				operationSecurityService.consign(consignationRole.getConsignationRoleId(),operation, AbstractPermission.CONSTANT_MENU_VISIT, operator, operateTime);
			}
		}

	}

    /**
     * Revokes one resource from each selected role scope. RoleScope and PageItem objects are built
     * here holding only their key fields. "selected" must be present, and each entry needs both
     * roleId and departId, because toString is called on them. Always returns null.
     */
    @Override
    public BaseDTO doDeletePageItemAcls(ParamDTO paramDTO) {
        List<Map<String,String>> selected = (List<Map<String,String>>)paramDTO.get("selected");//数据权限对象
        String resourceId = paramDTO.getAsString("resourceId");//功能点id
        String userId = paramDTO.getUserInfo().getUserId();
        Timestamp operateTime = getSysTimestamp();
        RoleScope roleScope;
        for(int i=0;i<selected.size();i++){
            Map<String,String> roleScopeMap = selected.get(i);
            roleScope = new RoleScope();
            roleScope.setRoleId(roleScopeMap.get("roleId").toString());
            roleScope.setDepartId(roleScopeMap.get("departId").toString());
            PageItem pageItem = new PageItem();
            pageItem.setPageItemId(resourceId);
            operationSecurityService.revoke(roleScope,pageItem,userId,operateTime);
        }
        return null;
	}

	/**
	 * Looks up the single row for a role, department and resource by building a three-key criteria
	 * map for the named query; what comes back for no match depends on the DAO's queryForObject.
	 */
	@Override
	public RoleScopeOperation getRoleScopeOperation(String roleId, String departId, String resourceId) {
		Map<String,String> criterions = new HashMap<String,String>();
		criterions.put("roleId", roleId);
		criterions.put("departId", departId);
		criterions.put("resourceId", resourceId);
		return (RoleScopeOperation)roleScopeOperationDao.queryForObject("roleScopeOperation.getRoleScopeOperationByKey", criterions);
	}

	//----------------------------------- Getter/Setter
	public OrganizationEntityService getEntityService() {
		return entityService;
	}

	public void setEntityService(OrganizationEntityService entityService) {
		this.entityService = entityService;
	}

	public SecurityService getOperationSecurityService() {
		return operationSecurityService;
	}

	public void setOperationSecurityService(
			SecurityService operationSecurityService) {
		this.operationSecurityService = operationSecurityService;
	}

	public ResourceService getResourceService() {
		return resourceService;
	}

	public void setResourceService(ResourceService resourceService) {
		this.resourceService = resourceService;
	}

	public GrantingSecurityService getGrantingSecurityService() {
		return grantingSecurityService;
	}

	public void setGrantingSecurityService(
			GrantingSecurityService grantingSecurityService) {
		this.grantingSecurityService = grantingSecurityService;
	}

	public OrganizationRelationshipService getRelationshipService() {
		return relationshipService;
	}

	public void setRelationshipService(
			OrganizationRelationshipService relationshipService) {
		this.relationshipService = relationshipService;
	}

	public RoleScopeUserRelationshipDao getRoleScopeUserRelationshipDao() {
		return roleScopeUserRelationshipDao;
	}

	public void setRoleScopeUserRelationshipDao(
			RoleScopeUserRelationshipDao roleScopeUserRelationshipDao) {
		this.roleScopeUserRelationshipDao = roleScopeUserRelationshipDao;
	}

	public RoleScopeOperationDao getRoleScopeOperationDao() {
		return roleScopeOperationDao;
	}

	public void setRoleScopeOperationDao(RoleScopeOperationDao roleScopeOperationDao) {
		this.roleScopeOperationDao = roleScopeOperationDao;
	}

	public RoleDao getRoleDao() {
		return roleDao;
	}

	public void setRoleDao(RoleDao roleDao) {
		this.roleDao = roleDao;
	}


}
