/*
 * Runs repository methods backed by native SQL, taking the text from the method's Sql annotation
 * value, from a SqlTemplate-annotated String argument, or from SqlResourceManager by key.
 * doCreateQuery fetches the script, has the manager render it against the call's arguments,
 * appends sorting, builds a Hibernate native query with a result transformer chosen from the
 * returned type, binds named parameters and applies paging. The unsorted rendered text is kept in
 * a per-thread slot, so doCreateCountQuery must run after doCreateQuery on the same thread to wrap
 * that text in a count(*) subquery. Result transformers are cached per class in a static map
 * shared by all instances.
 */
package org.springframework.data.jpa.repository.query;

import cn.hutool.core.lang.Console;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.util.StrUtil;

import com.galnorel.common.utils.ApplicationContextUtils;
import com.galnorel.jpa.exception.ColaJpaRuntimeException;
import com.galnorel.jpa.repository.anno.Like;
import com.galnorel.jpa.repository.anno.Sql;
import com.galnorel.jpa.repository.anno.SqlParams;
import com.galnorel.jpa.repository.anno.SqlTemplate;
import com.galnorel.jpa.sql.SqlResourceManager;
import com.galnorel.jpa.utils.AopTargetUtils;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.query.internal.NativeQueryImpl;
import org.hibernate.transform.ResultTransformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.query.ResultProcessor;
import org.springframework.data.repository.query.ReturnedType;
import org.springframework.data.util.ClassTypeInformation;
import org.springframework.data.util.TypeInformation;
import org.springframework.expression.spel.standard.SpelExpressionParser;

public class ColaSqlJpaQuery extends AbstractJpaQuery {

    private static final Logger log = LoggerFactory.getLogger(ColaSqlJpaQuery.class);
    /**
     * Lookup key for SqlResourceManager and the name reported when no script is found.
     */
    private final String sqlKey;
    private SpelExpressionParser spelExpressionParser;
    /**
     * Shared by all instances and threads, keyed by the Map class itself or by the actual returned
     * type, so each class builds its transformer once.
     */
    private static Map<Class, ResultTransformer> transformerCache = new ConcurrentHashMap<>();
    private final ThreadLocal<String> tempQueryString = new ThreadLocal<>();
    /**
     * Reflective method whose annotations (Sql, and the parameter-level Like, SqlParams and
     * SqlTemplate) drive script choice and binding; accessor parameter indexes are resolved
     * against it.
     */
    private Method nactiveMethod;
    private JpaQueryMethod jpaMethod;
    /**
     * When true, both the script and the bind values come from call arguments (a SqlTemplate
     * String and a SqlParams Map).
     */
    private boolean sqlFormParams = false;
    private boolean modify;
    private SqlResourceManager sqlManager;

    public ColaSqlJpaQuery(JpaQueryMethod method, EntityManager em, SpelExpressionParser spelExpressionParser, Method nactiveMethod) {
        super(method, em);
        Sql anno = nactiveMethod.getAnnotation(Sql.class);
        // Example: with no key set, entity demo.User and method findActive give the key
        // demo.User.findActive; with no annotation at all, modify and sqlFormParams stay false.
        this.sqlKey = (anno == null || StrUtil.isEmpty(anno.key())) ? method.getEntityInformation().getJavaType().getName() + "." + method.getName() : anno.key();
        this.modify = anno != null && anno.modify();
        this.sqlFormParams = anno != null && anno.sqlFormParams();
        this.nactiveMethod = nactiveMethod;
        this.spelExpressionParser = spelExpressionParser;
        this.jpaMethod = method;
        // Looked up at construction, so the context must already hold a SqlResourceManager bean
        // when this query is built.
        sqlManager = ApplicationContextUtils.getBean(SqlResourceManager.class);
    }

    @Override
    protected JpaQueryExecution getExecution() {
        // Modifying statements use ModifyingExecution instead of the execution the base class
        // picks for the query method.
        if (modify) {
            return new JpaQueryExecution.ModifyingExecution(super.getQueryMethod(), this.getEntityManager());
        }
        return super.getExecution();
    }

