/*
 * Holds the search form state: pick-up and drop-off places, dates and driver's age, and keeps the
 * dates in order. normalizeDates fills missing or past dates, rounds their minutes and puts the
 * drop-off after the pick-up; normalizeTimes, also run by setTime, only moves a past pick-up and
 * widens a short rental. Places can be replaced by entries from the recent-places store or by a
 * synthetic Nearby place. setDriversAge and setTime post a FormDataUpdateEvent on the default
 * EventBus, while the plain setters change fields silently.
 */
package net.brasaro.carhire.model;

import android.util.Log;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.Constants;
import net.brasaro.carhire.R;
import net.brasaro.carhire.event.FormDataUpdateEvent;
import net.brasaro.carhire.fragment.AutoSuggestFragment;
import net.brasaro.carhire.helper.RecentPlacesHelper;
import net.brasaro.carhire.rest.pojo.autosuggest.AutosuggestResultDto;
import net.brasaro.carhire.rest.pojo.autosuggest.PlaceDto;
import net.brasaro.carhire.translations.TranslationItem;
import net.brasaro.carhire.translations.Translations;

/**
 * Represent the data given inside search form in search screen
 */

public class SearchFormData implements Serializable {

    public static final int DRIVERS_AGE_CHANGED = 0;
    public static final int PICK_UP_TIME_CHANGED = 1;
    public static final int DROP_OFF_TIME_CHANGED = 2;

    /**
     * Start as empty PlaceDto objects rather than null, so the place methods can call getters
     * before any place is chosen.
     */
    public PlaceDto pickUpPlace = new PlaceDto();
    public PlaceDto dropOffPlace = new PlaceDto();

    /**
     * Null until normalizeDates or a setter fills them; normalizeTimes and setTime dereference
     * both.
     */
    public Calendar pickUpDate = null;
    public Calendar dropOffDate = null;
    public boolean isDifferentDropOff = false;

    //driver details
    public int driversAge = -1;

    /**
     * Posts an event built from the update type and this form on the default EventBus; only
     * setDriversAge and setTime call it.
     */
    private void postFormDataUpdate(ISearchFormListener.ValueUpdate updateType) {
        FormDataUpdateEvent event = new FormDataUpdateEvent(updateType, this);
        EventBus.getDefault().post(event);
    }

    public interface ISearchFormListener extends Serializable {
        public enum ValueUpdate {
            DRIVER_AGE("DRIVERAGE"),
            PICK_UP_PLACE("PICKUPPLACE"),
            DROP_OF_PLACE("DROPOFPLACE"),
            PICK_UP_TIME("PICKUPTIME"),
            DROP_OF_TIME("DROPOFTIME");

            private String value;

            ValueUpdate(String value) {
                this.value = value;
            }

            @Override
            public final String toString() {
                return this.value;
            }
        }

        void onUpdate(ValueUpdate what);
    }

    /**
     * PICK_UP tests the pick-up place's class against "Airport"; any other pick type tests the
     * drop-off place.
     */
    public boolean isAirport(AutoSuggestFragment.PickType parameter) {
        return (parameter == AutoSuggestFragment.PickType.PICK_UP) ? pickUpPlace.getClazz().equals("Airport") : dropOffPlace.getClazz().equals("Airport");
    }

    /**
     * Update pickup or dropoff place with data from recent searches list
     *
     * @param place place type to update in search form
     */
    public void updatePlaceFromRecents(ISearchFormListener.ValueUpdate place) {
        // PICK_UP_PLACE selects the pick-up place; every other value selects the drop-off place.
        PlaceDto placeToBeUpdated;

        if (place == ISearchFormListener.ValueUpdate.PICK_UP_PLACE) placeToBeUpdated = pickUpPlace;
        else placeToBeUpdated = dropOffPlace;

        // A Nearby place is rebuilt rather than looked up in recents, so its texts come from the
        // current translations.
        if ("Nearby".equals(placeToBeUpdated.getClazz())) {
            if (place == ISearchFormListener.ValueUpdate.PICK_UP_PLACE) {
                pickUpPlace = createNearbyPlace(AutoSuggestFragment.PickType.PICK_UP);
            } else {
                dropOffPlace = createNearbyPlace(AutoSuggestFragment.PickType.DROP_OFF);
            }
        } else {
            // The loop does not stop at a match, so with duplicate individuals the last one wins;
            // with no match the place is kept.
            for (PlaceDto item : RecentPlacesHelper.readRecentsFromSp()) {
                if (item.getIndividual().equals(placeToBeUpdated.getIndividual())) {
                    if (place == ISearchFormListener.ValueUpdate.PICK_UP_PLACE) pickUpPlace = item;
                    else dropOffPlace = item;
                }
            }
        }
    }

