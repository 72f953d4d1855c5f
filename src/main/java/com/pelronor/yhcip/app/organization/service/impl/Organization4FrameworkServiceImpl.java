/*
 * Adapts the organization entity, relationship and authentication services to the framework's
 * IOrganizationService contract, mostly by forwarding each call to one of them. Overloads that
 * take an IUser unwrap its user id and follow the same path as the id-based variants. The three
 * collaborators are injected through setters, and each method dereferences one of them, so an
 * unset collaborator surfaces as a NullPointerException. load starts the entity data before the
 * relationship data, and destroy releases them in the reverse order.
 */
package com.pelronor.yhcip.app.organization.service.impl;

import com.pelronor.sysframework.organization.IDepartment;
import com.pelronor.sysframework.organization.IOrganizationService;
import com.pelronor.sysframework.organization.IUser;
import com.pelronor.sysframework.service.BaseService;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.organization.domain.ConsignationRole;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.service.AuthenticateService;
import com.pelronor.yhcip.app.organization.service.OrganizationEntityService;
import com.pelronor.yhcip.app.organization.service.OrganizationRelationshipService;

import java.util.List;

/**
 * 描述：提供给frameset框架使用的不完整的组织机构服务类
 */
public class Organization4FrameworkServiceImpl extends BaseService implements IOrganizationService {

    /**
     * Serves user, department, role and delegated-role lookups plus password changes.
     */
    private OrganizationEntityService entityService;
    private OrganizationRelationshipService relationshipService;
    private AuthenticateService authenticateService;

    @Override
    public void changeRoleScope(IUser user, String roleId, String departId) {
    	// The scope change is recorded in the authentication service first, so the in-memory user
    	// is updated only when that call returns without throwing.
    	authenticateService.changRoleScope(user.getUserId(), roleId, departId);
        user.setLastLoginDepartId(departId);
        user.setLastLoginRoleId(roleId);
    }

    @Override
    public void changePassword(String userId, String oldPassword, String newPassword) {
        entityService.changePassword(userId, oldPassword, newPassword,userId);
    }

    @Override
    public IDepartment getDepart(IUser user) {
        return entityService.getDepartByUserId(user.getUserId());
    }

    @Override
    public IDepartment getDepart(String departId) {
    	return entityService.getDepart(departId);
    }

    @Override
    public String getRoleName(String roleId) {
    	// Empty ids return null at once, without a lookup.
    	if(ValidateUtil.isEmpty(roleId)) {
    		return null;
    	}
        Role role = entityService.getRole(roleId);
        // When no ordinary role matches, the consignation role table is tried next, so an id found
        // only there still yields that role's name; null comes back when neither holds the id.
        if(null == role){
            ConsignationRole consignationRole = entityService.getConsignationRole(roleId);
        	return null == consignationRole ? null : consignationRole.getName();
        }else{
            return role.getName();
        }
    }

    @Override
    public IUser getUser(String userId) {
        return entityService.getUser(userId);
    }

    @Override
    public IUser getUserByLoginId(String loginId) {
        return entityService.getUserByLoginId(loginId);
    }

    @Override
    public List getRoleScopes(IUser user) {
        // Reuses the id overload so both variants share one lookup path.
        return this.getRoleScopes(user.getUserId());
    }

    @Override
    public List getRoleScopes(String userId) {
        return relationshipService.getAllRoleScopes(userId);
    }

    @Override
    public boolean isMatchedPassword(IUser user, String password) {
        return authenticateService.isMatchedPasswordByUserId(user.getUserId(), password);
    }

    @Override
    public boolean isMatchedPasswordByLoginId(String loginId, String password) {
        return authenticateService.isMatchedPasswordByLoginId(loginId, password);
    }

    @Override
    public boolean isMatchedPasswordByUserId(String userId, String password) {
        return authenticateService.isMatchedPasswordByUserId(userId, password);
    }

    @Override
    public IUser login(String loginId, String password) {
        return authenticateService.login(loginId, password);
    }
    
    @Override
    public IUser login(String loginId){
    	return authenticateService.login(loginId);
    }

    @Override
    public void logout(IUser user) {
        authenticateService.logout(user.getUserId());
    }

    @Override
    public void logout(String userId) {
    	authenticateService.logout(userId);
    }

	@Override
	public void load() {
		// Entity data is loaded before relationship data; destroy undoes them in the reverse
		// order.
		entityService.load();
		relationshipService.load();
	}

	@Override
	public void destroy() {
		// Reverse of the order used by load.
		this.relationshipService.destroy();
		this.entityService.destroy();
	}

	public void setAuthenticateService(AuthenticateService authenticateService) {
		this.authenticateService = authenticateService;
	}

	public void setEntityService(OrganizationEntityService entityService) {
		this.entityService = entityService;
	}

	public void setRelationshipService(
			OrganizationRelationshipService relationshipService) {
		this.relationshipService = relationshipService;
	}
}
