/*
 * Base implementation of the user service that unpacks request DTOs and hands the work to
 * OrganizationEntityService for user records and to OrganizationRelationshipService for granting
 * and revoking role scopes. UserDao is used for list queries and for the login duplicate check.
 * Selected users arrive as Key lists under CON_SELECTED_USERS and are reduced to userId strings
 * before the service calls. The role-scope methods refuse to let the acting user change their own
 * assignments. All three collaborators are injected through setters; creating and updating users
 * are left to subclasses, which can reuse doCheckSameYae041.
 */
package com.pelronor.yhcip.app.organization.bpo.pojo;

import com.pelronor.sysframework.app.domain.Key;
import com.pelronor.sysframework.dto.BaseDTO;
import com.pelronor.sysframework.dto.ParamDTO;
import com.pelronor.sysframework.exception.AppException;
import com.pelronor.sysframework.service.BaseService;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.organization.bpo.UserBpo;
import com.pelronor.yhcip.app.organization.dao.UserDao;
import com.pelronor.yhcip.app.organization.domain.AbstractEntity;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.service.OrganizationEntityService;
import com.pelronor.yhcip.app.organization.service.OrganizationRelationshipService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractUserBpoPojo extends BaseService implements UserBpo {

    /**
     * Handles user records: password reset, department moves, listing, lookup by login id and
     * removal.
     */
    protected OrganizationEntityService entityService;

    /**
     * Handles role-scope membership: grant, revoke and reading a user's current role scopes.
     */
    protected OrganizationRelationshipService relationshipService;

    /**
     * userDao操作dao,返回类型为List的查询,如查询某个部门下的用户
     */
    protected UserDao userDao;

    /**
     * 重置密码
     * 取得userIds 如果不为空newPassword不为空,就重置密码
     * 
     * @param paramDTO
     * @return
     */
    public BaseDTO resetPassword(ParamDTO paramDTO) {
        List<Key> selectedUsers = (List) paramDTO.get(CON_SELECTED_USERS);
        List userIds = new ArrayList();
        for (int i = 0; i < selectedUsers.size(); i++) {
            userIds.add((selectedUsers.get(i)).getAsString("userId"));
        }
        // If no users are selected or no new password is given, the call does nothing and still
        // returns null, so callers get no error.
        if (ValidateUtil.isNotEmpty(userIds) && ValidateUtil.isNotEmpty(paramDTO.getAsString("newPassword"))) {
            entityService.resetPassword(userIds, paramDTO.getAsString("newPassword"), paramDTO.getUserInfo().getUserId());
        }
        return null;
    }

    /**
     * 为用户增加岗位
     * 循环被选中的列表,给用户授权.
     * 
     * @param paramDTO
     * @return
     */
    public BaseDTO addUserRoleScope(ParamDTO paramDTO) {
        List<Key> addRoleScopes = (List<Key>) paramDTO.get("addRoleScopes");
        String userId2 = paramDTO.getAsString("userId2");
        // The target user is compared with the logged-in user so nobody can grant role scopes to
        // themselves.
        if (userId2.equals(paramDTO.getUserInfo().getUserId())) {
            throw new AppException("用户不能自己给自己分配岗位！");
        }
        // One timestamp is taken before the loop, so every grant in this request carries the same
        // operate time.
        Timestamp operateTime = this.getSysTimestamp();
        for (int i = 0; i < addRoleScopes.size(); i++) {
            String roleId = (addRoleScopes.get(i)).getAsString("roleId");
            String departId = (addRoleScopes.get(i)).getAsString("departId");
            relationshipService.grant(roleId, departId, userId2, paramDTO.getUserInfo().getUserId(), operateTime);
        }
        return null;

    }

    /**
     * 撤销用户岗位
     * 过程类似为用户增加岗位.
     * 
     * @param paramDTO
     * @return
     */
    public BaseDTO delUserRoleScope(ParamDTO paramDTO) {
        List<Key> delRoleScopes = (List<Key>) paramDTO.get("delRoleScopes");
        String userId2 = paramDTO.getAsString("userId2");
        if (userId2.equals(paramDTO.getUserInfo().getUserId())) {
            throw new AppException("用户不能自己给自己撤销岗位！");
        }
        Timestamp operateTime = this.getSysTimestamp();

        // Mirrors addUserRoleScope, calling revoke for each role and department pair instead of
        // grant.
        for (int i = 0; i < delRoleScopes.size(); i++) {
            String roleId = (delRoleScopes.get(i)).getAsString("roleId");
            String departId = (delRoleScopes.get(i)).getAsString("departId");
            relationshipService.revoke(roleId, departId, userId2, paramDTO.getUserInfo().getUserId(), operateTime);
        }
        return null;

    }

    /**
     * 给用户赋角色
     * 实现上比新增岗位要麻烦一点;
     * 先取得加入列表和删除列表,再获取原有的列表,然后循环新列表,原有列表都没有,说明是新增的岗位,要授权
     * 删除列表有,且在原有列表也存在,说明授权过,需要撤销岗位
     * 
     * @param paramDTO
     * @return
     */
    public BaseDTO saveRole(ParamDTO paramDTO) {
        String userId = paramDTO.getAsString("userId");
        if (userId.equals(paramDTO.getUserInfo().getUserId())) {
            throw new AppException("用户不能自己给自己分配岗位！");
        }
        List<Key> addRoleScopes = (List) paramDTO.get("addRoleScopes");
        List<Key> delRoleScopes = (List) paramDTO.get("delRoleScopes");
        List<RoleScope> userRoleScopes = relationshipService.getRoleScopes(userId);
        Timestamp operateTime = this.getSysTimestamp();
        // Held role scopes are flattened into one comma-delimited string with a comma at each end,
        // so a lookup for ,id, matches whole ids only. Example: held R1/D1 and R2/D3 give
        // ,R1_D1,R2_D3,; an added R1_D1 is found and skipped, while R1_D10 is not found.
        StringBuffer heldIdBuffer = new StringBuffer(",");
        String heldId;
        for (int i = 0; i < userRoleScopes.size(); i++) {
            heldId = userRoleScopes.get(i).getRoleId() + "_" + userRoleScopes.get(i).getDepartId();
            heldIdBuffer.append(heldId).append(",");
        }
        String heldIds = heldIdBuffer.toString();
        for (int i = 0; i < addRoleScopes.size(); i++) {
            String roleScopeId = (addRoleScopes.get(i)).getAsString("id");
            // Only scopes the user does not already hold are granted, so repeating an add has no
            // effect.
            if (0 > heldIds.indexOf("," + roleScopeId + ",")) {
                // The id must have the form role_department; splitting on the underscore gives the
                // role id and then the department id, so an underscore inside either part would
                // misplace them.
                String[] ids = roleScopeId.split("[_]");
                relationshipService.grant(ids[0], ids[1], userId, paramDTO.getUserInfo().getUserId(), operateTime);
            }
        }

        for (int i = 0; i < delRoleScopes.size(); i++) {
            String roleScopeId = (delRoleScopes.get(i)).getAsString("id");
            // Only scopes the user actually holds are revoked; removals of scopes not held are
            // ignored.
            if (0 <= heldIds.indexOf("," + roleScopeId + ",")) {
                String[] ids = roleScopeId.split("[_]");
                relationshipService.revoke(ids[0], ids[1], userId, paramDTO.getUserInfo().getUserId(), operateTime);
            }
        }

        return null;
    }

    /**
     * 批量调整用户部门
     * 
     * @param paramDTO
     * @return
     */
    public BaseDTO changeDepartId(ParamDTO paramDTO) {
        List<Key> selectedUsers = (List<Key>) paramDTO.get(CON_SELECTED_USERS);
        List userIds = new ArrayList();
        for (int i = 0; i < selectedUsers.size(); i++) {
            userIds.add((selectedUsers.get(i)).getAsString("userId"));
        }
        String targetDepartId = paramDTO.getAsString("targetDepartId");
        // Unlike resetPassword, an empty selection or a missing target department raises an error
        // instead of being ignored.
        if (ValidateUtil.isNotEmpty(userIds) && ValidateUtil.isNotEmpty(targetDepartId)) {
            entityService.changeDepartId(userIds, targetDepartId, paramDTO.getUserInfo().getUserId(), this.getSysTimestamp());
        } else {
            throw new AppException("没有选择用户或目标部门");
        }
        return null;
    }

    /**
     * 读取部门下的所有用户
     * 
     * @return
     */
    public BaseDTO getAllUsers(ParamDTO paramDTO) {
        BaseDTO dto = new BaseDTO();
        // The department id is read under the literal __departId key, the same key as
        // PARENTDEPARTID in the department service.
        dto.put("defaultList", entityService.getAllUsers(paramDTO.getAsString("__departId")));
        return dto;

    }

    /**
     * 根据用户loginId获取用户
     */
    public BaseDTO getUserByLoginId(ParamDTO paramDTO) {
        BaseDTO dto = new BaseDTO();
        dto.put("user", entityService.getUserByLoginId(paramDTO.getAsString("yae041")));
        return dto;
    }

    /**
     * 查询所有未离职的用户
     * 流程:根据条件拼装查询所需的hashMap,查询用户结果,将用户结果放到dto里面
     * 
     * @param paramDTO
     * @return
     */
    public BaseDTO queryUsers(ParamDTO paramDTO) {
        Map params = new HashMap();
        params.put("available", AbstractEntity.CONSTANT_AVAILABLE);
        // Here the department id comes from the plain departId key, not from __departId as in
        // getAllUsers.
        params.put("departId", paramDTO.getAsString("departId"));
        params.put("isDisplayAllChilds", paramDTO.getAsString("isDisplayAllChilds"));
        BaseDTO dto = new BaseDTO();
        // Results are stored under CON_USERS_PAGEDATA, while the department service's queryUsers
        // runs the same statement through the inherited dao and stores its results under
        // CON_SELECTED_USERS.
        dto.put(CON_USERS_PAGEDATA, userDao.queryForList("user.queryUsersForDeptSelect", params));
        return dto;
    }

    /**
     * 删除选择的用户(修改为离职状态)
     * 根据userId列表一个个正常用户修复改为离职状态
     * 
     * @param paramDTO
     * @return
     */
    public ParamDTO removeUser(ParamDTO paramDTO) {
        List<Key> selectedUsers = (List<Key>) paramDTO.get(CON_SELECTED_USERS);
        for (int i = 0; i < selectedUsers.size(); i++) {
            // Each removal takes its own system timestamp, unlike the grant and revoke loops,
            // which share one.
            entityService.removeUser((selectedUsers.get(i)).getAsString("userId"), paramDTO.getUserInfo().getUserId(), this.getSysTimestamp());
        }
        return null;
    }

    public BaseDTO doCheckSameYae041(ParamDTO paramDTO) {
        String loginId = paramDTO.getAsString("loginId");
        // An empty login id skips the check; otherwise any existing user with that login id raises
        // an error tied to the loginId field.
        if (!loginId.equals("")) {
            List userList = userDao.getUsersByYae041(loginId);
            if (userList != null && userList.size() > 0) {
                throw new AppException("已有相同登录帐号的人员存在！", "loginId");
            }
        }
        return null;
    }

    /**
     * @return the userDao
     */
    public UserDao getUserDao() {
        return userDao;
    }

    /**
     * @param userDao
     *            the userDao to set
     */
    public void setUserDao(UserDao userDao) {
        this.userDao = userDao;
    }

    public OrganizationRelationshipService getRelationshipService() {
        return relationshipService;
    }

    public void setRelationshipService(OrganizationRelationshipService relationshipService) {
        this.relationshipService = relationshipService;
    }

    public OrganizationEntityService getEntityService() {
        return entityService;
    }

    public void setEntityService(OrganizationEntityService entityService) {
        this.entityService = entityService;
    }

}
