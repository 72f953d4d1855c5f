/* Stand-in for the host framework (com.pelronor.sysframework), which is not to be had: only the members the project calls. */
package com.pelronor.sysframework.service;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/** Serves the beans of the application's Spring context; declared as a bean there, which hands it the context. */
public class ServiceLocator implements ApplicationContextAware {
    private static ApplicationContext context;

    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static Object getService(String name) {
        return context.getBean(name);
    }
}
