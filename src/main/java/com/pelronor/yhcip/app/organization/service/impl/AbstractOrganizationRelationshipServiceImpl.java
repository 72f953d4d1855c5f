/*
 * Maps object-typed overloads of the organization relationship service onto a smaller set of
 * string-id operations that a subclass supplies: consign, deconsign, role-scope and user queries,
 * grant, isGranted and revoke. Each overload pulls the role, department and user ids out of its
 * arguments and calls the string form. Every consign path ends in consign(ConsignationRole).
 * Overloads that take no time argument use the current moment from getSysTimestamp(), so
 * time-bound queries are answered as of the call. No state is held at this level.
 */
package com.pelronor.yhcip.app.organization.service.impl;

import com.pelronor.sysframework.service.BaseService;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.organization.domain.ConsignationRole;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.domain.RoleScopeUserRelationship;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.organization.service.OrganizationRelationshipService;

import java.sql.Timestamp;
import java.util.List;

public abstract class AbstractOrganizationRelationshipServiceImpl extends BaseService implements OrganizationRelationshipService {
    /**
     * The relationship's own user becomes the consignor, and the consignee receives its role in
     * its department. Returns null without calling anything when either object is null or any of
     * the four ids is empty.
     */
    public ConsignationRole consign(User consignee, RoleScopeUserRelationship relationship,
                                    Timestamp availableBegin, Timestamp availableEnd, String operator, Timestamp operateTime) {
        if (null == consignee || null == relationship
                || ValidateUtil.isEmpty(consignee.getUserId())
                || ValidateUtil.isEmpty(relationship.getUserId())
                || ValidateUtil.isEmpty(relationship.getRoleId())
                || ValidateUtil.isEmpty(relationship.getDepartId())) {
            return null;
        }
        // Argument order matters here: consignor id, then consignee id, then role id and
        // department id.
        return consign(relationship.getUserId(), consignee.getUserId(),
                relationship.getRoleId(), relationship.getDepartId(),
                availableBegin, availableEnd, operator, operateTime);
    }

    /**
     * Same null-on-missing-input rule as above, with the role id and department id taken from the
     * scope.
     */
    public ConsignationRole consign(User consignor, User consignee, RoleScope scope,
                                    Timestamp availableBegin, Timestamp availableEnd, String operator, Timestamp operateTime) {
        if (null == consignor || null == consignee || null == scope
                || ValidateUtil.isEmpty(consignor.getUserId())
                || ValidateUtil.isEmpty(consignee.getUserId())
                || ValidateUtil.isEmpty(scope.getRoleId())
                || ValidateUtil.isEmpty(scope.getDepartId())) {
            return null;
        }
        return consign(consignor.getUserId(), consignee.getUserId(),
                scope.getRoleId(), scope.getDepartId(),
                availableBegin, availableEnd, operator, operateTime);
    }

    /**
     * Same rule again, with the role id and department id read from two separate objects.
     */
    public ConsignationRole consign(User consignor, User consignee, Role role, Department department,
                                    Timestamp availableBegin, Timestamp availableEnd, String operator, Timestamp operateTime) {
        if (null == consignor || null == consignee || null == role || null == department
                || ValidateUtil.isEmpty(consignor.getUserId())
                || ValidateUtil.isEmpty(consignee.getUserId())
                || ValidateUtil.isEmpty(role.getRoleId())
                || ValidateUtil.isEmpty(department.getDepartId())) {
            return null;
        }
        return consign(consignor.getUserId(), consignee.getUserId(),
                role.getRoleId(), department.getDepartId(),
                availableBegin, availableEnd, operator, operateTime);
    }

    /**
     * Every consign overload ends here. Only the four ids are checked, so the validity bounds,
     * operator and operate time may be null and are copied as given.
     */
    public ConsignationRole consign(String consignorId, String consigneeId, String roleId, String departId,
                                    Timestamp availableBegin, Timestamp availableEnd, String operator, Timestamp operateTime) {
        if (ValidateUtil.isEmpty(consignorId) || ValidateUtil.isEmpty(consigneeId)
                || ValidateUtil.isEmpty(roleId) || ValidateUtil.isEmpty(departId)) {
            return null;
        }
        ConsignationRole cr = new ConsignationRole();
        cr.setConsigneeId(consigneeId);
        cr.setRoleId(roleId);
        cr.setDepartId(departId);
        cr.setConsignorId(consignorId);
        cr.setAvailableBegin(availableBegin);
        cr.setAvailableEnd(availableEnd);
        cr.setOperator(operator);
        cr.setOperateTime(operateTime);

        // Hands the filled record to the subclass's consign(ConsignationRole). Once the ids pass,
        // its result is returned instead of null.
        return consign(cr);
    }

    /**
     * Returns silently if the record's own id or any of its four party or scope ids is empty.
     * Operator and operate time are not checked and are passed on even when null.
     */
    public void deconsign(ConsignationRole consignationRole) {
        if (ValidateUtil.isEmpty(consignationRole.getConsignationRoleId())
                || ValidateUtil.isEmpty(consignationRole.getConsignorId())
                || ValidateUtil.isEmpty(consignationRole.getDepartId())
                || ValidateUtil.isEmpty(consignationRole.getRoleId())
                || ValidateUtil.isEmpty(consignationRole.getConsigneeId())) {
            return;
        }
        deconsign(consignationRole.getConsignationRoleId(), consignationRole.getConsignorId(),
                consignationRole.getConsigneeId(), consignationRole.getRoleId(),
                consignationRole.getDepartId(), consignationRole.getOperator(), consignationRole.getOperateTime());
    }

