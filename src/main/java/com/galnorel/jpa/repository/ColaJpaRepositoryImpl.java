/*
 * Implementation behind the ColaJpaRepository interfaces: it inherits every CRUD, paging and
 * sorting operation from Spring Data's SimpleJpaRepository and adds none of its own.
 */
package com.galnorel.jpa.repository;

import java.io.Serializable;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

public class ColaJpaRepositoryImpl<T, ID extends Serializable> extends SimpleJpaRepository<T, ID>
        implements ColaJpaRepository<T, ID> {

    public ColaJpaRepositoryImpl(JpaEntityInformation<T, ?> entityInformation, EntityManager entityManager) {
        super(entityInformation, entityManager);
    }
}
