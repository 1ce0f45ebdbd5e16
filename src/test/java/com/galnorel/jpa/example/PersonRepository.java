/*
 * Example repository that shows each way this library declares a query: a derived query, inline
 * @Sql with parameters bound by name, templated SQL, SQL taken from call arguments, and SQL found
 * by key in XML files.
 */
package com.galnorel.jpa.example;

import com.galnorel.jpa.repository.ColaJpaRepository;
import com.galnorel.jpa.repository.anno.Like;
import com.galnorel.jpa.repository.anno.Sql;
import com.galnorel.jpa.repository.anno.SqlParams;
import com.galnorel.jpa.repository.anno.SqlTemplate;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.transaction.annotation.Transactional;

public interface PersonRepository extends ColaJpaRepository<Person, Long> {

    // no @Sql: resolved by Spring Data's own lookup
    List<Person> findByName(String name);

    /**
     * The tests expect "an" to match ann but not dan, so pfix = false leaves off the leading
     * wildcard; nick_name comes back under the key nickName.
     */
    @Sql("select name, nick_name from person where name like :name")
    List<Map<String, Object>> findMaps(@Like(pfix = false) String name);

    /**
     * The single count column is converted to the Long return type.
     */
    @Sql("select count(*) from person where age >= :age")
    Long countOlder(Integer age);

    @Sql("select name from person where id = :id")
    String nameOf(Long id);

    /**
     * Columns nick_name and age fill PersonView's nickName and age.
     */
    @Sql("select nick_name, age from person where age >= :age")
    List<PersonView> views(Integer age);

    /**
     * The Sort argument is not bound in the SQL; it orders the rows.
     */
    @Sql("select * from person where age >= :age")
    List<Person> older(Integer age, Sort sort);

    /**
     * The template drops the age condition when age is null, so pageOlder(null, …) counts every
     * row.
     */
    @Sql("select * from person where 1 = 1<#if age??> and age >= :age</#if>")
    Page<Person> pageOlder(Integer age, Pageable pageable);

    /**
     * modify = true returns the number of updated rows; an update query needs a running
     * transaction.
     */
    @Transactional
    @Sql(value = "update person set age = age + 1 where name = :name", modify = true)
    int birthday(String name);

    @Sql(sqlFormParams = true)
    List<Map<String, Object>> byTemplate(@SqlTemplate String sql, @SqlParams Map<String, Object> params);

    // sql/Person.xml, <entity name="Person"> <sql id="search">
    @Sql(key = "Person.search")
    List<Person> search(String name);

    // neither value nor key: com.galnorel.jpa.example.Person.adults, from the Person.xml beside the entity
    @Sql
    List<String> adults();
}