    /**
     * Unlike consign, this is not null-checked: a null user fails on getUserId().
     */
    public List getRoleScopes(User user) {
        return getRoleScopes(user.getUserId());
    }

    /**
     * Both no-time overloads end at getAllRoleScopes(String, Timestamp). For example,
     * getAllRoleScopes(user) becomes getAllRoleScopes(user, now), which becomes
     * getAllRoleScopes(user.getUserId(), now).
     */
    public List getAllRoleScopes(User user) {
        return getAllRoleScopes(user, this.getSysTimestamp());
    }

    public List getAllRoleScopes(String userId) {
        return getAllRoleScopes(userId, this.getSysTimestamp());
    }

    public List getAllRoleScopes(User user, Timestamp onTime) {
        return getAllRoleScopes(user.getUserId(), onTime);
    }

    /**
     * All getUsers overloads end at getUsers(roleId, departId, onTime). Those without a time pass
     * getSysTimestamp() read at call time.
     */
    public List getUsers(RoleScope scope) {
        return getUsers(scope, this.getSysTimestamp());
    }

    public List getUsers(Role role, Department department) {
        return getUsers(role, department, this.getSysTimestamp());
    }

    public List getUsers(String roleId, String departId) {
        return getUsers(roleId, departId, this.getSysTimestamp());
    }

    public List getUsers(RoleScope scope, Timestamp onTime) {
        return getUsers(scope.getRoleId(), scope.getDepartId(), onTime);
    }

    public List getUsers(Role role, Department department, Timestamp onTime) {
        return getUsers(role.getRoleId(), department.getDepartId(), onTime);
    }

    /**
     * Empty lifecycle hooks: nothing is loaded or released at this level.
     */
    public void load() {
    }

    public void destroy() {
    }

    /**
     * Each grant overload packs its ids into a RoleScopeUserRelationship in the constructor order
     * role, department, user, operator, operate time. It then passes that object to
     * grant(RoleScopeUserRelationship).
     */
    public void grant(RoleScope scope, User user, String operator, Timestamp operateTime) {
        grant(new RoleScopeUserRelationship(scope.getRoleId(), scope.getDepartId(), user.getUserId(), operator, operateTime));
    }

    public void grant(Role role, Department department, User user, String operator, Timestamp operateTime) {
        grant(new RoleScopeUserRelationship(role.getRoleId(), department.getDepartId(), user.getUserId(), operator, operateTime));
    }

    public void grant(String roleId, String departId, String userId, String operator, Timestamp operateTime) {
        grant(new RoleScopeUserRelationship(roleId, departId, userId, operator, operateTime));
    }

    /**
     * isGranted overloads without a time check against getSysTimestamp(). Every form ends at
     * isGranted(roleId, departId, userId, onTime).
     */
    public boolean isGranted(RoleScopeUserRelationship relationship) {
        return isGranted(relationship, this.getSysTimestamp());
    }

    public boolean isGranted(RoleScope scope, User user) {
        return isGranted(scope, user, this.getSysTimestamp());
    }

    public boolean isGranted(Role role, Department department, User user) {
        return isGranted(role, department, user, this.getSysTimestamp());
    }

    public boolean isGranted(String roleId, String departId, String userId) {
        return isGranted(roleId, departId, userId, this.getSysTimestamp());
    }

    public boolean isGranted(RoleScopeUserRelationship relationship, Timestamp onTime) {
        return isGranted(relationship.getRoleId(), relationship.getDepartId(), relationship.getUserId(), onTime);
    }

    public boolean isGranted(RoleScope scope, User user, Timestamp onTime) {
        return isGranted(scope.getRoleId(), scope.getDepartId(), user.getUserId(), onTime);
    }

    public boolean isGranted(Role role, Department department, User user, Timestamp onTime) {
        return isGranted(role.getRoleId(), department.getDepartId(), user.getUserId(), onTime);
    }

    /**
     * The five-argument string revoke takes away one user's grant in a scope. The object overloads
     * below only extract ids for it.
     */
    public void revoke(RoleScopeUserRelationship relationship) {
        revoke(relationship.getRoleId(), relationship.getDepartId(), relationship.getUserId(),
                relationship.getOperator(), relationship.getOperateTime());
    }

    public void revoke(RoleScope scope, User user, String operator, Timestamp operateTime) {
        revoke(scope.getRoleId(), scope.getDepartId(), user.getUserId(), operator, operateTime);
    }

    public void revoke(Role role, Department department, User user, String operator, Timestamp operateTime) {
        revoke(role.getRoleId(), department.getDepartId(), user.getUserId(), operator, operateTime);
    }

    /**
     * With no user given, these forward to the four-argument revoke(roleId, departId, operator,
     * operateTime), which takes no user id.
     */
    public void revoke(RoleScope scope, String operator, Timestamp operateTime) {
        revoke(scope.getRoleId(), scope.getDepartId(), operator, operateTime);
    }

    public void revoke(Role role, Department department, String operator, Timestamp operateTime) {
        revoke(role.getRoleId(), department.getDepartId(), operator, operateTime);
    }
}
