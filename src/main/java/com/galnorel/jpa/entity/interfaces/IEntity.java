/*
 * Constants shared by entities: generator name, generator class, and 18-character id column
 * length.
 */
package com.galnorel.jpa.entity.interfaces;

/*
 * @Description 基础实体
 **/
public interface IEntity {

    String ID = "COLA_ID";
    String ID_STRATEGY = "com.galnorel.jpa.id.ColaIdGenerater";
    int ID_LENGTH = 18;
}
