/*
 * Pairs a function name with the java.sql.Types code of its result, which ColumnMetadata uses as
 * the column's type.
 */
package SeldeRo;

/**
 * A function and the java.sql.Types code of its result.
 */
public class FunctionDefinition {

    private final String name;
    private final int resultType;

    public FunctionDefinition(String name, int resultType) {
        this.name = name;
        this.resultType = resultType;
    }

    public String getName() {
        return name;
    }

    public int getResultType() {
        return resultType;
    }
}
