/*
 * Base for organization records that carry a string validity flag plus the operator and the time
 * of the last operation. The flag is stored as "1" or "0", and subclasses add their own entries on
 * top of the map built by toMap.
 */
package com.pelronor.yhcip.app.organization.domain;

import com.pelronor.sysframework.app.domain.BaseDomain;
import com.pelronor.sysframework.util.ValidateUtil;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractEntity extends BaseDomain {
    public static final String CONSTANT_AVAILABLE = "1";
    public static final String CONSTANT_UNAVAILABLE = "0";
    protected String available;
    protected String operator;
    protected Timestamp operateTime;

    public void setAvailable(String available) {
        this.available = available;
    }

    public void setAvailable(boolean available) {
        // Maps true to "1" and false to "0", so the boolean and string setters store the same
        // representation.
        this.available = (available ? CONSTANT_AVAILABLE : CONSTANT_UNAVAILABLE);
    }

    public String getAvailable() {
        return this.available;
    }

    public boolean isAvailabled() {
        // True only when the flag equals "1"; "0", null or any other code counts as unavailable.
        return ValidateUtil.isNotEmpty(this.available) && CONSTANT_AVAILABLE.equals(this.available);
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return this.operator;
    }

    public void setOperateTime(Timestamp operateTime) {
        this.operateTime = operateTime;
    }

    public Timestamp getOperateTime() {
        return this.operateTime;
    }

    public Map toMap() {
        // Subclasses call this first and then put their own keys into the returned map.
        Map map = new HashMap();
        map.put("available", getAvailable());
        map.put("operator", getOperator());
        map.put("operateTime", getOperateTime());
        return map;
    }
}
