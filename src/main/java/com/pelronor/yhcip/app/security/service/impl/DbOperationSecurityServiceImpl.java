/*
 * Answers permission questions and records grants, revocations and consignments of operations on
 * resources, all through named statements on four injected DAOs. Read methods come in pairs with
 * and without a departId: each resolves the role through the inherited isAvailable or
 * entityService lookups, then branches on whether it got a Role or a ConsignationRole and on the
 * role kind to pick a statement and an optional menuType filter. An unresolved role gives null for
 * list queries and false for checks. Writes run in a fixed order: grant inserts a missing row plus
 * a history row or updates a changed one, while revoke first calls deconsign, then writes one
 * history row per matching grant, then deletes. The four DAO setters must run before any method is
 * called, and the nohidden flag is shared by every menu query.
 */
package com.pelronor.yhcip.app.security.service.impl;

import com.pelronor.sysframework.exception.AppException;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.organization.domain.ConsignationRole;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.security.dao.ConsignedOperationDao;
import com.pelronor.yhcip.app.security.dao.PermissionDao;
import com.pelronor.yhcip.app.security.dao.RoleOperationDao;
import com.pelronor.yhcip.app.security.dao.RoleScopeOperationDao;
import com.pelronor.yhcip.app.security.domain.AbstractPermission;
import com.pelronor.yhcip.app.security.domain.AbstractResource;
import com.pelronor.yhcip.app.security.domain.AbstractScopePermission;
import com.pelronor.yhcip.app.security.domain.ConsignedOperation;
import com.pelronor.yhcip.app.security.domain.Menu;
import com.pelronor.yhcip.app.security.domain.RoleOperation;
import com.pelronor.yhcip.app.security.domain.RoleScopeOperation;
import com.pelronor.yhcip.app.security.service.SecurityService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on the base class for isAvailable, entityService, getSequence and sort; this class adds
 * only the statement names and parameter maps.
 */
public class DbOperationSecurityServiceImpl extends AbstractSecurityServiceImpl implements SecurityService {
    /**
     * Runs every read statement; like the three DAOs below it stays null until its setter runs,
     * and no method checks for that.
     */
    private PermissionDao permissionDao;
    private RoleOperationDao roleOperationDao;
    private RoleScopeOperationDao roleScopeOperationDao;
    private ConsignedOperationDao consignedOperationDao;
    /**
     * Defaults to false, so menu queries carry a "hidden" parameter unless this is set to true.
     */
    private boolean nohidden;

    /**
     * Does no setup; all collaborators arrive through the setters after construction.
     */
    public DbOperationSecurityServiceImpl() {
    }

