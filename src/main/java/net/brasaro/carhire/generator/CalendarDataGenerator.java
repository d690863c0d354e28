/*
 * Builds the rows for a scrollable calendar picker: for each month, a header item with the title
 * and the weekday names, then week items of seven days each. Weeks are padded with days from the
 * previous and next months. Days before today, today itself, and padding days beyond the picker's
 * month range are marked with selection types. One shared instance, obtained through
 * `getInstance`, keeps the last generated list and returns it unchanged while the start date,
 * locale and month count match. `generateListItemsForDate` walks a single calendar forward,
 * because `getWeeksForMonth` leaves it in the following month.
 */
package net.brasaro.carhire.generator;

import android.content.Context;
import android.os.Build;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.brasaro.carhire.R;
import net.brasaro.carhire.adapter.data.CalendarPickerListItem;
import net.brasaro.carhire.translations.FormatTranslations;
import net.brasaro.carhire.util.Formatters;

public class CalendarDataGenerator {

    /**
     * Compared by `equals` against the requested start date to decide whether the cached list can
     * be returned.
     */
    private Calendar cachedDate;
    /**
     * Replaced with a new list on each regeneration; otherwise the same instance is returned
     * again.
     */
    private List<CalendarPickerListItem> listItems;
    /**
     * Starts at 0, so a first call with zero months and no cached date or locale still
     * regenerates, because the date and locale checks fail.
     */
    private int cachedMonthCount = 0;
    private Locale cachedLocale;

    // today's date data
    private Calendar startOfToday;
    /**
     * Set to the next midnight. Together with `startOfToday`, it brackets today's midnight for the
     * strict `before`/`after` checks in `createDay`.
     */
    private Calendar endOfToday;

    /* Context is only needed to get a resource. */
    public Context context;

    /** Calendar Utility */

    private List<CalendarPickerListItem> getWeeksForMonth(Calendar c) {
        // Mutates `c`: it starts on day 1 and ends inside the next month. The caller relies on
        // that to move to the following month.
        List<CalendarPickerListItem> weeks = new ArrayList<CalendarPickerListItem>(5);
        CalendarPickerListItem week = CalendarPickerListItem.getWeekInstance();

        c.set(Calendar.DAY_OF_MONTH, 1);
        // This is the count of leading padding days. For example, if the month starts on Wednesday
        // (4) and weeks start on Monday (2), the result is (4 - 2 + 7) % 7 = 2; with Sunday (1) as
        // the first day it is 3.
        int offset = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;

        /** Add fake days to the start of the month*/
        if (offset > 0) {
            // Steps back into the previous month, then walks forward one day per padding cell
            // until it reaches day 1 again.
            c.add(Calendar.DATE, -offset);
            for (int i = 0; i < offset; i++) {
                CalendarPickerListItem.Day day = createDay(c);
                // mark dates from last month
                day.dayType = CalendarPickerListItem.Day.DayType.PREVIOUS_MONTH;
                week.getDays().add(day);
                c.add(Calendar.DATE, 1);
            }
        }

        /** Add the actual days of the month*/
        int currentMonth = c.get(Calendar.MONTH);
        // Only full weeks are added inside this loop. A partial last week remains in `week` for
        // the padding below.
        while (currentMonth == c.get(Calendar.MONTH)) {
            CalendarPickerListItem.Day day = createDay(c);
            week.getDays().add(day);
            if (week.getDays().size() == 7) {
                weeks.add(week);
                week = CalendarPickerListItem.getWeekInstance();
            }
            c.add(Calendar.DATE, 1);
        }

        /** Add fake days to the end of the month*/
        if (week.getDays().size() == 0) {
            // When the month ends on the last day of a week, no padding is needed and `c` already
            // sits on day 1 of the next month.
            return weeks;
        }

        // Runs until the week holds seven days, then leaves through the `break`. `c` stays on the
        // last padding day, which lies in the next month.
        while (week.getDays().size() <= 7) {
            CalendarPickerListItem.Day day = createDay(c);

            // hide days beyond the number of months the picker shows
            boolean alreadyPastCalendarBounds = ((c.get(Calendar.YEAR) - startOfToday.get(Calendar.YEAR)) * 12 + (c
                    .get(Calendar.MONTH) -
                    startOfToday.get(Calendar.MONTH)) >= context.getResources().getInteger(R.integer.calendarPickerMonths));

            // A padding day whose month is at least `calendarPickerMonths` months after today gets
            // the before-today type. For example, with today in January and a limit of 12, a
            // padding day in the next January has a difference of 12 and is marked.
            if (alreadyPastCalendarBounds) {
                day.selectionType = CalendarPickerListItem.Day.SelectionType.BEFORE_TODAY;
            }
            // mark dates from next month
            day.dayType = CalendarPickerListItem.Day.DayType.NEXT_MONTH;

            week.getDays().add(day);
            if (week.getDays().size() == 7) {
                weeks.add(week);
                break;
            }

            c.add(Calendar.DATE, 1);
        }

        return weeks;
    }

