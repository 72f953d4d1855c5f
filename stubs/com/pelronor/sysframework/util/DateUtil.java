/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.util;

import java.sql.Timestamp;

public class DateUtil {
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Whole days from one time to another; a missing start counts as the epoch, i.e. long ago. */
    public static int getIntervalDay(Timestamp from, Timestamp to) {
        long start = from == null ? 0 : from.getTime();
        return (int) ((to.getTime() - start) / DAY);
    }
}
