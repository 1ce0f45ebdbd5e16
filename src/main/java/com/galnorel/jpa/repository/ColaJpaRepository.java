/*
 * Base repository interface that adds nothing to JpaRepository; @NoRepositoryBean stops Spring
 * Data creating a bean for the interface itself.
 */
package com.galnorel.jpa.repository;

import java.io.Serializable;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface ColaJpaRepository<T, ID extends Serializable> extends JpaRepository<T, ID> {


}
