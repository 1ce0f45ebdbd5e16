/*
 * Checks SQL looked up in XML files. A keyed query renders its optional name filter, both vendor
 * keys resolve to the H2 answer, and a file beside the entity serves an @Sql that names no key.
 */
package com.galnorel.jpa.example;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = ExampleApplication.class)
class SqlFilesTest {

    @Autowired
    private PersonRepository people;
    @Autowired
    private SqlCheckRepository checks;

    @Test
    void keyedSqlIsRenderedWithItsParameters() {
        // The context and its database are shared with other test classes, so old rows are cleared
        // first.
        people.deleteAll();
        people.save(new Person("ann", 31, "annie"));
        people.save(new Person("dan", 45, "danny"));

        assertThat(people.search("dan")).extracting(p -> p.name).containsExactly("dan");
        // A null name drops the filter, so both rows come back.
        assertThat(people.search(null)).hasSize(2);
    }

    @Test
    void sqlForTheApplicationsDatabaseWins() {
        assertThat(checks.vendor()).isEqualTo("h2");
        assertThat(checks.vendorFirst()).isEqualTo("h2");
    }

    @Test
    void fileBesideTheEntityServesDefaultKeys() {
        people.deleteAll();
        people.save(new Person("bob", 17, "bobby"));
        people.save(new Person("ann", 31, "annie"));

        // bob, at 17, fails the adults query, which leaves ann.
        assertThat(people.adults()).containsExactly("ann");
    }
}