    /**
     * The title order follows the format translations: month then year, or year then month with a
     * leading space.
     */
    private static CalendarPickerListItem createMonthHeader(Locale locale, Calendar initialMonth) {
        CalendarPickerListItem monthHeader = new CalendarPickerListItem();

        monthHeader.setItemType(CalendarPickerListItem.ItemType.HEADER);
        if (FormatTranslations.getFormatTranslations().isMonthFirst()) {
            monthHeader.setMonthTitle(String.format("%s %d", Formatters.getProperMonthName(initialMonth, locale), Formatters
                    .getProperCalendarYear
                            (initialMonth, locale)));
        } else {
            monthHeader.setMonthTitle(String.format(" %d %s", Formatters.getProperCalendarYear(initialMonth, locale), Formatters
                    .getProperMonthName(initialMonth, locale)));
        }

        // The seven days added below carry weekday names for the column headings, not dates.
        monthHeader.setDays(new ArrayList<CalendarPickerListItem.Day>(7));

        Calendar calendar = clearTime(Calendar.getInstance(locale));
        // a September 2013 date whose weekday equals the first day of the week
        calendar.set(2013, Calendar.SEPTEMBER, calendar.getFirstDayOfWeek());

        for (int i = 0; i < 7; i++) {
            CalendarPickerListItem.Day day = new CalendarPickerListItem.Day();

            // Every heading day stores the month's time, not a date of its own.
            day.date = initialMonth.getTimeInMillis();
            day.firstDayOfWeek = calendar.getFirstDayOfWeek();
            day.dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

            // On newer platforms the short localized weekday name is used; otherwise the long
            // display name is passed through a format.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                day.name = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale);
            } else {
                day.name = String.format(locale, "%tb", calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale));
            }

