/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.dto;

import java.sql.Timestamp;
import java.util.Map;

public interface DTO extends Map {
    String getAsString(String key);

    Timestamp getAsTimestamp(String key);
}
