/*
 * Shared keys, prefixes and separators for the consumer's configuration and messages.
 */
package com.ai.ipu.consumer.util;

public class ConsumerConstant {

    public static final String COMMON_CONFIG = "common";
    public static final String CUSTOMER_CONFIG = "consumer";
    public static final String KAFKA_DEFAULT_CONFIG = "com/ai/ipu/consumer/kafka";
    public static final String ROCKETMQ_DEFAULT_CONFIG = "com/ai/ipu/consumer/rocketmq";
    public static final String PREFIX_MESSAGE_STYLE = "message.style.";
    public static final String PREFIX_TABLE_COLUMNS = "table.columns.";
    public static final String DATA_SOURCE = "data.source";
    public static final String CONSUMER_TYPE = "consumer.type";
    public static final String PREFIX_CONSUMER_ID = "CID_";
    public static final String TOPIC = "topic";
    public static final String TABLE = "table";
    public static final String MESSAGE_SPLIT_STRING = "###";
    /**
     * String.split takes a regular expression, so the pipe is escaped; "###" has no special
     * characters and needs no escaping.
     */
    public static final String SPLIT_STRING = "\\|";
    /**
     * Matches a single '[' or ']' character.
     */
    public static final String SQUARE_BRACKETS = "[\\[\\]]";
    /**
     * Matches an index such as "[3]".
     */
    public static final String ARRAY_SUBSCRIPT = "\\[\\d+]";

    private ConsumerConstant(){

    }
}
