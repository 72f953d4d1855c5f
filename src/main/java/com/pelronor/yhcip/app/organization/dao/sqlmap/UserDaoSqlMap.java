/*
 * Runs user account updates and lookups in the user namespace. Each write builds a parameter map
 * and returns true when the statement reports at least one affected row, false when it reports
 * none. The single-user and list overloads share a statement and differ only in putting userId or
 * userIds into the map. The two reads add the available constant.
 */
package com.pelronor.yhcip.app.organization.dao.sqlmap;

import com.pelronor.sysframework.persistence.ibatis.BaseDaoSupport;
import com.pelronor.yhcip.app.organization.dao.UserDao;
import com.pelronor.yhcip.app.organization.domain.AbstractEntity;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.User;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

public class UserDaoSqlMap extends BaseDaoSupport implements UserDao {
    public boolean freeLock(String userId, String operator) {
        HashMap params = new HashMap();
        params.put("userId", userId);
        params.put("operator", operator);
        // update returns the affected row count: 3 rows gives true, 0 gives false.
        return (0 < update("user.freeLock", params));
    }

    public boolean freeLock(List userIds, String operator) {
        HashMap params = new HashMap();
        // The list form runs the same user.freeLock statement with the ids under userIds; an empty
        // or null list is passed as it is.
        params.put("userIds", userIds);
        params.put("operator", operator);
        return (0 < update("user.freeLock", params));
    }

    public boolean lock(String userId, String operator) {
        HashMap params = new HashMap();
        params.put("userId", userId);
        params.put("operator", operator);
        // lock mirrors freeLock, with the same keys and a different statement id.
        return (0 < update("user.lock", params));
    }

    public boolean lock(List userIds, String operator) {
        HashMap params = new HashMap();
        params.put("userIds", userIds);
        params.put("operator", operator);
        return (0 < update("user.lock", params));
    }

    public boolean resetPassword(String userId, String password,
                                 String operator) {
        HashMap params = new HashMap();
        params.put("userId", userId);
        params.put("password", password);
        params.put("operator", operator);
        // resetPassword and changePassword put the same keys into the map and differ only in
        // statement id.
        return (0 < update("user.resetPassword", params));
    }

    public boolean resetPassword(List userIds, String password,
                                 String operator) {
        HashMap params = new HashMap();
        params.put("userIds", userIds);
        params.put("password", password);
        params.put("operator", operator);
        return (0 < update("user.resetPassword", params));
    }

    public boolean changePassword(String userId, String password,
                                  String operator) {
        HashMap params = new HashMap();
        params.put("userId", userId);
        params.put("password", password);
        params.put("operator", operator);
        // The operator is passed alongside the password and user id; the result is true only if at
        // least one row changed.
        return (0 < update("user.changePassword", params));
    }

    public boolean changePassword(List userIds, String password,
                                  String operator) {
        HashMap params = new HashMap();
        params.put("userIds", userIds);
        params.put("password", password);
        params.put("operator", operator);
        return (0 < update("user.changePassword", params));
    }

    public boolean changeDepartId(List userIds, String departId,
                                  String operator, Timestamp operateTime) {
        HashMap params = new HashMap();
        params.put("userIds", userIds);
        params.put("departId", departId);
        params.put("operator", operator);
        // The only write here that also passes operateTime.
        params.put("operateTime", operateTime);
        return (0 < update("user.changeDepartId", params));
    }

    public User getUserByNature(String roleId, String departId) {
        HashMap params = new HashMap();
        params.put("roleId", roleId);
        params.put("departId", departId);
        // Fixes roleType to the user-nature role constant, so callers supply only roleId and
        // departId.
        params.put("roleType", Role.CONSTANT_USERNATURE);
        params.put("available", AbstractEntity.CONSTANT_AVAILABLE);
        // Reads a single User through queryForObject.
        return (User) queryForObject("user.getUserByNature", params);
    }

    public List getUsersByYae041(String loginId) {
        HashMap params = new HashMap();
        params.put("loginId", loginId);
        // The loginId argument goes in under the loginId key, and the query runs as user.getUsers
        // with the available constant.
        params.put("available", AbstractEntity.CONSTANT_AVAILABLE);
        return queryForList("user.getUsers", params);
    }

}
