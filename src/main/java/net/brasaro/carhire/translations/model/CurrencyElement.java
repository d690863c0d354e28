/*
 * Pairs a Currency with a name supplied by the caller; both picker names return that name
 * unchanged.
 */
package net.brasaro.carhire.translations.model;

import java.util.Currency;

/** A currency: its code and its shown name. */
public class CurrencyElement implements AdapterNameDisplayInterface {
    private final Currency currency;
    private final String name;

    public CurrencyElement(String code, String name) {
        // Currency.getInstance throws for a code that is not a known ISO 4217 currency, so
        // construction fails on such a code.
        this.currency = Currency.getInstance(code);
        this.name = name;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getNameDisplayed() {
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
