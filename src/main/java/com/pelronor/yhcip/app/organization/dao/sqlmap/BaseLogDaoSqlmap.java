/*
 * Implements audit-logged writes on the ibatis DAO base: each delete or update first inserts a log
 * row and then runs the change, with statement ids built from the configured domain object name.
 * The log parameters are the caller's map plus a sequence name, editOperator and editOperateTime,
 * while operator and operateTime are read from the same map being changed. setDomainObjectName
 * must be called before any write, since every statement id depends on it.
 */
package com.pelronor.yhcip.app.organization.dao.sqlmap;

import com.pelronor.sysframework.app.domain.DomainObject;
import com.pelronor.sysframework.dto.DTO;
import com.pelronor.sysframework.persistence.ibatis.BaseDaoSupport;
import com.pelronor.yhcip.app.organization.dao.BaseLogDao;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class BaseLogDaoSqlmap extends BaseDaoSupport implements BaseLogDao {
    /**
     * Static, so it is shared by every instance and passed to every log statement as sequenceName.
     */
    private static String sequenceName = "SEQ_DEFAULT";

    /**
     * Fills in the statement ids: with "Role", a key log runs storeRoleLogByKey and a DTO delete
     * runs deleteRoleByDTO. If it is left null, string concatenation gives ids such as
     * storenullLogByKey.
     */
    private String domainObjectName;

    /**
     * Writes the log fields into the given map itself and returns that same map, so each caller
     * chooses whether to pass a copy.
     */
    private Map getLogMap(Map map, String operator, Timestamp operateTime) {
        map.put("sequenceName", sequenceName);
        map.put("editOperator", operator);
        map.put("editOperateTime", operateTime);

        return map;
    }

    public void storeDomainObjectLog(DomainObject domainObject, String operator, Timestamp operateTime) {
        // Passes the map from getKey() straight to getLogMap without copying it first, so the log
        // fields are put into that map.
        insert("store" + getDomainObjectName() + "LogByKey", getLogMap(domainObject.getKey(), operator, operateTime));
    }

    public void storeDomainObjectLogByDTO(Map map, String operator, Timestamp operateTime) {
        // The copy keeps sequenceName and the edit fields out of the caller's map, which the
        // delete and update methods then pass on to their own statements.
        insert("store" + getDomainObjectName() + "LogByDTO", getLogMap(new HashMap(map), operator, operateTime));
    }

    public void storeDomainObjectLogByKey(Map map, String operator, Timestamp operateTime) {
        insert("store" + getDomainObjectName() + "LogByKey", getLogMap(new HashMap(map), operator, operateTime));
    }

    public int deleteDomainObject(DomainObject domainObject) {
        DTO dto = domainObject.toDTO();
        // The whole DTO is logged, with operator and operateTime taken from the DTO itself; the
        // log insert runs before the delete.
        storeDomainObjectLogByDTO(dto, dto.getAsString("operator"), dto.getAsTimestamp("operateTime"));
        return super.delete("delete" + getDomainObjectName() + "ByDTO", dto);
    }

    public int deleteDomainObjectByDTO(Map map) {
        storeDomainObjectLogByDTO(map, (String) map.get("operator"), (Timestamp) map.get("operateTime"));
        return super.delete("delete" + getDomainObjectName() + "ByDTO", map);
    }

    public int deleteDomainObjectByKey(Map map) {
        // Same pattern as the DTO delete, but both the log and the delete use the ByKey
        // statements.
        storeDomainObjectLogByKey(map, (String) map.get("operator"), (Timestamp) map.get("operateTime"));
        return super.delete("delete" + getDomainObjectName() + "ByKey", map);
    }

    public int updateDomainObject(DomainObject domainObject) {
        DTO dto = domainObject.toDTO();
        // Logs through the ByKey log statement with the full DTO, then updates through the ByDTO
        // statement.
        storeDomainObjectLogByKey(dto, dto.getAsString("operator"), dto.getAsTimestamp("operateTime"));
        return super.update("update" + getDomainObjectName() + "ByDTO", dto);
    }

    public int updateDomainObjectByDTO(Map map) {
        storeDomainObjectLogByDTO(map, (String) map.get("operator"), (Timestamp) map.get("operateTime"));
        return super.update("update" + getDomainObjectName() + "ByDTO", map);
    }

    /**
     * operator and operateTime may come from either map, with valueMap entries winning on the same
     * name; only keyMap is logged. The update statement gets both maps merged.
     */
    public int updateDomainObjectByKey(Map keyMap, Map valueMap) {
        // Copying keyMap leaves the caller's key map unchanged, and the value entries never reach
        // the log.
        Map mergedMap = new HashMap(keyMap);
        mergedMap.putAll(valueMap);
        storeDomainObjectLogByKey(keyMap, (String) mergedMap.get("operator"), (Timestamp) mergedMap.get("operateTime"));
        return super.update("update" + getDomainObjectName() + "ByKey", mergedMap);
    }

    public String getDomainObjectName() {
        return domainObjectName;
    }

    public void setDomainObjectName(String domainObjectName) {
        this.domainObjectName = domainObjectName;
    }

}
