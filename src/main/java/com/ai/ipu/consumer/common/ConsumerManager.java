/*
 * Turns one delimited message into a single SQL insert and runs it against the configured data
 * source. A log type is an index shared by the configured topic and table arrays.
 * isInvalidConsumerConfig checks that index against the configuration. The saveBehaviorLog
 * overloads then use it to pick the table and the topic's column list. The insert builder reads
 * the table's column metadata through getTableColumnsByTableName, which keeps one structure per
 * table name in a static map for the life of the class.
 */
package com.ai.ipu.consumer.common;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.consumer.config.CommonConfig;
import com.ai.ipu.consumer.util.ConsumerConstant;
import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.dao.impl.SqlDao;
import com.ai.ipu.database.entity.ColumnEntity;
import com.ai.ipu.database.entity.TableEntity;
import com.ai.ipu.database.uitl.TableManager;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ConsumerManager {
    private static final ILogger LOGGER = IpuLoggerFactory.createLogger(ConsumerManager.class);
    /**
     * Filled lazily and keyed by the table name exactly as given; a lookup that fails leaves no
     * entry, so the next call retries it.
     */
    private static Map<String, TableEntity> tableEntityMap = new HashMap<String, TableEntity>();

    private ConsumerManager() {

    }

    /**
     * Returns true, after logging the cause, when the configuration cannot serve this log type.
     * The bounds check runs first so the later reads at logType stay inside the table array, and
     * the length comparison makes the topic at the same index exist too.
     */
    public static boolean isInvalidConsumerConfig(int logType) {

        String[] topics = CommonConfig.getTopics();
        String[] tables = CommonConfig.getTables();
        if (logType >= tables.length) {
            LOGGER.error("日志类别与数据库表列表不相符，请检查配置文件common");
            return true;
        }
        if (StringUtils.isEmpty(CommonConfig.getTables()[logType])) {
            LOGGER.error("消息对应的数据库表为空，请检查配置文件common");
            return true;
        }
        if (topics.length != tables.length) {
            LOGGER.error("topic列表和数据库表列表不相符，请检查配置文件common");
            return true;
        }
        String messageStyle = CommonConfig.getMessageStyle(CommonConfig.getTopics()[logType]);
        if (StringUtils.isEmpty(messageStyle)) {
            LOGGER.error("消息格式为空，请检查配置文件common");
            return true;
        }
        return false;
    }


    /**
     * Uses create_time as the column that receives the insertion time.
     */
    public static void saveBehaviorLog(int logType, String message) {
        saveBehaviorLog(logType, message, "create_time");
    }

    public static void saveBehaviorLog(int logType, String message, String dateColumn) {
        // Message fields, empty trailing ones included, and the configured column names are both
        // split on "###", so field i is stored in column i.
        String[] messages = message.split(ConsumerConstant.MESSAGE_SPLIT_STRING, -1);
        String columnStr = CommonConfig.getMessageStyle(CommonConfig.getTopics()[logType]);
        // Unlike the message split, this one drops trailing empty column names.
        String[] columns = columnStr.split(ConsumerConstant.MESSAGE_SPLIT_STRING);
        String tableName = CommonConfig.getTables()[logType];
        saveBehaviorLog(messages, columns, dateColumn, tableName);
    }

    /**
     * Column i receives messages[i], so messages must hold at least as many entries as columns.
     * Each column must also appear in the table metadata under its upper-cased name.
     */
    public static void saveBehaviorLog(String[] messages, String[] columns, String dateColumn, String tableName) {
        StringBuilder sql = new StringBuilder();
        StringBuilder valueSql = new StringBuilder();
        Map<String, Object> param = new HashMap<String, Object>();
        sql.append("insert into ").append(tableName).append(" (");
        valueSql.append(" values (");

        // The lookup logs why the table structure can't be read; the message is then not saved.
        TableEntity tableEntity = getTableColumnsByTableName(tableName);
        if (null == tableEntity) {
            return;
        }
        // Column names are looked up upper-cased in the metadata but used trimmed as parameter
        // names.
        for (int i = 0; i < columns.length; i++) {
            String columnName = columns[i];
            sql.append(columnName).append(",");
            String value = messages[i];
            ColumnEntity columnEntity = tableEntity.getColumns().get(columnName.toUpperCase());
            int type = columnEntity.getType();
            int size = columnEntity.getSize();
            // An all-digit value for a TIMESTAMP column is taken as epoch milliseconds.
            // FROM_UNIXTIME wants seconds, so 1500000000000 becomes 1500000000.
            if (value != null && value.matches("\\d+") && type == Types.TIMESTAMP) {
                valueSql.append("FROM_UNIXTIME(#{").append(columnName.trim())
                        .append("}/1000,'%Y-%m-%d %H:%i:%s'),");
            } else if (value != null && type == Types.VARCHAR) {
                valueSql.append("#{").append(columnName.trim()).append("},");
                // Over-long text is cut to the column size, so with size 5 the value "abcdefg" is
                // stored as "abcde".
                value = value.length() > size ? value.substring(0, size) : value;
            } else {
                valueSql.append("#{").append(columnName.trim()).append("},");
            }
            param.put(columnName.trim(), value);
        }

        // The date column always comes last. Its value is the current time in milliseconds,
        // converted by the same FROM_UNIXTIME division as numeric timestamps.
        sql.append(dateColumn).append(")");
        valueSql.append("FROM_UNIXTIME(#{").append(dateColumn).append("}/1000,'%Y-%m-%d %H:%i:%s'))");
        param.put(dateColumn, System.currentTimeMillis());

        try {
            SqlDao dao = new SqlDao(CommonConfig.getDataSource());
            LOGGER.debug("sql=" + sql.toString() + valueSql.toString());
            int result = dao.executeUpdate(sql.toString() + valueSql.toString(), param);
            LOGGER.debug("result=" + result);
            // A failure is rolled back and logged, not rethrown, so the caller cannot tell whether
            // the row was written.
            SqlSessionManager.commitAll();
        } catch (Exception e) {
            SqlSessionManager.rollbackAll();
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Returns the cached structure and reads it from the data source on the first request for a
     * table; returns null if that read throws.
     */
    public static TableEntity getTableColumnsByTableName(String tableName) {
        if (null == tableEntityMap.get(tableName)) {
            try {
                String connName = CommonConfig.getDataSource();
                TableEntity tableEntity = TableManager.takeTableEntity(connName, tableName);
                tableEntityMap.put(tableName, tableEntity);
            } catch (Exception e) {
                e.printStackTrace();
                LOGGER.error("根据表名获取表结构异常，表名：" + tableName);
            }
        }
        return tableEntityMap.get(tableName);
    }
}
