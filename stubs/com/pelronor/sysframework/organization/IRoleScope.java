/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.organization;

/** A role in a department as the host sees it. */
public interface IRoleScope {
}
