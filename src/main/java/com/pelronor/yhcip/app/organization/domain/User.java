/*
 * Represents an operator account for the ORM layer: identity, department and organization links,
 * login credentials, lock state and contact data. Password checks pass the raw input through
 * Md5PasswordEncrypter and compare the result with the stored value. Lock state is stored as the
 * text flags "1" and "0" and read back through isUserLocked. getPK keys the record on userId
 * alone, and getMetadata declares twenty columns. toMap builds its own map of those twenty plus
 * five more values without using the parent's map. Department objects are built on demand from
 * departId and kept in one field that getDepartment and getOrganization share.
 */
package com.pelronor.yhcip.app.organization.domain;

import com.pelronor.sysframework.app.domain.DomainMeta;
import com.pelronor.sysframework.app.domain.Key;
import com.pelronor.sysframework.organization.IDepartment;
import com.pelronor.sysframework.organization.IUser;
import com.pelronor.sysframework.util.Md5PasswordEncrypter;
import com.pelronor.sysframework.util.ValidateUtil;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * <p>ORM框架 人员基础信息</p>
 */
public class User extends AbstractEntity implements IUser {
    /** 锁定标志-是 */
    private static String CONSTANT_LOCKED = "1";

    /** 锁定标志-否 */
    private static String CONSTANT_UNLOCKED = "0";

    private String userId;
    private String departId;
    private String name;
    private String tcqId;
    private String sex;
    private String orgId;
    private String loginId;
    private String password;
    private String lastLoginRoleId;
    private String lastLoginDepartId;
    private String leaderId;
    private String locked;
    /**
     * Boxed, so it stays null until set; no method here increments it.
     */
    private Integer passwordFaultNum;
    private Timestamp passwordEditTime;
    private Integer orderId;
    private String workMode;
    private String phone;
    private String email;
    /**
     * Shared cache for getDepartment and getOrganization, built from departId on demand.
     */
    private Department department;
    private Department parentOrg;
    private String aae005;
    private String aae006;
    private String aae007;
    private String yae061;
    /**
     * Stored by reference as passed to setExtensions; toMap leaves it out.
     */
    private Map<String, Object> extensions;
    private String ownerOrgId;

    /**
     * 构造函数
     */
    public User() {
        super();
    }

    /**
     * 构造函数
     * @param userId String 人员编号
     */
    public User(String userId) {
        // Sets only the key, so getPK works on the result while every other field stays null.
        this.userId = userId;
    }

    /**
     * 获取对象主键
     * @return Key 对象主键
     */
    public Key getPK() {
        Key key = new Key();
        // userId is the sole key part; a null id fails before any Key is returned.
        if (getUserId() == null) {
            throw new IllegalArgumentException("主键userId不能为空。");
        }
        key.put("userId", getUserId());
        return key;
    }

    /**
     * 构造函数
     * @param userId String 人员编号
     * @param name String 姓名
     * @param sex String 性别
     * @param loginId String 登陆号
     * @param password String 登陆密码
     * @param locked String 锁定标志
     * @param passwordFaultNum Integer 密码错误次数
     * @param available String 有效标志
     * @param operator String 经办人
     * @param operateTime Timestamp 经办时间
     */
    public User(String userId, String name, String sex, String loginId, String password,
                String locked, Integer passwordFaultNum, String available, String operator,
                Timestamp operateTime) {
        // available, operator and operateTime are inherited fields written directly here.
        this.userId = userId;
        this.name = name;
        this.sex = sex;
        this.loginId = loginId;
        this.password = password;
        this.locked = locked;
        this.passwordFaultNum = passwordFaultNum;
        this.available = available;
        this.operator = operator;
        this.operateTime = operateTime;
    }

