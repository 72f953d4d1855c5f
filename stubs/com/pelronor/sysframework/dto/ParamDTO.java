/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.dto;

import com.pelronor.sysframework.organization.IUser;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Map;

/** The parameters of one request, with the user who sent it. */
public class ParamDTO extends BaseDTO {
    private IUser userInfo;

    public IUser getUserInfo() {
        return userInfo;
    }

    /** The host sets the calling user before it hands the request on. */
    public void setUserInfo(IUser userInfo) {
        this.userInfo = userInfo;
    }

    /** A new instance of type whose setters are filled from the entries of the same name. */
    public Object toDomainObject(Class type) {
        try {
            Object bean = type.newInstance();
            for (Iterator it = entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                String key = String.valueOf(e.getKey());
                if (e.getValue() != null && key.length() > 0) {
                    set(bean, "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1), key);
                }
            }
            return bean;
        } catch (Exception e) {
            throw new IllegalStateException("不能转换为" + type.getName(), e);
        }
    }

    private void set(Object bean, String setter, String key) throws Exception {
        Object value = get(key);
        Method converted = null;
        for (Method m : bean.getClass().getMethods()) {
            if (!m.getName().equals(setter) || m.getParameterTypes().length != 1) {
                continue;
            }
            Class p = m.getParameterTypes()[0];
            if (p.isInstance(value)) {
                m.invoke(bean, value);
                return;
            }
            if (p == Integer.class || p == int.class || p == Timestamp.class) {
                converted = m;
            }
        }
        String s = value.toString().trim();
        if (converted != null && s.length() > 0) {
            Class p = converted.getParameterTypes()[0];
            converted.invoke(bean, p == Timestamp.class ? getAsTimestamp(key) : Integer.valueOf(s));
        }
    }
}
