package net.brasaro.carhire.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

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
        assertTrue(AppHarness.visibleTexts(search.getWindow().getDecorView()).toString(),
                AppHarness.visibleTexts(search.getWindow().getDecorView()).contains("Search cars"));
        assertEquals(Integer.valueOf(1), splash.getCarhireApplication().adConfiguration.get("Home_Screen"));
    }
}
