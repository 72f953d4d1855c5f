/*
 * Department record in an organization tree: each department names its parent through
 * parentDepartId, and one without a parent is a root. Besides the plain constructors, one
 * constructor loads the row for an id through the "dao" service and copies it field by field.
 * getPK keys on departId, toMap writes every field itself rather than starting from the base map,
 * and getMetadata describes each column.
 */
package com.pelronor.yhcip.app.organization.domain;

import com.pelronor.sysframework.app.domain.DomainMeta;
import com.pelronor.sysframework.app.domain.Key;
import com.pelronor.sysframework.organization.IDepartment;
import com.pelronor.sysframework.persistence.ibatis.IDao;
import com.pelronor.sysframework.service.ServiceLocator;
import com.pelronor.sysframework.util.ValidateUtil;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class Department extends AbstractEntity
        implements IDepartment {
    public static final String CONSTANT_ROOT_ID = "01";
    private String departId;
    private String name;
    private String userDefineDepartId;
    private String orgId;
    private String parentDepartId;
    private String districtId;
    private String districtName;
    private String principal;
    private String contactor;
    private String contactPhone;
    private String address;
    /**
     * Integer rather than int, so an unset order stays null in toMap.
     */
    private Integer orderId;
    private String departType;
    private String orgLevel;
    private String haveLaborOrg;
    private String shortName;
    private String firstLetter;

    public Department() {
    }

    /**
     * Queries through the service registered as "dao" with the statement
     * "department.getDepartmentByKey" and a map whose only key is departId, then copies every
     * field of the result into this instance.
     */
    public Department(String departId) {
        IDao dao = (IDao) ServiceLocator.getService("dao");
        Map map = new HashMap();
        map.put("departId", departId);
        Department dept = (Department) dao.queryForObject("department.getDepartmentByKey", map);
        // When no row comes back nothing is assigned, not even departId, so the object keeps all
        // fields null and a later getPK call throws.
        if (dept != null) {
            // The id is taken from the argument rather than from the loaded record.
            this.departId = departId;
            this.name = dept.getName();
            this.available = dept.getAvailable();
            this.operator = dept.getOperator();
            this.operateTime = dept.getOperateTime();
            this.address = dept.getAddress();
            this.contactPhone = dept.getContactPhone();
            this.contactor = dept.getContactor();
            this.departType = dept.getDepartType();
            this.districtId = dept.getDistrictId();
            this.districtName = dept.getDistrictName();
            this.firstLetter = dept.getFirstLetter();
            this.shortName = dept.getShortName();
            this.userDefineDepartId = dept.getUserDefineDepartId();
            this.haveLaborOrg = dept.getHaveLaborOrg();
            this.orderId = dept.getOrderId();
            this.orgId = dept.getOrgId();
            this.orgLevel = dept.getOrgLevel();
            this.parentDepartId = dept.getParentDepartId();
            this.principal = dept.getPrincipal();
        }
    }

    @Override
    public Key getPK() {
        Key pk = new Key();
        // Only null is rejected; an empty string still yields a key.
        if (getDepartId() == null) {
            throw new IllegalArgumentException("主键departId不能为空。");
        }
        pk.put("departId", getDepartId());
        return pk;
    }

    /**
     * Sets only the id, name and base fields; parentDepartId and the other department fields stay
     * null.
     */
    public Department(String departId, String name, String available, String operator, Timestamp operateTime) {
        this.departId = departId;
        this.name = name;
        this.available = available;
        this.operator = operator;
        this.operateTime = operateTime;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getDepartId() {
        return this.departId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setUserDefineDepartId(String userDefineDepartId) {
        this.userDefineDepartId = userDefineDepartId;
    }

    public String getUserDefineDepartId() {
        return this.userDefineDepartId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgId() {
        return this.orgId;
    }

    public void setParentDepartId(String parentDepartId) {
        this.parentDepartId = parentDepartId;
    }

    public String getParentDepartId() {
        return this.parentDepartId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getDistrictId() {
        return this.districtId;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getDistrictName() {
        return this.districtName;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getPrincipal() {
        return this.principal;
    }

    public void setContactor(String contactor) {
        this.contactor = contactor;
    }

    public String getContactor() {
        return this.contactor;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactPhone() {
        return this.contactPhone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    /**
     * Departments carry no validity period here: both bound setters accept a value and keep
     * nothing.
     */
    public void setAvailableBegin(Timestamp availableBegin) {
    }

    public void setAvailableEnd(Timestamp availableEnd) {
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getOrderId() {
        return this.orderId;
    }

    public String getDepartType() {
        // Null is returned as "", so toMap and callers never see null here; a stored "" reads the
        // same as an unset type.
        return this.departType == null ? "" : this.departType;
    }

    public void setDepartType(String departType) {
        this.departType = departType;
    }

    public String getOrgLevel() {
        return this.orgLevel;
    }

    public void setOrgLevel(String orgLevel) {
        this.orgLevel = orgLevel;
    }

    public String getFirstLetter() {
        return this.firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getShortName() {
        return this.shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getHaveLaborOrg() {
        return this.haveLaborOrg;
    }

    public void setHaveLaborOrg(String haveLaborOrg) {
        this.haveLaborOrg = haveLaborOrg;
    }

    public boolean isRoot() {
        // Decided only by the parent id: a department whose parentDepartId ValidateUtil counts as
        // empty is a root, whatever its own departId is.
        return ValidateUtil.isEmpty(this.parentDepartId);
    }

    @Override
    public Map toMap() {
        // Builds a fresh map instead of calling super.toMap, so the base keys available, operator
        // and operateTime are put explicitly below; an entry added to AbstractEntity.toMap would
        // not appear here unless added to this method too.
        Map map = new HashMap();
        map.put("departId", getDepartId());
        map.put("name", getName());
        map.put("userDefineDepartId", getUserDefineDepartId());
        map.put("orgId", getOrgId());
        map.put("parentDepartId", getParentDepartId());
        map.put("districtId", getDistrictId());
        map.put("districtName", getDistrictName());
        map.put("principal", getPrincipal());
        map.put("contactor", getContactor());
        map.put("contactPhone", getContactPhone());
        map.put("address", getAddress());
        map.put("orderId", getOrderId());
        map.put("available", getAvailable());
        map.put("operator", getOperator());
        map.put("operateTime", getOperateTime());
        // Goes through getDepartType, so a null type is stored as "".
        map.put("departType", getDepartType());
        map.put("orgLevel", getOrgLevel());
        map.put("haveLaborOrg", getHaveLaborOrg());
        map.put("shortName", getShortName());
        map.put("firstLetter", getFirstLetter());
        return map;
    }

    public DomainMeta getMetadata() {
        // Each appendField pairs a property with its column code, label, Java and database types
        // and length, then three flags; the first flag is true only for departId, the key used by
        // getPK. The fields listed are the same twenty keys toMap writes.
        DomainMeta meta = new DomainMeta("Department", "ad53a1", "部门信息");

        meta.appendField("departId", "yab109", "部门编号", "String", "VARCHAR2(15)", 15, true, true, false);

        meta.appendField("name", "yab110", "部门名称", "String", "VARCHAR2(200)", 200, false, true, false);

        meta.appendField("userDefineDepartId", "yae108", "用户自定义机构编码", "String", "VARCHAR2(200)", 200, false, false, false);

        meta.appendField("orgId", "yab003", "经办机构", "String", "VARCHAR2(6)", 6, false, false, false);

        meta.appendField("parentDepartId", "yab120", "上级部门编号", "String", "VARCHAR2(15)", 15, false, false, false);

        meta.appendField("districtId", "aab301", "行政区划代码", "String", "VARCHAR2(12)", 12, false, false, true);

        meta.appendField("districtName", "aaa021", "行政区划名称", "String", "VARCHAR2(60)", 60, false, false, false);

        meta.appendField("principal", "yae109", "部门负责人", "String", "VARCHAR2(50)", 50, false, false, false);

        meta.appendField("contactor", "aae004", "联系人姓名", "String", "VARCHAR2(20)", 20, false, false, false);

        meta.appendField("contactPhone", "aae005", "联系电话", "String", "VARCHAR2(20)", 20, false, false, false);

        meta.appendField("address", "aae006", "地址", "String", "VARCHAR2(200)", 200, false, false, false);

        meta.appendField("orderId", "yae114", "排序号", "java.lang.Integer", "NUMBER(6)", 6, false, true, false);

        meta.appendField("available", "aae100", "有效标志", "String", "VARCHAR2(6)", 6, false, true, true);

        meta.appendField("operator", "aae011", "经办人", "String", "VARCHAR2(15)", 15, false, true, false);

        meta.appendField("operateTime", "aae036", "经办时间", "java.sql.Timestamp", "DATE", 10, false, true, false);

        meta.appendField("departType", "yae133", "部门类型", "String", "VARCHAR2(3)", 3, false, true, false);

        meta.appendField("orgLevel", "yad53a", "机构行政层次", "String", "VARCHAR2(6)", 6, false, true, false);

        meta.appendField("haveLaborOrg", "yad53b", "是否已建立劳动保障机构", "String", "VARCHAR2(3)", 3, false, true, false);

        meta.appendField("shortName", "yae10a", "单位简称", "String", "VARCHAR2(100)", 100, false, true, false);

        meta.appendField("firstLetter", "aca119", "单位拼音首字母", "String", "VARCHAR2(100)", 100, false, true, false);
        return meta;
    }
}
