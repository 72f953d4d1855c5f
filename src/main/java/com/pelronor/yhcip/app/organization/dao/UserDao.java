/*
 * Account maintenance for users: locking, unlocking, password reset and change, and department
 * moves, each reporting success as a boolean, plus two user lookups. Most writes come in a
 * single-id form and a list-of-ids form, and each takes the operator who acts. It extends IDao
 * directly, so none of these writes goes through BaseLogDao logging.
 */
package com.pelronor.yhcip.app.organization.dao;

import com.pelronor.sysframework.persistence.ibatis.IDao;
import com.pelronor.yhcip.app.organization.domain.User;

import java.sql.Timestamp;
import java.util.List;

public abstract interface UserDao extends IDao {
    public abstract boolean freeLock(String userId,
                                     String operator);

    public abstract boolean freeLock(List userIds,
                                     String operator);

    public abstract boolean lock(String userId,
                                 String operator);

    public abstract boolean lock(List userIds, String operator);

    public abstract boolean resetPassword(String userId,
                                          String password, String operator);

    public abstract boolean resetPassword(List userIds,
                                          String password, String operator);

    public abstract boolean changePassword(String userId,
                                           String password, String operator);

    public abstract boolean changePassword(List userIds,
                                           String password, String operator);

    /**
     * The only write here that also takes an operateTime.
     */
    public abstract boolean changeDepartId(List userIds,
                                           String departId, String operator, Timestamp operateTime);

    public abstract User getUserByNature(String roleId,
                                         String departId);

    public abstract List getUsersByYae041(String loginId);
}