    /**
     * Builds a place of class Nearby whose result map holds one "entity" entry, valued with the
     * translated TITLE text and highlighted by a single span.
     */
    public PlaceDto createNearbyPlace(AutoSuggestFragment.PickType pickType) {
        TranslationItem nearby = Translations.getInstance().getTranslationForView(R.id.nearbyOptionDescription);
        PlaceDto newPlace = new PlaceDto();

        AutosuggestResultDto entity = new AutosuggestResultDto();
        // New int arrays are zero-filled, so both span bounds are 0 although only the first is
        // set.
        int[][] highlighting = new int[1][2];
        highlighting[0][0] = 0;
        entity.setHighlighting(highlighting);
        String setValue = nearby.getText("TITLE", null);
        entity.setValue(setValue);

        HashMap<String, AutosuggestResultDto> result = new HashMap<String, AutosuggestResultDto>();
        result.put("entity", entity);
        newPlace.setResult(result);
        newPlace.setClazz("Nearby");
        String secondaryText = nearby.getText(null, CarhireApplication.returnDistanceUnit(Integer.MAX_VALUE).toString());
        // Title and secondary text are joined with '|', e.g. T and S give "T|S".
        newPlace.setResulting_phrase(setValue + "|" + secondaryText);
        return newPlace;
    }

    /**
     * Matches recents by a bracketed name in their resulting phrase: "LHR" matches a phrase
     * containing "(LHR)". Each match overwrites the target, so the last wins; no match leaves the
     * place unchanged.
     */
    public void updatePlaceFromRecents(ISearchFormListener.ValueUpdate place, String placeName) {

        for (PlaceDto item : RecentPlacesHelper.readRecentsFromSp()) {
            if (item.getResulting_phrase().contains("(" + placeName + ")")) {
                if (place == ISearchFormListener.ValueUpdate.PICK_UP_PLACE) pickUpPlace = item;
                else dropOffPlace = item;
            }
        }
    }

    /**
     * Rounds the millisecond gap to the nearest minute, halves upward: 90,000 ms gives 1.5 then 2,
     * while -90,000 ms gives -1.5 then -1. Negative when laterD precedes earlierD.
     */
    public long minutesDiff(long earlierD, long laterD) {

        double diffMinutesTmp = (laterD - earlierD) / (60 * 1000.0);
        long diffMinutes = Math.round(diffMinutesTmp);

        return diffMinutes;
    }

    public long minutesDiff(Calendar earlier, Calendar later) {
        return minutesDiff(earlier.getTime().getTime(), later.getTime().getTime());
    }

    /**
     * Normalize pick up and drop off dates depending on current locale.
     *
     * @param locale given locale
     * @param now    the current time
     */
    public void normalizeDates(Locale locale, Calendar now) {
        // When both dates exist and neither is past, only normalizeTimes runs. A past date clears
        // both, so both are rebuilt below even if one was still valid.
        try {
            if (pickUpDate.before(now) || dropOffDate.before(now)) {
                pickUpDate = null;
                dropOffDate = null;
            } else {
                normalizeTimes(locale);
                return;
            }
        } catch (NullPointerException e) {
            // A null date makes before() throw; that case falls through to the rebuild below.
            Log.i("SearchData", "First run of application", e);
        }

        Calendar[] dates = new Calendar[2];
        dates[0] = pickUpDate;
        dates[1] = dropOffDate;

        for (int i = 0; i < 2; i++) {
            if (dates[i] == null || dates[i].before(now)) {
                dates[i] = Calendar.getInstance(locale);
            }

            // The date's minute rounds up to the next half hour: 10:12 becomes 10:30, and 10:45
            // becomes 11:00. Minutes already on a half hour are kept.
            if (dates[i].get(Calendar.MINUTE) % Constants.SEARCH_FORM_MINUTE_STEP != 0) {
                if (dates[i].get(Calendar.MINUTE) < Constants.SEARCH_FORM_MINUTE_STEP) {
                    dates[i].set(Calendar.MINUTE, Constants.SEARCH_FORM_MINUTE_STEP);
                } else {
                    dates[i].set(Calendar.MINUTE, 0);
                    dates[i].add(Calendar.HOUR_OF_DAY, 1);
                }
            }

            // Seconds cleared and milliseconds fixed at 1, so two dates rounded to the same minute
            // compare equal.
            dates[i].set(Calendar.SECOND, 0);
            dates[i].set(Calendar.MILLISECOND, 1);
        }

        // A drop-off before the pick-up starts from the pick-up. Whole minutes between the dates:
        // for example, both at 10:30 on the same day gives 0, so drop-off moves to 10:30 the next
        // day.
        if (dates[1].before(dates[0])) {
            dates[1].setTimeInMillis(dates[0].getTimeInMillis());
        }
        int rentalLength = (int) (Math.abs(dates[1].getTimeInMillis() - dates[0].getTimeInMillis()) / 1000.0 / 60);

        // A gap below the initial minimum pushes the drop-off a full day later; a longer gap is
        // kept.
        if (rentalLength < Constants.SEARCH_FORM_INIT_DATES_MINUTE_DIFF) {
            dates[1].add(Calendar.HOUR_OF_DAY, 24);
        }

        pickUpDate = dates[0];
        dropOffDate = dates[1];
    }

