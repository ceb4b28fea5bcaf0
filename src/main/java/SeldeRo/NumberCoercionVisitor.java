package SeldeRo;

import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Visits an AST and adds number coercion that changes the formatting
 * of numeric literals compared against a column.
 */
public class NumberCoercionVisitor extends ExpressionVisitor {

    /**
     * Runtime settings
     */
    private final RuntimeSettings settings;

    /**
     * Function definitions used for meta
     * data when normalizing bit to bool.
     */
    private FunctionDefinition[] functions;

    /**
     * Constructs an instance of this visitor.
     * 
     * @param settings
     *            Runtime settings
     */
    public NumberCoercionVisitor(RuntimeSettings settings) {
        this.settings = settings;
    }

    /**
     * Set the function definitions for use with meta data resolution
     * of normalizing bit to bool.
     *
     * @param functions New value for functions.
     */
    public void setFunctions(FunctionDefinition[] functions) {
        this.functions = functions;
    }

    /**
     * In the column pass, a column that carries a value is replaced by a copy whose value is
     * coerced. coerceValue called without a literal always returns a column node, which keeps this
     * cast valid.
     */
    @Override
    protected CallNode visitCall(CallNode node) throws Exception {

        // coerce the value of a column call when visiting columns
        if( this.kind == VisitKind.COLUMNS &&
            (node instanceof ColumnNode) ) {

            ColumnNode call = (ColumnNode)node;

            if(call.getValue() != null) {
                return (CallNode)coerceValue(call, null);
            }
        }

        return super.visitCall(node);
    }

    @Override
    protected ExpressionNode visitExpression(ExpressionNode expression)
    throws Exception {

        // A literal on the left is always rebuilt with its format cleared. Its type comes from the
        // Java value: null, number or Boolean, and string for anything else. This makes a new
        // node, so the comparison is then always rebuilt.
        if(expression instanceof ComparisonNode) {

            ComparisonNode comparison = (ComparisonNode)expression;

            OperandNode left = comparison.getLeft();
            OperandNode right = comparison.getRight();

            if (NodeUtil.isLiteral(left)){
                LiteralNode leftNode = (LiteralNode) left;
                if(leftNode != null) {
                    Literal literal = leftNode.getLiteral();
                    Object value = literal.getValue();

                    if (value == null) {
                        leftNode = new LiteralNode(Literal.nullLiteral());
                    }
                    else if (NumberUtil.isNumber(value)) {
                        leftNode = new LiteralNode(ValueType.NUMBER, literal.withFormat(null));
                    }
                    else if (value instanceof Boolean) {
                        leftNode = new LiteralNode(ValueType.BOOLEAN, literal.withFormat(null));
                    }
                    else {
                        leftNode = new LiteralNode(ValueType.STRING, literal.withFormat(null));
                    }
                    left = leftNode;
                }
            }

            // Only a column compared with a literal is coerced, and the literal stays on the side
            // it came from.
            if( (left instanceof ColumnNode) &&
                (right instanceof LiteralNode) ) {

                right =
                coerceValue((ColumnNode)left, (LiteralNode)right);
            }
            else if( (left instanceof LiteralNode) &&
                     (right instanceof ColumnNode) ) {

                left =
                coerceValue((ColumnNode)right, (LiteralNode)left);
            }

            // A rebuilt comparison is returned directly and is not passed to
            // super.visitExpression.
            if( (left != comparison.getLeft()) ||
                (right != comparison.getRight()) ) {

                comparison = new ComparisonNode(left,
                    comparison.getOperator(),
                    comparison.getOptions(),
                    right);

                return comparison;
            }            
        }

        return super.visitExpression(expression);
    }    

