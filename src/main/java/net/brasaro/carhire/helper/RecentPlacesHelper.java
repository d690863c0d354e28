/*
 * Keeps the recent places of the suggestion screen as a most-recent-first JSON list under
 * "recentsNew" in the AutoSuggestFragment preferences. addPlaceToRecents reads that list, moves or
 * inserts the place at the head and writes the list back through saveRecents. readOldRecentsFromSp
 * reads a list in the older Place shape from the "recents" key of the same file. Neither read
 * method returns null: a missing key or a parse error yields an empty list.
 */
package net.brasaro.carhire.helper;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.fragment.AutoSuggestFragment;
import net.brasaro.carhire.rest.pojo.autosuggest.PlaceDto;
import net.brasaro.carhire.rest.pojo.deleted.Place;

/**
 * Helper for the recent places of AutoSuggestFragment. Just to isolate their logic in one class.
 */
public class RecentPlacesHelper {

    /**
     * Private so the class is used only through its static methods.
     */
    private RecentPlacesHelper() {
    }

    /**
     * Linear scan with an exact, case-sensitive match on getIndividual; returns the first match,
     * or null when none matches.
     */
    public static PlaceDto findRecentByEntityId(final List<PlaceDto> places, final String entityId) {
        for (PlaceDto recentPlace : places) {
            if (recentPlace.getIndividual().equals(entityId)) {
                return recentPlace;
            }
        }
        return null;
    }

    /**
     * Example: with [A,B,C,D,E] stored, adding F drops E and saves [F,A,B,C,D]; adding a place
     * matching C case-insensitively saves [C,A,B,D,E] and keeps the stored C instance, not the one
     * passed in.
     */
    public static void addPlaceToRecents(final PlaceDto place) {
        final LinkedList<PlaceDto> recents = readRecentsFromSp();
        PlaceDto placeInList = null;
        for (PlaceDto recentPlace : recents) {
            if (recentPlace.getIndividual().equalsIgnoreCase(place.getIndividual())) {
                placeInList = recentPlace;
                break;
            }
        }
        if (placeInList == null) {
            // The last entry is trimmed only when the list holds exactly five, which keeps lists
            // built here at five.
            if (recents.size() == 5) {
                recents.removeLast();
            }
            recents.add(0, place);
        } else {
            recents.remove(placeInList);
            recents.add(0, placeInList);
        }
        saveRecents(recents);
    }

    /**
     * Reads the older key "recents", not "recentsNew"; a parse failure is logged and replaced by
     * an empty list, so callers never see the exception.
     */
    public static LinkedList<Place> readOldRecentsFromSp() {
        final Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Place
        // objects instead of generic maps.
        final Type tType = new TypeToken<LinkedList<Place>>() {
        }.getType();
        final SharedPreferences sp = CarhireApplication.context.getSharedPreferences(AutoSuggestFragment.class.getSimpleName(), CarhireApplication.MODE_PRIVATE);
        LinkedList<Place> recents;
        if (sp.contains("recents")) {
            try {
                recents = gson.fromJson(sp.getString("recents", ""), tType);
            } catch (final Exception e) {
                Log.i(RecentPlacesHelper.class.getSimpleName(), "Can't load places from sharedPreferences", e);
                recents = new LinkedList<>();
            }
        } else {
            recents = new LinkedList<>();
        }
        return recents;

    }

    public static LinkedList<PlaceDto> readRecentsFromSp() {
        final Gson gson = new Gson();
        final Type tType = new TypeToken<LinkedList<PlaceDto>>() {
        }.getType();
        final SharedPreferences sp = CarhireApplication.context.getSharedPreferences(AutoSuggestFragment.class.getSimpleName(), CarhireApplication.MODE_PRIVATE);
        LinkedList<PlaceDto> recents;
        // Recents in the PlaceDto shape live under "recentsNew", separate from the older "recents"
        // list.
        if (sp.contains("recentsNew")) {
            try {
                recents = gson.fromJson(sp.getString("recentsNew", ""), tType);
            } catch (final Exception e) {
                Log.i(RecentPlacesHelper.class.getSimpleName(), "Can't load places from sharedPreferences", e);
                recents = new LinkedList<>();
            }
        } else {
            recents = new LinkedList<>();
        }
        return recents;
    }

    public static void saveRecents(final List<PlaceDto> recents) {
        final Gson gson = new Gson();
        final SharedPreferences sp = CarhireApplication.context.getSharedPreferences(AutoSuggestFragment.class.getSimpleName(), CarhireApplication.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString("recentsNew", gson.toJson(recents));
        // apply writes asynchronously, so a read right after this call goes through the in-memory
        // preferences rather than the file.
        editor.apply();
    }
}
