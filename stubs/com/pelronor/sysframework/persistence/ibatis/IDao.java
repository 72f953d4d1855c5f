/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.persistence.ibatis;

import java.util.List;

/** Runs named iBATIS statements. */
public interface IDao {
    List queryForList(String statementId, Object param);

    Object queryForObject(String statementId, Object param);

    Object insert(String statementId, Object param);

    int update(String statementId, Object param);

    int delete(String statementId, Object param);
}
