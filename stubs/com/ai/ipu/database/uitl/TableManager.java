// Stand-in for the maker's com.ai.ipu.database table reader: a table's columns from JDBC metadata.
package com.ai.ipu.database.uitl;

import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.entity.ColumnEntity;
import com.ai.ipu.database.entity.TableEntity;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class TableManager {

    private TableManager() {
    }

    public static TableEntity takeTableEntity(String connName, String tableName) throws IOException, SQLException {
        TableEntity table = new TableEntity();
        try (Connection conn = SqlSessionManager.open(connName);
             ResultSet columns = conn.getMetaData().getColumns(conn.getCatalog(), null, tableName, null)) {
            while (columns.next()) {
                table.getColumns().put(columns.getString("COLUMN_NAME").toUpperCase(),
                        new ColumnEntity(columns.getInt("DATA_TYPE"), columns.getInt("COLUMN_SIZE")));
            }
        }
        if (table.getColumns().isEmpty()) {
            throw new SQLException("table not found: " + tableName);
        }
        return table;
    }
}
