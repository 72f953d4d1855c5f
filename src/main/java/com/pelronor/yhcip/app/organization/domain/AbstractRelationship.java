/*
 * Adds an optional validity period, a begin and an end timestamp, to the entity flag. Availability
 * then depends on both: the flag must be "1" and, when bounds are set, a given time must fall
 * inside them, which isAvailable(Timestamp) checks.
 */
package com.pelronor.yhcip.app.organization.domain;

import java.sql.Timestamp;
import java.util.Map;

public abstract class AbstractRelationship extends AbstractEntity {
    protected Timestamp availableBegin;
    protected Timestamp availableEnd;

    public void setAvailableBegin(Timestamp availableBegin) {
        this.availableBegin = availableBegin;
    }

    public Timestamp getAvailableBegin() {
        return this.availableBegin;
    }

    public void setAvailableEnd(Timestamp availableEnd) {
        this.availableEnd = availableEnd;
    }

    public Timestamp getAvailableEnd() {
        return this.availableEnd;
    }

    @Override
    public boolean isAvailabled() {
        // Without a time to test, only an unbounded relationship counts as available; setting
        // either bound makes this false even when the flag is "1".
        return (null == this.availableBegin) && (null == this.availableEnd) && (super.isAvailabled());
    }

    public boolean isAvailable(Timestamp time) {
        if (!super.isAvailabled()) {
            return false;
        }
        if ((null == this.availableBegin) && (null == this.availableEnd)) {
            return true;
        }
        // A bounded relationship cannot be judged without a time, so null is treated as
        // unavailable.
        if (null == time) {
            return false;
        }
        // before and after are strict, so a time equal to a bound passes and the range is
        // inclusive at both ends. With only an end set, any time up to and including it passes.
        if ((null != this.availableBegin) && (time.before(this.availableBegin))) {
            return false;
        }
        if ((null != this.availableEnd) && (time.after(this.availableEnd))) {
            return false;
        }
        return true;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("availableBegin", getAvailableBegin());
        map.put("availableEnd", getAvailableEnd());
        return map;
    }
}
