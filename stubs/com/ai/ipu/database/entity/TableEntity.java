// Stand-in for the maker's com.ai.ipu.database table structure: columns keyed by upper-case name.
package com.ai.ipu.database.entity;

import java.util.HashMap;
import java.util.Map;

public class TableEntity {

    private final Map<String, ColumnEntity> columns = new HashMap<>();

    public Map<String, ColumnEntity> getColumns() {
        return columns;
    }
}
