/*
 * Gives a picker option two names: one for its list and one for the chosen setting.
 */
package net.brasaro.carhire.translations.model;

/** An option of a settings picker: the name in its list and the name the setting shows. */
public interface AdapterNameDisplayInterface {
    String getNameForAdapter();

    String getNameForSettingPicker();
}
