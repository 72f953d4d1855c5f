/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.uidgen.service;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Hierarchical ids: a child's id is its parent's id plus two digits ("01", "02", ... at the top level).
 * The last number handed out under each parent ("#" for the top) is kept in UID_LEVEL, one counter set per service name,
 * so every id of one service is new, whatever kind of row takes it.
 */
public class LevelRuleUidService {
    private SqlMapClient sqlMapClient;
    private String name;

    public void setSqlMapClient(SqlMapClient sqlMapClient) {
        this.sqlMapClient = sqlMapClient;
    }

    public void setName(String name) {
        this.name = name;
    }

    public synchronized String getUid(String parentId) {
        String parent = parentId == null ? "" : parentId;
        String key = parent.length() == 0 ? "#" : parent; // the top level: '' is NULL in Oracle mode
        try (Connection c = sqlMapClient.getDataSource().getConnection()) {
            c.setAutoCommit(true); // a pooled connection may come back from an iBATIS transaction without it
            int no;
            try (PreparedStatement st = c.prepareStatement(
                    "SELECT LAST_NO FROM UID_LEVEL WHERE NAME = ? AND PARENT_ID = ?")) {
                st.setString(1, name);
                st.setString(2, key);
                ResultSet rs = st.executeQuery();
                no = rs.next() ? rs.getInt(1) + 1 : 1;
            }
            if (no > 99) {
                throw new IllegalStateException("编号" + parent + "下已无可用的下级编号");
            }
            try (PreparedStatement st = c.prepareStatement(no == 1
                    ? "INSERT INTO UID_LEVEL (LAST_NO, NAME, PARENT_ID) VALUES (?, ?, ?)"
                    : "UPDATE UID_LEVEL SET LAST_NO = ? WHERE NAME = ? AND PARENT_ID = ?")) {
                st.setInt(1, no);
                st.setString(2, name);
                st.setString(3, key);
                st.executeUpdate();
            }
            return parent + (no < 10 ? "0" : "") + no;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
