/*
 * Records that a consigned role may grant a resource onward, keyed by the role number and the
 * resource number. It also holds the resource and operate type codes, a regrant flag, the operator
 * and the time. The role number is stored in the inherited roleId field but exposed as
 * consignationRoleId, the name used by getPK, toMap and getMetadata. The regrant flag is a "1"/"0"
 * code, set directly or from a boolean and read back through isRegrantable.
 */
package com.pelronor.yhcip.app.security.domain;

import com.pelronor.sysframework.app.domain.DomainMeta;
import com.pelronor.sysframework.app.domain.Key;
import com.pelronor.sysframework.util.ValidateUtil;

import java.sql.Timestamp;
import java.util.Map;

public class ConsignedGranting extends AbstractPermission {

    // fields

    // 可再授权标志
    private String regrantable;

    // constructors
    public ConsignedGranting() {
    }

    public ConsignedGranting(String consignationRoleId,
                             String resourceId) {

        // Fills only the two key fields, which is enough for getPK to succeed.
        this.roleId = consignationRoleId;
        this.resourceId = resourceId;
    }

    @Override
    public Key getPK() {
        Key key = new Key();
        // Only null is rejected here; an empty string passes and becomes part of the key.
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

    public ConsignedGranting(String consignationRoleId,
                             String resourceId,
                             String resourceType,
                             String operateType,
                             String regrantable,
                             String operator,
                             Timestamp operateTime) {

        // Fields are assigned directly, so unlike setOperateType the resource type is not derived
        // from the operate type, and the caller must pass both consistently.
        this.roleId = consignationRoleId;
        this.resourceId = resourceId;
        this.resourceType = resourceType;
        this.operateType = operateType;
        this.regrantable = regrantable;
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

    /**
     * setRegrantable
     * <p>
     * <p>
     * Description:可再授权标志
     *
     * @param regrantable
     * @return void
     */
    public void setRegrantable(String regrantable) {
        this.regrantable = regrantable;
    }

    public void setRegrantable(boolean regrantable) {

        this.regrantable = regrantable ? CONSTANT_REGRANTABLE : CONSTANT_UNREGRANTABLE;
    }

    public String getRegrantable() {
        return regrantable;
    }

    public boolean isRegrantable() {
        // Only the exact code "1" counts; null, "0" or any other value gives false.
        return ValidateUtil.isNotEmpty(regrantable)
                && CONSTANT_REGRANTABLE.equals(regrantable);
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // Drops the roleId entry from the parent map and adds the same value back under
        // consignationRoleId, so the map keys match the field names in getMetadata.
        map.remove("roleId");
        map.put("regrantable", getRegrantable());
        map.put("consignationRoleId", getConsignationRoleId());
        return map;
    }

    /**
     * 表字段元数据
     **/
    public DomainMeta getMetadata() {

        DomainMeta meta = new DomainMeta(
                "ConsignedGranting", "ad54a9", "授权权限委派信息");
        // The first flag is true only for consignationRoleId and resourceId, the same two fields
        // that getPK requires.
        meta.appendField("consignationRoleId", "yae374", "委派角色编号",
                "String", "VARCHAR2(15)", 15, true, true, false);
        meta.appendField("resourceId", "yae106", "资源编号", "String",
                "VARCHAR2(15)", 15, true, true, false);
        meta.appendField("resourceType", "yae371", "资源类型", "String",
                "VARCHAR2(6)", 6, false, true, true);
        meta.appendField("operateType", "yae107", "操作类型", "String",
                "VARCHAR2(6)", 6, false, true, true);
        meta.appendField("regrantable", "yae112", "再授权标志", "String",
                "VARCHAR2(6)", 6, false, true, true);
        meta.appendField("operator", "aae011", "经办人", "String",
                "VARCHAR2(15)", 15, false, true, false);
        meta.appendField("operateTime", "aae036", "经办时间",
                "java.sql.Timestamp", "DATE", 10, false, true, false);

        return meta;

    }

}
