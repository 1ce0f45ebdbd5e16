/*
 * Test entity with public name, age and nick name; its id and audit fields come from IdBaseEntity.
 */
package com.galnorel.jpa.example;

import com.galnorel.jpa.entity.IdBaseEntity;

import javax.persistence.Entity;

@Entity
public class Person extends IdBaseEntity {

    public String name;
    public Integer age;
    public String nickName;

    /**
     * JPA needs a no-argument constructor to build the rows it loads.
     */
    public Person() {
    }

    public Person(String name, Integer age, String nickName) {
        this.name = name;
        this.age = age;
        this.nickName = nickName;
    }
}
