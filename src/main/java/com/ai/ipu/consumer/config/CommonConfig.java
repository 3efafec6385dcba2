/*
 * Loads common.properties once, when the class is first used, and serves its values through static
 * getters. The topic and table entries are pipe-separated lists whose positions pair up, so the
 * topic at index i feeds the table at index i. If the file cannot be read, the error is logged and
 * every field stays null.
 */
package com.ai.ipu.consumer.config;

import com.ai.ipu.basic.file.PropertiesHelper;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.consumer.util.ConsumerConstant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CommonConfig {

    private static final ILogger LOGGER = IpuLoggerFactory.createLogger(CommonConfig.class);

    private static Map<String, ?> proMap;
    private static String[] topics;
    private static String[] tables;
    private static String[] consumerTopics;

    static {
        try {
            PropertiesHelper config = new PropertiesHelper(ConsumerConstant.COMMON_CONFIG + ".properties");
            String topic = (String) config.get(ConsumerConstant.TOPIC);
            String table = (String) config.get(ConsumerConstant.TABLE);
            // Topics must be set before the loop below, because contentsTopic reads them.
            topics = topic.split(ConsumerConstant.SPLIT_STRING);
            //判断启动时是否指定topic
            String topicStr = System.getProperty("topicStr");
            LOGGER.debug("指定消费的topic为" + topicStr + (null != topicStr && !topicStr.equals("") ? "" : ", 使用默认的配置。"));
            List<String> topicList = new ArrayList<>();
            if (null != topicStr && !"".equals(topicStr)) {
                // The optional topicStr system property names topics separated by '-', and only
                // names that also appear in the configured list are kept. With topic=a|b|c and
                // topicStr=a-x, consumerTopics becomes [a].
                String[] configTopics = topicStr.split("-");
                for (String s : configTopics) {
                    if (contentsTopic(s)) {
                        topicList.add(s);
                    }

                }
                consumerTopics = topicList.toArray(new String[0]);
            }
            tables = table.split(ConsumerConstant.SPLIT_STRING);
            proMap = config.getProMap();
        } catch (IOException e) {
            LOGGER.error(ConsumerConstant.COMMON_CONFIG + "自定义配置文件未定义", e);
        }
    }

    private CommonConfig() {

    }

    public static String getMessageStyle(String topic) {
        return (String) proMap.get(ConsumerConstant.PREFIX_MESSAGE_STYLE + topic);
    }

    public static String[] getTableColumns(String tableName) {
        String tableColumnsStr = (String) proMap.get(ConsumerConstant.PREFIX_TABLE_COLUMNS + tableName);
        return tableColumnsStr.split(ConsumerConstant.MESSAGE_SPLIT_STRING);
    }

    public static String getDataSource() {
        return (String) proMap.get(ConsumerConstant.DATA_SOURCE);
    }
    public static String getConsumerType() {
        return  (String) proMap.get(ConsumerConstant.CONSUMER_TYPE);
    }
    public  static String[] getTopics(){
        return topics;
    }
    public  static String[] getConsumerTopics(){
        // Without a topicStr property this is every configured topic; with one that matches
        // nothing it is an empty array.
        return consumerTopics==null?topics:consumerTopics;
    }
    public static String[] getTables() {
        return tables;
    }
    /**
     * Exact, case-sensitive match against the configured topics.
     */
    public static boolean contentsTopic(String topic){
        for(String t:topics){
            if(topic.equals(t)){
                return true;
            }
        }
        return false;
    }
    public static Map<String, ?> getProMap(){
        return proMap;
    }
}
