/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.persistence.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.util.List;

/** IDao on an iBATIS SqlMapClient; each call runs in its own transaction. */
public class BaseDaoSupport implements IDao {
    private SqlMapClient sqlMapClient;

    public SqlMapClient getSqlMapClient() {
        return sqlMapClient;
    }

    public void setSqlMapClient(SqlMapClient sqlMapClient) {
        this.sqlMapClient = sqlMapClient;
    }

    public List queryForList(String statementId, Object param) {
        try {
            return sqlMapClient.queryForList(statementId, param);
        } catch (SQLException e) {
            throw fail(statementId, e);
        }
    }

    public Object queryForObject(String statementId, Object param) {
        try {
            return sqlMapClient.queryForObject(statementId, param);
        } catch (SQLException e) {
            throw fail(statementId, e);
        }
    }

    public Object insert(String statementId, Object param) {
        try {
            return sqlMapClient.insert(statementId, param);
        } catch (SQLException e) {
            throw fail(statementId, e);
        }
    }

    public int update(String statementId, Object param) {
        try {
            return sqlMapClient.update(statementId, param);
        } catch (SQLException e) {
            throw fail(statementId, e);
        }
    }

    public int delete(String statementId, Object param) {
        try {
            return sqlMapClient.delete(statementId, param);
        } catch (SQLException e) {
            throw fail(statementId, e);
        }
    }

    private RuntimeException fail(String statementId, SQLException e) {
        return new IllegalStateException(statementId + ": " + e.getMessage(), e);
    }
}
