/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.service;

/** Marker of the services the host looks up. */
public interface Service {
}
