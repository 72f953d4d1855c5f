/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.app.domain;

import com.pelronor.sysframework.dto.BaseDTO;
import com.pelronor.sysframework.dto.DTO;

import java.util.HashMap;
import java.util.Map;

/** Base of every domain object; two objects of one class are equal when their primary keys are. */
public abstract class BaseDomain implements DomainObject {

    public abstract Key getPK();

    public abstract Map toMap();

    public Map getKey() {
        return new HashMap(getPK());
    }

    public DTO toDTO() {
        BaseDTO dto = new BaseDTO();
        dto.putAll(toMap());
        return dto;
    }

    private Key keyOrNull() {
        try {
            return getPK();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Key key = keyOrNull();
        return key != null && key.equals(((BaseDomain) o).keyOrNull());
    }

    public int hashCode() {
        Key key = keyOrNull();
        return key == null ? System.identityHashCode(this) : key.hashCode();
    }
}
