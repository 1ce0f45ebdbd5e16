/*
 * Starts a Spring application over the example entities, saves three people and prints one result
 * for each kind of repository query. The kinds are a derived query, inline native SQL mapped to
 * maps, scalars, views and entities, sorted and paged SQL, a modifying statement, SQL passed in at
 * call time, and SQL found by key in XML files.
 */
package com.galnorel.jpa.example;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Optional;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.data.domain.AuditorAware;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

@SpringBootApplication
public class ExampleApplication {

    // fills createBy and modifyBy of the base entities
    @Bean
    public AuditorAware<Long> auditorAware() {
        // A fixed auditor that records every save as user 1, which the id tests assert.
        return () -> Optional.of(1L);
    }

    public static void main(String[] args) {
        // try-with-resources closes the context, and the datasource with it, once everything has
        // printed.
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
            PersonRepository people = context.getBean(PersonRepository.class);
            // ann is kept so that her generated id can drive findById and nameOf.
            Person ann = people.save(new Person("ann", 31, "annie"));
            people.save(new Person("bob", 17, "bobby"));
            people.save(new Person("dan", 45, "danny"));

            System.out.println("findAll:     " + JSON.toJSONString(people.findAll()));
            System.out.println("findById:    " + JSON.toJSONString(people.findById(ann.getId()).orElse(null)));
            System.out.println("findByName:  " + JSON.toJSONString(people.findByName("bob")));
            // With the prefix wildcard off, "an" matches ann but not dan.
            System.out.println("findMaps:    " + people.findMaps("an"));
            System.out.println("countOlder:  " + people.countOlder(18));
            System.out.println("nameOf:      " + people.nameOf(ann.getId()));
            System.out.println("views:       " + JSON.toJSONString(people.views(18)));
            System.out.println("older:       " + JSON.toJSONString(people.older(18, Sort.by("age").descending())));
            // Page index 1 of size 2, ordered by age over bob 17, ann 31 and dan 45, holds only
            // dan.
            System.out.println("pageOlder:   " + JSON.toJSONString(people.pageOlder(0, PageRequest.of(1, 2, Sort.by("age")))));
            System.out.println("birthday:    " + people.birthday("bob"));
            System.out.println("byTemplate:  " + people.byTemplate("select age from person where name = :name",
                    Collections.singletonMap("name", "bob")));
            System.out.println("search:      " + JSON.toJSONString(people.search("dan")));
            System.out.println("adults:      " + people.adults());
        }
    }
}
