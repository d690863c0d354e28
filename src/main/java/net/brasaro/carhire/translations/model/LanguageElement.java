/*
 * Pairs a locale code with a shown name; getLocale parses a new Locale from the code on each call,
 * and both picker names return the stored name.
 */
package net.brasaro.carhire.translations.model;

import java.util.Locale;

/** A language the app offers: its locale code ("en_GB") and its name. */
public class LanguageElement implements AdapterNameDisplayInterface {
    private final String localeCode;
    private final String name;

    public LanguageElement(String localeCode, String name) {
        this.localeCode = localeCode;
        this.name = name;
    }

    public Locale getLocale() {
        return toLocale(localeCode);
    }

    /** The locale that Locale.toString() wrote: "en", "en_GB" or "en_GB_variant". */
    public static Locale toLocale(String code) {
        // The limit of 3 keeps any further underscores in the variant, so "en_GB_A_B" gives
        // language "en", country "GB" and variant "A_B". A code without an underscore gives a
        // locale of only the language.
        String[] parts = code.split("_", 3);
        return parts.length == 1 ? new Locale(parts[0]) : parts.length == 2 ? new Locale(parts[0], parts[1])
                : new Locale(parts[0], parts[1], parts[2]);
    }

    public String getNameShown() {
        return name;
    }

    @Override
    public String getNameForAdapter() {
        return name;
    }

    @Override
    public String getNameForSettingPicker() {
        return name;
    }
}