    /**
     * 设置人员编号
     * @param userId String 人员编号
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 获取人员编号
     * @return String 人员编号
     */
    public String getUserId() {
        return userId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getDepartId() {
        return departId;
    }

    public IDepartment getDepartment() {
        // Built once from the current departId and then cached; a later setDepartId does not
        // refresh an object already cached, while getOrganization replaces it.
        if (department != null) {
            return department;
        } else {
            department = new Department(this.departId);
            return department;
        }
    }

    /**
     * 设置姓名
     * @param name String 姓名
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getTcqId() {
        return tcqId;
    }

    public void setTcqId(String tcqId) {
        this.tcqId = tcqId;
    }

    /**
     * 获取姓名
     * @return String 姓名
     */
    public String getName() {
        return name;
    }

    /**
     * 设置性别
     * @param sex String 性别
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * 获取性别
     * @return String 性别
     */
    public String getSex() {
        return sex;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgId() {
        return orgId;
    }

    /**
     * 设置登陆号
     * @param loginId String 登陆号
     */
    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    /**
     * 获取登陆号
     * @return String 登陆号
     */
    public String getLoginId() {
        return loginId;
    }

    /**
     * 设置登陆密码
     * @param password String 登陆密码
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 获取登陆密码
     * @return String 登陆密码
     */
    public String getPassword() {
        return password;
    }

    /**
     * 判断密码是否匹配
     * @param rawPassword String 原密码(未加密)
     * @return boolean 密码是否匹配
     */
    public boolean matchPassword(String rawPassword) {
        // The stored password must already be in the encrypter's output form, not plain text.
        // StringUtils.equals is null-safe, so a null stored password gives false unless the
        // encrypter also returns null.
        return StringUtils.equals(password, new Md5PasswordEncrypter().encryptPassword(rawPassword));
    }

    /**
     * 设置最后一次登陆角色
     * @param lastLoginRoleId String 登陆角色
     */
    public void setLastLoginRoleId(String lastLoginRoleId) {
        this.lastLoginRoleId = lastLoginRoleId;
    }

    /**
     * 获取最后一次登陆角色
     * @return String 登陆角色
     */
    public String getLastLoginRoleId() {
        return lastLoginRoleId;
    }

    public void setLastLoginDepartId(String lastLoginDepartId) {
        this.lastLoginDepartId = lastLoginDepartId;
    }

    public String getLastLoginDepartId() {
        return lastLoginDepartId;
    }

    public void setLeaderId(String leaderId) {
        this.leaderId = leaderId;
    }

    public String getLeaderId() {
        return leaderId;
    }

    /**
     * 设置锁定标志
     * @param locked String 锁定标志
     */
    public void setLocked(String locked) {
        // Stores the text as given, with no check against the "1"/"0" values used by the boolean
        // overload and isUserLocked.
        this.locked = locked;
    }

    /**
     * 设置锁定标志
     * @param lock boolean 是否锁定
     */
    public void setLocked(boolean lock) {
        // E.g. setLocked(true) stores "1" and setLocked(false) stores "0".
        this.locked = lock ? CONSTANT_LOCKED : CONSTANT_UNLOCKED;
    }

    /**
     * 获取锁定标志
     * @return String 锁定标志
     */
    public String getLocked() {
        return locked;
    }

    /**
     * 判断用户是否锁定，锁定标志为空时视为锁定
     * @return boolean 用户是否锁定
     */
    public boolean isUserLocked() {
        // A null flag counts as locked; the equals test alone also gives that. Any value other
        // than "0", such as "1" or "2", reads as locked, so a User whose flag was never set stays
        // locked until setLocked(false) or "0" is stored.
        return ValidateUtil.isEmpty(locked) || !CONSTANT_UNLOCKED.equals(this.locked);
    }

    /**
     * 设置密码错误次数
     * @param passwordFaultNum Integer 密码错误次数
     */
    public void setPasswordFaultNum(Integer passwordFaultNum) {
        this.passwordFaultNum = passwordFaultNum;
    }

    /**
     * 获取密码错误次数
     * @return Integer 密码错误次数
     */
    public Integer getPasswordFaultNum() {
        return passwordFaultNum;
    }

    /**
     * 设置密码修改时间
     * @param passwordEditTime Timestamp 密码修改时间
     */
    public void setPasswordEditTime(Timestamp passwordEditTime) {
        this.passwordEditTime = passwordEditTime;
    }

    /**
     * 获取密码修改时间
     * @return Timestamp 密码修改时间
     */
    public Timestamp getPasswordEditTime() {
        return passwordEditTime;
    }

    public void setAvailableBegin(Timestamp timestamp) {
    }

    public void setAvailableEnd(Timestamp timestamp) {
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public String getWorkMode() {
        return workMode;
    }

    public void setWorkMode(String workMode) {
        this.workMode = workMode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAae005() {
        return aae005;
    }

    public void setAae005(String aae005) {
        this.aae005 = aae005;
    }

    public String getAae006() {
        return aae006;
    }

    public void setAae006(String aae006) {
        this.aae006 = aae006;
    }

    public String getAae007() {
        return aae007;
    }

    public void setAae007(String aae007) {
        this.aae007 = aae007;
    }

    public String getYae061() {
        return yae061;
    }

    public void setYae061(String yae061) {
        this.yae061 = yae061;
    }

    @Override
    public Map toMap() {
        // A fresh HashMap is used instead of super.toMap(), so only the keys listed here appear;
        // available, operator and operateTime are therefore copied explicitly. tcqId, extensions
        // and the cached Department are left out, and password is copied as stored.
        Map map = new HashMap();
        map.put("userId", getUserId());
        map.put("departId", getDepartId());
        map.put("name", getName());
        map.put("sex", getSex());
        map.put("orgId", getOrgId());
        map.put("loginId", getLoginId());
        map.put("password", getPassword());
        map.put("lastLoginRoleId", getLastLoginRoleId());
        map.put("lastLoginDepartId", getLastLoginDepartId());
        map.put("locked", getLocked());
        map.put("leaderId", getLeaderId());
        map.put("passwordFaultNum", getPasswordFaultNum());
        map.put("passwordEditTime", getPasswordEditTime());
        map.put("orderId", getOrderId());
        map.put("available", getAvailable());
        map.put("operator", getOperator());
        map.put("operateTime", getOperateTime());
        map.put("workMode", getWorkMode());
        map.put("phone", getPhone());
        map.put("email", getEmail());

        // These five keys have no matching column in getMetadata.
        map.put("aae005", getAae005());
        map.put("aae006", getAae006());
        map.put("aae007", getAae007());
        map.put("yae061", getYae061());
        map.put("ownerOrgId",getOwnerOrgId());
        return map;
    }

    /**
     * 获取实例数据信息模型定义
     * @return DomainMeta 数据信息模型定义
     */
    public DomainMeta getMetadata() {
        DomainMeta domainMeta = new DomainMeta("User", "ad53a4", "操作人员信息");
        // userId alone carries true in the first boolean slot, matching getPK; departId is
        // declared but takes no part in the key.
        domainMeta.appendField("userId", "yae092", "操作人员编号", "String", "VARCHAR2(15)", 15, true,
                               true, false);
        domainMeta.appendField("departId", "yab109", "部门编号", "String", "VARCHAR2(15)", 15, false,
                               false, false);
        domainMeta.appendField("name", "aac003", "姓名", "String", "VARCHAR2(20)", 20, false, true,
                               false);
        domainMeta.appendField("sex", "aac004", "性别", "String", "VARCHAR2(6)", 6, false, true, true);
        domainMeta.appendField("orgId", "yab003", "经办机构", "String", "VARCHAR2(6)", 6, false, false,
                               false);
        domainMeta.appendField("loginId", "yae041", "登陆号", "String", "VARCHAR2(50)", 50, false,
                               true, false);
        domainMeta.appendField("password", "yae042", "登陆密码", "String", "VARCHAR2(50)", 50, false,
                               true, false);
        domainMeta.appendField("lastLoginRoleId", "yae113", "最后一次登陆角色", "String",
                               "VARCHAR2(15)", 15, false, false, false);
        domainMeta.appendField("lastLoginDepartId", "yae376", "最后一次登陆部门", "String",
                               "VARCHAR2(15)", 15, false, false, false);
        domainMeta.appendField("leaderId", "yae378", "直属领导", "String", "VARCHAR2(15)", 15, false,
                               false, false);
        domainMeta.appendField("locked", "yae361", "锁定标志", "String", "VARCHAR2(6)", 6, false, true,
                               true);
        domainMeta.appendField("passwordFaultNum", "yae362", "密码错误次数", "Integer", "NUMBER(3)", 3,
                               false, true, false);
        domainMeta.appendField("passwordEditTime", "yae363", "密码最后修改时间",
                               "java.sql.Timestamp", "DATE", 10, false, false, false);
        domainMeta.appendField("orderId", "yae114", "排序号", "java.lang.Integer", "NUMBER(6)", 6,
                               false, true, false);
        domainMeta.appendField("available", "aae100", "有效标志", "String", "VARCHAR2(6)", 6, false,
                               true, true);
        domainMeta.appendField("operator", "aae011", "经办人", "String", "VARCHAR2(15)", 15, false,
                               true, false);
        domainMeta.appendField("operateTime", "aae036", "经办时间", "java.sql.Timestamp", "DATE", 10,
                               false, true, false);
        domainMeta.appendField("workMode", "yad53g", "工作方式", "String", "VARCHAR2(6)", 6, false, true,
                               true);
        domainMeta.appendField("phone", "yae098", "移动电话", "String", "VARCHAR2(20)", 20, false, true,
                               true);
        domainMeta.appendField("email", "yae222", "电邮地址", "String", "VARCHAR2(50)", 50, false, true,
                               true);
        return domainMeta;
    }

    /**
     * This getter and the two after it, like getOwnerFzxOrgId, return null unconditionally, so
     * callers must handle null.
     */
    public String getMainarea() {
        return null;
    }

    public String getArearolesid() {
        return null;
    }

    public String getAreas() {
        return null;
    }

    public Map<String, Object> getExtensions() {
        return extensions;
    }

    public void setExtensions(Map<String, Object> extensions) {
        this.extensions = extensions;
    }

    public void setOwnerOrgId(String ownerOrgId) {
        this.ownerOrgId = ownerOrgId;
    }

    public IDepartment getOrganization() {
        // Unlike getDepartment, this builds a new Department on every call from the current
        // departId and stores it in the shared cache, so a later getDepartment returns this newer
        // object.
        department = new Department(this.departId);
        return department;
    }

    public String getOwnerFzxOrgId() {
        return null;
    }

    public String getOwnerOrgId() {
        // Set only through setOwnerOrgId; none of the constructors fills it, and toMap includes it
        // although getMetadata does not.
        return ownerOrgId;
    }
}
