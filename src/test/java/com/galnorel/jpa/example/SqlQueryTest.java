/*
 * Checks native @Sql queries against four fixed rows. It covers mapping to maps, scalars and
 * beans, paging and sorting, counts from two threads at once, a modifying update, SQL supplied at
 * call time, and the error each misuse of sqlFormParams raises.
 */
package com.galnorel.jpa.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.galnorel.jpa.exception.ColaJpaRuntimeException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

@SpringBootTest(classes = ExampleApplication.class)
class SqlQueryTest {

    @Autowired
    private PersonRepository people;
    @Autowired
    private SqlCheckRepository checks;

    private Person ann;
    private Person bob;

    @BeforeEach
    void saveRows() {
        // Every test starts from ann 31, bob 17, dan 45 and eve 52; ann and bob are kept for id
        // lookups.
        people.deleteAll();
        ann = people.save(new Person("ann", 31, "annie"));
        bob = people.save(new Person("bob", 17, "bobby"));
        people.save(new Person("dan", 45, "danny"));
        people.save(new Person("eve", 52, "evie"));
    }

    @Test
    void inlineSqlMapsToMapsScalarsAndBeans() {
        // "an" becomes a pattern that matches ann but not dan, and nick_name is read back as
        // nickName.
        assertThat(people.findMaps("an")).extracting(m -> m.get("nickName")).containsExactly("annie");
        // Ages 31, 45 and 52 are at least 18, giving 3.
        assertThat(people.countOlder(18)).isEqualTo(3L);
        assertThat(people.nameOf(ann.getId())).isEqualTo("ann");
        // Only dan 45 and eve 52 reach 40.
        assertThat(people.views(40)).extracting("nickName", "age")
                .containsExactlyInAnyOrder(tuple("danny", 45), tuple("evie", 52));
    }

    @Test
    void pageableAndSortParameters() {
        // All four rows pass age ≥ 0; sorted by age they run bob, ann, dan, eve, so page 0 of size
        // 2 holds bob and ann and page 1 holds dan and eve.
        Page<Person> first = people.pageOlder(0, PageRequest.of(0, 2, Sort.by("age")));
        Page<Person> second = people.pageOlder(0, PageRequest.of(1, 2, Sort.by("age")));

        // The total counts every matching row, not just the page.
        assertThat(first.getTotalElements()).isEqualTo(4);
        assertThat(first.getContent()).extracting(p -> p.name).containsExactly("bob", "ann");
        assertThat(second.getContent()).extracting(p -> p.name).containsExactly("dan", "eve");
        // bob, at 17, is excluded, and the others come back oldest first.
        assertThat(people.older(18, Sort.by("age").descending())).extracting(p -> p.name).containsExactly("eve", "dan", "ann");
    }

    @Test
    void concurrentPagesCountTheirOwnSql() throws Exception {
        // Two threads run pages with different filters 200 times each. Each total must come from
        // its own rendered SQL: a null age drops the condition, giving 4 rows, and age 50 leaves
        // only eve, giving 1.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            Future<?> all = pool.submit(() -> {
                for (int i = 0; i < 200; i++) {
                    assertThat(people.pageOlder(null, PageRequest.of(0, 1)).getTotalElements()).isEqualTo(4);
                }
            });
            Future<?> fifty = pool.submit(() -> {
                for (int i = 0; i < 200; i++) {
                    assertThat(people.pageOlder(50, PageRequest.of(0, 1)).getTotalElements()).isEqualTo(1);
                }
            });
            // get() rethrows a worker's failed assertion wrapped in ExecutionException, so that
            // failure fails the test.
            all.get();
            fifty.get();
        } finally {
            pool.shutdown();
        }
    }

    @Test
    void modifyingSqlReturnsChangedRows() {
        // Only bob matches, and his age goes from 17 to 18.
        assertThat(people.birthday("bob")).isEqualTo(1);
        assertThat(people.findById(bob.getId())).hasValueSatisfying(p -> assertThat(p.age).isEqualTo(18));
    }

    @Test
    void sqlAndValuesFromParameters() {
        Map<String, Object> params = new HashMap<>();
        params.put("namePattern", "b%");
        // This key is absent from the SQL; the query still runs.
        params.put("name", "not in the sql");

        // The pattern b% matches only bob.
        assertThat(people.byTemplate("select nick_name from person where name like :namePattern", params))
                .extracting(m -> m.get("nickName")).containsExactly("bobby");
    }

    @Test
    void sqlFromParametersNeedsTemplateAndParams() {
        Map<String, Object> params = new HashMap<>();
        // Misuses in turn: no @SqlParams, @SqlParams that is not a Map, no @SqlTemplate, and
        // @SqlTemplate that is not a String. Each raises ColaJpaRuntimeException with its own
        // message.
        assertThatThrownBy(() -> checks.noParams("select 1")).isInstanceOf(ColaJpaRuntimeException.class)
                .hasMessage("sqlFormParams 需要使用@SqlParams 来指定sql参数");
        assertThatThrownBy(() -> checks.paramsNotMap("select 1", "x")).isInstanceOf(ColaJpaRuntimeException.class)
                .hasMessage("SqlParams 仅支持Map类型的参数");
        assertThatThrownBy(() -> checks.noTemplate("select 1", params)).isInstanceOf(ColaJpaRuntimeException.class)
                .hasMessage("sqlFormParams 需要使用@SqlTemplate 来指定sql模版");
        assertThatThrownBy(() -> checks.templateNotString(1, params)).isInstanceOf(ColaJpaRuntimeException.class)
                .hasMessage("SqlTemplate 仅支持String类型的参数");
    }
}
