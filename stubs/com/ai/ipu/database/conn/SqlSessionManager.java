// Stand-in for the maker's com.ai.ipu.database session manager: one JDBC session per connection
// name and thread, set in database.properties as <name>.url, <name>.user and <name>.password.
package com.ai.ipu.database.conn;

import com.ai.ipu.basic.file.PropertiesHelper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public final class SqlSessionManager {

    private static final ThreadLocal<Map<String, Connection>> SESSIONS = ThreadLocal.withInitial(HashMap::new);

    private static PropertiesHelper config;

    private SqlSessionManager() {
    }

    public static Connection open(String connName) throws IOException, SQLException {
        // Read once; a concurrent first call at worst reads the same file twice.
        if (config == null) {
            config = new PropertiesHelper("database.properties");
        }
        return DriverManager.getConnection((String) config.get(connName + ".url"),
                (String) config.get(connName + ".user"), (String) config.get(connName + ".password"));
    }

    public static Connection getSession(String connName) throws IOException, SQLException {
        Connection session = SESSIONS.get().get(connName);
        if (session == null) {
            session = open(connName);
            session.setAutoCommit(false);
            SESSIONS.get().put(connName, session);
        }
        return session;
    }

    public static void commitAll() {
        endAll(true);
    }

    public static void rollbackAll() {
        endAll(false);
    }

    private static void endAll(boolean commit) {
        Map<String, Connection> sessions = SESSIONS.get();
        try {
            for (Connection session : sessions.values()) {
                try (Connection c = session) {
                    if (commit) {
                        c.commit();
                    } else {
                        c.rollback();
                    }
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            sessions.clear();
        }
    }
}
