/*
 * Turns JSON ad configuration into a map from each known screen label to the integer at
 * default/all in that screen's slot. createAdConfiguration parses the given data. If that throws,
 * it reads fallback JSON from an asset file and parses that instead, and any failure in this
 * second parse reaches the caller.
 */
package net.brasaro.carhire.ads;

import android.app.Activity;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AdsConfigurationFactory {
    /**
     * toString returns the label, which is both the JSON key looked up in each slot and the key of
     * the result map.
     */
    public static enum AdScreen {
        SEARCHFORM("Home_Screen"),
        RESULTSCREEN("Day_View"),
        BOOKINGSCREEN("Journey_Screen"),
        MYTRIPS("MyTrips_Screen");

        private String label;

        private AdScreen(String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return label;
        }
    }

    private static Map<String, Integer> parseConfiguration(String jsonData) {
        Map<String, Integer> configuration = new HashMap<>();
        JsonElement root = new JsonParser().parse(jsonData);
        // The expected shape is {"adSlots":[{"Day_View":{"default":{"all":3}}}]}. A root that is
        // not an object fails the cast, and createAdConfiguration catches that.
        JsonArray adSlotsArray = ((JsonObject) root).getAsJsonArray("adSlots").getAsJsonArray();
        for (JsonElement adSlot : adSlotsArray) {
            AdScreen screen = findScreen(adSlot);
            // A slot for a screen this app does not know is skipped.
            if (screen == null) {
                continue;
            }
            JsonObject properties = ((JsonObject) adSlot).getAsJsonObject(screen.toString());
            // For the slot above, "Day_View" maps to 3. If a later slot has the same screen, it
            // overwrites the earlier value.
            int defaultKey = properties.getAsJsonObject("default").getAsJsonPrimitive("all").getAsInt();
            configuration.put(screen.toString(), defaultKey);
        }
        return configuration;
    }

    private static AdScreen findScreen(JsonElement adSlot) {
        // Screens are checked in enum order, so a slot holding several screen keys counts only for
        // the first one that matches.
        for (AdScreen screen : AdScreen.values()) {
            if (((JsonObject) adSlot).has(screen.toString())) {
                return screen;
            }
        }
        return null;
    }

    public static Map<String, Integer> createAdConfiguration(String jsonData, Activity activity) {
        Map<String, Integer> configuration = new HashMap<>();
        try {
            // Any exception from parsing, such as bad syntax, a failed cast or a missing key,
            // switches to the asset file.
            configuration = parseConfiguration(jsonData);
        } catch (Exception e) {
            Log.e(AdsConfigurationFactory.class.getSimpleName(), "Sometimes jsonData are corrupted, load ad configurations from file", e);
            jsonData = loadData("AddFallbackConf.json", activity);
            configuration = parseConfiguration(jsonData);
        }
        return configuration;
    }

    /**
     * Returns an empty string when the asset cannot be opened or read.
     */
    public static String loadData(String fileName, Activity activity) {
        String jsonData = "";
        try {
            InputStream is = activity.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The bytes are decoded with the platform default charset.
            jsonData = new String(buffer);
        } catch (IOException e) {
            Log.e(AdsConfigurationFactory.class.getSimpleName(), "Can't load fallback ads configuration.", e);
        }
        return jsonData;
    }
}
