/*
 * Audited test entity whose Long id comes from the generator registered as IEntity.ID, so saving
 * one exercises id generation and audit fields together.
 */
package com.galnorel.jpa.example;

import com.galnorel.jpa.entity.AuditEntity;
import com.galnorel.jpa.entity.interfaces.IEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;

@Entity
public class Memo extends AuditEntity {

    @Id
    @GenericGenerator(name = IEntity.ID, strategy = IEntity.ID_STRATEGY)
    @GeneratedValue(generator = IEntity.ID)
    public Long id;
}
