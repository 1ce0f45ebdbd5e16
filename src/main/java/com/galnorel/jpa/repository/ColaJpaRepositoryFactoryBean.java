/*
 * Factory bean that makes Spring Data build repositories with ColaJpaRepositoryFactory instead of
 * the standard JPA factory. It also sets ColaJpaRepositoryImpl as the base class for every
 * repository it creates.
 */
package com.galnorel.jpa.repository;

import java.io.Serializable;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactoryBean;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;

public class ColaJpaRepositoryFactoryBean<R extends JpaRepository<T, I>, T, I extends Serializable>
        extends JpaRepositoryFactoryBean<R, T, I> {

    public ColaJpaRepositoryFactoryBean(Class<? extends R> repositoryInterface) {
        super(repositoryInterface);
    }

    @Override
    protected RepositoryFactorySupport createRepositoryFactory(EntityManager entityManager) {
        RepositoryFactorySupport factorySupport = new ColaJpaRepositoryFactory(entityManager);
        // Repository proxies route their inherited CRUD methods to this base class rather than the
        // default JPA implementation.
        factorySupport.setRepositoryBaseClass(ColaJpaRepositoryImpl.class);
        return factorySupport;
    }
}
