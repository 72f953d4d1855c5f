/*
 * Declares the audit-log contract: a DAO reports its domain object name and writes log rows for
 * that object from its key, from a whole map, or from a key map, each stamped with an operator and
 * a time.
 */
package com.pelronor.yhcip.app.organization.dao;

import com.pelronor.sysframework.app.domain.DomainObject;
import com.pelronor.sysframework.persistence.ibatis.IDao;

import java.sql.Timestamp;
import java.util.Map;

public abstract interface BaseLogDao extends IDao {
    public abstract String getDomainObjectName();

    public abstract void storeDomainObjectLog(DomainObject domainObject, String operator, Timestamp operateTime);

    public abstract void storeDomainObjectLogByDTO(Map map, String operator, Timestamp operateTime);

    public abstract void storeDomainObjectLogByKey(Map map, String operator, Timestamp operateTime);
}