    /**
     * Keeps the pick-up out of the past and the drop-off after it; both dates must be non-null.
     * Unlike normalizeDates, a future pick-up's minutes are not rounded.
     */
    public void normalizeTimes(Locale locale) {

        Calendar now = Calendar.getInstance(locale);

        // A past pick-up becomes now rounded up by the step: with a step of 30, 10:05 becomes
        // 10:30 and 10:40 becomes 11:00.
        if (pickUpDate.before(now)) {
            pickUpDate = Calendar.getInstance(locale);

            pickUpDate.get(Calendar.MINUTE);

            if (now.get(Calendar.MINUTE) < Constants.SEARCH_FORM_MINUTE_STEP) {
                pickUpDate.set(Calendar.MINUTE, Constants.SEARCH_FORM_MINUTE_STEP);
            } else {
                pickUpDate.set(Calendar.MINUTE, 0);
                pickUpDate.add(Calendar.HOUR_OF_DAY, 1);
            }
        }

        pickUpDate.set(Calendar.SECOND, 0);
        dropOffDate.set(Calendar.SECOND, 0);

        long dif = minutesDiff(pickUpDate, dropOffDate);

        // A drop-off at or before the pick-up moves forward |dif| plus the minimum, landing that
        // minimum after the pick-up: pick-up 10:30 and drop-off 10:00 give dif -30, so 30 plus the
        // minimum is added.
        if (dif <= 0) {
            dif = Math.abs(dif) + Constants.SEARCH_FORM_DATES_MINUTE_DIFF;
            dropOffDate.add(Calendar.MINUTE, Math.round(dif));
        } else if (dif < Constants.SEARCH_FORM_DATES_MINUTE_DIFF) {
            dif = dif + Constants.SEARCH_FORM_DATES_MINUTE_DIFF % dif;
            dropOffDate.add(Calendar.MINUTE, Math.round(dif));
        }
    }

    /**
     * Posts DRIVER_AGE, unlike the place and date setters below, which neither post nor normalize.
     */
    public void setDriversAge(int driversAge) {
        this.driversAge = driversAge;
        postFormDataUpdate(ISearchFormListener.ValueUpdate.DRIVER_AGE);
    }

    public void setPickUpPlace(PlaceDto pickUpPlace) {
        this.pickUpPlace = pickUpPlace;
    }

    public void setPickUpDate(Calendar pickUpDate) {
        this.pickUpDate = pickUpDate;
    }

    public void setDropOffDate(Calendar dropOffDate) {
        this.dropOffDate = dropOffDate;
    }

    public void setDropOffPlace(PlaceDto dropOffPlace) {
        this.dropOffPlace = dropOffPlace;
    }

    /**
     * @param hour        hour to set time in search form
     * @param minute      minute to set time in search form
     * @param currentView what to set
     */
    public void setTime(int hour, int minute, ISearchFormListener.ValueUpdate currentView, Locale locale) {
        // Changes the selected date in place; values other than the two time updates change no
        // date but still normalize and post.
        switch (currentView) {
            case PICK_UP_TIME:
                pickUpDate.set(Calendar.HOUR_OF_DAY, hour);
                pickUpDate.set(Calendar.MINUTE, minute);
                break;
            case DROP_OF_TIME:
                dropOffDate.set(Calendar.HOUR_OF_DAY, hour);
                dropOffDate.set(Calendar.MINUTE, minute);
                break;
        }
        // Normalizing can also move the drop-off, e.g. when the new pick-up time lands after it,
        // yet the event reports only currentView.
        normalizeTimes(locale);
        postFormDataUpdate(currentView);
    }
}
