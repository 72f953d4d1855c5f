/*
 * Database-backed relationship service that carries out grants, revokes, consignations and grant
 * checks. It works through two DAOs, a uid generator, two security services and the entity
 * service, all injected by setters. Each grant, and each row a revoke removes, also gets a history
 * row built from the relationship's toMap(), a sequence value, the operator, the time and a
 * change-type constant. Deconsigning first withdraws consignations in the operation and granting
 * security services, then removes the consignation role row. isGranted treats a role id that is
 * not a regular role as the id of a consignation role.
 */
package com.pelronor.yhcip.app.organization.service.impl;

import com.pelronor.sysframework.exception.AppException;
import com.pelronor.sysframework.uidgen.service.SimpleUidService;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.organization.dao.ConsignationRoleDao;
import com.pelronor.yhcip.app.organization.dao.RoleScopeUserRelationshipDao;
import com.pelronor.yhcip.app.organization.domain.ConsignationRole;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.RoleScopeUserRelationship;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.organization.service.OrganizationEntityService;
import com.pelronor.yhcip.app.security.domain.AbstractPermission;
import com.pelronor.yhcip.app.security.service.SecurityService;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DbOrganizationRelationshipServiceImpl extends AbstractOrganizationRelationshipServiceImpl {
    /**
     * Logger for the runtime class, so a subclass logs under its own name.
     */
    private Log log = LogFactory.getLog(this.getClass());
    private RoleScopeUserRelationshipDao relationshipDao;
    private SimpleUidService frameworkUidService;
    private ConsignationRoleDao consignationRoleDao;
    /**
     * Two separate SecurityService instances. deconsign calls both with the same arguments, the
     * operation service first.
     */
    private SecurityService operationSecurityService;
    private SecurityService grantingSecurityService;
    private OrganizationEntityService entityService;

    /**
     * Replaces any id already on the record with a fresh uid and marks the record available before
     * inserting it. It returns the same object, which the base-class consign overloads pass back
     * to their callers.
     */
    public ConsignationRole consign(ConsignationRole consignationRole) {
        consignationRole.setConsignationRoleId(frameworkUidService.getStringUid());
        consignationRole.setAvailable(true);
        consignationRoleDao.insert("consignationRole.insertConsignationRole", consignationRole);

        return consignationRole;
    }


    public void deconsign(String consignationRoleId, String consignorId,
                          String consigneeId, String roleId,
                          String departId, String operator, Timestamp operateTime) {
        //1.回收操作(权限,资源)的委托关系
        log.debug("删除操作权限委托");
        // Both security services receive the same two null arguments.
        operationSecurityService.deconsign(consignationRoleId,
                consignorId, consigneeId,
                roleId, departId, null, null,
                operator, operateTime);
        //2.回收授权操作(权限,资源)的委托关系
        log.debug("授权操作权限委托");
        grantingSecurityService.deconsign(consignationRoleId,
                consignorId, consigneeId,
                roleId, departId, null, null,
                operator, operateTime);
        //3.回收委托角色关系
        Map map = new HashMap();
        map.put("consignationRoleId", consignationRoleId);
        map.put("consignorId", consignorId);
        map.put("consigneeId", consigneeId);
        map.put("roleId", roleId);
        map.put("departId", departId);
        map.put("operator", operator);
        map.put("operateTime", operateTime);
        log.debug("授权委派角色");
        int rows = consignationRoleDao.update("consignationRole.deleteConsignationRoleByDTO", map);
        // Only -1 counts as failure; a count of 0 passes silently.
        if (rows == -1) {
            throw new AppException("error");
        }
    }

    /**
     * Thin delegations to the DAO. The time-bound variants get the timestamp the base-class
     * overloads resolved.
     */
    public List getRoleScopes(String userId) {
        return relationshipDao.getRoleScopes(userId);
    }

    public List getAllRoleScopes(String userId, Timestamp onTime) {
        return relationshipDao.getAllRoleScopes(userId, onTime);
    }

    public List getUsers(String roleId, String departId, Timestamp onTime) {
        return relationshipDao.getUsers(roleId, departId, onTime);
    }

    /**
     * Writes the relationship row first, then a history row from its map. yae372 gets
     * CONSTANT_CHANGE_TYPE_ARS here, while revoke writes CONSTANT_CHANGE_TYPE_RRS. yae367 gets a
     * fresh value from sequence SEQ_DEFAULT.
     */
    public void grant(RoleScopeUserRelationship relationship) {
        relationshipDao.insert("roleScopeUserRelationship.insertRoleScopeUserRelationship", relationship);
        Map map = relationship.toMap();
        map.put("yae367", this.getSequence("SEQ_DEFAULT"));
        map.put("yae369", relationship.getOperator());
        map.put("yae370", relationship.getOperateTime());
        map.put("yae372", AbstractPermission.CONSTANT_CHANGE_TYPE_ARS);
        relationshipDao.insert("roleScopeUserRelationship.insertRoleScopeUserRelationshipHistory", map);
    }

    /**
     * Returns false if any argument is empty. For a regular role, the role must be available and
     * the user must hold an available scope for it in that department. On that path onTime is used
     * only in the emptiness check.
     */
    public boolean isGranted(String roleId, String departId, String userId, Timestamp onTime) {
        if (ValidateUtil.isEmpty(roleId) || ValidateUtil.isEmpty(departId)
                || ValidateUtil.isEmpty(userId) || ValidateUtil.isEmpty(onTime)) {
            return false;
        }
        Role role = entityService.getRole(roleId);
        if (null != role) {
            if (!role.isAvailabled()) {
                return false;
            } else {
                RoleScope roleScope = relationshipDao.getRoleScope(roleId, departId, userId);
                return null != roleScope && roleScope.isAvailabled();
            }
        } else {
            // not a regular role: look it up as a consignation role
            ConsignationRole consignationRole = entityService.getConsignationRole(roleId);
            return null != consignationRole && consignationRole.isAvailable(onTime)
                    && consignationRole.getDepartId().equals(departId)
                    && userId.equals(consignationRole.getConsigneeId());

        }
    }

    public void revoke(String roleId, String departId, String userId, String operator, Timestamp operateTime) {
        Map map = new HashMap();
        map.put("roleId", roleId);
        map.put("departId", departId);
        map.put("userId", userId);
        // a history row for every row that the delete below removes; any of the three keys may be null
        List relationships = relationshipDao.queryForList("roleScopeUserRelationship.getRoleScopeUserRelationships", map);
        for (int i = 0; i < relationships.size(); i++) {
            Map history = ((RoleScopeUserRelationship) relationships.get(i)).toMap();
            // Each history row draws its own sequence value, so n matched rows use n values.
            history.put("yae367", this.getSequence("SEQ_DEFAULT"));
            history.put("yae369", operator);
            history.put("yae370", operateTime);
            history.put("yae372", AbstractPermission.CONSTANT_CHANGE_TYPE_RRS);
            relationshipDao.insert("roleScopeUserRelationship.insertRoleScopeUserRelationshipHistory", history);
        }
        int rows = relationshipDao.delete("roleScopeUserRelationship.deleteRoleScopeUserRelationshipByDTO", map);
        if (rows == -1) {
            throw new AppException("error");
        }
    }

    /**
     * This scope-wide revoke passes a null user id. The overloads below likewise pass null for
     * every key except the role, user or department they were given.
     */
    public void revoke(String roleId, String departId, String operator, Timestamp operateTime) {
        revoke(roleId, departId, null, operator, operateTime);
    }

    /**
     * A null role, user or department makes these overloads return without touching the database.
     */
    public void revoke(Role role, String operator, Timestamp operateTime) {
        if (null == role) {
            return;
        }
        revoke(role.getRoleId(), null, null, operator, operateTime);
    }

    public void revoke(User user, String operator, Timestamp operateTime) {
        if (null == user) {
            return;
        }
        revoke(null, null, user.getUserId(), operator, operateTime);
    }

    public void revoke(Department department, String operator, Timestamp operateTime) {
        if (null == department) {
            return;
        }
        revoke(null, department.getDepartId(), null, operator, operateTime);
    }

    /**
     * Setter injection. Every collaborator set below is used without a null check, so all must be
     * set before the service is used.
     */
    public void setRelationshipDao(RoleScopeUserRelationshipDao relationshipDao) {
        this.relationshipDao = relationshipDao;
    }

    public void setConsignationRoleDao(ConsignationRoleDao consignationRoleDao) {
        this.consignationRoleDao = consignationRoleDao;
    }

    public void setFrameworkUidService(SimpleUidService frameworkUidService) {
        this.frameworkUidService = frameworkUidService;
    }

    public void setGrantingSecurityService(SecurityService grantingSecurityService) {
        this.grantingSecurityService = grantingSecurityService;
    }

    public void setOperationSecurityService(SecurityService operationSecurityService) {
        this.operationSecurityService = operationSecurityService;
    }

    public void setEntityService(OrganizationEntityService entityService) {
        this.entityService = entityService;
    }
}
