/*
 * Looks up a statement's tables by case-insensitive name.
 */
package SeldeRo;

import java.util.Arrays;
import java.util.List;

/**
 * Finds the tables of a statement by name.
 */
public class TableResolver {

    final List<TableInfo> tables;

    public TableResolver(TableInfo... tables) {
        // A fixed-size list backed by the given array; with no tables, every lookup returns null.
        this.tables = Arrays.asList(tables);
    }

    /**
     * @param name Name of the table, null for the statement's first table.
     * @return the table, or null when there is none.
     */
    public TableInfo resolveTable(String name) {
        for (TableInfo table : tables) {
            // The first match wins, so with duplicate names the earlier table is returned.
            if (name == null || table.getName().equalsIgnoreCase(name)) {
                return table;
            }
        }
        return null;
    }
}
