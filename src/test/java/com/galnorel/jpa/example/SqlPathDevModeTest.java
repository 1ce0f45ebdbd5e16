/*
 * Runs with an extra SQL directory and dev mode on. Files under sqlpath load; a file that fails
 * the schema is skipped, so its key stays unknown; and after a loaded file is edited, the next
 * query reads the new text.
 */
package com.galnorel.jpa.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.hutool.core.io.FileUtil;

import com.galnorel.jpa.exception.ColaJpaRuntimeException;
import com.galnorel.jpa.sql.SqlResourceManager;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The different properties give this test its own context; a unique datasource name keeps its
 * embedded database apart from the one other contexts use.
 */
@SpringBootTest(classes = ExampleApplication.class, properties = {"cola.jpa.sqlPath=classpath*:sqlpath",
        "cola.jpa.devMode=true", "spring.datasource.generate-unique-name=true"})
class SqlPathDevModeTest {

    @Autowired
    private SqlCheckRepository checks;
    @Autowired
    private SqlResourceManager sqlManager;

    @Test
    void filesInSqlPathLoadAndFileFailingTheSchemaIsSkipped() {
        assertThat(checks.devAnswer()).isEqualTo(42L);
        // Because Bad.xml was skipped, Bad.one lookups fail as an unknown key, not as a parse
        // error.
        assertThatThrownBy(checks::bad).isInstanceOf(ColaJpaRuntimeException.class)
                .hasMessage("sql script with key [Bad.one] not found");
    }

    @Test
    void changedFileIsReadAgain() throws Exception {
        // The file behind Dev.answer is found through the manager's map, so the test edits the
        // copy that was actually loaded.
        File file = sqlManager.getSqlMap().get("Dev.answer").getRes().getFile();
        String original = FileUtil.readUtf8String(file);
        long modified = file.lastModified();
        try {
            FileUtil.writeUtf8String(original.replace("42", "43"), file);
            // The timestamp is moved on explicitly so it differs from the one seen at load, even
            // if the write lands in the same second.
            file.setLastModified(modified + 2000);
            assertThat(checks.devAnswer()).isEqualTo(43L);
        } finally {
            // Text and timestamp are put back so the file still answers 42 for later tests.
            FileUtil.writeUtf8String(original, file);
            file.setLastModified(modified);
        }
    }
}
