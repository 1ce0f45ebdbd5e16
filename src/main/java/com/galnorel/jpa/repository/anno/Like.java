/*
 * Runtime parameter annotation, meta-marked with Spring Data's @QueryAnnotation, carrying two
 * boolean flags, pfix and sfix, each true unless set.
 */
package com.galnorel.jpa.repository.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.data.annotation.QueryAnnotation;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.PARAMETER)
@QueryAnnotation
@Documented
public @interface Like {

    boolean pfix() default true;

    boolean sfix() default true;

}
