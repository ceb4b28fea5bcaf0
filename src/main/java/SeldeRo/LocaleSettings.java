/*
 * Holds the locale that values are written in, fixed at construction.
 */
package SeldeRo;

import java.util.Locale;

/**
 * The locale that values are written in.
 */
public class LocaleSettings {

    private final Locale locale;

    public LocaleSettings(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
