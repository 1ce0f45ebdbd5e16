/*
 * Checks that the injected PersonRepository unwraps to ColaJpaRepositoryImpl, and that an entity
 * saved through it is found again both by id and by the derived name query.
 */
package com.galnorel.jpa.example;

import static org.assertj.core.api.Assertions.assertThat;

import com.galnorel.jpa.repository.ColaJpaRepositoryImpl;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.util.AopTestUtils;

@SpringBootTest(classes = ExampleApplication.class)
class ExampleApplicationTest {

    @Autowired
    private PersonRepository people;

    @Test
    void repositoryIsBuiltByColaAndSavesAndFinds() {
        // getUltimateTargetObject strips the Spring proxies around the repository to reach the
        // instance the factory built.
        assertThat((Object) AopTestUtils.getUltimateTargetObject(people)).isInstanceOf(ColaJpaRepositoryImpl.class);

        Person saved = people.save(new Person("eve", 52, "evie"));

        assertThat(people.findById(saved.getId())).hasValueSatisfying(p -> assertThat(p.name).isEqualTo("eve"));
        assertThat(people.findByName("eve")).extracting(Person::getId).containsExactly(saved.getId());
    }
}
