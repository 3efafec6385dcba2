/*
 * Tests ConsumerManager against the test database: the validity check for a log type's
 * configuration, saving a ###-separated message into its log type's table, saving given fields
 * with a named time column, the outcome of failed saves, and the caching of table structures. All
 * tests share the database and CommonConfig's static state. invalidConfigIsReported changes that
 * state and restores it in finally, so the other tests see the original configuration.
 */
package com.ai.ipu.consumer;

import static com.ai.ipu.consumer.TestDatabase.execute;
import static com.ai.ipu.consumer.TestDatabase.query;
import static com.ai.ipu.consumer.common.ConsumerManager.isInvalidConsumerConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.ipu.consumer.common.ConsumerManager;
import com.ai.ipu.consumer.config.CommonConfig;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConsumerManagerTest {

    @BeforeAll
    static void createTables() throws Exception {
        TestDatabase.reset();
        // name is VARCHAR(5) so that a longer value shows truncation, and log_time is the column
        // that saveBehaviorLog fills with the current time.
        execute("CREATE OR REPLACE TABLE cut_log (name VARCHAR(5), at DATETIME, log_time DATETIME)");
    }

    @SuppressWarnings("unchecked")
    @Test
    void invalidConfigIsReported() throws Exception {
        // Index 1 is visit and valid; 2 lies past the two configured topics.
        assertFalse(isInvalidConsumerConfig(1));
        assertTrue(isInvalidConsumerConfig(2));
        // The map returned is the one CommonConfig reads, so removing a key here changes the
        // check's result.
        Map<String, Object> proMap = (Map<String, Object>) CommonConfig.getProMap();
        String[] tables = CommonConfig.getTables();
        // tables is a private static field, replaced by reflection to test a table list shorter
        // than the topic list.
        Field tablesField = CommonConfig.class.getDeclaredField("tables");
        tablesField.setAccessible(true);
        // Without a message style for visit, index 1 becomes invalid.
        Object style = proMap.remove("message.style.visit");
        try {
            assertTrue(isInvalidConsumerConfig(1));
            proMap.put("message.style.visit", style);
            // getTables hands out the array itself, so writing an empty name into it invalidates
            // index 1.
            tables[1] = "";
            assertTrue(isInvalidConsumerConfig(1));
            tablesField.set(null, new String[] {"behavior_log"});
            assertTrue(isInvalidConsumerConfig(1));
            // Index 0 is reported invalid too, so with one table for two topics both indexes fail,
            // not only the one missing its table.
            assertTrue(isInvalidConsumerConfig(0));
        } finally {
            // The style, the array element and the field are all put back even when an assertion
            // fails, since the other tests depend on them.
            proMap.put("message.style.visit", style);
            tables[1] = "visit_log";
            tablesField.set(null, tables);
        }
    }

    @Test
    void savesMessageOfLogType() throws Exception {
        // The time is in milliseconds; 1500000000000 is stored as 1500000000 seconds, which
        // UNIX_TIMESTAMP returns in the assertion.
        ConsumerManager.saveBehaviorLog(0, "m1###click###1500000000000");
        ConsumerManager.saveBehaviorLog(0, "m1###view###");
        // The last value checks that create_time was set within the last minute.
        assertEquals("click,1500000000,1", query("SELECT CONCAT_WS(',', action, UNIX_TIMESTAMP(op_time), "
                + "TIMESTAMPDIFF(SECOND, create_time, NOW()) < 60) FROM behavior_log WHERE user_id = 'm1'"));
    }

    @Test
    void savesFieldsWithOtherDateColumnAndRollsBackFailure() throws Exception {
        // Values are matched to these columns by position.
        String[] columns = {"name", "at"};
        // "abcdefg" is stored as "abcde" under VARCHAR(5), the date string is parsed into at, and
        // log_time is set to the present.
        ConsumerManager.saveBehaviorLog(new String[] {"abcdefg", "2024-01-02 03:04:05"}, columns, "log_time", "cut_log");
        // "no date" cannot be parsed, so this row is not stored.
        ConsumerManager.saveBehaviorLog(new String[] {"bad", "no date"}, columns, "log_time", "cut_log");
        // One value for two columns, into a missing table: the failure is handled inside
        // saveBehaviorLog, since the test goes on to its assertion.
        ConsumerManager.saveBehaviorLog(new String[] {"lost"}, columns, "log_time", "no_such_log");
        // GROUP_CONCAT over every row shows that only the first save left a row.
        assertEquals("abcde,2024-01-02 03:04:05,1", query("SELECT GROUP_CONCAT(CONCAT_WS(',', name, at, "
                + "TIMESTAMPDIFF(SECOND, log_time, NOW()) < 60)) FROM cut_log"));
    }

    @Test
    void cachesTableStructureButNotFailedLookUp() throws Exception {
        // assertSame shows that the second lookup returns the cached structure object.
        assertSame(ConsumerManager.getTableColumnsByTableName("visit_log"), ConsumerManager.getTableColumnsByTableName("visit_log"));
        execute("DROP TABLE IF EXISTS late_log");
        // A missing table gives null and is not cached, since the same name is found once the
        // table exists.
        assertNull(ConsumerManager.getTableColumnsByTableName("late_log"));
        execute("CREATE TABLE late_log (id INT)");
        assertNotNull(ConsumerManager.getTableColumnsByTableName("late_log"));
    }
}
