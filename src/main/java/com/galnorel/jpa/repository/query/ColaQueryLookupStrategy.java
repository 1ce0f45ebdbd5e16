/*
 * Decides how each repository query method is executed. A method without @Sql is passed unchanged
 * to Spring Data's standard JpaQueryLookupStrategy, built once in the constructor from the same
 * key, evaluation context provider and escape character. A method carrying @Sql is turned into a
 * JpaQueryMethod by the shared query method factory and wrapped in a ColaSqlJpaQuery together with
 * the entity manager, a SpEL parser and the reflective Method. The static create method only
 * forwards to the constructor, matching the shape of the standard strategy's factory method.
 */
package com.galnorel.jpa.repository.query;

import com.galnorel.jpa.repository.anno.Sql;

import java.lang.reflect.Method;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.provider.QueryExtractor;
import org.springframework.data.jpa.repository.query.ColaSqlJpaQuery;
import org.springframework.data.jpa.repository.query.EscapeCharacter;
import org.springframework.data.jpa.repository.query.JpaQueryLookupStrategy;
import org.springframework.data.jpa.repository.query.JpaQueryMethod;
import org.springframework.data.jpa.repository.query.JpaQueryMethodFactory;
import org.springframework.data.projection.ProjectionFactory;
import org.springframework.data.repository.core.NamedQueries;
import org.springframework.data.repository.core.RepositoryMetadata;
import org.springframework.data.repository.query.QueryLookupStrategy;
import org.springframework.data.repository.query.QueryMethodEvaluationContextProvider;
import org.springframework.data.repository.query.RepositoryQuery;
import org.springframework.expression.spel.standard.SpelExpressionParser;

public class ColaQueryLookupStrategy implements QueryLookupStrategy {

    private static final Logger log = LoggerFactory.getLogger(ColaQueryLookupStrategy.class);

    private final EntityManager entityManager;
    private QueryLookupStrategy jpaQueryLookupStrategy;
    private QueryExtractor extractor;
    /**
     * One parser per strategy instance, shared by every ColaSqlJpaQuery it creates.
     */
    private final SpelExpressionParser PARSER = new SpelExpressionParser();
    private JpaQueryMethodFactory queryMethodFactory;

    /**
     * Creates a new {@link ColaQueryLookupStrategy} for the given {@link EntityManager}, {@link Key},
     * {@link QueryMethodEvaluationContextProvider} and {@link EscapeCharacter}.
     * Methods without {@link Sql} are resolved by the default JPA lookup strategy.
     *
     * @param em
     * @param queryMethodFactory
     * @param key
     * @param extractor
     * @param evaluationContextProvider
     * @param escapeCharacter
     */
    public ColaQueryLookupStrategy(EntityManager em, JpaQueryMethodFactory queryMethodFactory, Key key,
                                   QueryExtractor extractor,
                                   QueryMethodEvaluationContextProvider evaluationContextProvider, EscapeCharacter escapeCharacter) {
        this.entityManager = em;
        this.extractor = extractor;
        this.queryMethodFactory = queryMethodFactory;
        // Same query method factory as the @Sql branch, so both kinds of method get their
        // parameters and return types analysed the same way.
        this.jpaQueryLookupStrategy = JpaQueryLookupStrategy.create(em, this.queryMethodFactory, key, evaluationContextProvider,
                escapeCharacter);
    }

    public static QueryLookupStrategy create(EntityManager entityManager, JpaQueryMethodFactory queryMethodFactory, Key key,
                                             QueryExtractor extractor,
                                             QueryMethodEvaluationContextProvider evaluationContextProvider, EscapeCharacter escapeCharacter) {
        return new ColaQueryLookupStrategy(entityManager, queryMethodFactory, key, extractor, evaluationContextProvider, escapeCharacter);
    }

    @Override
    public RepositoryQuery resolveQuery(Method method, RepositoryMetadata metadata, ProjectionFactory factory,
                                        NamedQueries namedQueries) {
        // Method.getAnnotation sees only @Sql declared directly on this method; without it the
        // standard JPA resolution, derived or @Query, applies.
        if (method.getAnnotation(Sql.class) == null) {
            return jpaQueryLookupStrategy.resolveQuery(method, metadata, factory, namedQueries);
        }
        // Builds the method metadata first; ColaSqlJpaQuery also gets the raw Method to read @Sql
        // and parameter annotations.
        JpaQueryMethod jpaQueryMethod = queryMethodFactory.build(method, metadata, factory);
        return new ColaSqlJpaQuery(jpaQueryMethod, entityManager, PARSER, method);
    }
}
