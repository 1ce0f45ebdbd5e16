package org.springframework.boot.autoconfigure.orm.jpa;

import javax.sql.DataSource;

import org.springframework.orm.jpa.vendor.Database;

/**
 * Opens the package-private {@link DatabaseLookup} of Spring Boot to the library.
 */
public class DataBaseUtil {

    public static Database getDatabase(DataSource dataSource) {
        return DatabaseLookup.getDatabase(dataSource);
    }
}
