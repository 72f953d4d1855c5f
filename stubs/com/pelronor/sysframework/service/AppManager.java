/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The system settings, read once from sysconfig.properties on the classpath. */
public class AppManager {
    private static Properties config;

    public static synchronized String getSysConfig(String key) {
        if (config == null) {
            Properties p = new Properties();
            try (InputStream in = AppManager.class.getClassLoader().getResourceAsStream("sysconfig.properties")) {
                if (in != null) {
                    p.load(in);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            config = p;
        }
        return config.getProperty(key);
    }
}