    /**
     * Converts the value of the value node to match that of the column node.
     * 
     * @param column
     *            Reference to the column node.
     * @param value 
     *            Reference to the value node, null to use the column's own value.
     * @return the adjusted value node, or the column with the adjusted value node
     * @throws Exception 
     *            When an error occurs.
     */
    private OperandNode coerceValue(ColumnNode column,
                                            LiteralNode value)
            throws Exception {

        // literalGiven is true when a literal was passed in. The result is then the literal;
        // otherwise it is the column. Parameters, missing literals and NULL literals pass through
        // unchanged.
        boolean literalGiven = true;

        if(value == null) {
            if(column.getValue() instanceof LiteralNode) {
                value = (LiteralNode) column.getValue();
            }
            literalGiven = false;
        }

        // not something we want to do comparisons on.
        if( (value == null) || value.isParameter() ) {
            if (literalGiven) {
                return value;
            }
            return column;
        }

        Literal literal = value.getLiteral();

        if(literal == null) {

            if (literalGiven) {
                return value;
            }
            return column;
        }

        ValueType type = literal.getType();        

        // you can't compare strings to null, so use object as convenience
        if(type == ValueType.NULL) {

            if (literalGiven) {
                return value;
            }
            return column;
        }

        Locale localizedLocale = this.settings.getLocaleSettings().getLocale();
        Locale defaultLocale = Locale.US;

        String convertedText = null;
        Object val = literal.getValue();

        // Only string values are converted. Bit-to-bool normalization, when enabled, takes
        // precedence. Locale conversion runs only for NUMBER literals when the settings locale is
        // not US, since literals are written in US format.
        if(val instanceof String) {

            if (this.settings.getBoolean("AllowNormalizeBitAsBool", false)) {
                convertedText = normalizeBoolean(column.getName(), literal.getType(), (String)val);
            }

            // literals are parsed in US format
            if (convertedText == null && isNumberType(type) && !localeEquals(localizedLocale, defaultLocale)) {

              TableInfo table =
                  this.resolver.resolveTable((column.getTable() == null)? null : column.getTable().getName());

              // Metadata is looked up by the lower-cased name of the resolved table.
              ColumnMetadata meta = this.settings
                  .getMetadata(this.resolver)
                  .get(table.getName().toLowerCase());

              convertedText = convertNumericString(meta, column.getName(), (String)val, defaultLocale, localizedLocale);
          }
        }

        // A new literal, carrying the settings locale, is made only if the text changed. The
        // rebuilt column keeps its alias.
        if( (convertedText != null &&
            !((String)val).equals(convertedText)) ) {
            value = new LiteralNode(
                null, new Literal(
                type, convertedText, localizedLocale));

            if (literalGiven) {
                return value;
            }

             // Need to adjust our left hand side value node. Assume strict
            if(column.hasAlias()) {
                return new ColumnNode(column.getTable(),
                    column.getName(),
                    column.getAlias(),
                    value);
            }

            return new ColumnNode(column.getTable(), 
                column.getName(), 
                value);                    
        }

         if (literalGiven) {
                return value;
         }
         return column;
    }

    /**
     * Compare Locales for equality checking null pointers.
     *
     * @param locale Question on null pointer.
     * @param localDefault Defaulting to this if locale is null.
     *
     * @return boolean true if locale is not null and equals localDefault, true if
     *                 locale is null and localDefault is null false otherwise.
     */
    private boolean localeEquals(Locale locale,
            Locale localDefault) {
       // Two null locales count as equal.
       if(locale == null) {
           return localDefault == null;
       }

       return locale.equals(localDefault);
    }

    /**
     * Converts a string representation of a number value from the source
     * locale's format into the target locale's format. This is done by
     * converting to a java number and back to a string.
     * <p>
     * If there is any error converting the string then the source string
     * is returned.
     * 
     * @param meta
     *            Meta data of the column that is being compared to the value.
     * @param column
     *            Name of the column that is on the right hand side of the equal
     *            expression.
     * @param str
     *            The string to convert.
     * @param sourceLocale
     *            The locale the string is parsed with (conversion source format).
     * @param targetLocale
     *            The locale the number is formatted with (conversion target format).
     * @return String The number translated to the target format represented as a
     *         string
     */
    private String convertNumericString(ColumnMetadata meta, String column, String str, Locale sourceLocale, Locale targetLocale) {
        
        // Reformats a US-written number for the target locale; for German, "1234.5" becomes
        // "1234,5". Missing metadata or a parse failure returns the text unchanged. A column not
        // in the metadata keeps type VARCHAR and is not converted. NumberFormat.parse stops at the
        // first character it cannot use, so "12abc" turns into "12".
        if(str == null ||
           str.length() <= 0 ||
           meta == null || 
           meta.getColumnCount() <= 0) {

           return str;
        }

        int datatype = Types.VARCHAR;

        if(meta.hasColumn(column)) {

            try {
                datatype = meta.getColumnType(column);
            }
            catch(Exception e) {
                return str;
            }
        }

        // DOUBLE goes through a double, so digits beyond double precision are lost.
        if(datatype == Types.DOUBLE) {
            try {
                NumberFormat sourceFormat = NumberFormat.getInstance(sourceLocale);
                double d = sourceFormat.parse(str).doubleValue();
                str = formatNumber(d, targetLocale);
            }
            catch(Exception e) {
                // do nothing
            }


        }
        else if(datatype == Types.DECIMAL) {
            try {
                // DECIMAL parses to BigDecimal with no fraction-digit cap, keeping every input
                // digit.
                DecimalFormat df = (DecimalFormat)DecimalFormat.getInstance(sourceLocale);
                df.setMaximumFractionDigits(Integer.MAX_VALUE);
                df.setParseBigDecimal(true);

                try {
                    Number number = df.parse(str);
                    str = formatNumber(number, targetLocale);
                }
                catch(Exception e) {
                    // do nothing.
                }
            }
            catch(Exception e) {
                // do nothing.
            }
        }

        return str;
    }

