/*
 * Pairs a country code with the locale to name it in; the name is derived on demand, not stored.
 */
package net.brasaro.carhire.translations.model;

import java.util.Locale;

/** A billing country: its ISO code and its name in the display locale. */
public class CountryElement implements AdapterNameDisplayInterface {
    private final Locale displayLocale;
    private final String countryCode;

    public CountryElement(Locale displayLocale, String countryCode) {
        this.displayLocale = displayLocale;
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDisplayName() {
        // Builds a locale with only the country set and asks for its country name in the display
        // locale, e.g. "DE" shown in English as Germany; the name is recomputed on each call.
        return new Locale("", countryCode).getDisplayCountry(displayLocale);
    }

    @Override
    public String getNameForAdapter() {
        return getDisplayName();
    }

    @Override
    public String getNameForSettingPicker() {
        return getDisplayName();
    }
}
