/*
 * Drives the results screen end to end under Robolectric: each test builds a search-form intent
 * for a place id, starts the results activity through the harness, and waits on its state, its
 * list rows, its dialogs or the harness's record of data-service requests. setUp first runs the
 * splash screen and follows it on, and tearDown stops the harness, so every test starts from a
 * launched app. search builds the intent, place turns an id into the form's place, and
 * finishedSearch hands later tests a completed LHR search whose progress bar is already gone. Ad
 * rows share the list with quotes, so the checks skip them through isAdQuote.
 */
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
    /**
     * A new harness is made per test in setUp and stopped in tearDown.
     */
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        // Starting the splash screen and following it means the app's start-up path has run before
        // any results screen is started.
        SplashActivity splash = app.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        app.follow(splash, 30);
    }

    @After
    public void tearDown() {
        // Stopping the harness after every test keeps activities from one test out of the next.
        app.stop();
    }

    /** A place as the app reads it from the data service's look-up by id. */
    static PlaceDto place(String id) throws Exception {
        // The id is appended to the look-up path and the JSON reply is bound to BLSResponse with
        // Jackson; a failing fetch or bind throws and fails the calling test.
        BLSResponse answer = new ObjectMapper().readValue(
                new URL("http://www.carsearch.example/carscanner-api/carhire/locations/GB/en-GB/GBP/" + id), BLSResponse.class);
        return answer.transformToPlaceDto();
    }

    /** The form's data for a three-day search from tomorrow 10:00, as the search form hands it on. */
    static Intent search(String pickUp, String dropOff, int age) throws Exception {
        SearchFormData form = new SearchFormData();
        form.pickUpPlace = place(pickUp);
        form.dropOffPlace = place(dropOff);
        // Equal ids mean a return to the pick-up place, so the flag is false for the LHR and REK
        // searches used here.
        form.isDifferentDropOff = !pickUp.equals(dropOff);
        form.pickUpDate = Calendar.getInstance();
        form.pickUpDate.add(Calendar.DAY_OF_MONTH, 1);
        form.pickUpDate.set(Calendar.HOUR_OF_DAY, 10);
        form.pickUpDate.set(Calendar.MINUTE, 0);
        // Cloning gives the drop-off its own Calendar, so adding days below does not move the
        // pick-up; e.g. a pick-up tomorrow at 10:00 gives a drop-off three days later at 10:00.
        form.dropOffDate = (Calendar) form.pickUpDate.clone();
        form.dropOffDate.add(Calendar.DAY_OF_MONTH, 3);
        form.driversAge = age;
        Intent intent = new Intent();
        // The form travels under the key calendarData; the failure test below reaches into this
        // same extra to change the pick-up place.
        intent.putExtra("calendarData", form);
        return intent;
    }

    /**
     * Tells the searching fragment from the results list by what the activity's container
     * currently holds.
     */
    private static Fragment shown(ResultsActivity results) {
        return results.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void searchListsTheCheapestFirstAndGrowsAsProvidersFinish() throws Exception {
        ResultsActivity results = app.start(ResultsActivity.class, search("LHR", "LHR", 30));
        // Waits until the list fragment has replaced the searching one and holds at least one row,
        // while the search may still be running.
        assertTrue(AppHarness.waitFor(() -> shown(results) instanceof ResultsListFragment
                && ((ListView) results.findViewById(R.id.resultsList)).getCount() > 0, 20));
        ListView list = (ListView) results.findViewById(R.id.resultsList);
        // Only once the search is no longer in progress have all providers answered, so the counts
        // below are final.
        assertTrue(AppHarness.waitFor(() -> !results.isSearchInProgress(), 30));

        double previous = 0;
        int quotes = 0;
        int fromSlowProvider = 0;
        // Non-ad rows must come in non-decreasing price order; ad rows are skipped and leave
        // previous unchanged.
        for (int i = 0; i < list.getCount(); i++) {
            QuoteDto quote = (QuoteDto) list.getItemAtPosition(i);
            if (!quote.isAdQuote()) {
                assertTrue(quote.getPrice() >= previous);
                previous = quote.getPrice();
                quotes++;
                fromSlowProvider += "coastcars".equals(quote.getWebsite_id()) ? 1 : 0;
            }
        }
        // Ten quotes in all, three of them from the slow provider, shows that its later answer was
        // merged into the list rather than lost.
        assertEquals(10, quotes);
        assertEquals(3, fromSlowProvider);
        // The slow provider's quotes come from a follow-up request that names it in
        // providers_requested.
        assertTrue(app.dataService.requests.stream().anyMatch(path -> path.contains("sipp_map=false&providers_requested=coastcars")));
        // Row 0 may be an ad, in which case the cheapest quote sits at row 1.
        int first = ((QuoteDto) list.getItemAtPosition(0)).isAdQuote() ? 1 : 0;
        View row = list.getAdapter().getView(first, null, list);
        assertEquals("Alpha Rent", ((TextView) row.findViewById(R.id.providerPlaceHolder)).getText().toString());
        // The price is formatted in pounds for the en-GB search.
        assertEquals("£48.00", ((TextView) row.findViewById(R.id.price)).getText().toString());
        assertEquals("Fiat 500, Mini or similar", ((TextView) row.findViewById(R.id.carName)).getText().toString());
        // Every quote with air conditioning must show the visible label in a freshly built row.
        for (int i = 0; i < list.getCount(); i++) {
            if (!((QuoteDto) list.getItemAtPosition(i)).isAdQuote() && ((QuoteDto) list.getItemAtPosition(i)).hasAC()) {
                TextView airConditioning = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.quoteDetailsAC);
                assertEquals(View.VISIBLE, airConditioning.getVisibility());
                assertEquals("Air conditioning", airConditioning.getText().toString());
            }
        }
    }

    @Test
    public void placeWithoutProvidersShowsTheNoResultsPlaceholder() throws Exception {
        // REK yields no quotes, so the activity should stay on the searching fragment once the
        // search ends.
        ResultsActivity results = app.start(ResultsActivity.class, search("REK", "REK", 30));

        assertTrue(AppHarness.waitFor(() -> !results.isSearchInProgress(), 20));
        assertTrue(shown(results) instanceof SearchingFragment);
        assertEquals(View.VISIBLE, results.findViewById(R.id.noResultsLayout).getVisibility());
        // The searching view is gone and the no-results placeholder takes its place.
        assertEquals(View.GONE, results.findViewById(R.id.searchingScrollView).getVisibility());
        assertEquals("No results", ((TextView) results.findViewById(R.id.noResultsText)).getText().toString());
    }

    /**
     * Starts the standard LHR search and returns the activity once the search has finished and its
     * results list exists.
     */
    private ResultsActivity finishedSearch() throws Exception {
        ResultsActivity results = app.start(ResultsActivity.class, search("LHR", "LHR", 30));
        // The progress bar's hiding is animated; resuming checks expiry only once it is gone.
        assertTrue(AppHarness.waitFor(() -> !results.isSearchInProgress()
                && results.findViewById(R.id.resultsList) != null
                && results.findViewById(R.id.searchingProgressBar).getVisibility() != View.VISIBLE, 30));
        return results;
    }

    /**
     * Returns the first non-ad quote in list order, or null when the list is empty or holds only
     * ads.
     */
    private static QuoteDto firstQuote(ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            if (!((QuoteDto) list.getItemAtPosition(i)).isAdQuote()) {
                return (QuoteDto) list.getItemAtPosition(i);
            }
        }
        return null;
    }

    @Test
    public void sortDrawerReordersTheList() throws Exception {
        ResultsActivity results = finishedSearch();
        // Opens the sort drawer through its menu item.
        org.robolectric.Shadows.shadowOf(results).clickMenuItem(R.id.action_sort);
        AppHarness.waitFor(() -> results.findViewById(R.id.sortListView) != null, 5);
        ListView options = (ListView) results.findViewById(R.id.sortListView);
        // This search offers two sort options; clicking the one at position 1 re-sorts the list.
        assertEquals(2, options.getCount());
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        // The condition is never true and the result is ignored, so the call only lets the re-sort
        // run before the check.
        AppHarness.waitFor(() -> false, 1);

        // After the second sort option the first quote has sipp PDAR rather than the cheapest one.
        assertEquals("PDAR", firstQuote((ListView) results.findViewById(R.id.resultsList)).getSipp());
    }

    @Test
    public void recycledRowKeepsTheLogoOfItsNewQuote() throws Exception {
        ResultsActivity results = finishedSearch();
        ListView list = (ListView) results.findViewById(R.id.resultsList);
        QuoteDto first = firstQuote(list);
        int earlier = -1;
        int later = -1;
        // earlier becomes the first non-ad row; later becomes the first non-ad row after it whose
        // provider differs from that quote's, so the two rows need different logos.
        for (int i = 0; i < list.getCount(); i++) {
            QuoteDto quote = (QuoteDto) list.getItemAtPosition(i);
            if (!quote.isAdQuote() && earlier < 0) {
                earlier = i;
            } else if (!quote.isAdQuote() && later < 0 && !quote.getWebsite_id().equals(first.getWebsite_id())) {
                later = i;
            }
        }
        // The logo address comes from the response's provider map, keyed by website id.
        String laterLogo = results.getSearchResultsData().getQuotesResponseDto().getProviders()
                .get(((QuoteDto) list.getItemAtPosition(later)).getWebsite_id()).getLogo_url();
        // The later quote's logo is at hand at once; the earlier one's still loads when its row is reused.
        android.graphics.Bitmap logo = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(laterLogo,
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).build());
        // A row built for earlier is then handed back in for later, as the list does when it
        // recycles rows.
        View row = list.getAdapter().getView(earlier, null, list);
        list.getAdapter().getView(later, row, list);
        // An always-false wait that gives the earlier quote's logo load time to finish before the
        // check.
        AppHarness.waitFor(() -> false, 3);

        android.widget.ImageView shown = (android.widget.ImageView) row.findViewById(R.id.providerImage);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // Identity comparison: the row must hold exactly the bitmap loaded for later, not one
        // written in by the earlier quote's load.
        assertTrue(logo == ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void filtersCountFollowChangesAndClosingAppliesThem() throws Exception {
        ResultsActivity results = finishedSearch();
        org.robolectric.Shadows.shadowOf(results).clickMenuItem(R.id.action_filters);
        assertTrue(AppHarness.waitFor(() -> results.findViewById(R.id.filterOptionsListView) != null, 5));
        ListView options = (ListView) results.findViewById(R.id.filterOptionsListView);
        int mini = -1;
        // Searches for the option with letters M among the untitled ones, since the titled entries
        // are not class options.
        for (int i = 0; i < options.getCount(); i++) {
            net.brasaro.carhire.filters.FilterOption option = (net.brasaro.carhire.filters.FilterOption) options.getItemAtPosition(i);
            if (option.getTitle() == null && "M".equals(option.getLetters())) {
                mini = i;
            }
        }
        // Clicking toggles that class and the drawer header recounts; 8 of 10 means the two quotes
        // of that class are now hidden.
        options.performItemClick(options.getAdapter().getView(mini, null, options), mini, mini);
        AppHarness.waitFor(() -> false, 1);
        TextView count = (TextView) results.findViewById(R.id.drawer_fragment_container).findViewById(R.id.headerNumberOfResultsInLocation);
        assertEquals("8 of 10 results", count.getText().toString());

        // The drawer's own close animation does not settle under Robolectric: its listener is told.
        results.onDrawerClosed(results.findViewById(R.id.drawer_fragment_container));
        // Closing the drawer applies the filters and confirms with a toast.
        AppHarness.waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null, 5);
        assertEquals("Filters applied", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The first visible quote is no longer an MCMR one.
        assertTrue(!"MCMR".equals(firstQuote((ListView) results.findViewById(R.id.resultsList)).getSipp()));
    }

    @Test
    public void serviceFailureShowsTheServerProblemDialogWhoseButtonReturns() throws Exception {
        Intent intent = search("LHR", "LHR", 30);
        ((SearchFormData) intent.getSerializableExtra("calendarData")).pickUpPlace.setIndividual("NOWHERE");
        // The pick-up id was changed to NOWHERE in the form inside the intent, so this search
        // cannot succeed.
        ResultsActivity results = app.start(ResultsActivity.class, intent);

        assertTrue(AppHarness.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null, 30));
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Server problem", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        // The positive button of the Server problem dialog finishes the results activity.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHarness.waitFor(results::isFinishing, 5));
    }

    @Test
    public void adRowsSitAtTheIntervalAndShowTheFallback() throws Exception {
        ResultsActivity results = finishedSearch();
        ListView list = (ListView) results.findViewById(R.id.resultsList);
        int interval = results.getResources().getInteger(R.integer.adDisplayInterval);
        int ads = 0;
        View adRow = null;
        for (int i = 0; i < list.getCount(); i++) {
            if (((QuoteDto) list.getItemAtPosition(i)).isAdQuote()) {
                ads++;
                adRow = list.getAdapter().getView(i, null, list);
            }
        }
        // Expects one ad per started block of interval quotes, i.e. the quote count divided by
        // interval and rounded up; with 10 quotes and an interval of 3, (10 + 2) / 3 = 4 ads.
        assertEquals((list.getCount() - ads + interval - 1) / interval, ads);
        // The lambda needs an effectively final copy of the last ad row.
        View row = adRow;
        // The ad row ends up showing its fallback banners layout.
        assertTrue(AppHarness.waitFor(() -> row.findViewById(R.id.adFallbackLayoutBanners).getVisibility() == View.VISIBLE, 5));
    }

    @Test
    public void resultsOlderThanAnHourOfferARefreshThatSearchesAgain() throws Exception {
        ResultsActivity results = finishedSearch();
        // The harness keeps a controller per started activity; the last one belongs to this
        // results screen.
        org.robolectric.android.controller.ActivityController<?> controller = app.controllers.get(app.controllers.size() - 1);
        Calendar hoursAgo = Calendar.getInstance();
        hoursAgo.add(Calendar.HOUR_OF_DAY, -2);
        // A request date two hours back makes the results older than an hour.
        results.getSearchResultsData().setRequestDate(hoursAgo);
        // Pausing and resuming runs the check on resume that shows the refresh dialog.
        controller.pause().resume();
        android.app.AlertDialog refresh = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Prices may have changed", org.robolectric.Shadows.shadowOf(refresh).getTitle().toString());
        // Result polls carry sipp_map=true; counting them before the click lets the wait below see
        // a new search start.
        long polls = app.dataService.requests.stream().filter(path -> path.contains("sipp_map=true")).count();
        refresh.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHarness.waitFor(() -> app.dataService.requests.stream().filter(path -> path.contains("sipp_map=true")).count() > polls, 10));
    }

    @Test
    public void comingBackAfterThePickUpTimeShowsTheExpiredDialog() throws Exception {
        ResultsActivity results = finishedSearch();
        org.robolectric.android.controller.ActivityController<?> controller = app.controllers.get(app.controllers.size() - 1);
        Calendar hoursAgo = Calendar.getInstance();
        hoursAgo.add(Calendar.HOUR_OF_DAY, -2);
        // With the pick-up moved two hours into the past while the request date stays fresh,
        // resuming must report expired results.
        results.getSearchFormData().pickUpDate = hoursAgo;
        controller.pause().resume();
        android.app.AlertDialog expired = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Results expired", org.robolectric.Shadows.shadowOf(expired).getTitle().toString());
    }
}
