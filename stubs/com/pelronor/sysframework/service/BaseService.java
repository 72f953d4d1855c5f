/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.service;

import com.pelronor.sysframework.persistence.ibatis.BaseDaoSupport;
import com.pelronor.sysframework.persistence.ibatis.IDao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/** Base of the service implementations: the generic dao, the clock and the database sequences. */
public class BaseService implements Service {
    protected IDao dao;

    public void setDao(IDao dao) {
        this.dao = dao;
    }

    protected Timestamp getSysTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    /** The next value of the named database sequence. */
    protected String getSequence(String sequenceName) {
        try (Connection c = ((BaseDaoSupport) dao).getSqlMapClient().getDataSource().getConnection();
             Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT " + sequenceName + ".NEXTVAL FROM DUAL")) {
            rs.next();
            return rs.getString(1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void load() {
    }

    public void destroy() {
    }
}
