/*
 * Checks that CommonConfig reads the test common.properties: the topic and table lists, per-topic
 * message style, per-table columns, data source and consumer type, plus the consumer topic subset
 * picked by the topicStr system property.
 */
package com.ai.ipu.consumer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ai.ipu.consumer.config.CommonConfig;

import org.junit.jupiter.api.Test;

class CommonConfigTest {

    @Test
    void loadsCommonProperties() {
        // Topics and tables pair up by index: behavior with behavior_log, visit with visit_log.
        assertArrayEquals(new String[] {"behavior", "visit"}, CommonConfig.getTopics());
        assertArrayEquals(new String[] {"behavior_log", "visit_log"}, CommonConfig.getTables());
        // Fields in a message are separated by ###.
        assertEquals("user_id###page###visit_time", CommonConfig.getMessageStyle("visit"));
        assertArrayEquals(new String[] {"user_id", "page", "visit_time", "create_time"}, CommonConfig.getTableColumns("visit_log"));
        assertEquals("behavior", CommonConfig.getDataSource());
        assertEquals("kafka", CommonConfig.getConsumerType());
    }

    /**
     * The pom starts the tests with -DtopicStr=behavior-nosuch.
     */
    @Test
    void topicStrPicksConfiguredTopics() {
        // The names in topicStr are split on '-', and nosuch, which is not in the topic list, is
        // left out.
        assertArrayEquals(new String[] {"behavior"}, CommonConfig.getConsumerTopics());
    }
}
