// Stand-in for the maker's com.ai.ipu.database column structure: a java.sql.Types code and a size.
package com.ai.ipu.database.entity;

public class ColumnEntity {

    private final int type;
    private final int size;

    public ColumnEntity(int type, int size) {
        this.type = type;
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public int getSize() {
        return size;
    }
}