    @Override
    protected Query doCreateQuery(JpaParametersParameterAccessor accessor) {

        String sqlScript = getSqlScript(accessor);
        // sql render
        String queryString = sqlManager.renderSqlScript(sqlScript, accessor);
        // sort
        String sortedQueryString = QueryUtils.applySorting(queryString, accessor.getSort());

        // Keeps the rendered text before sorting so the count query wraps it without the ORDER BY.
        // doCreateCountQuery reads this per thread, so it reflects this thread's latest doCreateQuery
        // call.
        this.tempQueryString.set(queryString);

        // A Class argument on the call can override the declared return type here, which then
        // selects the result transformer.
        ResultProcessor processor = this.getQueryMethod().getResultProcessor().withDynamicProjection(accessor);
        Query query = createSqlQuery(sortedQueryString, processor.getReturnedType());
        // Names are tested against the unsorted text, the same text the count query wraps, so both
        // queries bind the same parameters.
        bindQuery(query, queryString, accessor);
        Pageable pageable = accessor.getPageable();
        if (pageable.isPaged()) {
            // Example: page index 3 with size 20 gives first result 60 and at most 20 rows.
            query.setFirstResult((int) pageable.getOffset());
            query.setMaxResults(pageable.getPageSize());
        }
        return query;
    }


    private Query createSqlQuery(String sortedQueryString, ReturnedType returnedType) {

        Class<?> resultClass = returnedType.getReturnedType();

        Query query = this.getEntityManager().createNativeQuery(sortedQueryString);

        // The query may be a proxy, so it is unwrapped before the cast; the cast requires
        // Hibernate as the JPA provider.
        NativeQueryImpl nativeQuery = (NativeQueryImpl) AopTargetUtils.getTarget(query);
        adjustResultTransformer(nativeQuery, resultClass);
        return query;
    }


    @Override
    protected Query doCreateCountQuery(JpaParametersParameterAccessor accessor) {
        // Example: stored text select * from t where a=:a becomes select count(*) from (select *
        // from t where a=:a) as ctmp.
        String queryString = wrapCountQuery(this.tempQueryString.get());
        EntityManager em = this.getEntityManager();
        Query query = em.createNativeQuery(queryString);
        bindQuery(query, queryString, accessor);
        return query;
    }


    /**
     * Map returns get rows keyed by camel-cased column aliases; otherwise the actual type from
     * ClassTypeInformation is used, with numbers, primitives, String and Date going to
     * SmartTransformer and any other type mapped as a bean by BeanTransformerAdapter.
     */
    public static <C> Query adjustResultTransformer(NativeQueryImpl nativeQuery, Class<C> t) {

        ResultTransformer transformer;
        // Checked first so any Map return type uses its own class as the cache key.
        if (Map.class.isAssignableFrom(t)) {
            transformer = transformerCache.computeIfAbsent(t, MapWithJpaNameTransformer::new);
        } else {
            ClassTypeInformation<?> ctif = ClassTypeInformation.from(t);
            TypeInformation<?> actualType = ctif.getActualType();
            Class<?> genericType = actualType.getType();
            if (Number.class.isAssignableFrom(genericType)
                    || genericType.isPrimitive()
                    || String.class.isAssignableFrom(genericType)
                    || Date.class.isAssignableFrom(genericType)) {
                transformer = transformerCache.computeIfAbsent(genericType, SmartTransformer::new);
            } else {
                transformer = transformerCache.computeIfAbsent(genericType, BeanTransformerAdapter::new);
            }
        }

        return nativeQuery.setResultTransformer(transformer);
    }

    private static String wrapCountQuery(String query) {
        // The ctmp alias names the derived table, which databases such as MySQL require for a
        // subquery in FROM.
        return "select count(*) from (" + query + ") as ctmp";
    }

    public void bindQuery(Query query, String sql, JpaParametersParameterAccessor accessor) {

        // Only Map keys that appear as :key in the SQL are bound; keys the SQL lacks are skipped
        // rather than passed to setParameter.
        if (this.sqlFormParams) {
            Map<String, Object> params = getSqlParmasFormParam(accessor);
            for (String key : params.keySet()) {
                if (hasParameter(sql, key)) {
                    query.setParameter(key, params.get(key));
                }
            }
        } else {
            Iterator iterator = accessor.getParameters().iterator();

            // The nested loops skip parameters that are unnamed, not bindable (such as Pageable or
            // Sort) or absent from the SQL, and return once the iterator is exhausted.
            while (true) {
                while (true) {
                    JpaParameters.JpaParameter parameter;
                    do {
                        do {
                            do {
                                if (!iterator.hasNext()) {
                                    return;
                                }

                                parameter = (JpaParameters.JpaParameter) iterator.next();
                            } while (!parameter.getName().isPresent());
                        } while (!parameter.isBindable());
                    } while (!hasParameter(sql, parameter.getName().get()));

                    Object value = accessor.getValue(parameter);
                    MethodParameter methodParameter = new MethodParameter(nactiveMethod, parameter.getIndex());
                    Like like = methodParameter.getParameterAnnotation(Like.class);
                    // Like only wraps String values: with both the pfix and sfix flags set, bob
                    // binds as %bob%; other values bind unchanged.
                    if (like != null && value instanceof String) {
                        String valuelike = value.toString();
                        valuelike = like.pfix() ? '%' + valuelike : valuelike;
                        valuelike = like.sfix() ? valuelike + '%' : valuelike;
                        query.setParameter(parameter.getName().get(), valuelike);
                    } else {
                        query.setParameter(parameter.getName().get(), value);
                    }
                }
            }
        }

    }

