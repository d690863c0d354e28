/*
 * Checks the booking screen end to end under an en-GB configuration. setUp starts the splash
 * screen against the local data service and follows it to its next activity. openCheapest runs a
 * search, taps the first quote that is not an ad and waits for BookingFragment in
 * fragmentContainer. Each test then checks that screen's texts, tabs, maps or dialog against the
 * stub data, and tearDown stops every activity and the data service through the harness.
 */
package net.brasaro.carhire.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.widget.ListView;

import net.brasaro.carhire.AppHarness;
import net.brasaro.carhire.R;
import net.brasaro.carhire.dialogs.BookingDialog;
import net.brasaro.carhire.fragment.BookingFragment;
import net.brasaro.carhire.fragment.maps.GoogleExtendedMapFragment;
import net.brasaro.carhire.fragment.maps.GoogleFullscreenMapFragment;
import net.brasaro.carhire.rest.pojo.results.QuoteDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class BookingTest {
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        SplashActivity splash = app.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Waits up to 30 seconds for the splash to start its next activity, and starts that one.
        app.follow(splash, 30);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Searches and taps the cheapest result. */
    private ResultsActivity openCheapest(String pickUp, String dropOff) throws Exception {
        ResultsActivity results = app.start(ResultsActivity.class, ResultsTest.search(pickUp, dropOff, 30));
        // Waits until the search has finished and the results list exists.
        assertTrue(AppHarness.waitFor(() -> !results.isSearchInProgress() && results.findViewById(R.id.resultsList) != null, 30));
        ListView list = (ListView) results.findViewById(R.id.resultsList);
        // An ad quote may sit at position 0; then the first real quote is at 1.
        int first = ((QuoteDto) list.getItemAtPosition(0)).isAdQuote() ? 1 : 0;
        // The click needs a row view, so one is built from the adapter for that position; the
        // position and the id are both passed as first.
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        assertTrue(AppHarness.waitFor(() -> shown(results) instanceof BookingFragment, 5));
        return results;
    }

    private static Fragment shown(ResultsActivity results) {
        return results.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static List<String> texts(ResultsActivity results) {
        return AppHarness.visibleTexts(results.findViewById(R.id.fragmentContainer));
    }

    @Test
    public void bookingScreenShowsTheQuoteItsExtrasAndLocation() throws Exception {
        ResultsActivity results = openCheapest("LHR", "LHR");
        List<String> texts = texts(results);

        // The texts are the failure message, so a failing run prints what the screen showed.
        assertTrue(texts.toString(), texts.contains("Fiat 500, Mini or similar"));
        assertTrue(texts.contains("Alpha Rent"));
        assertTrue(texts.contains("48.00"));
        assertTrue(texts.contains("3"));
        assertTrue(texts.contains("Free additional driver"));
        assertTrue(texts.contains("Unlimited mileage"));
        assertTrue(texts.contains("Free cancellation"));
        assertTrue(texts.contains("Free GPS"));
        assertTrue(texts.contains("Full to full"));
        assertTrue(texts.contains("Alpha Rent desk, London Heathrow"));
        // The fallback banners must appear within 5 seconds.
        assertTrue(AppHarness.waitFor(() -> results.findViewById(R.id.adFallbackLayoutBanners).isShown(), 5));
    }

    @Test
    @Config(shadows = {net.brasaro.carhire.TabHostWidgetShadow.class, net.brasaro.carhire.TabHostWidgetShadow.TabSpecShadow.class})
    public void differentDropOffShowsTwoTabs() throws Exception {
        // A drop-off different from the pick-up gives two tabs, the first for the pick-up.
        ResultsActivity results = openCheapest("LOND", "BCNA");
        android.widget.TabWidget widget = (android.widget.TabWidget) results.findViewById(android.R.id.tabs);
        assertEquals(2, widget.getTabCount());
        assertTrue(texts(results).stream().anyMatch(text -> text.endsWith(" desk, London")));
        // Switches to the second tab, which should then show the drop-off desk.
        widget.getChildTabViewAt(1).performClick();
        // A condition that never holds makes waitFor simply run the looper for one second, letting
        // the tab switch settle.
        AppHarness.waitFor(() -> false, 1);
        assertTrue(texts(results).toString(), texts(results).stream().anyMatch(text -> text.endsWith(" desk, Barcelona")));
    }

    @Test
    public void mapShowsTheMarkerAndOpensFullscreen() throws Exception {
        ResultsActivity results = openCheapest("LOND", "LOND");
        // The pick-up map fragment is found by its tag PICKUP.
        GoogleExtendedMapFragment map = (GoogleExtendedMapFragment) results.getFragmentManager().findFragmentByTag("PICKUP");
        assertNotNull(map);
        assertEquals(1, map.getMap().getMarkers().size());
        // One marker, with the camera at zoom 15.
        assertEquals(15f, map.getMap().getCameraZoom(), 0);

        // Tapping the overlay must open GoogleFullscreenMapFragment within 5 seconds.
        results.findViewById(R.id.pickUpMapClickableOverlay).performClick();
        assertTrue(AppHarness.waitFor(() -> results.getFragmentManager()
                .findFragmentByTag(GoogleFullscreenMapFragment.class.getSimpleName()) != null, 5));
        AppHarness.waitFor(() -> false, 1);
        assertTrue(texts(results).toString(), texts(results).contains("Alpha Rent desk, London"));

        results.findViewById(R.id.bookLayout).performClick();
        // From the fullscreen map, tapping book starts an activity at once, with the booking link
        // as its data.
        assertEquals("http://www.carsearch.example/book/alpha/MCMR", shadowOf(results).getNextStartedActivity().getDataString());
    }

    @Test
    public void bookActionOpensTheDialogWhoseWebsiteButtonOpensTheDeeplink() throws Exception {
        ResultsActivity results = openCheapest("LHR", "LHR");
        // For this quote, tapping book must open BookingDialog, found by its class's simple name.
        results.findViewById(R.id.bookLayout).performClick();
        AppHarness.waitFor(() -> false, 1);
        BookingDialog dialog = (BookingDialog) results.getFragmentManager().findFragmentByTag(BookingDialog.class.getSimpleName());
        assertNotNull(dialog);
        assertEquals("Book with Alpha Rent", ((android.widget.TextView) dialog.getDialog().findViewById(R.id.booking_dialog_title)).getText().toString());

        // The website button starts a browser intent with the deeplink, and both AdXConnect events
        // must appear in the log.
        dialog.getDialog().findViewById(R.id.web_booking).performClick();
        Intent browser = shadowOf(results).getNextStartedActivity();
        assertEquals("http://www.travelsearch.example/book/alpha/MCMR", browser.getDataString());
        assertTrue(ShadowLog.getLogsForTag("AdXConnect").stream().anyMatch(log -> log.msg.contains("BookByWeb")));
        assertTrue(ShadowLog.getLogsForTag("AdXConnect").stream().anyMatch(log -> log.msg.contains("extended event 5")));
    }

    @Test
    public void placesInChinaGetTheBaiduMapWithTheMarker() throws Exception {
        // A pick-up in China must get a BaiduExtendedMapFragment under PICKUP, not
        // GoogleExtendedMapFragment, with one overlay for the marker.
        ResultsActivity results = openCheapest("BJCY", "BJCY");
        Fragment map = results.getFragmentManager().findFragmentByTag("PICKUP");
        assertTrue(String.valueOf(map), map instanceof net.brasaro.carhire.fragment.maps.BaiduExtendedMapFragment);
        assertEquals(1, ((net.brasaro.carhire.fragment.maps.BaiduExtendedMapFragment) map).getBaiduMap().getOverlays().size());
    }
}
