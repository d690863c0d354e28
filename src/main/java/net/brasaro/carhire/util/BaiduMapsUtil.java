/*
 * Decides from an autosuggested place whether its map should be Baidu's.
 */
package net.brasaro.carhire.util;

import net.brasaro.carhire.rest.pojo.autosuggest.AutosuggestResultDto;
import net.brasaro.carhire.rest.pojo.autosuggest.PlaceDto;

import java.util.Locale;

/** Chooses the map: Baidu's for places in mainland China, where Google's is not used. */
public final class BaiduMapsUtil {
    private static final Locale CHINA = new Locale("", "CN");

    private BaiduMapsUtil() {
    }

    /** True when the place's nation is China, named in English, Chinese or the device language. */
    public static boolean shouldUseBaiduMaps(PlaceDto place) {
        // Any missing link (the place, its result, the "nation" entry or that entry's value) gives
        // false.
        AutosuggestResultDto nation = place == null || place.getResult() == null ? null : place.getResult().get("nation");
        String name = nation == null ? null : nation.getValue();
        if (name == null) {
            return false;
        }
        for (Locale locale : new Locale[] {Locale.ENGLISH, Locale.CHINESE, Locale.getDefault()}) {
            // Compares the trimmed name, ignoring case, with China's country name in English, in
            // Chinese and in the device language, so " china " matches the English name.
            if (name.trim().equalsIgnoreCase(CHINA.getDisplayCountry(locale))) {
                return true;
            }
        }
        return false;
    }
}
