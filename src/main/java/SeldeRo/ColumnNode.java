/*
 * Holds an immutable column reference: its table, name, an optional alias and an optional value
 * operand. The three-argument constructor leaves the alias null.
 */
package SeldeRo;

/**
 * A column reference, optionally aliased and carrying a value.
 */
public class ColumnNode extends CallNode {

    private final TableInfo table;
    private final String name;
    private final String alias;
    private final OperandNode value;

    public ColumnNode(TableInfo table, String name, OperandNode value) {
        this(table, name, null, value);
    }

    public ColumnNode(TableInfo table, String name, String alias, OperandNode value) {
        this.table = table;
        this.name = name;
        this.alias = alias;
        this.value = value;
    }

    public TableInfo getTable() {
        return table;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public OperandNode getValue() {
        return value;
    }

    /**
     * A null alias and an empty alias both count as no alias, so "" is never treated as an alias.
     */
    public boolean hasAlias() {
        return alias != null && alias.length() > 0;
    }
}