            monthHeader.getDays().add(day);
            // `roll` advances the day within September without changing the month. Starting from a
            // day of at most 7, seven steps stay inside the month and give seven consecutive
            // weekdays.
            calendar.roll(Calendar.DAY_OF_MONTH, true);
        }

        return monthHeader;

    }

    /**
     * Only today and earlier days get a selection type here; later days keep the default.
     */
    private CalendarPickerListItem.Day createDay(Calendar calendar) {
        CalendarPickerListItem.Day day = new CalendarPickerListItem.Day();

        // The inputs are at midnight, and `startOfToday` is one millisecond before today's
        // midnight, so today is not counted as before today.
        if (calendar.before(startOfToday)) {
            day.selectionType = CalendarPickerListItem.Day.SelectionType.BEFORE_TODAY;

        }

        // Both comparisons are strict, so only times from today's midnight up to just before the
        // next midnight count as today.
        final boolean isToday = (calendar.after(startOfToday)) && calendar.before(endOfToday);
        if (isToday) {
            day.selectionType = CalendarPickerListItem.Day.SelectionType.TODAY;
        }

        day.date = calendar.getTimeInMillis();

        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumIntegerDigits(2);
        // The day of month is padded to at least two digits, for example 5 becomes "05", using the
        // default locale's digits.
        day.name = formatter.format(calendar.get(Calendar.DAY_OF_MONTH));

        return day;
    }

    /**
     * Changes and returns the same instance, so callers can either chain the call or ignore the
     * result.
     */
    private static Calendar clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    /** Singleton and init */
    static final class SingletonHolder {
        /**
         * The holder class is initialized on first access, which creates the single instance
         * lazily.
         */
        private static final CalendarDataGenerator INSTANCE = new CalendarDataGenerator();

    }

    private CalendarDataGenerator() {

    }

    /**
     * Each call replaces the stored context. `getWeeksForMonth` reads a resource from it, so it
     * must be set before generating.
     */
    public static CalendarDataGenerator getInstance(Context localContext) {
        SingletonHolder.INSTANCE.context = localContext;
        return SingletonHolder.INSTANCE;
    }

    /**
     * Builds a month header and the week rows for each of the given number of months,
     * reusing the previous list when the date, locale and month count match the cached ones.
     *
     * @return list of calendar picker items.
     */
    public List<CalendarPickerListItem> generateListItemsForDate(Locale localeToUse, Calendar initialMonthDate, int numberOfMonths) {
        // The list is rebuilt when any of the three differs from the last generation.
        final boolean isInitialMonthAlreadyCached = cachedDate != null && cachedDate.equals(initialMonthDate);
        final boolean isLocaleAlreadyCached = cachedLocale != null && cachedLocale.equals(localeToUse);
        final boolean isMonthCountChanged = cachedMonthCount != numberOfMonths;

        // When nothing differs, the previous list object is returned unchanged, without
        // recomputing today.
        final boolean regenerate = !isInitialMonthAlreadyCached || !isLocaleAlreadyCached || isMonthCountChanged;

        if (regenerate) {
            // set a capacity so that when more items added to this list,
            // the underlying backing array doesn't have to be reallocated
            listItems = new ArrayList<CalendarPickerListItem>((numberOfMonths + 2) * 5 + numberOfMonths);

            // start of today is one millisecond before midnight so that midnight counts as today
            startOfToday = Calendar.getInstance(localeToUse);
            // These steps put `startOfToday` at one millisecond before today's midnight.
            startOfToday.set(Calendar.HOUR_OF_DAY, 0);
            startOfToday.set(Calendar.MINUTE, 0);
            startOfToday.set(Calendar.SECOND, 0);
            startOfToday.set(Calendar.MILLISECOND, 0);
            startOfToday.add(Calendar.MILLISECOND, -1);

            // `endOfToday` goes to 23:59:59.999 and then adds one millisecond, landing exactly on
            // the next midnight.
            endOfToday = Calendar.getInstance(localeToUse);
            endOfToday.set(Calendar.HOUR_OF_DAY, 23);
            endOfToday.set(Calendar.MINUTE, 59);
            endOfToday.set(Calendar.SECOND, 59);
            endOfToday.set(Calendar.MILLISECOND, 999);
            endOfToday.add(Calendar.MILLISECOND, 1);

            // Fill in all the months
            Calendar currentMonth = Calendar.getInstance(localeToUse);
            // The start date is copied into a new calendar, so the walk below does not change the
            // caller's object.
            currentMonth.setTimeInMillis(initialMonthDate.getTimeInMillis());

            // clear the time of day
            clearTime(currentMonth);

            // Each pass adds one header and that month's weeks. `getWeeksForMonth` leaves
            // `currentMonth` in the next month, which drives the loop forward.
            for (int i = 0; i < numberOfMonths; i++) {
                listItems.add(createMonthHeader(localeToUse, currentMonth));

                listItems.addAll(getWeeksForMonth(currentMonth));
            }

            // These values are recorded so the next call can detect a match and skip regeneration.
            cachedLocale = localeToUse;
            cachedDate = Calendar.getInstance(localeToUse);
            cachedMonthCount = numberOfMonths;
        }

        // Callers get the stored list itself, shared across calls, not a copy.
        return listItems;
    }
}
