/*
 * Checks the app's first start under Robolectric: the splash screen is started through the harness
 * and followed to the search screen, whose visible texts are then read. Tests vary the device
 * locale through Config qualifiers, the network through the connectivity shadow, and the stored
 * translation files before the splash runs, and one checks the data-service requests the harness
 * records.
 */
package net.brasaro.carhire.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import net.brasaro.carhire.CarhireApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import net.brasaro.carhire.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        // setUp starts no activity, because some tests change the network or stored files before
        // the splash runs.
        app = new AppHarness();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void firstStartOnlineOpensTranslatedSearchScreen() {
        SplashActivity splash = app.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Activity search = app.follow(splash, 30);

        assertTrue(search instanceof SearchActivity);
        // On failure the message lists the texts that were visible.
        assertTrue(AppHarness.visibleTexts(search.getWindow().getDecorView()).toString(),
                AppHarness.visibleTexts(search.getWindow().getDecorView()).contains("Search cars"));
        // The ad configuration loaded at start holds 1 for Home_Screen.
        assertEquals(Integer.valueOf(1), splash.getCarhireApplication().adConfiguration.get("Home_Screen"));
    }

    private boolean searchShows(Activity search, String text) {
        return search instanceof SearchActivity
                && AppHarness.visibleTexts(search.getWindow().getDecorView()).contains(text);
    }

    @Test
    @Config(qualifiers = "de-rAT")
    public void missingDeviceLanguageFallsBackToSameLanguage() {
        SplashActivity splash = app.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Activity search = app.follow(splash, 60);

        assertTrue(searchShows(search, "Mietwagen suchen"));
        // Austrian German falls back to German German: the user locale becomes de-DE and its
        // search text is shown.
        assertEquals(new Locale("de", "DE"), splash.getCarhireApplication().getUserLocale());
    }

    @Test
    public void withoutNetworkTheDialogClosesTheApp() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the splash shows its dialog instead of moving on.
        shadowOf(manager).setActiveNetworkInfo(null);
        SplashActivity splash = app.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait's result is ignored; the assert below checks that the splash is finishing.
        AppHarness.waitFor(splash::isFinishing, 5);
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void storedTranslationsAreUsedWhenNotModified() throws IOException {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Writes a stored en_GB translation and a timestamp of now, as if translations had just
        // been downloaded.
        try (FileWriter out = new FileWriter(new File(files, "translationfile_en_GB"))) {
            out.write("{\"searchButtonText\": \"Stored search\"}");
        }
        try (FileWriter out = new FileWriter(new File(files, "timestamp_en_GB"))) {
            out.write(String.valueOf(System.currentTimeMillis()));
        }
        SplashActivity splash = app.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Activity search = app.follow(splash, 60);

        assertTrue(searchShows(search, "Stored search"));
        // The translations path is still requested, yet the screen shows the stored text.
        assertTrue(app.dataService.requests.contains("/dataservices/car-hire/translations/v1.0/en_GB/android/"));
    }
}
