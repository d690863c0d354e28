/*
 * Saves and restores the search form's places, dates, drop-off flag and driver's age in one
 * preferences file, read with the user's locale from CarhireApplication. Each constructor picks
 * the file and the locale; loadSearchFormData and saveData then work through private helpers that
 * use sentinels: a -1 long or int removes a key, and a missing key loads as null or as a default.
 * Places may be stored in a newer PlaceDto shape or an older Place shape under the same key, and
 * loading tries the older shape first.
 */
package net.brasaro.carhire.helper;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Locale;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.Constants;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.rest.pojo.autosuggest.PlaceDto;
import net.brasaro.carhire.rest.pojo.deleted.Place;

/**
 * Keeps search form fields in a preferences file named after the given screen's simple class name.
 * Dates are read in the user's locale.
 */
public final class UIDataHelper {

    /**
     * The preferences file that every load and save in this instance uses; it is fixed by the
     * constructor.
     */
    private SharedPreferences preferences;
    /**
     * Locale for the Calendar objects that loadCalendar creates.
     */
    private Locale locale;

    public UIDataHelper(final Activity activity) {
        preferences = activity.getSharedPreferences(activity.getClass().getSimpleName(), Context.MODE_PRIVATE);
        final CarhireApplication application = (CarhireApplication) activity.getApplication();
        locale = application.getUserLocale();
    }

    /**
     * The fragment must already be attached, since getActivity supplies both the preferences and
     * the application.
     */
    public UIDataHelper(final Fragment fragment) {
        preferences = fragment.getActivity().getSharedPreferences(fragment.getClass().getSimpleName(), Context.MODE_PRIVATE);
        final CarhireApplication application = (CarhireApplication) fragment.getActivity().getApplication();
        locale = application.getUserLocale();
    }

    public UIDataHelper(final Context context) {
        preferences = context.getSharedPreferences(context.getClass().getSimpleName(), Context.MODE_PRIVATE);
        locale = ((CarhireApplication) context.getApplicationContext()).getUserLocale();
    }

    /**
     * Uses the given name directly as the preferences file name, and the static
     * CarhireApplication.context must be the CarhireApplication instance for the cast to succeed.
     */
    public UIDataHelper(final String name) {
        preferences = CarhireApplication.context.getSharedPreferences(name, Context.MODE_PRIVATE);
        locale = ((CarhireApplication) CarhireApplication.context).getUserLocale();
    }

    /**
     * -1 marks "no date", so a missing key returns null; any other stored value is restored in the
     * user's locale, e.g. 0 gives the epoch.
     */
    private Calendar loadCalendar(final String fieldName) {
        if (TextUtils.isEmpty(fieldName)) {
            throw new IllegalStateException("Field name must be set!");
        }
        Calendar calendar = null;
        final long millis = preferences.getLong(fieldName, -1L);
        if (millis != -1L) {
            calendar = Calendar.getInstance(locale);
            calendar.setTimeInMillis(millis);
        }
        return calendar;
    }

    /**
     * Paired with loadCalendar: passing -1 removes the key, so a null date saved here loads back
     * as null.
     */
    private static void saveLong(final SharedPreferences.Editor editor, final String fieldName, final long millis) {
        if (editor == null) {
            throw new IllegalStateException("SharedPreferences.Editor can't be null!");
        }
        if (TextUtils.isEmpty(fieldName)) {
            throw new IllegalStateException("Field name must be set!");
        }
        if (millis != -1L) {
            editor.putLong(fieldName, millis);
        } else {
            editor.remove(fieldName);
        }
    }

    /**
     * A null place leaves any previously stored value under the key untouched rather than clearing
     * it.
     */
    private static void savePlace(final SharedPreferences.Editor editor, final PlaceDto place, final String fieldName) {
        if (place != null) {
            final Gson gson = new Gson();
            final String jsonCode = gson.toJson(place);
            if (editor == null) {
                throw new IllegalStateException("SharedPreferences.Editor can't be null!");
            }
            if (TextUtils.isEmpty(fieldName)) {
                throw new IllegalStateException("Field name must be set!");
            }
            if (!TextUtils.isEmpty(jsonCode)) {
                editor.putString(fieldName, jsonCode);
            } else {
                editor.remove(fieldName);
            }
        }
    }

