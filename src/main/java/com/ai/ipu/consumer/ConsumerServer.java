/*
 * Reads the configured consumer type and either runs a Kafka poll loop on the calling thread or
 * builds and starts a RocketMQ push consumer. Both paths pass each message's topic and text to
 * consume. Client settings come from clientConfig, which lays a custom properties file over a
 * default one. consume turns the topic into its position in CommonConfig's full topic list and
 * hands the message to ConsumerManager only when the configuration at that position is valid.
 */
package com.ai.ipu.consumer;

import com.ai.ipu.basic.file.PropertiesHelper;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.consumer.common.ConsumerManager;
import com.ai.ipu.consumer.config.CommonConfig;
import com.ai.ipu.consumer.util.ConsumerConstant;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Properties;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.common.message.MessageExt;

/**
 * Starts the consumer that consumer.type names and stores every message it reads.
 */
public final class ConsumerServer {

    private static final ILogger LOGGER = IpuLoggerFactory.createLogger(ConsumerServer.class);

    private ConsumerServer() {

    }

    public static void main(String[] args) throws IOException, MQClientException {
        String consumerType = CommonConfig.getConsumerType();
        if ("kafka".equals(consumerType)) {
            // consumeKafka has no normal exit, so on this path main runs until poll or consume
            // throws.
            consumeKafka(new KafkaConsumer<String, String>(clientConfig(ConsumerConstant.KAFKA_DEFAULT_CONFIG)));
        } else if ("rocketmq".equals(consumerType)) {
            // main returns right after start; messages are then handled by the listener registered
            // in createRocketMqConsumer.
            createRocketMqConsumer(clientConfig(ConsumerConstant.ROCKETMQ_DEFAULT_CONFIG)).start();
        } else {
            // Any other value, null included, only logs this error, and main ends without
            // consuming.
            LOGGER.error("不支持的消费类型：" + consumerType + "，请检查配置文件common");
        }
    }

    /**
     * The defaults, overridden by the entries of consumer.properties when it is on the classpath.
     */
    static Properties clientConfig(String defaultConfig) throws IOException {
        Properties config = new Properties();
        // An IOException from the default file is not caught here, so it propagates out of main
        // and ends startup.
        config.putAll(new PropertiesHelper(defaultConfig + ".properties").getProMap());
        try {
            // This is put after the defaults so that any key the custom file repeats wins; in the
            // tests, namesrvAddr becomes localhost:19876 this way.
            config.putAll(new PropertiesHelper(ConsumerConstant.CUSTOMER_CONFIG + ".properties").getProMap());
        } catch (IOException e) {
            // A custom file that is absent or fails to load only logs at debug level, and the
            // defaults alone are returned.
            LOGGER.debug(ConsumerConstant.CUSTOMER_CONFIG + "自定义配置文件未定义，使用默认的配置。");
        }
        return config;
    }

    static void consumeKafka(Consumer<String, String> consumer) {
        // Subscribes only to the consumer topics (the subset chosen by topicStr), while consume
        // looks up indexes in the full topic list, so log types keep their full-list numbering.
        consumer.subscribe(Arrays.asList(CommonConfig.getConsumerTopics()));
        // The loop has no break; it ends only when poll or consume throws, as the tests do with
        // wakeup, which makes poll throw WakeupException.
        while (true) {
            // poll waits at most one second, and an empty batch just starts the next round.
            for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofSeconds(1))) {
                consume(record.topic(), record.value());
            }
        }
    }

    static DefaultMQPushConsumer createRocketMqConsumer(Properties config) throws MQClientException {
        String[] topics = CommonConfig.getConsumerTopics();
        // The group name is the prefix plus the topics joined by underscores; for example, topics
        // behavior and visit give the prefix followed by behavior_visit, so each topic set forms
        // its own group.
        DefaultMQPushConsumer consumer = new DefaultMQPushConsumer(ConsumerConstant.PREFIX_CONSUMER_ID + String.join("_", topics));
        // A missing namesrvAddr key yields null from getProperty.
        consumer.setNamesrvAddr(config.getProperty("namesrvAddr"));
        for (String topic : topics) {
            // "*" takes every tag of the topic.
            consumer.subscribe(topic, "*");
        }
        consumer.registerMessageListener((MessageListenerConcurrently) (messages, context) -> {
            for (MessageExt message : messages) {
                consume(message.getTopic(), new String(message.getBody(), StandardCharsets.UTF_8));
            }
            // The whole batch is reported consumed even when consume dropped a message for invalid
            // configuration; only an exception from consume keeps this line from being reached.
            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
        });
        return consumer;
    }

    /**
     * The log type is the index of the topic in the topic list.
     */
    static void consume(String topic, String message) {
        // With topics behavior and visit, "visit" gives 1, and a topic not in the list gives -1,
        // which is left to isInvalidConsumerConfig to judge.
        int logType = Arrays.asList(CommonConfig.getTopics()).indexOf(topic);
        // A message whose log type is invalid is dropped here without a log entry.
        if (!ConsumerManager.isInvalidConsumerConfig(logType)) {
            ConsumerManager.saveBehaviorLog(logType, message);
        }
    }
}
