/*
 * Exercises the shared ColaId generator and entity ids. Ids must rise and parse back into time,
 * worker id and sequence, and a start date shifts the time field until the delta no longer fits.
 * Stepping the clock back within a second must not repeat an id, and saved entities get Long or
 * digit-string ids plus audit fields.
 */
package com.galnorel.jpa.id;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.galnorel.jpa.example.ExampleApplication;
import com.galnorel.jpa.example.Memo;
import com.galnorel.jpa.example.MemoRepository;
import com.galnorel.jpa.example.Person;
import com.galnorel.jpa.example.PersonRepository;
import com.galnorel.jpa.example.Tag;
import com.galnorel.jpa.example.TagRepository;
import com.galnorel.jpa.exception.ColaJpaIdException;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = ExampleApplication.class)
class ColaIdTest {

    @Autowired
    private PersonRepository people;
    @Autowired
    private TagRepository tags;
    @Autowired
    private MemoRepository memos;

    @Test
    void idsRiseAndParseBack() {
        long last = ColaId.INST.nextId();
        // Each of the next 100 ids must exceed the one before it.
        for (int i = 0; i < 100; i++) {
            long id = ColaId.INST.nextId();
            assertThat(id).isGreaterThan(last);
            last = id;
        }
        // lastSecond, workerId and sequence still hold the state of the last call, so the expected
        // text is built from them; lastSecond is in seconds, hence the * 1000.
        String time = DateUtil.formatDateTime(new Date(ColaId.INST.lastSecond * 1000));
        assertThat(ColaId.INST.parseId(last)).isEqualTo(StrUtil.format("{id:{},timestamp:{},workerid:{},sequence:{}}",
                last, time, ColaId.INST.workerId, ColaId.INST.sequence));
    }

    @Test
    void startDateMovesEpochUntilTimeBitsRunOut() {
        try {
            ColaId.INST.setStartDate("2026-01-01");
            long id = ColaId.INST.nextId();
            // The low 23 bits hold worker id and sequence, so shifting them off leaves the seconds
            // since the new start date.
            assertThat(id >>> 23).isEqualTo(ColaId.INST.lastSecond - DateUtil.parseDate("2026-01-01").getTime() / 1000);

            ColaId.INST.setStartDate("2010-01-01");
            // From 2010 the elapsed seconds no longer fit the time bits, and nextId throws
            // ColaJpaIdException.
            assertThatThrownBy(ColaId.INST::nextId).isInstanceOf(ColaJpaIdException.class);
        } finally {
            // INST is shared by every test, so the start date is always put back.
            ColaId.INST.setStartDate("2020-01-01");
        }
    }

    @Test
    void clockSteppingBackGivesNoRepeatedId() throws InterruptedException {
        // start a fresh second, so the three ids take sequences 0, 1 and 2
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            ids.add(ColaId.INST.nextId());
        }
        // within this second, moving the epoch back plays the clock a second on and moving it forward plays it
        // back; the eighth step back uses up the 8192 sequences, in steps of 1024, and waits for a later second
        for (int i = 0; i < 8; i++) {
            ColaId.INST.epochSeconds--;
            ColaId.INST.lastSecond--;
            // Set.add returns false for an id already seen, so each call must yield a new one.
            assertThat(ids.add(ColaId.INST.nextId())).isTrue();
            ColaId.INST.epochSeconds++;
            ColaId.INST.lastSecond++;
            assertThat(ids.add(ColaId.INST.nextId())).isTrue();
        }
    }

    @Test
    void entitiesGetLongAndStringIds() {
        assertThat(people.save(new Person("ida", 30, "idy")).getId()).isPositive();
        assertThat(tags.save(new Tag()).id).matches("\\d+");
    }

    @Test
    void savingFillsAuditFields() {
        Person person = people.save(new Person("ada", 40, "addy"));
        // Person, Tag and Memo extend different base classes, yet each gets both times and user 1
        // from auditorAware.
        for (Object saved : Arrays.asList(person, tags.save(new Tag()), memos.save(new Memo()))) {
            assertThat(saved).extracting("createTime", "modifyTime").doesNotContainNull();
            assertThat(saved).extracting("createBy", "modifyBy").containsOnly(1L);
        }
        assertThat(people.findById(person.getId())).hasValueSatisfying(p -> assertThat(p.deleted).isZero());
        // The JSON writes createTime as yyyy-MM-dd HH:mm:ss, not as a number.
        assertThat(JSON.toJSONString(person)).containsPattern("\"createTime\":\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\"");
    }
}