    /**
     * Never returns null: a missing key gives "", which Gson parses to null, and that case, like a
     * parse error, becomes an empty PlaceDto.
     */
    private PlaceDto loadPlace(final String fieldName) {
        if (TextUtils.isEmpty(fieldName)) {
            throw new IllegalStateException("Field name must be set!");
        }
        PlaceDto place;
        final Gson gson = new Gson();
        try {
            place = gson.fromJson(preferences.getString(fieldName, ""), PlaceDto.class);
        } catch (final Exception e) {
            place = new PlaceDto();
            Log.i(UIDataHelper.class.getSimpleName(), "Can't parse places", e);
        }
        if (place == null) {
            place = new PlaceDto();
        }
        return place;
    }

    /**
     * Reads the same key in the older Place shape, with the same fallback to an empty object.
     */
    private Place loadPlaceDetails(final String fieldName) {
        if (TextUtils.isEmpty(fieldName)) {
            throw new IllegalStateException("Field name must be set!");
        }
        Place place;
        final Gson gson = new Gson();
        try {
            place = gson.fromJson(preferences.getString(fieldName, ""), Place.class);
        } catch (final Exception e) {
            place = new Place();
            Log.i(UIDataHelper.class.getSimpleName(), "Can't parse places", e);
        }
        if (place == null) {
            place = new Place();
        }
        return place;
    }

    public final SearchFormData loadSearchFormData() {
        final SearchFormData searchFormData = new SearchFormData();

        // A stored Place with a code is restored through updatePlaceFromRecents using that code;
        // otherwise the value is read again as a PlaceDto.
        final Place placeDetailsPickup = loadPlaceDetails("pickUpPlace");
        if (placeDetailsPickup != null && placeDetailsPickup.code != null) {
            searchFormData.updatePlaceFromRecents(SearchFormData.ISearchFormListener.ValueUpdate.PICK_UP_PLACE, placeDetailsPickup.code);
        } else {
            searchFormData.pickUpPlace = loadPlace("pickUpPlace");
        }

        final Place placeDetailsDropOff = loadPlaceDetails("dropOffPlace");
        if (placeDetailsDropOff != null && placeDetailsDropOff.code != null) {
            searchFormData.updatePlaceFromRecents(SearchFormData.ISearchFormListener.ValueUpdate.DROP_OF_PLACE, placeDetailsDropOff.code);
        } else {
            searchFormData.dropOffPlace = loadPlace("dropOffPlace");
        }

        // Dates that were never saved, or were saved as null, come back as null.
        searchFormData.pickUpDate = loadCalendar("pickUpDate");
        searchFormData.dropOffDate = loadCalendar("dropOffDate");
        searchFormData.isDifferentDropOff = preferences.getBoolean("isDifferentDropOff", false);
        searchFormData.driversAge = preferences.getInt("driversAge", Constants.SEARCH_FORM_DEFAULT_DRIVER_AGE);
        return searchFormData;
    }

    /**
     * Every field goes into one editor, which is applied once at the end, so the form is written
     * as a single asynchronous batch.
     */
    public final void saveData(final SearchFormData searchFormData) {
        final SharedPreferences.Editor editor = preferences.edit();

        savePlace(editor, searchFormData.pickUpPlace, "pickUpPlace");
        savePlace(editor, searchFormData.dropOffPlace, "dropOffPlace");
        saveLong(editor, "pickUpDate", searchFormData.pickUpDate != null ? searchFormData.pickUpDate.getTimeInMillis() : -1L);
        saveLong(editor, "dropOffDate", searchFormData.dropOffDate != null ? searchFormData.dropOffDate.getTimeInMillis() : -1L);

        if (editor == null) {
            throw new IllegalStateException("SharedPreferences.Editor can't be null!");
        }
        if (TextUtils.isEmpty("isDifferentDropOff")) {
            throw new IllegalStateException("Field name must be set!");
        }
        editor.putBoolean("isDifferentDropOff", searchFormData.isDifferentDropOff);

        final int driversAge = searchFormData.driversAge;
        if (editor == null) {
            throw new IllegalStateException("SharedPreferences.Editor can't be null!");
        }
        if (TextUtils.isEmpty("driversAge")) {
            throw new IllegalStateException("Field name must be set!");
        }
        // -1 removes the age, so the next load falls back to
        // Constants.SEARCH_FORM_DEFAULT_DRIVER_AGE.
        if (driversAge != -1) {
            editor.putInt("driversAge", driversAge);
        } else {
            editor.remove("driversAge");
        }

        // Only a true flag is kept; false removes the key, which loads back as the default false.
        if (!searchFormData.isDifferentDropOff) {
            editor.remove("isDifferentDropOff");
        }
        editor.apply();
    }
}
