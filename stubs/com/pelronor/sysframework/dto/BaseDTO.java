/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.dto;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

public class BaseDTO extends HashMap implements DTO {

    public String getAsString(String key) {
        Object v = get(key);
        return v == null ? null : v.toString();
    }

    /** A Timestamp or Date as it is; a string "yyyy-MM-dd[ HH:mm:ss]" parsed; empty gives null. */
    public Timestamp getAsTimestamp(String key) {
        Object v = get(key);
        if (v == null || v instanceof Timestamp) {
            return (Timestamp) v;
        }
        if (v instanceof Date) {
            return new Timestamp(((Date) v).getTime());
        }
        String s = v.toString().trim();
        if (s.length() == 0) {
            return null;
        }
        return Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s);
    }
}
