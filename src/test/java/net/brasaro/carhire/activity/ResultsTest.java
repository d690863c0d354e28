package net.brasaro.carhire.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.brasaro.carhire.AppHarness;
import net.brasaro.carhire.R;
import net.brasaro.carhire.fragment.ResultsListFragment;
import net.brasaro.carhire.fragment.SearchingFragment;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.rest.pojo.BLSResponse;
import net.brasaro.carhire.rest.pojo.autosuggest.PlaceDto;
import net.brasaro.carhire.rest.pojo.results.QuoteDto;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class ResultsTest {
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        SplashActivity splash = app.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        app.follow(splash, 30);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A place as the app reads it from the data service's look-up by id. */
    static PlaceDto place(String id) throws Exception {
        BLSResponse answer = new ObjectMapper().readValue(
                new URL("http://www.carsearch.example/carscanner-api/carhire/locations/GB/en-GB/GBP/" + id), BLSResponse.class);
        return answer.transformToPlaceDto();
    }

    /** The form's data for a three-day search from tomorrow 10:00, as the search form hands it on. */
    static Intent search(String pickUp, String dropOff, int age) throws Exception {
        SearchFormData form = new SearchFormData();
        form.pickUpPlace = place(pickUp);
        form.dropOffPlace = place(dropOff);
        form.isDropOffAtSameLocation = !pickUp.equals(dropOff);
        form.pickUpDate = Calendar.getInstance();
        form.pickUpDate.add(Calendar.DAY_OF_MONTH, 1);
        form.pickUpDate.set(Calendar.HOUR_OF_DAY, 10);
        form.pickUpDate.set(Calendar.MINUTE, 0);
        form.dropOffDate = (Calendar) form.pickUpDate.clone();
        form.dropOffDate.add(Calendar.DAY_OF_MONTH, 3);
        form.driversAge = age;
        Intent intent = new Intent();
        intent.putExtra("calendarData", form);
        return intent;
    }

    private static Fragment shown(ResultsActivity results) {
        return results.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void searchListsTheCheapestFirstAndGrowsAsProvidersFinish() throws Exception {
        ResultsActivity results = app.start(ResultsActivity.class, search("LHR", "LHR", 30));
        assertTrue(AppHarness.waitFor(() -> shown(results) instanceof ResultsListFragment
                && ((ListView) results.findViewById(R.id.resultsList)).getCount() > 0, 20));
        ListView list = (ListView) results.findViewById(R.id.resultsList);
        assertTrue(AppHarness.waitFor(() -> !results.isSearchInProgress(), 30));

        double previous = 0;
        int quotes = 0;
        int fromSlowProvider = 0;
        for (int i = 0; i < list.getCount(); i++) {
            QuoteDto quote = (QuoteDto) list.getItemAtPosition(i);
            if (!quote.isAdQuote()) {
                assertTrue(quote.getPrice() >= previous);
                previous = quote.getPrice();
                quotes++;
                fromSlowProvider += "coastcars".equals(quote.getWebsite_id()) ? 1 : 0;
            }
        }
        assertEquals(10, quotes);
        assertEquals(3, fromSlowProvider);
        assertTrue(app.dataService.requests.stream().anyMatch(path -> path.contains("sipp_map=false&providers_requested=coastcars")));
        int first = ((QuoteDto) list.getItemAtPosition(0)).isAdQuote() ? 1 : 0;
        View row = list.getAdapter().getView(first, null, list);
        assertEquals("Alpha Rent", ((TextView) row.findViewById(R.id.providerPlaceHolder)).getText().toString());
        assertEquals("£48.00", ((TextView) row.findViewById(R.id.price)).getText().toString());
        assertEquals("Fiat 500, Mini or similar", ((TextView) row.findViewById(R.id.carName)).getText().toString());
    }

    @Test
    public void placeWithoutProvidersShowsTheNoResultsPlaceholder() throws Exception {
        ResultsActivity results = app.start(ResultsActivity.class, search("REK", "REK", 30));

        assertTrue(AppHarness.waitFor(() -> !results.isSearchInProgress(), 20));
        assertTrue(shown(results) instanceof SearchingFragment);
        assertEquals(View.VISIBLE, results.findViewById(R.id.noResultsLayout).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.searchingScrollView).getVisibility());
    }
}
