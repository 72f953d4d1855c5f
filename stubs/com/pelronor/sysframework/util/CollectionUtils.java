/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CollectionUtils {

    /** The elements of a that are also in b, by equals; a null collection counts as empty. */
    public static Collection intersect(Collection a, Collection b) {
        List result = new ArrayList();
        if (a == null || b == null) {
            return result;
        }
        for (Iterator it = a.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (b.contains(o)) {
                result.add(o);
            }
        }
        return result;
    }
}
