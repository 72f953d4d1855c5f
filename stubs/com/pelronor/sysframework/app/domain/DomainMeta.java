/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.app.domain;

/** Table and column description of a domain class; the project only declares it. */
public class DomainMeta {

    public DomainMeta(String name, String tableCode, String label) {
    }

    public void appendField(String name, String columnCode, String label, String javaType, String dbType, int length,
                            boolean primaryKey, boolean required, boolean coded) {
    }
}
