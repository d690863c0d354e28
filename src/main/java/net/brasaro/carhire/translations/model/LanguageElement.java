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
        String[] parts = localeCode.split("_", 2);
        return parts.length == 1 ? new Locale(parts[0]) : new Locale(parts[0], parts[1]);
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