    /**
     * Normalize bit to bool.
     *
     * @param column Name of the column, used to look up its data type.
     * @param valueType Used as pre-test, if not NUMBER then bail.
     * @param columnValue The value of the column.
     *
     * @return "true" or "false" for a bit column with value 1 or 0,
     *         null otherwise.
     */
    private String normalizeBoolean(String column,
            ValueType valueType,
            String columnValue) {

        // Maps "1" to "true" and "0" to "false" for a NUMBER literal compared with a column of
        // type BOOLEAN in the function metadata. Any other case returns null, so the caller falls
        // back to locale conversion. The metadata is built fresh on each call.
        if(valueType != ValueType.NUMBER) {
            return null;
        }

        ColumnMetadata meta = functions == null
            ? new ColumnMetadata()
            : new ColumnMetadata(functions);

        if(!meta.hasColumn(column)) {
            return null;
        }

        try {
            int datatype = meta.getColumnType(column);

            // only support boolean effects on bit.
            if(datatype != Types.BOOLEAN) {
                return null;
            }
        }
        catch(Exception e) {
            return null;
        }

        int bitValue = -1;

        try {
            // Non-numeric text falls back to -1 and so returns null.
            bitValue = Util.toInt(columnValue, bitValue);
        }
        catch(Exception e) {
            // No such value on number cast, at this time ignore
            // and allow manipulation of it as a string.
            return null;
        }

        if(bitValue == 0) {
            return "false";
        }
        else if(bitValue == 1) {
            return "true";
        }

        return null;
    }

    /**
     * Determines if the given type is one of the number types.
     * 
     * @param type
     *            Type in question.
     * @return Returns true only if the type is a number type.
     */
    private static boolean isNumberType(ValueType type) {
        
        if(type == ValueType.NUMBER) {
            return true;
        }
        return false;
    }

    /**
     * Format a double number without grouping.
     *
     * @param number Number to format.
     * @param locale Locale to format with.
     *
     * @return String representation of the number.
     */

    public static String formatNumber(double number, Locale locale) {
        // Grouping is off, so 1234567.5 prints as "1234567.5" in US rather than "1,234,567.5",
        // and there is no fraction-digit cap, so 0.12345 keeps all its digits.
        NumberFormat transformNF = NumberFormat.getInstance(locale);
        transformNF.setGroupingUsed(false);
        transformNF.setMaximumFractionDigits(Integer.MAX_VALUE);
        return transformNF.format(number);
    }

    /**
     * Format a number without grouping.
     *
     * @param number Number to format.
     * @param locale Locale to format with.
     *
     * @return String representation of the number.
     */

    public static String formatNumber(Number number, Locale locale) {
        // Same as above for any Number, so BigDecimal values are not first narrowed by the caller,
        // and with no fraction-digit cap, so every digit of a BigDecimal is kept.
        NumberFormat transformNF = NumberFormat.getInstance(locale);
        transformNF.setGroupingUsed(false);
        transformNF.setMaximumFractionDigits(Integer.MAX_VALUE);
        return transformNF.format(number);
    }
}
