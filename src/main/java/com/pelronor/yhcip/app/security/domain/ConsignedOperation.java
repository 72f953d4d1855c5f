/*
 * Records an operation permission consigned to a role for one resource, keyed by role number and
 * resource number, and carries the type codes, the operator and the time. It mirrors the granting
 * record but has no regrant flag. The role number lives in the inherited roleId field and is
 * exposed as consignationRoleId for getPK, toMap and getMetadata.
 */
package com.pelronor.yhcip.app.security.domain;

import com.pelronor.sysframework.app.domain.DomainMeta;
import com.pelronor.sysframework.app.domain.Key;

import java.sql.Timestamp;
import java.util.Map;

public class ConsignedOperation extends AbstractPermission {

    // constructors
    public ConsignedOperation() {
    }

    public ConsignedOperation(String consignationRoleId,
                              String resourceId) {

        this.roleId = consignationRoleId;
        this.resourceId = resourceId;
    }

    @Override
    public Key getPK() {
        Key key = new Key();
        // getPK throws IllegalArgumentException when either key part is null, checking the role
        // first; empty strings are accepted.
        if (getConsignationRoleId() == null) {
            throw new IllegalArgumentException("主键consignationRoleId不能为空。");
        }
        key.put("consignationRoleId", getConsignationRoleId());
        if (getResourceId() == null) {
            throw new IllegalArgumentException("主键resourceId不能为空。");
        }
        key.put("resourceId", getResourceId());
        return key;

    }

    public ConsignedOperation(String consignationRoleId,
                              String resourceId,
                              String resourceType,
                              String operateType,
                              String operator,
                              Timestamp operateTime) {

        // Fields are set directly, so resourceType is taken as passed and is not derived from
        // operateType.
        this.roleId = consignationRoleId;
        this.resourceId = resourceId;
        this.resourceType = resourceType;
        this.operateType = operateType;
        this.operator = operator;
        this.operateTime = operateTime;
    }

    // methods

    /**
     * setConsignationRoleId
     * <p>
     * <p>
     * Description:委派角色编号
     *
     * @param consignationRoleId
     * @return void
     */
    public void setConsignationRoleId(String consignationRoleId) {

        this.roleId = consignationRoleId;
    }

    public String getConsignationRoleId() {
        return this.roleId;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // Renames the role number in the map from roleId to consignationRoleId, so the keys line
        // up with the metadata field names.
        map.remove("roleId");
        map.put("consignationRoleId", getConsignationRoleId());
        return map;
    }

	/**
	 * 表字段元数据
	 **/
	public DomainMeta getMetadata() {
		
		DomainMeta meta = new DomainMeta("ConsignedOperation","ad54a8","操作权限委派信息");
		// The first flag is true only for the two key fields that getPK checks.
		meta.appendField("consignationRoleId","yae374","委派角色编号","String","VARCHAR2(15)",15,true,true,false);
		meta.appendField("resourceId","yae106","资源编号","String","VARCHAR2(15)",15,true,true,false);
		meta.appendField("resourceType","yae371","资源类型","String","VARCHAR2(6)",6,false,true,true);
		meta.appendField("operateType","yae107","操作类型","String","VARCHAR2(6)",6,false,true,true);
		meta.appendField("operator","aae011","经办人","String","VARCHAR2(15)",15,false,true,false);
		meta.appendField("operateTime","aae036","经办时间","java.sql.Timestamp","DATE",10,false,true,false);
		
		return meta;
		
	}

}
