package com.galnorel.jpa.example;

import com.galnorel.jpa.repository.ColaJpaRepository;
import com.galnorel.jpa.repository.anno.Sql;
import com.galnorel.jpa.repository.anno.SqlParams;
import com.galnorel.jpa.repository.anno.SqlTemplate;

import java.util.Map;

/*
 * Methods the tests call to check SQL files and the errors of @Sql(sqlFormParams = true).
 */
public interface SqlCheckRepository extends ColaJpaRepository<Person, Long> {

    @Sql(key = "Person.vendor")
    String vendor();

    @Sql(key = "Person.vendorFirst")
    String vendorFirst();

    // sqlpath/Dev.xml, loaded with cola.jpa.sqlPath=classpath*:sqlpath
    @Sql(key = "Dev.answer")
    Long devAnswer();

    // sqlpath/Bad.xml fails the schema
    @Sql(key = "Bad.one")
    Long bad();

    @Sql(sqlFormParams = true)
    Long noParams(@SqlTemplate String sql);

    @Sql(sqlFormParams = true)
    Long paramsNotMap(@SqlTemplate String sql, @SqlParams String params);

    @Sql(sqlFormParams = true)
    Long noTemplate(String sql, @SqlParams Map<String, Object> params);

    @Sql(sqlFormParams = true)
    Long templateNotString(@SqlTemplate Integer sql, @SqlParams Map<String, Object> params);
}
