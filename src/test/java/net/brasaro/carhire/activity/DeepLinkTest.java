/*
 * Checks the deep-link entry point and the carry-over of an older install's data. Each link test
 * opens DeepLinkActivity with a view intent, follows it to the activity it starts, and reads the
 * search form that activity received. A valid link must fill places, times and age and lead on to
 * results. An unknown drop-off falls back to the pick-up, and a link without valid dates or
 * parameters gives a SearchActivity with no form. The last two tests write the files and
 * preferences an older install left, rerun the application's onCreate, and check the locale,
 * billing country, currency and saved form that result.
 */
package net.brasaro.carhire.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import net.brasaro.carhire.AppHarness;
import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.R;
import net.brasaro.carhire.dto.SaveQuoteRequestDto;
import net.brasaro.carhire.fragment.SearchFormFragment;
import net.brasaro.carhire.helper.DataUpgradeHelper;
import net.brasaro.carhire.helper.RecentPlacesHelper;
import net.brasaro.carhire.helper.UIDataHelper;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.rest.pojo.autosuggest.PlaceDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class DeepLinkTest {
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Today plus the given days, in the given pattern with English names, so each link's dates lie
     * ahead of the run day; "yyMMdd" gives six digits, two each for year, month and day.
     */
    private static String day(int fromToday, String format) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat(format, Locale.ENGLISH).format(day.getTime());
    }

    /**
     * Returns the activity DeepLinkActivity starts within 30 seconds, or null if it starts none.
     */
    private Activity open(String query) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("brasarocarhire://carhire?" + query));
        return app.follow(app.start(DeepLinkActivity.class, link), 30);
    }

    @Test
    public void linkWithPlacesDatesAndAgeFillsTheFormAndStartsTheSearch() {
        // The first date carries the suffix T1500 and the second has no time part.
        Activity search = open("pup=LHR&pud=" + day(2, "yyMMdd") + "T1500&dop=MAN&dod=" + day(5, "yyMMdd") + "&da=37");

        assertTrue(search instanceof SearchActivity);
        // Given a complete form, SearchActivity goes on to ResultsActivity by itself.
        Activity results = app.follow(search, 10);
        assertTrue(results instanceof ResultsActivity);
        SearchFormData form = ((ResultsActivity) results).getSearchFormData();
        assertEquals("LHR", form.pickUpPlace.getIndividual());
        assertEquals("MAN", form.dropOffPlace.getIndividual());
        assertEquals(37, form.driversAge);
        // T1500 must give hour 15, and the date without a time part must give drop-off hour 10.
        assertEquals(15, form.pickUpDate.get(Calendar.HOUR_OF_DAY));
        assertEquals(10, form.dropOffDate.get(Calendar.HOUR_OF_DAY));
        assertTrue(AppHarness.waitFor(() -> !((ResultsActivity) results).isSearchInProgress(), 30));
    }

    @Test
    public void unknownDropOffUsesThePickUpAtBothEnds() {
        // NOWHERE is not a known place, so BCN must stand at both ends.
        Activity search = open("pup=BCN&pud=" + day(2, "yyMMdd") + "&dop=NOWHERE&dod=" + day(4, "yyMMdd") + "&da=30");

        // The form travels in the intent under "calendarData", so it is read without following any
        // further.
        SearchFormData form = (SearchFormData) search.getIntent().getSerializableExtra("calendarData");
        assertEquals("BCN", form.pickUpPlace.getIndividual());
        assertEquals("BCN", form.dropOffPlace.getIndividual());
    }

    @Test
    public void linkWithoutValidDatesOrParametersOpensAnEmptySearch() {
        // "soon" is not a date, so no form is passed on.
        Activity search = open("pup=LHR&pud=soon&dop=LHR&da=30");

        assertTrue(search instanceof SearchActivity);
        assertNull(search.getIntent().getSerializableExtra("calendarData"));
        // A link with no query at all, and one whose "da" has no value, must each open an empty
        // search.
        for (String link : new String[] {"brasarocarhire://carhire", "brasarocarhire://carhire?pup=LHR&da"}) {
            Activity plain = app.follow(app.start(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))), 30);
            assertTrue(link, plain instanceof SearchActivity);
            assertNull(plain.getIntent().getSerializableExtra("calendarData"));
        }
    }

    /** Stores the search an older install saved, from three days ahead for four days, to a different drop-off. */
    private static SaveQuoteRequestDto olderInstallsSearch(int driversAge) {
        SaveQuoteRequestDto saved = new SaveQuoteRequestDto();
        saved.pickUpCalendar = Calendar.getInstance();
        saved.pickUpCalendar.add(Calendar.DAY_OF_MONTH, 3);
        // Cloned, so adding days to the drop-off leaves the pick-up where it is.
        saved.dropOffCalendar = (Calendar) saved.pickUpCalendar.clone();
        saved.dropOffCalendar.add(Calendar.DAY_OF_MONTH, 4);
        saved.driversAge = driversAge;
        saved.sameLocation = false;
        saved.recentSearchList = new ArrayList<>();
        CarhireApplication.writeObjectToFile(saved, "saved_quote_request_file_name");
        return saved;
    }

    @Test
    public void olderInstallsSearchAndSettingsAreCarriedOverOnce() throws Exception {
        CarhireApplication application = (CarhireApplication) RuntimeEnvironment.getApplication();
        olderInstallsSearch(45);
        // Settings as the older install stored them under "carscanner".
        application.getSharedPreferences("carscanner", 0).edit().putString("settingsCountryCode", "ES")
                .putString("user_settings_language", "es").putString("user_settings_billing_country", "ES")
                .putString("user_settings_currency", "EUR").commit();
        // The key is removed before onCreate, as each of these tests needs the carry-over to
        // happen in its own run.
        application.getSharedPreferences("CarhireApplication", 0).edit().remove("copied").commit();

        // Robolectric has already created the application, so onCreate is called again by hand to
        // run with the prepared data.
        application.onCreate();

        assertEquals(new Locale("es", "ES"), application.getUserLocale());
        assertEquals("ES", application.getUserBillingCountry());
        assertEquals("EUR", application.getUserCurrency().getCurrencyCode());
        Activity search = app.follow(app.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN)), 30);
        // The saved age of 45 reaches the form, and the drop-off field shows because the saved
        // search used a different drop-off.
        assertEquals("45", ((TextView) search.findViewById(R.id.driversAge)).getText().toString());
        assertTrue(search.findViewById(R.id.dropOffLocationLayout).isShown());

        // A change made after the carry-over must survive the next onCreate, which would otherwise
        // bring EUR back.
        CarhireApplication.setUserCurrency(Currency.getInstance("USD"));
        application.onCreate();
        assertEquals("USD", application.getUserCurrency().getCurrencyCode());
        // The second run must still load the ad configuration.
        assertNotNull(application.adConfiguration);
    }

    @Test
    public void olderInstallWithoutCurrencyOrBillingCountryIsCarriedOver() throws Exception {
        CarhireApplication application = (CarhireApplication) RuntimeEnvironment.getApplication();
        // Only a country code and a language are stored, yet the billing country must still come
        // out as DE.
        SaveQuoteRequestDto saved = olderInstallsSearch(30);
        application.getSharedPreferences("carscanner", 0).edit().putString("settingsCountryCode", "DE")
                .putString("user_settings_language", "de").commit();
        application.getSharedPreferences("CarhireApplication", 0).edit().remove("copied").commit();

        application.onCreate();

        assertEquals(new Locale("de", "DE"), application.getUserLocale());
        assertEquals("DE", application.getUserBillingCountry());
        // The carried-over form reads back by its file's name, its drop-off in the older form that
        // names a recent place by code.
        PlaceDto heathrow = new PlaceDto();
        heathrow.setResulting_phrase("London Heathrow (LHR)");
        RecentPlacesHelper.saveRecents(java.util.Collections.singletonList(heathrow));
        application.getSharedPreferences(SearchFormFragment.class.getSimpleName(), 0).edit()
                .putString("dropOffPlace", "{\"code\": \"LHR\"}").commit();
        // The pick-up time must match the saved one to the millisecond, and the drop-off saved as
        // the code LHR must come back as the recent place's full phrase.
        SearchFormData form = new UIDataHelper(SearchFormFragment.class.getSimpleName()).loadSearchFormData();
        assertEquals(saved.pickUpCalendar.getTimeInMillis(), form.pickUpDate.getTimeInMillis());
        assertEquals("London Heathrow (LHR)", form.dropOffPlace.getResulting_phrase());

        // Neither a language nor a billing country: nothing more to carry over, and nothing fails.
        application.getSharedPreferences("carscanner", 0).edit().clear().putString("user_settings_billing_country", "").commit();
        // Run directly this time, with a billing country present but empty; the locale must stay
        // as the earlier run set it.
        new DataUpgradeHelper().transformData();
        assertEquals(new Locale("de", "DE"), application.getUserLocale());
    }
}
