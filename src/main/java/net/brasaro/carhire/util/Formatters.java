/*
 * Turns prices, dates, times, day counts and distances into display text for the user's locale. It
 * also builds the search's places and dates in fixed formats for AdX. Time formatting reads the
 * shared FormatTranslations model, so the 12 or 24-hour choice follows the last loaded format
 * asset rather than the locale passed in.
 */
package net.brasaro.carhire.util;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.Constants;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.rest.pojo.autosuggest.PlaceDto;
import net.brasaro.carhire.translations.FormatTranslations;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

/** Formats prices, dates, times and distances for the user's locale. */
public final class Formatters {
    private Formatters() {
    }

    /** A distance in kilometres, in miles where the user's billing country uses them. */
    public static double convertKmToMilesIfNeccessary(double kilometres) {
        return CarhireApplication.usesMiles() ? kilometres * Constants.KILOMETERS_TO_MILES_MULTIPLIER : kilometres;
    }

    /** A price in the currency, with or without its symbol and decimals (rounded up without). */
    public static String getFormattedPrice(double price, Locale locale, Currency currency, boolean withSymbol, boolean withDecimals) {
        NumberFormat format = withSymbol ? NumberFormat.getCurrencyInstance(locale) : NumberFormat.getNumberInstance(locale);
        // The digit limits are set after setCurrency, which can reset them on a currency format.
        format.setCurrency(currency);
        // getDefaultFractionDigits is -1 for currencies without minor units, so Math.max keeps the
        // count at 0 or more.
        int decimals = withDecimals ? Math.max(currency.getDefaultFractionDigits(), 0) : 0;
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        // Without decimals, a price is rounded up, e.g. 19.2 euros shows as 20, so the shown price
        // is never below the real one.
        format.setRoundingMode(withDecimals ? RoundingMode.HALF_UP : RoundingMode.CEILING);
        return format.format(price);
    }

    public static String getLocaleFormattedDate(Calendar calendar, Locale locale) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        // Formatting in the calendar's own zone keeps the shown day equal to the calendar's day.
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /** The time on the locale's clock: 24 hours when its format model says so, else 12. */
    public static String getLocaleFormattedTime(Calendar calendar, Locale locale) {
        // Until a format asset is loaded, the model says "YES", so times show on a 24-hour clock.
        boolean hours24 = "YES".equals(FormatTranslations.getFormatTranslations().getTranslationFormatModel().getHourClock());
        SimpleDateFormat format = new SimpleDateFormat(hours24 ? "HH:mm" : "h:mm a", locale);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /** Rental days: each started 24 hours counts, and at least one. */
    public static int getDaysBetween(Calendar later, Calendar earlier) {
        long millis = later.getTimeInMillis() - earlier.getTimeInMillis();
        // Adding one day less one ms before the integer division rounds up: 25 hours gives 2 days,
        // exactly 48 hours gives 2, and a zero or negative span gives 1.
        return (int) Math.max(1, (millis + Constants.ONE_DAY_IN_MILLISECONDS - 1) / Constants.ONE_DAY_IN_MILLISECONDS);
    }

    /** A distance with at most one decimal, in the user's locale. */
    public static String getFormattedDistance(double distance) {
        NumberFormat format = NumberFormat.getNumberInstance(((CarhireApplication) CarhireApplication.context).getUserLocale());
        // A number format has no minimum decimals, so 12.0 shows as "12" and 12.34 as "12.3" in
        // English.
        format.setMaximumFractionDigits(1);
        return format.format(distance);
    }

    /** The month's stand-alone name in the locale, capitalised. */
    public static String getProperMonthName(Calendar calendar, Locale locale) {
        String name = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG_STANDALONE, locale);
        if (name == null) {
            // Falls back to the format-context name when the platform has no stand-alone form for
            // the locale.
            name = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, locale);
        }
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    /** The year in the locale's own calendar (e.g. the Buddhist year for th_TH). */
    public static int getProperCalendarYear(Calendar calendar, Locale locale) {
        Calendar local = Calendar.getInstance(calendar.getTimeZone(), locale);
        // Only the instant is copied, so the locale's calendar computes its own year.
        local.setTimeInMillis(calendar.getTimeInMillis());
        return local.get(Calendar.YEAR);
    }

    /** The search's places for AdX: "pick-up id-drop-off id", the pick-up at both ends when they match. */
    public static String getAdXFormattedIATACodes(SearchFormData searchFormData) {
        String pickUp = placeCode(searchFormData.pickUpPlace);
        String dropOff = searchFormData.isDifferentDropOff ? placeCode(searchFormData.dropOffPlace) : pickUp;
        return pickUp + "-" + dropOff;
    }

    private static String placeCode(PlaceDto place) {
        // Uppercasing with a fixed English locale gives the same letters whatever the device
        // locale; a missing place gives "", so two missing places yield "-".
        return place == null || place.getIndividual() == null ? "" : place.getIndividual().toUpperCase(Locale.ENGLISH);
    }

    /** A date for AdX: yyyy-MM-dd. */
    public static String getAdXFormattedDate(Calendar calendar) {
        // The English locale keeps the digits ASCII in this fixed format.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
}
