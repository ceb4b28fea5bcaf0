/*
 * Holds an immutable literal: its value type, value, optional display format and locale. The
 * fields are package-private so nodes can copy them, and withFormat returns a new literal instead
 * of changing this one.
 */
package SeldeRo;

import java.util.Locale;

/**
 * A literal value with its type, display format and the locale its text is written in.
 */
public class Literal {

    final ValueType type;
    final Object value;
    final String format;
    final Locale locale;

    public Literal(ValueType type, Object value, Locale locale) {
        this(type, value, null, locale);
    }

    /**
     * Only withFormat and the public constructor reach this one. The public constructor always
     * passes a null format.
     */
    private Literal(ValueType type, Object value, String format, Locale locale) {
        this.type = type;
        this.value = value;
        this.format = format;
        this.locale = locale;
    }

    public static Literal nullLiteral() {
        // Type NULL, with a null value and a null locale.
        return new Literal(ValueType.NULL, null, null);
    }

    public Object getValue() {
        return value;
    }

    public ValueType getType() {
        return type;
    }

    /**
     * @return a copy of this literal with the given format.
     */
    public Literal withFormat(String format) {
        return new Literal(type, value, format, locale);
    }
}
