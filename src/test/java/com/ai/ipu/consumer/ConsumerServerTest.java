/*
 * Drives both consumer paths of ConsumerServer without a running broker: Kafka through a
 * MockConsumer fed by scheduled poll tasks, and RocketMQ by calling the registered listener
 * directly. Each test then checks the row its message left in behavior_log. reset empties the log
 * tables first, so the lookups by user id see only these tests' rows.
 */
package com.ai.ipu.consumer;

import static com.ai.ipu.consumer.TestDatabase.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ai.ipu.consumer.util.ConsumerConstant;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.MockConsumer;
import org.apache.kafka.clients.consumer.OffsetResetStrategy;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.errors.WakeupException;
import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.common.message.MessageExt;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConsumerServerTest {

    @BeforeAll
    static void createTables() throws Exception {
        TestDatabase.reset();
    }

    @Test
    void storesKafkaMessages() throws Exception {
        MockConsumer<String, String> consumer = new MockConsumer<>(OffsetResetStrategy.EARLIEST);
        TopicPartition partition = new TopicPartition("behavior", 0);
        // Runs at the first poll: assigns the partition, sets its beginning offset to 0 so the
        // EARLIEST reset can start there, and queues one record.
        consumer.schedulePollTask(() -> {
            consumer.rebalance(List.of(partition));
            consumer.updateBeginningOffsets(Map.of(partition, 0L));
            consumer.addRecord(new ConsumerRecord<>("behavior", 0, 0, null, "k1###buy###1500000000000"));
        });
        // At the second poll, wakeup makes poll throw WakeupException, which is the way out of
        // consumeKafka's endless loop.
        consumer.schedulePollTask(consumer::wakeup);
        assertThrows(WakeupException.class, () -> ConsumerServer.consumeKafka(consumer));
        // The subscription holds only behavior, the topic left by topicStr.
        assertEquals(Set.of("behavior"), consumer.subscription());
        assertEquals("buy", query("SELECT action FROM behavior_log WHERE user_id = 'k1'"));
    }

    /**
     * The test classpath has a consumer.properties that sets another name server address.
     */
    @Test
    void storesRocketMqMessages() throws Exception {
        // The consumer is never started; the test takes its listener and calls it with a null
        // context.
        DefaultMQPushConsumer consumer = ConsumerServer.createRocketMqConsumer(
                ConsumerServer.clientConfig(ConsumerConstant.ROCKETMQ_DEFAULT_CONFIG));
        MessageExt message = new MessageExt();
        message.setTopic("behavior");
        message.setBody("r1###view###1500000000000".getBytes(StandardCharsets.UTF_8));
        assertEquals(ConsumeConcurrentlyStatus.CONSUME_SUCCESS,
                ((MessageListenerConcurrently) consumer.getMessageListener()).consumeMessage(List.of(message), null));
        // The address comes from the test consumer.properties, which overrides the default.
        assertEquals("localhost:19876", consumer.getNamesrvAddr());
        // The RocketMQ body is split and stored the same way as the Kafka value.
        assertEquals("view", query("SELECT action FROM behavior_log WHERE user_id = 'r1'"));
    }
}
