/*
 * Static holder that lets code outside the Spring container look up beans by type.
 */
package com.galnorel.common.utils;

import org.springframework.context.ApplicationContext;

/*
 * @Description ApplicationContextUtils
 */
public class ApplicationContextUtils {

    private static ApplicationContext applicationContext;

    public static void setApplicationContext(ApplicationContext applicationContext) {
        ApplicationContextUtils.applicationContext = applicationContext;
    }

    /**
     * setApplicationContext must have run first; until then the field is null and this call throws
     * NullPointerException.
     */
    public static <T> T getBean(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }
}
