/*
 * Holds the cola.jpa settings, each read through @Value with a default: the SQL resource path
 * ("sql") and a dev-mode flag (false); there are no setters.
 */
package com.galnorel.jpa.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;

/*
 * @Description ColaJpaProperties
 */
@ConfigurationProperties(prefix = "cola.jpa")
public class ColaJpaProperties {

    @Value("${cola.jpa.sqlPath:sql}")
    private String sqlPath;

    @Value("${cola.jpa.devMode:false}")
    private boolean devMode;

    public String getSqlPath() {
        return sqlPath;
    }

    public boolean isDevMode() {
        return devMode;
    }
}
