/*
 * Holds one view's own text and a map of texts under dotted sub-keys, filled by the package's
 * factory through setText and putText and read through the getText look-ups.
 */
package net.brasaro.carhire.translations;

import java.util.HashMap;
import java.util.Map;

/**
 * The texts of one view: its own text, and texts under sub-keys. A sub-key joins the non-null
 * parts of a look-up with dots: getText("A", "B") reads "A.B", getText(null, "B") reads "B".
 */
public class TranslationItem {
    private String text;
    private final Map<String, String> texts = new HashMap<String, String>();

    void setText(String text) {
        this.text = text;
    }

    void putText(String subKey, String value) {
        texts.put(subKey, value);
    }

    public String getText() {
        return text;
    }

    /** The text under the section and key, either of which may be null; null when absent. */
    public String getText(String section, String key) {
        // With both parts null, this returns the own text instead of looking up a sub-key.
        if (section == null && key == null) {
            return text;
        }
        return texts.get(section == null ? key : key == null ? section : section + "." + key);
    }

    /** The text for an owner (a screen, by its class name) and a type, which may be null. */
    public String getText(Object owner, String type) {
        // Uses the owner's simple class name as the section, so an owner of class Home with type
        // "title" reads "Home.title".
        return getText(owner == null ? null : owner.getClass().getSimpleName(), type);
    }
}
