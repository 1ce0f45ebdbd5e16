/*
 * Extends Spring Data's JPA repository factory so that query methods are resolved by
 * ColaQueryLookupStrategy. The constructor keeps the entity manager, detects the persistence
 * provider from it and builds a default query method factory on that provider. All three, plus the
 * escape character, are handed to the custom strategy each time the framework asks for one,
 * whatever lookup key it passes.
 */
package com.galnorel.jpa.repository;

import com.galnorel.jpa.repository.query.ColaQueryLookupStrategy;

import java.util.Optional;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.provider.PersistenceProvider;
import org.springframework.data.jpa.repository.query.DefaultJpaQueryMethodFactory;
import org.springframework.data.jpa.repository.query.EscapeCharacter;
import org.springframework.data.jpa.repository.query.JpaQueryMethodFactory;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactory;
import org.springframework.data.repository.query.QueryLookupStrategy;
import org.springframework.data.repository.query.QueryMethodEvaluationContextProvider;

public class ColaJpaRepositoryFactory extends JpaRepositoryFactory {

    private final EntityManager entityManager;
    private final PersistenceProvider extractor;
    /**
     * Fixed at the default; nothing in this class changes it, so every strategy gets the same
     * escape character.
     */
    private EscapeCharacter escapeCharacter = EscapeCharacter.DEFAULT;
    private JpaQueryMethodFactory queryMethodFactory;

    public ColaJpaRepositoryFactory(EntityManager entityManager) {
        super(entityManager);

        this.entityManager = entityManager;
        // The provider serves twice: as input to the query method factory and as the
        // QueryExtractor passed to the lookup strategy.
        this.extractor = PersistenceProvider.fromEntityManager(entityManager);
        this.queryMethodFactory = new DefaultJpaQueryMethodFactory(extractor);
    }

    protected Optional<QueryLookupStrategy> getQueryLookupStrategy(QueryLookupStrategy.Key key,
                                                                   QueryMethodEvaluationContextProvider evaluationContextProvider) {
        return Optional
                .of(ColaQueryLookupStrategy.create(entityManager, queryMethodFactory, key, extractor, evaluationContextProvider, escapeCharacter));
    }
}
