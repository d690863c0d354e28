/*
 * Loads key-to-text maps into the shared Translations instance through TranslationsFactory and
 * checks how texts are found, saved and loaded back. A key is a view id name, optionally followed
 * by dot-separated parts that getText matches; because the instance is shared, each test loads its
 * own map first.
 */
package net.brasaro.carhire.translations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.brasaro.carhire.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TranslationsTest {
    private static void load(Map<String, String> texts) {
        new TranslationsFactory().loadMap(RuntimeEnvironment.getApplication(), texts);
    }

    @Test
    public void looksUpByViewIdAndSubKeyWithNullParts() {
        Map<String, String> texts = new HashMap<>();
        texts.put("searchButtonText", "Search");
        texts.put("modalDialog.NO_PICKUP.TITLE", "No place");
        texts.put("distanceUnit.MILES", "%s miles");
        texts.put("nearbyOptionDescription.TITLE", "Nearby");
        texts.put("actionBarTitle.Object.PICK_UP", "Pick-up");
        texts.put("noSuchView", "dropped");
        load(texts);
        Translations translations = Translations.getInstance();

        assertEquals("Search", translations.getTranslationForView(R.id.searchButtonText).getText());
        TranslationItem dialog = translations.getTranslationForView(R.id.modalDialog);
        assertEquals("No place", dialog.getText("NO_PICKUP", "TITLE"));
        // A sub-key the map lacks, or a null where the key has a part, gives null rather than
        // falling back to a shorter key.
        assertNull(dialog.getText("NO_PICKUP", "MESSAGE"));
        assertNull(dialog.getText("NO_PICKUP", null));
        // A null part is skipped: null with MILES finds distanceUnit.MILES, and TITLE with null
        // finds nearbyOptionDescription.TITLE.
        assertEquals("%s miles", translations.getTranslationForView(R.id.distanceUnit).getText(null, "MILES"));
        assertEquals("Nearby", translations.getTranslationForView(R.id.nearbyOptionDescription).getText("TITLE", null));
        assertNull(translations.getTranslationForView(R.id.dropOffLabel));
        // actionBarTitle is resolved by name at run time; the test expects a plain Object as first
        // argument to match the Object part of its key.
        int actionBar = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("actionBarTitle", "id", RuntimeEnvironment.getApplication().getPackageName());
        assertEquals("Pick-up", translations.getTranslationForActionBar(actionBar).getText(new Object(), "PICK_UP"));
        // Unlike the view lookup, which gives null for dropOffLabel since it has no entry, the
        // action bar lookup still gives an item.
        assertNotNull(translations.getTranslationForActionBar(R.id.dropOffLabel));
    }

    @Test
    public void savedTranslationsLoadBackForTheirLocale() {
        Map<String, String> texts = new HashMap<>();
        texts.put("searchButtonText", "Buscar");
        load(texts);
        Locale spanish = new Locale("es", "ES");
        // Taken just ahead of the save, so the stored time can be checked as not earlier.
        long before = System.currentTimeMillis();
        Translations.getInstance().saveTranslations(spanish);
        // Reloading with Other replaces the text in memory, so Buscar at the end can only come
        // from the saved copy.
        texts.put("searchButtonText", "Other");
        load(texts);

        Translations.getInstance().loadTranslations(spanish);

        assertEquals("Buscar", Translations.getInstance().getTranslationForView(R.id.searchButtonText).getText());
        assertTrue(Translations.getInstance().getTimestamp(spanish) >= before);
    }

    /**
     * Relies on no other test saving French; reading a time never stored is expected to throw
     * NumberFormatException.
     */
    @Test(expected = NumberFormatException.class)
    public void noStoredTimeIsANumberFormatException() {
        Translations.getInstance().getTimestamp(new Locale("fr", "FR"));
    }
}