    public boolean hasParameter(String sql, String parameter) {
        // True when ':' followed by the whole name appears anywhere in the SQL, e.g. ":name" but not
        // ":nameLike".
        String reg = "^.*:" + parameter + "\\b.*$";
        return Validator.isMatchRegex(reg, sql);
    }

    /**
     * Precedence is a non-empty annotation value, then the SqlTemplate argument when sqlFormParams
     * is set, then the resource manager by sqlKey and entity type; an empty or null result throws
     * with sqlKey in the message whichever source was used.
     */
    public String getSqlScript(JpaParametersParameterAccessor accessor) {
        Sql anno = nactiveMethod.getAnnotation(Sql.class);
        String script;
        if (anno != null && StrUtil.isNotEmpty(anno.value())) {
            script = anno.value();
        } else if (sqlFormParams) {
            script = getSqlScriptFormParam(accessor);
        } else {
            script = sqlManager.getSqlScript(sqlKey, jpaMethod.getEntityInformation().getJavaType());
        }
        if (StrUtil.isNotEmpty(script)) {
            return script;
        }
        throw new ColaJpaRuntimeException(StrUtil.format("sql script with key [{}] not found", sqlKey));
    }

    /**
     * Returns the first SqlParams-annotated argument as the binding Map; a non-Map or null value
     * throws, and so does a method with no such argument.
     */
    public Map<String, Object> getSqlParmasFormParam(JpaParametersParameterAccessor accessor) {
        Iterator iterator = accessor.getParameters().iterator();

        while (iterator.hasNext()) {
            JpaParameters.JpaParameter parameter = (JpaParameters.JpaParameter) iterator.next();
            MethodParameter methodParameter = new MethodParameter(nactiveMethod, parameter.getIndex());
            SqlParams params = methodParameter.getParameterAnnotation(SqlParams.class);
            if (params != null) {
                Object value = accessor.getValue(parameter);
                if (value instanceof Map) {
                    return (Map<String, Object>) value;
                } else {
                    throw new ColaJpaRuntimeException(StrUtil.format("SqlParams 仅支持Map类型的参数", sqlKey));
                }
            }
        }
        throw new ColaJpaRuntimeException(StrUtil.format("sqlFormParams 需要使用@SqlParams 来指定sql参数", sqlKey));
    }

    /**
     * Returns the first SqlTemplate-annotated argument as the raw script; a non-String or null
     * value throws, as does a method with no such argument.
     */
    public String getSqlScriptFormParam(JpaParametersParameterAccessor accessor) {
        Iterator iterator = accessor.getParameters().iterator();
        while (iterator.hasNext()) {
            JpaParameters.JpaParameter parameter = (JpaParameters.JpaParameter) iterator.next();
            MethodParameter methodParameter = new MethodParameter(nactiveMethod, parameter.getIndex());
            SqlTemplate sqlTemplate = methodParameter.getParameterAnnotation(SqlTemplate.class);
            if (sqlTemplate != null) {
                Object value = accessor.getValue(parameter);
                if (value instanceof String) {
                    return value.toString();
                } else {
                    throw new ColaJpaRuntimeException(StrUtil.format("SqlTemplate 仅支持String类型的参数", sqlKey));
                }
            }
        }
        throw new ColaJpaRuntimeException(StrUtil.format("sqlFormParams 需要使用@SqlTemplate 来指定sql模版", sqlKey));
    }

    /**
     * Prints whether a sample SQL string contains :name, once through String.matches and once
     * through the Hutool Validator.
     */
    public static void main(String[] args) {
        String sql = "select * from asdfasdf where or b.name=:name or  ";
        Console.log(sql.matches("^.*:name.*$"));
        Console.log(Validator.isMactchRegex("^.*:name.*$", sql));
    }
}
