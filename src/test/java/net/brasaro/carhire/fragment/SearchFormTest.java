/*
 * Exercises the search form screen under Robolectric, starting from the activity reached by
 * following the splash screen. Taps go through tap, which clicks a view and then lets pending work
 * run, and results are read from the fragment in the container, the latest dialog, the visible
 * texts or the next started intent. pickPlace chains tap, type and a wait on the suggestions list,
 * so choosing a place runs through the auto-suggest fragment and back to the form. Some tests
 * prime shared preferences, location providers or system properties and then start a fresh
 * SearchActivity, and several inspect the data-service requests the harness records.
 */
package net.brasaro.carhire.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.brasaro.carhire.AppHarness;
import net.brasaro.carhire.R;
import net.brasaro.carhire.activity.ResultsActivity;
import net.brasaro.carhire.activity.SearchActivity;
import net.brasaro.carhire.activity.SplashActivity;
import net.brasaro.carhire.adapter.CalendarPickerAdapter;
import net.brasaro.carhire.adapter.data.CalendarPickerListItem;
import net.brasaro.carhire.generator.CalendarDataGenerator;
import net.brasaro.carhire.model.SearchFormData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class SearchFormTest {
    private AppHarness app;
    /**
     * Replaced when a test starts a new SearchActivity, so the helpers always read the current
     * screen.
     */
    private SearchActivity search;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        Activity splash = app.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Every test begins on the search screen that the splash leads to.
        search = (SearchActivity) app.follow(splash, 30);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private List<String> texts() {
        return AppHarness.visibleTexts(search.getWindow().getDecorView());
    }

    private void tap(int id) {
        search.findViewById(id).performClick();
        // An always-false wait whose result is ignored, so each tap is followed by time for
        // fragments and dialogs to settle.
        AppHarness.waitFor(() -> false, 1);
    }

    private Fragment shown() {
        return search.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private AlertDialog latestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private static String messageOf(AlertDialog dialog) {
        // Reads the message through the platform's message view id, as the dialogs here use the
        // standard layout.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Types into the search field that stands on screen in the activity's window. */
    private void type(String typed) {
        // The search text view belongs to the platform, so its id is looked up by name rather than
        // through the app's R class.
        int fieldId = search.getResources().getIdentifier("android:id/search_src_text", null, null);
        // A one-element array lets the lambda keep the field it found.
        android.widget.EditText[] field = new android.widget.EditText[1];
        // Waits until the field exists, is shown and has focus, so the text lands in the live
        // field.
        assertTrue(AppHarness.waitFor(() -> (field[0] = (android.widget.EditText) search.getWindow().getDecorView().findViewById(fieldId)) != null
                && field[0].isShown() && field[0].hasFocus(), 5));
        field[0].setText(typed);
    }

    /** Opens the suggestions for the row, types the text and picks the row showing the name. */
    private void pickPlace(int row, String typed, String name) {
        tap(row);
        assertTrue(shown() instanceof AutoSuggestFragment);
        type(typed);
        ListView list = (ListView) search.findViewById(R.id.placeList);
        int[] position = {-1};
        // Each poll rebuilds every row with getView and looks for a placeName view with the wanted
        // text; rows without that view are skipped.
        assertTrue(AppHarness.waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getAdapter().getView(i, null, list).findViewById(R.id.placeName) != null
                        && name.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.placeName)).getText().toString())) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        }, 20));
        // getChildAt counts visible children, so it matches the adapter position only while the
        // list shows from its first row.
        list.performItemClick(list.getChildAt(position[0]), position[0], position[0]);
        // Picking a place returns the container to the form fragment.
        AppHarness.waitFor(() -> shown() instanceof SearchFormFragment, 5);
    }

    @Test
    public void pickUpPlaceIsFoundAndFillsTheForm() {
        pickPlace(R.id.pickUpLocationLayout, "Barc", "Barcelona El Prat");

        assertTrue(String.valueOf(shown()) + texts(), shown() instanceof SearchFormFragment);
        assertTrue(texts().toString(), texts().contains("Barcelona El Prat"));
        assertTrue(texts().contains("Catalonia, Spain"));
    }

    @Test
    public void searchWithoutPickUpShowsItsDialogThenStartsResultsWithTheForm() {
        // Searching with no pick-up place shows a dialog instead of starting results.
        tap(R.id.searchButtonLayout);
        assertEquals("Please choose where to pick up your car.", messageOf(latestDialog()));
        latestDialog().dismiss();

        pickPlace(R.id.pickUpLocationLayout, "Heath", "London Heathrow");
        tap(R.id.searchButtonLayout);

        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), started.getComponent().getClassName());
        // Without a different drop-off the drop-off is the pick-up place, so both carry LHR.
        SearchFormData form = (SearchFormData) started.getSerializableExtra("calendarData");
        assertEquals("LHR", form.pickUpPlace.getIndividual());
        assertEquals("LHR", form.dropOffPlace.getIndividual());
    }

    @Test
    public void helpButtonShowsTheExtraChargesDialog() {
        tap(R.id.help);
        assertEquals("Drivers under 25 may have to pay extra charges.", messageOf(latestDialog()));
    }

    private android.app.DialogFragment dialogFragment(Class<?> type) {
        // Dialog fragments are found by the tag of their class's simple name.
        return (android.app.DialogFragment) search.getFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    @Test
    public void youngDriversAgeIsSetAndShowsTheExtraChargesDialog() {
        tap(R.id.driversAge);
        android.app.DialogFragment ageDialog = dialogFragment(DriversAgeFragment.class);
        android.widget.NumberPicker picker = (android.widget.NumberPicker) ageDialog.getDialog().findViewById(R.id.numberPicker);
        // Ages run from 18 to 99; 22 is under 25, so setting it also brings up the extra charges
        // dialog.
        assertEquals(18, picker.getMinValue());
        assertEquals(99, picker.getMaxValue());
        picker.setValue(22);
        ageDialog.getDialog().findViewById(R.id.btn_set).performClick();
        AppHarness.waitFor(() -> false, 1);

        assertEquals("22", ((TextView) search.findViewById(R.id.driversAge)).getText().toString());
        assertEquals("Drivers under 25 may have to pay extra charges.", messageOf(latestDialog()));
    }

    @Test
    public void chosenTimeShowsOnTheFormOnThe24HourClock() {
        tap(R.id.pickUpTime);
        android.app.DialogFragment timeDialog = dialogFragment(TimeFragment.class);
        android.widget.NumberPicker hours = (android.widget.NumberPicker) timeDialog.getDialog().findViewById(R.id.h_picker);
        android.widget.NumberPicker minutes = (android.widget.NumberPicker) timeDialog.getDialog().findViewById(R.id.m_picker);
        // On the 24-hour clock the hours run up to 23.
        assertEquals(23, hours.getMaxValue());
        hours.setValue(14);
        // Minute index 1 stands for 30 minutes, as the expected 14:30 shows.
        minutes.setValue(1);
        timeDialog.getDialog().findViewById(R.id.btn_set).performClick();
        AppHarness.waitFor(() -> false, 1);

        assertEquals("14:30", ((TextView) search.findViewById(R.id.pickUpTime)).getText().toString());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void usUserKeepsUsEnglishAndPicksTimesOnThe12HourClock() {
        // The US user keeps US English as the user locale.
        assertEquals(new java.util.Locale("en", "US"), search.getCarhireApplication().getUserLocale());
        tap(R.id.pickUpTime);
        android.app.DialogFragment timeDialog = dialogFragment(TimeFragment.class);
        android.widget.NumberPicker hours = (android.widget.NumberPicker) timeDialog.getDialog().findViewById(R.id.h_picker);
        android.widget.NumberPicker amPm = (android.widget.NumberPicker) timeDialog.getDialog().findViewById(R.id.am_pm_picker);
        // On the 12-hour clock the hours run from 1 to 12 beside an am/pm picker whose index 1 is
        // pm.
        assertEquals(1, hours.getMinValue());
        assertEquals(12, hours.getMaxValue());
        assertEquals("pm", amPm.getDisplayedValues()[1]);
        hours.setValue(7);
        ((android.widget.NumberPicker) timeDialog.getDialog().findViewById(R.id.m_picker)).setValue(1);
        // Hour 7, minute index 1 and pm give 7:30 PM.
        amPm.setValue(1);
        timeDialog.getDialog().findViewById(R.id.btn_set).performClick();
        AppHarness.waitFor(() -> false, 1);

        assertEquals("7:30 PM", ((TextView) search.findViewById(R.id.pickUpTime)).getText().toString());
    }

    @Test
    public void tomorrowButtonSetsThePickUpDate() {
        tap(R.id.pickUpCell);
        assertTrue(shown() instanceof CalendarPickerFragment);
        // Past days are disabled and show greyed, unlike the days that can be picked.
        int pickable = search.getResources().getColor(R.color.text_black);
        // android.R.id.list holds the calendar weeks; each child row has seven day cells.
        ListView weeks = (ListView) search.findViewById(android.R.id.list);
        int[] days = {R.id.day0, R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6};
        for (int week = 0; week < weeks.getChildCount(); week++) {
            for (int day : days) {
                View cell = weeks.getChildAt(week).findViewById(day);
                // Only disabled cells are checked: their text colour must differ from the pickable
                // black.
                if (!cell.isEnabled()) {
                    assertTrue(((TextView) cell).getCurrentTextColor() != pickable);
                }
            }
        }
        search.findViewById(R.id.tomorrowButton).performClick();
        AppHarness.waitFor(() -> shown() instanceof SearchFormFragment, 5);

        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
        // The expected text is tomorrow in the medium UK date format, as the form shows it.
        String expected = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, java.util.Locale.UK).format(tomorrow.getTime());
        assertTrue(texts().toString(), texts().contains(expected));
    }

    /**
     * Returns now moved by the given days, keeping the current time of day.
     */
    private static java.util.Calendar daysFromNow(int days) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, days);
        return day;
    }

    @Test
    public void calendarRangeMovedToEarlierDaysLeavesNoMarksOnTheOldOne() {
        java.util.Locale uk = java.util.Locale.UK;
        // Calendar rows are generated from today for the UK locale.
        List<CalendarPickerListItem> items = CalendarDataGenerator.getInstance(search)
                .generateListItemsForDate(uk, java.util.Calendar.getInstance(), 3);
        CalendarPickerAdapter adapter = new CalendarPickerAdapter(search);
        // The first range, days 10 to 14 ahead, is set before the data so the adapter marks it.
        adapter.setCurrentSelectionDate(uk, daysFromNow(14));
        adapter.setOtherSelectionDate(uk, daysFromNow(10));
        adapter.setData(items);
        // The range moves to days 1 to 3, and the same days are marked again.
        adapter.setCurrentSelectionDate(uk, daysFromNow(3));
        adapter.setOtherSelectionDate(uk, daysFromNow(1));
        adapter.notifyDataSetChanged();

        // Any week day later than three days from now lies outside the new range and must keep
        // neither a rent period mark nor a selection mark left from days 10 to 14.
        long afterRange = daysFromNow(3).getTimeInMillis();
        for (CalendarPickerListItem item : items) {
            for (CalendarPickerListItem.Day day : item.getDays()) {
                if (item.getItemType() == CalendarPickerListItem.ItemType.WEEK && day.date > afterRange) {
                    assertEquals(CalendarPickerListItem.Day.RentPeriodType.NONE, day.rentPeriodType);
                    assertTrue(day.selectionType != CalendarPickerListItem.Day.SelectionType.CURRENT_SELECTION
                            && day.selectionType != CalendarPickerListItem.Day.SelectionType.OTHER_SELECTION);
                }
            }
        }
    }

    @Test
    public void savedPickUpWithoutDropOffGetsADropOffADayLater() {
        java.util.Calendar pickUp = daysFromNow(5);
        pickUp.set(java.util.Calendar.HOUR_OF_DAY, 10);
        pickUp.set(java.util.Calendar.MINUTE, 0);
        // Preferences named after SearchFormFragment hold a pick-up in five days at 10:00 and no
        // drop-off.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(SearchFormFragment.class.getSimpleName(), 0).edit()
                .putLong("pickUpDate", pickUp.getTimeInMillis()).remove("dropOffDate").commit();
        // A fresh SearchActivity reads these preferences when it builds its form.
        search = app.start(SearchActivity.class, new Intent(Intent.ACTION_MAIN));
        AppHarness.waitFor(() -> false, 1);

        // The expected drop-off is one day after the pick-up, e.g. six days from now, in the
        // medium UK format.
        pickUp.add(java.util.Calendar.DAY_OF_MONTH, 1);
        String dropOff = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, java.util.Locale.UK).format(pickUp.getTime());
        assertTrue(texts().toString(), texts().contains(dropOff));
    }

    @Test
    public void differentDropOffOpensItsRowAndTheOneWayDialog() {
        android.widget.Switch sameLocation = (android.widget.Switch) search.findViewById(R.id.differentDropOffSwitch);
        // The switch starts checked, meaning the car goes back to the pick-up place.
        assertTrue(sameLocation.isChecked());
        // Unchecking shows the drop-off row and the one-way fee dialog, which must be dismissed
        // before the place can be picked.
        sameLocation.setChecked(false);
        AppHarness.waitFor(() -> false, 1);

        assertEquals(View.VISIBLE, search.findViewById(R.id.dropOffLocationLayout).getVisibility());
        assertEquals("Returning the car elsewhere may cost a one-way fee.", messageOf(latestDialog()));
        latestDialog().dismiss();
        pickPlace(R.id.dropOffLocationLayout, "Madrid", "Madrid Barajas");
        assertTrue(texts().contains("Madrid Barajas"));
    }

    @Test
    public void drawerLinksOpenTheBrowserInTheUsersLanguage() {
        tap(R.id.termsOfServiceText);
        Intent browser = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link carries the user's language as lang=en.
        assertEquals("http://www.company.example/termsofservice.aspx?lang=en", browser.getDataString());
    }

    @Test
    public void settingsShowCurrentValuesAndApplyANewCurrency() {
        tap(R.id.settingsText);
        assertTrue(shown() instanceof SettingsFragment);
        // Settings show the current currency and language.
        assertEquals("British Pound (GBP)", ((TextView) search.findViewById(R.id.currencyValue)).getText().toString());
        assertEquals("English (UK)", ((TextView) search.findViewById(R.id.languageValue)).getText().toString());

        tap(R.id.chooseCurrency);
        // The chooser is a plain Dialog, so the general dialog shadow finds it.
        android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView options = (ListView) chooser.findViewById(R.id.dialogChooserListView);
        int euro = -1;
        for (int i = 0; i < options.getCount(); i++) {
            if ("Euro (EUR)".equals(((net.brasaro.carhire.translations.model.CurrencyElement) options.getItemAtPosition(i)).getNameDisplayed())) {
                euro = i;
            }
        }
        // A null view suffices; the click is handled by position.
        options.performItemClick(null, euro, euro);

        assertEquals("Euro (EUR)", ((TextView) search.findViewById(R.id.currencyValue)).getText().toString());
        // The choice reaches the application's user currency as well as the settings row.
        assertEquals("EUR", search.getCarhireApplication().getUserCurrency().getCurrencyCode());
    }

    @Test
    public void aboutShowsVersionAndTextAndFeedbackOpensAMailChooser() {
        tap(R.id.aboutSkyscannerText);
        assertTrue(shown() instanceof AboutFragment);
        assertTrue(texts().toString(), texts().contains("Car Hire v1.0"));
        assertTrue(texts().contains("Compare car hire from 800 providers."));

        tap(R.id.mail_feedback);
        // Feedback starts a chooser that wraps the mail intent in EXTRA_INTENT.
        Intent chooser = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The feedback address sits in the mail intent's data as its scheme-specific part.
        assertEquals("android@feedback.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aboutTextShowsForAGermanUser() {
        tap(R.id.aboutSkyscannerText);
        // Under the German locale the about screen shows the German text.
        assertTrue(texts().toString(), texts().contains("Vergleichen Sie Mietwagen von 800 Anbietern."));
    }

    /** Opens the language chooser from the settings and returns the row showing the name. */
    private int languageRow(ListView[] options, String name) {
        // The chooser list is passed back through options[0]; the method returns -1 when no row
        // shows the name.
        tap(R.id.settingsText);
        tap(R.id.chooseLanguage);
        options[0] = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialogChooserListView);
        for (int i = 0; i < options[0].getCount(); i++) {
            if (name.equals(((net.brasaro.carhire.translations.model.LanguageElement) options[0].getItemAtPosition(i)).getNameShown())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void newLanguageIsDownloadedRecentsLookedUpAndTheScreenRestartsInIt() {
        // Picking Heathrow first puts LHR among the recent searches.
        pickPlace(R.id.pickUpLocationLayout, "Heath", "London Heathrow");
        ListView[] options = new ListView[1];
        int german = languageRow(options, "Deutsch");
        options[0].performItemClick(null, german, german);

        // Waits until the locale is de-DE and LHR has been looked up again in de-DE, so recents
        // are fetched anew in the new language.
        assertTrue(AppHarness.waitFor(() -> new java.util.Locale("de", "DE").equals(search.getCarhireApplication().getUserLocale())
                && app.dataService.requests.stream().anyMatch(path -> path.endsWith("/de-DE/GBP/LHR")), 20));
        // The German translations were downloaded too.
        assertTrue(app.dataService.requests.contains("/dataservices/car-hire/translations/v1.0/de_DE/android/"));
        // The screen restarts in German; follow yields the new SearchActivity, which opens on the
        // settings.
        search = (SearchActivity) app.follow(search, 10);
        assertTrue(shown() instanceof SettingsFragment);
        assertEquals("Deutsch", ((TextView) search.findViewById(R.id.languageValue)).getText().toString());
    }

    @Test
    public void languageWhoseDownloadFailsShowsTheConnectionDialogAndIsNotTaken() {
        ListView[] options = new ListView[1];
        int german = languageRow(options, "Deutsch");
        // The data service can no longer be reached.
        System.setProperty("http.proxyPort", "1");
        options[0].performItemClick(null, german, german);

        // The failing download ends in a dialog.
        assertTrue(AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 40));
        assertTrue(latestDialog().isShowing());
        // The locale stays en-GB because the language was not taken.
        assertEquals(java.util.Locale.UK, search.getCarhireApplication().getUserLocale());
    }

    @Test
    public void suggestionsListNearbyAndRecentsAndSayWhenNothingMatches() {
        pickPlace(R.id.pickUpLocationLayout, "Sants", "Barcelona Sants");
        tap(R.id.pickUpLocationLayout);
        // Reopening the suggestions before typing lists the defaults: a nearby section within 5
        // miles and the recent searches with the place just picked.
        List<String> defaults = AppHarness.visibleTexts(search.findViewById(R.id.placeList));
        assertTrue(defaults.toString(), defaults.contains("Nearby"));
        assertTrue(defaults.contains("Within 5 miles"));
        assertTrue(defaults.contains("Recent searches"));
        assertTrue(defaults.contains("Barcelona Sants"));

        // A text that matches nothing brings up the no-places placeholder.
        type("zzzz");
        assertTrue(AppHarness.waitFor(() -> search.findViewById(R.id.noResultsLayout).isShown(), 10));
        assertEquals("No places found", ((TextView) search.findViewById(R.id.noResultsText)).getText().toString());
    }

    @Test
    public void nearbyWithLocationServicesOffShowsTheLocationDialog() {
        android.location.LocationManager locations = (android.location.LocationManager) search.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Both location providers are turned off.
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
        tap(R.id.pickUpLocationLayout);
        ListView list = (ListView) search.findViewById(R.id.placeList);
        // Row 0 of the default suggestions is clicked; the expected dialog shows that it is the
        // nearby search.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppHarness.waitFor(() -> false, 1);

        assertEquals("Turn on location services to search nearby.", messageOf(latestDialog()));
    }

    @Test
    public void locationHintShowsOnceForAUserWithASavedSearch() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // A saved search: pick-up one day and drop-off three days from now, in milliseconds.
        context.getSharedPreferences(SearchFormFragment.class.getSimpleName(), 0).edit()
                .putLong("pickUpDate", System.currentTimeMillis() + 86400000L)
                .putLong("dropOffDate", System.currentTimeMillis() + 3 * 86400000L).commit();
        // Clearing hintBundles marks the hint as not yet seen.
        context.getSharedPreferences("hintBundles", 0).edit().clear().commit();
        search = app.start(SearchActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(AppHarness.waitFor(() -> search.getFragmentManager().findFragmentByTag(HintFragment.class.getSimpleName()) != null, 5));
        assertTrue(texts().contains("New: search near you"));

        // Clicking the hint's view dismisses it.
        search.getFragmentManager().findFragmentByTag(HintFragment.class.getSimpleName()).getView().performClick();
        assertTrue(AppHarness.waitFor(() -> search.getFragmentManager().findFragmentByTag(HintFragment.class.getSimpleName()) == null, 5));
        // A second SearchActivity must not show the hint again; the pause lets any hint appear
        // before the check.
        SearchActivity again = app.start(SearchActivity.class, new Intent(Intent.ACTION_MAIN));
        AppHarness.waitFor(() -> false, 2);
        assertNull(again.getFragmentManager().findFragmentByTag(HintFragment.class.getSimpleName()));
    }
}
