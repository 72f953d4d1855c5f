/*
 * Declares the role service contract covering roles, role scopes keyed by role and department,
 * user membership in those scopes, and saving the ACL operate and granting settings for role
 * scopes, users, roles, consigned entries and page items. Nearly every call takes a ParamDTO of
 * request values and returns a BaseDTO; getRole and createRoleAndRoleScope return the more general
 * DTO type.
 */
package com.pelronor.yhcip.app.organization.bpo;

import com.pelronor.sysframework.dto.BaseDTO;
import com.pelronor.sysframework.dto.DTO;
import com.pelronor.sysframework.dto.ParamDTO;
import com.pelronor.sysframework.service.Service;
import com.pelronor.yhcip.app.security.domain.RoleScopeOperation;

public interface RoleBpo extends Service {
    public static final String CON_SELECTED_ROLES = "selectedRoles";
    public static final String CON_UNSELECTED_USERS = "unselectedUsers";
    public static final String CON_SELECTED_USERS = "selectedUsers";

    public BaseDTO saveRoleScope(ParamDTO paramDTO);

    public BaseDTO getDepartRoles(ParamDTO paramDTO);

    public BaseDTO getRoles(ParamDTO paramDTO);

    public BaseDTO getRoleScopes(ParamDTO paramDTO);

    public DTO getRole(ParamDTO paramDTO);

    public BaseDTO createRole(ParamDTO paramDTO);

    public DTO createRoleAndRoleScope(ParamDTO paramDTO);

    public BaseDTO updateRole(ParamDTO paramDTO);

    public BaseDTO removeRole(ParamDTO paramDTO);

    public BaseDTO removeRoleScope(ParamDTO paramDTO);

    public BaseDTO createRoleScope(ParamDTO paramDTO);

    public BaseDTO saveRoleScopeAclOperate(ParamDTO paramDTO);

    public BaseDTO saveUserAclOperate(ParamDTO paramDTO);

    public BaseDTO saveConsignAclOperate(ParamDTO paramDTO);

    public BaseDTO saveConsignAclGranting(ParamDTO paramDTO);

    public BaseDTO saveConsignAclNatureOperate(ParamDTO paramDTO);

    public BaseDTO saveConsignAclNatureGranting(ParamDTO paramDTO);

    public BaseDTO savePageItemAclOperate(ParamDTO paramDTO);

    public BaseDTO savePageItemAclGranting(ParamDTO paramDTO);

    /**
     * Unlike the other save calls, this one returns nothing, so the caller learns only whether it
     * throws.
     */
    public void saveConsignedPermission(ParamDTO paramDTO);

    public BaseDTO saveRoleScopeAclGranting(ParamDTO paramDTO);

    public BaseDTO saveUserAclGranting(ParamDTO paramDTO);

    public BaseDTO saveRoleAclGranting(ParamDTO paramDTO);

    public BaseDTO saveRoleAclOperate(ParamDTO paramDTO);

    public BaseDTO queryUsersForSelect(ParamDTO paramDTO);

    public BaseDTO doMoveUsers(ParamDTO paramDTO);

    public BaseDTO saveAddRoleScopeUsers(ParamDTO paramDTO);

    public BaseDTO saveDelRoleScopeUsers(ParamDTO paramDTO);

    public BaseDTO doDeletePageItemAcls(ParamDTO paramDTO);

    /**
     * The only lookup here that takes plain ids rather than a ParamDTO: a role id, a department id
     * and a resource id together select one RoleScopeOperation.
     */
    public RoleScopeOperation getRoleScopeOperation(String roleId, String departId, String resourceId);

}
