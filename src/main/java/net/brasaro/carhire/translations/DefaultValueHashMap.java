/*
 * A String map whose get never returns null.
 */
package net.brasaro.carhire.translations;

import java.util.HashMap;

/** The downloaded translations, key to text; a key whose value is missing reads as "". */
public class DefaultValueHashMap extends HashMap<String, String> {
    private static final long serialVersionUID = 1L;

    public DefaultValueHashMap() {
    }

    @Override
    public String get(Object key) {
        // An absent key and a key stored with a null value both read as "", so callers cannot tell
        // the two apart through get.
        String value = super.get(key);
        return value == null ? "" : value;
    }
}