    /**
     * The key argument names the parameter that keyValue is bound to, so callers pick between
     * "superMenuId" and "parentMenuId". The result is null when isAvailable returns null, when it
     * returns an object that is neither a Role nor a ConsignationRole, or when the role matches
     * none of the five kind checks.
     */
    private List getGrantedMenusByKey(String key, String keyValue, String roleId, String departId, Timestamp time) {
        Object available = this.isAvailable(roleId, departId, time);
        if (null == available) {
            return null;
        } else {
            HashMap params = new HashMap();
            // With the default nohidden=false, the map gets "hidden" set to Menu.CONSTANT_SHOW;
            // with true, the key is absent altogether.
            if (!this.nohidden) {
                params.put("hidden", Menu.CONSTANT_SHOW);
            }

            params.put(key, keyValue);
            params.put("roleId", roleId);
            params.put("departId", departId);
            params.put("time", time);
            // A Role runs the role-scope statements below and a ConsignationRole runs the
            // consignation statements; the kind checks are the same in both branches.
            if (available instanceof Role) {
                Role role = (Role)available;
                // The checks run in a fixed order, so a role that answers true to more than one
                // predicate takes the first matching branch.
                if (role.isSuperAdministrator()) {
                    params.put("menuType", Menu.CONSTANT_MENUTYPE_ADMINISTRATE);
                    return this.permissionDao.queryForList("permission.getSuperAdministratorMenus", params);
                } else if (role.isDeveloper()) {
                    return this.permissionDao.queryForList("permission.getSuperAdministratorMenus", params);
                } else if (role.isAdministrator()) {
                    params.put("menuType", Menu.CONSTANT_MENUTYPE_ADMINISTRATE);
                    return this.permissionDao.queryForList("permission.getOperationMenusByRoleScope", params);
                } else if (role.isUserNature()) {
                    return this.permissionDao.queryForList("permission.getOperationMenusByRoleScope", params);
                } else if (role.isBusinessOperator()) {
                    params.put("menuType", Menu.CONSTANT_MENUTYPE_BUISNESSOPERATE);
                    return this.permissionDao.queryForList("permission.getOperationMenusByRoleScope", params);
                } else {
                    return null;
                }
            } else if (available instanceof ConsignationRole) {
                // Mirrors the Role branch, but the three non-super kinds query by consignation
                // role instead of by role scope.
                ConsignationRole consignationRole = (ConsignationRole)available;
                if (consignationRole.isSuperAdministrator()) {
                    params.put("menuType", Menu.CONSTANT_MENUTYPE_ADMINISTRATE);
                    return this.permissionDao.queryForList("permission.getSuperAdministratorMenus", params);
                } else if (consignationRole.isDeveloper()) {
                    return this.permissionDao.queryForList("permission.getSuperAdministratorMenus", params);
                } else if (consignationRole.isAdministrator()) {
                    params.put("menuType", Menu.CONSTANT_MENUTYPE_ADMINISTRATE);
                    return this.permissionDao.queryForList("permission.getOperationMenusByConsignationRole", params);
                } else if (consignationRole.isUserNature()) {
                    return this.permissionDao.queryForList("permission.getOperationMenusByConsignationRole", params);
                } else if (consignationRole.isBusinessOperator()) {
                    params.put("menuType", Menu.CONSTANT_MENUTYPE_BUISNESSOPERATE);
                    return this.permissionDao.queryForList("permission.getOperationMenusByConsignationRole", params);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the raw query list keyed by superMenuId; unlike the overload without departId, it
     * applies no sort.
     */
    public List getGrantedAllMenus(String menuId, String roleId, String departId, Timestamp time, String ignored) {
        return this.getGrantedMenusByKey("superMenuId", menuId, roleId, departId, time);
    }

    /**
     * Binds menuId as "parentMenuId" in the shared helper.
     */
    public List getGrantedMenus(String menuId, String roleId, String departId, Timestamp time, String ignored) {
        return this.getGrantedMenusByKey("parentMenuId", menuId, roleId, departId, time);
    }

    /**
     * Unlike the menu helper, there is no hidden filter and no role-kind branching; only the Role
     * or ConsignationRole type chooses the statement.
     */
    private List getGrantedPageItemsByKey(String key, String keyValue, String roleId, String departId, Timestamp time) {
        Object available = this.isAvailable(roleId, departId, time);
        if (null == available) {
            return null;
        } else {
            HashMap params = new HashMap();
            params.put(key, keyValue);
            params.put("roleId", roleId);
            params.put("departId", departId);
            params.put("time", time);
            if (available instanceof Role) {
                return this.permissionDao.queryForList("permission.getOperationPageItemsByRoleScope", params);
            } else {
                // Any other non-null object from isAvailable yields null.
                return available instanceof ConsignationRole ? this.permissionDao.queryForList("permission.getOperationPageItemsByConsignationRole", params) : null;
            }
        }
    }

    /**
     * Binds resourceId as "superResourceId".
     */
    public List getGrantedAllPageItems(String resourceId, String roleId, String departId, Timestamp time) {
        return this.getGrantedPageItemsByKey("superResourceId", resourceId, roleId, departId, time);
    }

    /**
     * Binds pageId as "pageId".
     */
    public List getGrantedPageItems(String pageId, String roleId, String departId, Timestamp time) {
        return this.getGrantedPageItemsByKey("pageId", pageId, roleId, departId, time);
    }

    /**
     * Both menuId and path must be non-empty; otherwise null is returned before any role lookup or
     * query runs.
     */
    public List getGrantedPageItems(String menuId, String path, String roleId, String departId, Timestamp time) {
        if (!ValidateUtil.isEmpty(menuId) && !ValidateUtil.isEmpty(path)) {
            Object available = this.isAvailable(roleId, departId, time);
            if (null == available) {
                return null;
            } else {
                HashMap params = new HashMap();
                params.put("menuId", menuId);
                params.put("path", path);
                params.put("roleId", roleId);
                params.put("departId", departId);
                params.put("time", time);
                if (available instanceof Role) {
                    return this.permissionDao.queryForList("permission.getOperationPageItemPermissionsByRoleScope", params);
                } else {
                    return available instanceof ConsignationRole ? this.permissionDao.queryForList("permission.getOperationPageItemPermissionsByConsignationRole", params) : null;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Both a Role and a ConsignationRole run the same "permission.getOperationPages" statement, so
     * the type check only separates them from other objects, which get null.
     */
    private List getGrantedPagesByKey(String key, String keyValue, String roleId, String departId, Timestamp time) {
        Object available = this.isAvailable(roleId, departId, time);
        if (null == available) {
            return null;
        } else {
            HashMap params = new HashMap();
            params.put(key, keyValue);
            params.put("roleId", roleId);
            params.put("departId", departId);
            params.put("time", time);
            if (available instanceof Role) {
                return this.permissionDao.queryForList("permission.getOperationPages", params);
            } else {
                return available instanceof ConsignationRole ? this.permissionDao.queryForList("permission.getOperationPages", params) : null;
            }
        }
    }

    /**
     * Binds menuId as "superMenuId".
     */
    public List getGrantedAllPages(String menuId, String roleId, String departId, Timestamp time) {
        return this.getGrantedPagesByKey("superMenuId", menuId, roleId, departId, time);
    }

    /**
     * Binds menuId as "menuId".
     */
    public List getGrantedPages(String menuId, String roleId, String departId, Timestamp time) {
        return this.getGrantedPagesByKey("menuId", menuId, roleId, departId, time);
    }

    /**
     * Acts only on a RoleScopeOperation; any other AbstractScopePermission returns without effect.
     * The resource type is always overwritten from the operate type: menu-visit gives the menu
     * resource type and any other value gives the page-item type. A missing row is inserted with a
     * history row. An existing row is updated only when its resource type or operate type differs,
     * and an identical row causes no write.
     */
    public void grant(AbstractScopePermission permission) {
        if (permission instanceof RoleScopeOperation) {
            permission.setResourceType(permission.getOperateType().equals(AbstractPermission.CONSTANT_MENU_VISIT) ? AbstractResource.CONSTANT_RESOURCE_MENU : AbstractResource.CONSTANT_RESOURCE_PAGEITEM);
            // The lookup uses permission.getPK(), so which fields make a row "existing" is decided
            // by that key, not by all of the fields.
            RoleScopeOperation existing = (RoleScopeOperation)this.roleScopeOperationDao.queryForObject("roleScopeOperation.getRoleScopeOperationByKey", permission.getPK());
            if (null == existing) {
                this.roleScopeOperationDao.insert("roleScopeOperation.insertRoleScopeOperation", permission);
                // The history map starts from the permission's own map and adds a fresh
                // SEQ_DEFAULT sequence value, the operator, the operate time and the GOP change
                // type under the keys below.
                Map history = permission.toMap();
                history.put("yae367", this.getSequence("SEQ_DEFAULT"));
                history.put("yae369", permission.getOperator());
                history.put("yae370", permission.getOperateTime());
                history.put("yae372", AbstractPermission.CONSTANT_CHANGE_TYPE_GOP);
                this.roleScopeOperationDao.insert("roleScopeOperation.insertRoleScopeOperationHistory", history);
            } else if (!existing.getResourceType().equals(permission.getResourceType()) || !existing.getOperateType().equals(permission.getOperateType())) {
                // An update result of -1 is turned into an AppException; any other count,
                // including zero, is accepted.
                int updated = this.roleScopeOperationDao.update("roleScopeOperation.updateRoleScopeOperationByDTO", permission.toMap());
                if (updated == -1) {
                    throw new AppException("error");
                }
            }
        }

    }

    /**
     * Same flow as the scoped grant, but for RoleOperation rows and the roleOperation statements;
     * any other AbstractPermission is ignored.
     */
    public void grant(AbstractPermission permission) {
        if (permission instanceof RoleOperation) {
            permission.setResourceType(permission.getOperateType().equals(AbstractPermission.CONSTANT_MENU_VISIT) ? AbstractResource.CONSTANT_RESOURCE_MENU : AbstractResource.CONSTANT_RESOURCE_PAGEITEM);
            RoleOperation existing = (RoleOperation)this.roleOperationDao.queryForObject("roleOperation.getRoleOperationByKey", permission.getPK());
            if (null == existing) {
                this.roleOperationDao.insert("roleOperation.insertRoleOperation", permission);
                Map history = permission.toMap();
                history.put("yae367", this.getSequence("SEQ_DEFAULT"));
                history.put("yae369", permission.getOperator());
                history.put("yae370", permission.getOperateTime());
                history.put("yae372", AbstractPermission.CONSTANT_CHANGE_TYPE_GOP);
                this.roleOperationDao.insert("roleOperation.insertRoleOperationHistory", history);
            } else if (!existing.getResourceType().equals(permission.getResourceType()) || !existing.getOperateType().equals(permission.getOperateType())) {
                int updated = this.roleOperationDao.update("roleOperation.updateRoleOperationByDTO", permission.toMap());
                if (updated == -1) {
                    throw new AppException("error");
                }
            }
        }

    }

    /**
     * Builds the permission from its fields and leaves the resource type unset, because grant
     * derives it from operateType.
     */
    public void grant(String roleId, String resourceId, String operateType, String operator, Timestamp operateTime) {
        RoleOperation operation = new RoleOperation();
        operation.setRoleId(roleId);
        operation.setResourceId(resourceId);
        operation.setOperateType(operateType);
        operation.setOperator(operator);
        operation.setOperateTime(operateTime);
        this.grant(operation);
    }

    /**
     * Adds departId to the fields set by the unscoped builder; the grant overload chosen for
     * RoleScopeOperation then decides the table.
     */
    public void grant(String roleId, String departId, String resourceId, String operateType, String operator, Timestamp operateTime) {
        RoleScopeOperation operation = new RoleScopeOperation();
        operation.setRoleId(roleId);
        operation.setDepartId(departId);
        operation.setResourceId(resourceId);
        operation.setOperateType(operateType);
        operation.setOperator(operator);
        operation.setOperateTime(operateTime);
        this.grant(operation);
    }

    /**
     * Binds the consignation role's own id and departId rather than any caller-supplied scope. A
     * count above zero means granted, and a role of none of the five kinds is not granted.
     */
    private boolean isGrantedByConsignationRole(ConsignationRole role, String resourceId, String operateType, Timestamp time) {
        HashMap params = new HashMap();
        params.put("resourceId", resourceId);
        params.put("operateType", operateType);
        params.put("roleId", role.getConsignationRoleId());
        params.put("departId", role.getDepartId());
        params.put("time", time);
        // Super administrators and developers share the super-administrator count statement; only
        // super administrators also get the administrate menuType.
        if (role.isSuperAdministrator()) {
            params.put("menuType", Menu.CONSTANT_MENUTYPE_ADMINISTRATE);
            return ((Integer)this.permissionDao.queryForObject("permission.getSuperAdministratorResourcesCount", params)).intValue() > 0;
        } else if (role.isDeveloper()) {
            return ((Integer)this.permissionDao.queryForObject("permission.getSuperAdministratorResourcesCount", params)).intValue() > 0;
        } else if (role.isAdministrator()) {
            params.put("menuType", Menu.CONSTANT_MENUTYPE_ADMINISTRATE);
            return ((Integer)this.permissionDao.queryForObject("permission.getOperationResourcesCountByConsignationRole", params)).intValue() > 0;
        } else if (role.isUserNature()) {
            return ((Integer)this.permissionDao.queryForObject("permission.getOperationResourcesCountByConsignationRole", params)).intValue() > 0;
        } else if (role.isBusinessOperator()) {
            params.put("menuType", Menu.CONSTANT_MENUTYPE_BUISNESSOPERATE);
            return ((Integer)this.permissionDao.queryForObject("permission.getOperationResourcesCountByConsignationRole", params)).intValue() > 0;
        } else {
            return false;
        }
    }

    /**
     * All four arguments must be non-empty, so a null time returns false here, unlike the
     * user-based checks. The id is first looked up as a Role. Only when no Role exists is it
     * looked up as a ConsignationRole, which must be available at the given time. A found Role is
     * checked with isAvailabled(), which takes no time.
     */
    public boolean isGranted(String roleId, String resourceId, String operateType, Timestamp time) {
        if (!ValidateUtil.isEmpty(roleId) && !ValidateUtil.isEmpty(resourceId) && !ValidateUtil.isEmpty(operateType) && !ValidateUtil.isEmpty(time)) {
            Role role = this.entityService.getRole(roleId);
            if (null == role) {
                ConsignationRole consignationRole = this.entityService.getConsignationRole(roleId);
                // A ConsignationRole is only checked when it is present and available at the given
                // time; both a missing one and an expired one give false.
                if (null != consignationRole && consignationRole.isAvailable(time)) {
                    return this.isGrantedByConsignationRole(consignationRole, resourceId, operateType, time);
                } else {
                    return false;
                }
            } else if (!role.isAvailabled()) {
                return false;
            } else {
                // No departId is put, so the role-based count statements run without a scope.
                HashMap params = new HashMap();
                params.put("resourceId", resourceId);
                params.put("operateType", operateType);
                // Uses the id stored on the loaded role rather than the caller's argument.
                params.put("roleId", role.getRoleId());
                params.put("time", time);
                if (role.isSuperAdministrator()) {
                    params.put("menuType", Menu.CONSTANT_MENUTYPE_ADMINISTRATE);
                    return ((Integer)this.permissionDao.queryForObject("permission.getSuperAdministratorResourcesCount", params)).intValue() > 0;
                } else if (role.isDeveloper()) {
                    return ((Integer)this.permissionDao.queryForObject("permission.getSuperAdministratorResourcesCount", params)).intValue() > 0;
                } else if (role.isAdministrator()) {
                    params.put("menuType", Menu.CONSTANT_MENUTYPE_ADMINISTRATE);
                    return ((Integer)this.permissionDao.queryForObject("permission.getOperationResourcesCountByRole", params)).intValue() > 0;
                } else if (role.isUserNature()) {
                    return ((Integer)this.permissionDao.queryForObject("permission.getOperationResourcesCountByRole", params)).intValue() > 0;
                } else if (role.isBusinessOperator()) {
                    params.put("menuType", Menu.CONSTANT_MENUTYPE_BUISNESSOPERATE);
                    return ((Integer)this.permissionDao.queryForObject("permission.getOperationResourcesCountByRole", params)).intValue() > 0;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Only resourceId and operateType are checked for emptiness here; roleId, departId and time
     * are left to isAvailable, whose null result gives false.
     */
    public boolean isGranted(String roleId, String departId, String resourceId, String operateType, Timestamp time) {
        if (!ValidateUtil.isEmpty(resourceId) && !ValidateUtil.isEmpty(operateType)) {
            Object available = this.isAvailable(roleId, departId, time);
            if (null == available) {
                return false;
            } else {
                HashMap params;
                if (available instanceof Role) {
                    Role role = (Role)available;
                    params = new HashMap();
                    params.put("resourceId", resourceId);
                    params.put("operateType", operateType);
                    // Binds the caller's roleId and departId directly, unlike the unscoped
                    // overload, which takes the id from the loaded role.
                    params.put("roleId", roleId);
                    params.put("departId", departId);
                    params.put("time", time);
                    if (role.isSuperAdministrator()) {
                        params.put("menuType", Menu.CONSTANT_MENUTYPE_ADMINISTRATE);
                        return ((Integer)this.permissionDao.queryForObject("permission.getSuperAdministratorResourcesCount", params)).intValue() > 0;
                    } else if (role.isDeveloper()) {
                        return ((Integer)this.permissionDao.queryForObject("permission.getSuperAdministratorResourcesCount", params)).intValue() > 0;
                    } else if (role.isAdministrator()) {
                        params.put("menuType", Menu.CONSTANT_MENUTYPE_ADMINISTRATE);
                        return ((Integer)this.permissionDao.queryForObject("permission.getOperationResourcesCountByRoleScope", params)).intValue() > 0;
                    } else if (role.isUserNature()) {
                        return ((Integer)this.permissionDao.queryForObject("permission.getOperationResourcesCountByRoleScope", params)).intValue() > 0;
                    } else if (role.isBusinessOperator()) {
                        params.put("menuType", Menu.CONSTANT_MENUTYPE_BUISNESSOPERATE);
                        return ((Integer)this.permissionDao.queryForObject("permission.getOperationResourcesCountByRoleScope", params)).intValue() > 0;
                    } else {
                        return false;
                    }
                } else if (available instanceof ConsignationRole) {
                    ConsignationRole consignationRole = (ConsignationRole)available;
                    // The departId argument is not passed on; the consignation check uses the
                    // depart id stored on the consignation role.
                    return this.isGrantedByConsignationRole(consignationRole, resourceId, operateType, time);
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Tries up to four counts in order and returns true at the first positive one. First, if the
     * user holds a super-administrator role at the given time, it checks the super-administrator
     * resource count with the administrate menu type. Otherwise, or if that count is zero, it runs
     * the user count three times with different roleType and menuType values. For example, when
     * the super-administrator check and the first two user counts are zero, the third count alone
     * decides the result.
     */
    private boolean isGrantedByUser(String userId, String resourceId, String operateType, Timestamp time) {
        HashMap superParams = new HashMap();
        superParams.put("userId", userId);
        superParams.put("time", time);
        if (((Integer)this.permissionDao.queryForObject("permission.getSuperAdministratorsCountByUser", superParams)).intValue() > 0) {
            // The resource keys are added to the same map only after the super-administrator check
            // passes, so the first count sees just userId and time.
            superParams.put("resourceId", resourceId);
            superParams.put("operateType", operateType);
            superParams.put("menuType", Menu.CONSTANT_MENUTYPE_ADMINISTRATE);
            if (((Integer)this.permissionDao.queryForObject("permission.getSuperAdministratorResourcesCount", superParams)).intValue() > 0) {
                return true;
            }
        }

        // roleType values are passed as SQL IN-list fragments
        HashMap params = new HashMap();
        params.put("userId", userId);
        params.put("resourceId", resourceId);
        params.put("operateType", operateType);
        params.put("time", time);
        // The first pass puts no menuType, so it runs without a menu-type value.
        params.put("roleType", "'04'");
        if (((Integer)this.permissionDao.queryForObject("permission.getOperationResourcesCountByUser", params)).intValue() > 0) {
            return true;
        } else {
            // The same map is reused; only roleType changes and menuType is added, so userId,
            // resourceId, operateType and time carry over.
            params.put("roleType", "'01','02'");
            params.put("menuType", Menu.CONSTANT_MENUTYPE_ADMINISTRATE);
            if (((Integer)this.permissionDao.queryForObject("permission.getOperationResourcesCountByUser", params)).intValue() > 0) {
                return true;
            } else {
                params.put("roleType", "'03'");
                // Overwrites the administrate menu type put by the previous pass.
                params.put("menuType", Menu.CONSTANT_MENUTYPE_BUISNESSOPERATE);
                return ((Integer)this.permissionDao.queryForObject("permission.getOperationResourcesCountByUser", params)).intValue() > 0;
            }
        }
    }

    /**
     * userId, resourceId and operateType must be non-empty, but time is not checked here. The user
     * must exist and pass isAvailabled() before any count runs.
     */
    public boolean isGrantedByUserId(String userId, String resourceId, String operateType, Timestamp time) {
        if (!ValidateUtil.isEmpty(userId) && !ValidateUtil.isEmpty(resourceId) && !ValidateUtil.isEmpty(operateType)) {
            User user = this.entityService.getUser(userId);
            if (null != user && user.isAvailabled()) {
                return this.isGrantedByUser(userId, resourceId, operateType, time);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Resolves the login id to a user first, and the checks then run on that user's userId, never
     * on the login id.
     */
    public boolean isGrantedByLoginId(String loginId, String resourceId, String operateType, Timestamp time) {
        if (!ValidateUtil.isEmpty(loginId) && !ValidateUtil.isEmpty(resourceId) && !ValidateUtil.isEmpty(operateType)) {
            User user = this.entityService.getUserByLoginId(loginId);
            if (null != user && user.isAvailabled()) {
                return this.isGrantedByUser(user.getUserId(), resourceId, operateType, time);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Consignments are removed first, through deconsign with only roleId, resourceId and
     * operateType set, so nestingSelect is always put for that call. The lookup then matches on
     * roleId and resourceId only, because operateType is not yet in the map. Each row found gets
     * its own history insert with a new sequence value. For example, three rows give three
     * sequence values, three history inserts and one delete. When no rows are found, nothing is
     * deleted here.
     */
    public void revoke(String roleId, String resourceId, String operateType, String operator, Timestamp time) {
        this.deconsign(null, null, null, roleId, null, resourceId, operateType, operator, time);
        HashMap params = new HashMap();
        params.put("roleId", roleId);
        params.put("resourceId", resourceId);
        List operations = this.roleOperationDao.queryForList("roleOperation.getRoleOperations", params);
        if (ValidateUtil.isNotEmpty(operations)) {
            // The yae369 and yae370 keys carry the revoking operator and time, while the operator
            // and operateTime keys set in the loop carry each row's original values.
            params.put("yae369", operator);
            params.put("yae370", time);
            params.put("yae372", AbstractPermission.CONSTANT_CHANGE_TYPE_ROP);

            for(int i = 0; i < operations.size(); ++i) {
                RoleOperation operation = (RoleOperation)operations.get(i);
                // The loop overwrites resourceId in the shared map, which is why the caller's
                // resourceId is put back before the delete.
                params.put("resourceId", operation.getResourceId());
                params.put("operateType", operation.getOperateType());
                params.put("resourceType", operation.getResourceType());
                params.put("operator", operation.getOperator());
                params.put("operateTime", operation.getOperateTime());
                params.put("yae367", this.getSequence("SEQ_DEFAULT"));
                this.roleOperationDao.insert("roleOperation.insertRoleOperationHistory", params);
            }

            params.put("resourceId", resourceId);
            params.put("operateType", operateType);
            // Removes the last row's resource type so the delete is not narrowed by it.
            params.remove("resourceType");
            this.roleOperationDao.delete("roleOperation.deleteRoleOperationByDTO", params);
        }

    }

    /**
     * Same order as the unscoped revoke: deconsign, then look up by roleId, departId and
     * resourceId, then write one history row per result, then one delete. The departId argument is
     * also passed to deconsign.
     */
    public void revoke(String roleId, String departId, String resourceId, String operateType, String operator, Timestamp time) {
        this.deconsign(null, null, null, roleId, departId, resourceId, operateType, operator, time);
        HashMap params = new HashMap();
        params.put("roleId", roleId);
        params.put("departId", departId);
        params.put("resourceId", resourceId);
        List operations = this.roleScopeOperationDao.queryForList("roleScopeOperation.getRoleScopeOperations", params);
        if (ValidateUtil.isNotEmpty(operations)) {
            params.put("yae369", operator);
            params.put("yae370", time);
            params.put("yae372", AbstractPermission.CONSTANT_CHANGE_TYPE_ROP);

            for(int i = 0; i < operations.size(); ++i) {
                RoleScopeOperation operation = (RoleScopeOperation)operations.get(i);
                // The history row takes the row's departId when the caller passed null or a
                // different value. The caller's departId is put back for the delete after the loop.
                if (departId == null || !departId.equals(operation.getDepartId())) {
                    params.put("departId", operation.getDepartId());
                }

                // These per-row values overwrite the shared map on every pass; only departId,
                // resourceId and operateType are reset after the loop.
                params.put("resourceId", operation.getResourceId());
                params.put("operateType", operation.getOperateType());
                params.put("resourceType", operation.getResourceType());
                params.put("operator", operation.getOperator());
                params.put("operateTime", operation.getOperateTime());
                params.put("yae367", this.getSequence("SEQ_DEFAULT"));
                this.roleOperationDao.insert("roleScopeOperation.insertRoleScopeOperationHistory", params);
            }

            params.put("departId", departId);
            params.put("resourceId", resourceId);
            params.put("operateType", operateType);
            // As in the unscoped revoke, resourceType is removed so the delete is not filtered by
            // the last row's value.
            params.remove("resourceType");
            this.roleScopeOperationDao.delete("roleScopeOperation.deleteRoleScopeOperationByDTO", params);
        }

    }

    /**
     * Inserts directly, with no existence check and no history row, unlike grant; a repeated
     * consignment is left to the statement and database.
     */
    public void consign(String consignationRoleId, String resourceId, String operateType, String operator, Timestamp operateTime) {
        ConsignedOperation operation = new ConsignedOperation();
        operation.setConsignationRoleId(consignationRoleId);
        operation.setResourceId(resourceId);
        operation.setOperateType(operateType);
        operation.setOperator(operator);
        operation.setOperateTime(operateTime);
        this.consignedOperationDao.insert("consignedOperation.insertConsignedOperation", operation);
    }

    /**
     * Every key is put even when its value is null, so the statement always receives the full set.
     * nestingSelect is set to "1" when any of roleId, departId, consigneeId or consignorId is
     * empty. For example, the unscoped revoke passes null consignor, consignee and depart ids, so
     * the flag is set.
     */
    public void deconsign(String consignationRoleId, String consignorId, String consigneeId, String roleId, String departId, String resourceId, String operateType, String operator, Timestamp operateTime) {
        HashMap params = new HashMap();
        params.put("consignationRoleId", consignationRoleId);
        params.put("consignorId", consignorId);
        params.put("consigneeId", consigneeId);
        params.put("roleId", roleId);
        params.put("departId", departId);
        // The consignationRoleId argument plays no part in this check.
        if (ValidateUtil.isEmpty(roleId) || ValidateUtil.isEmpty(departId) || ValidateUtil.isEmpty(consigneeId) || ValidateUtil.isEmpty(consignorId)) {
            params.put("nestingSelect", "1");
        }

        params.put("resourceId", resourceId);
        params.put("operateType", operateType);
        params.put("operator", operator);
        params.put("operateTime", operateTime);
        this.consignedOperationDao.delete("consignedOperation.deleteConsignedOperationByDTO", params);
    }

    /**
     * The map holds only resourceId and operateType.
     */
    public List getGrantedRoles(String resourceId, String operateType, Timestamp time) {
        HashMap params = new HashMap();
        params.put("resourceId", resourceId);
        params.put("operateType", operateType);
        return this.permissionDao.queryForList("permission.getOperationRoles", params);
    }

    /**
     * Same two keys as getGrantedRoles, run against the role-scope statement.
     */
    public List getGrantedRoleScopes(String resourceId, String operateType, Timestamp time) {
        HashMap params = new HashMap();
        params.put("resourceId", resourceId);
        params.put("operateType", operateType);
        return this.permissionDao.queryForList("permission.getOperationRoleScopes", params);
    }

    /**
     * Variant without departId: it uses isAvailable(roleId, time) and role queries without a
     * scope. As in the scoped version, a super-administrator Role gets menuType "1".
     */
    private List getGrantedMenusByKey(String key, String keyValue, String roleId, Timestamp time) {
        // The single-argument isAvailable takes no depart id, so only roleId and time are bound,
        // never departId.
        Object available = this.isAvailable(roleId, time);
        if (null == available) {
            return null;
        } else {
            HashMap params = new HashMap();
            if (!this.nohidden) {
                params.put("hidden", Menu.CONSTANT_SHOW);
            }

            params.put(key, keyValue);
            params.put("roleId", roleId);
            params.put("time", time);
            if (available instanceof Role) {
                Role role = (Role)available;
                if (role.isSuperAdministrator()) {
                    params.put("menuType", Menu.CONSTANT_MENUTYPE_ADMINISTRATE);
                    return this.permissionDao.queryForList("permission.getSuperAdministratorMenus", params);
                } else if (role.isDeveloper()) {
                    return this.permissionDao.queryForList("permission.getSuperAdministratorMenus", params);
                } else if (role.isAdministrator()) {
                    params.put("menuType", Menu.CONSTANT_MENUTYPE_ADMINISTRATE);
                    // The unscoped variant uses the plain role statement where the scoped one uses
                    // the role-scope statement.
                    return this.permissionDao.queryForList("permission.getOperationMenusByRole", params);
                } else if (role.isUserNature()) {
                    return this.permissionDao.queryForList("permission.getOperationMenusByRole", params);
                } else if (role.isBusinessOperator()) {
                    params.put("menuType", Menu.CONSTANT_MENUTYPE_BUISNESSOPERATE);
                    return this.permissionDao.queryForList("permission.getOperationMenusByRole", params);
                } else {
                    return null;
                }
            } else if (available instanceof ConsignationRole) {
                ConsignationRole consignationRole = (ConsignationRole)available;
                if (consignationRole.isSuperAdministrator()) {
                    params.put("menuType", Menu.CONSTANT_MENUTYPE_ADMINISTRATE);
                    return this.permissionDao.queryForList("permission.getSuperAdministratorMenus", params);
                } else if (consignationRole.isDeveloper()) {
                    return this.permissionDao.queryForList("permission.getSuperAdministratorMenus", params);
                } else if (consignationRole.isAdministrator()) {
                    params.put("menuType", Menu.CONSTANT_MENUTYPE_ADMINISTRATE);
                    // The consignation statements match the scoped helper's, but they run here
                    // without a departId in the map.
                    return this.permissionDao.queryForList("permission.getOperationMenusByConsignationRole", params);
                } else if (consignationRole.isUserNature()) {
                    return this.permissionDao.queryForList("permission.getOperationMenusByConsignationRole", params);
                } else if (consignationRole.isBusinessOperator()) {
                    params.put("menuType", Menu.CONSTANT_MENUTYPE_BUISNESSOPERATE);
                    return this.permissionDao.queryForList("permission.getOperationMenusByConsignationRole", params);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Unlike the scoped overload, the result is a new list filled by sort rather than the raw
     * query result. The sort starts from the parent of the menu when the role has it, else from
     * the menu itself, and from the roots when no menu is given. An unavailable role gives null.
     */
    public List getGrantedAllMenus(String menuId, String roleId, Timestamp time, String ignored) {
        // A null result from the helper is passed on as null before any sorting.
        List menus = this.getGrantedMenusByKey("superMenuId", menuId, roleId, time);
        if (null == menus) {
            return null;
        }
        ArrayList sorted = new ArrayList();
        String parentId = menuId;
        // Scans the whole list, so the last menu whose resource id equals menuId sets parentId.
        // For example, with menus A (parent R) and B (parent A) and menuId "A", parentId becomes
        // "R". When no menu matches, parentId stays menuId.
        for(int i = 0; i < menus.size(); ++i) {
            Menu menu = (Menu)menus.get(i);
            if (menu.getResourceId().equals(menuId)) {
                parentId = menu.getParentId();
            }
        }
        // The base-class sort fills the new list from the full query result, starting at parentId.
        this.sort(menus, sorted, parentId);
        return sorted;
    }

    /**
     * Same as the scoped helper except that a Role runs the unscoped
     * "permission.getOperationPageItemsByRole" statement and no departId is bound.
     */
    private List getGrantedPageItemsByKey(String key, String keyValue, String roleId, Timestamp time) {
        Object available = this.isAvailable(roleId, time);
        if (null == available) {
            return null;
        } else {
            HashMap params = new HashMap();
            params.put(key, keyValue);
            params.put("roleId", roleId);
            params.put("time", time);
            if (available instanceof Role) {
                return this.permissionDao.queryForList("permission.getOperationPageItemsByRole", params);
            } else {
                return available instanceof ConsignationRole ? this.permissionDao.queryForList("permission.getOperationPageItemsByConsignationRole", params) : null;
            }
        }
    }

    /**
     * Binds resourceId as "superResourceId".
     */
    public List getGrantedAllPageItems(String resourceId, String roleId, Timestamp time) {
        return this.getGrantedPageItemsByKey("superResourceId", resourceId, roleId, time);
    }

    /**
     * As in the scoped helper, both role types run "permission.getOperationPages"; only roleId,
     * time and the key are bound.
     */
    private List getGrantedPagesByKey(String key, String keyValue, String roleId, Timestamp time) {
        Object available = this.isAvailable(roleId, time);
        if (null == available) {
            return null;
        } else {
            HashMap params = new HashMap();
            params.put(key, keyValue);
            params.put("roleId", roleId);
            params.put("time", time);
            if (available instanceof Role) {
                return this.permissionDao.queryForList("permission.getOperationPages", params);
            } else {
                return available instanceof ConsignationRole ? this.permissionDao.queryForList("permission.getOperationPages", params) : null;
            }
        }
    }

    /**
     * Binds menuId as "superMenuId" and returns the query list unsorted.
     */
    public List getGrantedAllPages(String menuId, String roleId, Timestamp time) {
        return this.getGrantedPagesByKey("superMenuId", menuId, roleId, time);
    }

    /**
     * Binds menuId as "parentMenuId"; unlike getGrantedAllMenus, the result is not sorted.
     */
    public List getGrantedMenus(String menuId, String roleId, Timestamp time) {
        return this.getGrantedMenusByKey("parentMenuId", menuId, roleId, time);
    }

    /**
     * Binds pageId as "pageId".
     */
    public List getGrantedPageItems(String pageId, String roleId, Timestamp time) {
        return this.getGrantedPageItemsByKey("pageId", pageId, roleId, time);
    }

    /**
     * Binds menuId as "menuId".
     */
    public List getGrantedPages(String menuId, String roleId, Timestamp time) {
        return this.getGrantedPagesByKey("menuId", menuId, roleId, time);
    }

    /**
     * These four setters are the only way the DAOs are assigned, so each must run before the first
     * query or write.
     */
    public void setPermissionDao(PermissionDao permissionDao) {
        this.permissionDao = permissionDao;
    }

    public void setRoleOperationDao(RoleOperationDao roleOperationDao) {
        this.roleOperationDao = roleOperationDao;
    }

    public void setRoleScopeOperationDao(RoleScopeOperationDao roleScopeOperationDao) {
        this.roleScopeOperationDao = roleScopeOperationDao;
    }

    public void setConsignedOperationDao(ConsignedOperationDao consignedOperationDao) {
        this.consignedOperationDao = consignedOperationDao;
    }

    public boolean isNohidden() {
        return this.nohidden;
    }

    /**
     * Applies to the next menu query, because each call reads the flag when it builds its map.
     */
    public void setNohidden(boolean nohidden) {
        this.nohidden = nohidden;
    }
}
