/*
 * Marks the field that holds the logical-delete flag; value defaults to 0.
 */
package com.galnorel.jpa.entity;

/*
 * @Description 逻辑删除字段标记
 */
public @interface LogicDelete {

    int value() default 0;
}
