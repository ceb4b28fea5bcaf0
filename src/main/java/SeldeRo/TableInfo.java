/*
 * Pairs a table name with its column metadata.
 */
package SeldeRo;

/**
 * A table of a statement and its columns.
 */
public class TableInfo {

    private final String name;
    /**
     * Package-visible so RuntimeSettings.getMetadata can read it directly.
     */
    final ColumnMetadata columns;

    public TableInfo(String name, ColumnMetadata columns) {
        this.name = name;
        this.columns = columns;
    }

    public String getName() {
        return name;
    }
}
