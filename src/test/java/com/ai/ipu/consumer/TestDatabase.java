package com.ai.ipu.consumer;

import com.ai.ipu.consumer.config.CommonConfig;
import com.ai.ipu.database.conn.SqlSessionManager;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The tests' own statements, on the data source of common.properties.
 */
final class TestDatabase {

    private TestDatabase() {
    }

    /**
     * Creates the tables of schema.sql and empties them.
     */
    static void reset() throws Exception {
        String schema = new String(TestDatabase.class.getResourceAsStream("/schema.sql").readAllBytes(), StandardCharsets.UTF_8);
        for (String sql : schema.split(";")) {
            if (!sql.isBlank()) {
                execute(sql);
            }
        }
        execute("DELETE FROM behavior_log");
        execute("DELETE FROM visit_log");
    }

    static void execute(String sql) throws Exception {
        try (Connection conn = SqlSessionManager.open(CommonConfig.getDataSource()); Statement statement = conn.createStatement()) {
            statement.execute(sql);
        }
    }

    /**
     * The first column of the first row, or null when there is no row.
     */
    static String query(String sql) throws Exception {
        try (Connection conn = SqlSessionManager.open(CommonConfig.getDataSource());
             ResultSet result = conn.createStatement().executeQuery(sql)) {
            return result.next() ? result.getString(1) : null;
        }
    }
}
