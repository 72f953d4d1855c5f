/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.app.domain;

import com.pelronor.sysframework.dto.BaseDTO;

/** A primary key or a selected row's key: name/value pairs. */
public class Key extends BaseDTO {

    public Key() {
    }

    /** Reads the serialised form "name=value&name=value"; a bare value is read as the entry "id". */
    public Key(String s) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) {
                put("id", pair);
            } else {
                put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
    }
}
