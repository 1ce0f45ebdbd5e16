/*
 * Plain result type that views() fills by column name.
 */
package com.galnorel.jpa.example;

public class PersonView {

    public String nickName;
    public Integer age;
}
