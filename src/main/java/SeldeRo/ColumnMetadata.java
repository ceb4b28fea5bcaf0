/*
 * Maps column names to java.sql.Types codes. Names are compared without regard to case, and it can
 * be built empty or from function definitions.
 */
package SeldeRo;

import java.util.Map;
import java.util.TreeMap;

/**
 * Column names and their java.sql.Types codes.
 */
public class ColumnMetadata {

    /**
     * A case-insensitive TreeMap, so "Price" and "PRICE" name one column. Adding either again
     * replaces its type.
     */
    private final Map<String, Integer> types = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public ColumnMetadata() {
    }

    /**
     * Metadata whose columns are the functions, typed by their result.
     */
    public ColumnMetadata(FunctionDefinition[] functions) {
        // When two functions share a name, the later one's result type wins.
        for (FunctionDefinition function : functions) {
            types.put(function.getName(), function.getResultType());
        }
    }

    public ColumnMetadata addColumn(String name, int type) {
        types.put(name, type);
        return this;
    }

    public int getColumnCount() {
        return types.size();
    }

    public boolean hasColumn(String name) {
        return types.containsKey(name);
    }

    /**
     * Call only for a name that hasColumn accepts. A missing name gives a null, and unboxing that
     * null throws NullPointerException.
     */
    public int getColumnType(String name) {
        return types.get(name);
    }
}
