package com.galnorel.jpa.repository.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.data.annotation.QueryAnnotation;

/**
 * native query
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD})
@QueryAnnotation
@Documented
public @interface Sql {

    /**
     * Defines the SQL query to perform.
     */
    String value() default "";

    /**
     * Defines the key of the SQL resource to perform.
     */
    String key() default "";

    /**
     * Boolean flag to indicate whether the {@link Sql#value()} is a modifying
     * query (INSERT, UPDATE, DELETE, native DDL operations etc.). Defaults to {@literal false}.
     */
    boolean modify() default false;

    /**
     * use the SqlParams for the select item.
     */
    boolean sqlFormParams() default false;
}
