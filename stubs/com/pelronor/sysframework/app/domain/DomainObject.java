/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.app.domain;

import com.pelronor.sysframework.dto.DTO;

import java.util.Map;

public interface DomainObject {
    /** The primary-key values, as a fresh mutable map. */
    Map getKey();

    /** The properties as a new mutable DTO. */
    DTO toDTO();
}
