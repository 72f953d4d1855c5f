/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.organization;

/** The security service the host calls for menus and permissions. */
public interface ISecurityService {
}
