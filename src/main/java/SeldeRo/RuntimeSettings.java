/*
 * Wraps a query's locale in LocaleSettings, answers named options from a Properties object, and
 * maps table names to their column metadata.
 */
package SeldeRo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Settings of a running query: its locale and named options.
 */
public class RuntimeSettings {

    private final LocaleSettings localeSettings;
    private final Properties options;

    public RuntimeSettings(Locale locale, Properties options) {
        this.localeSettings = new LocaleSettings(locale);
        this.options = options;
    }

    public LocaleSettings getLocaleSettings() {
        return localeSettings;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        // Only "true", in any case, reads as true: an absent option yields the default, and "yes"
        // or "1" yield false.
        return Boolean.parseBoolean(options.getProperty(name, String.valueOf(defaultValue)));
    }

    /**
     * @return the column metadata of the resolver's tables, by lower-cased table name.
     */
    public Map<String, ColumnMetadata> getMetadata(TableResolver resolver) {
        Map<String, ColumnMetadata> metadata = new HashMap<>();
        for (TableInfo table : resolver.tables) {
            // Keys are lower-cased, so callers must lower-case names to look them up. Two tables
            // that differ only in case leave the later table's columns.
            metadata.put(table.getName().toLowerCase(), table.columns);
        }
        return metadata;
    }
}
