/*
 * Keeps the app's current translations behind one lock: the flat key to text map, and the items by
 * view id built from that map. It also stores the flat map per locale. loadTranslations reads a
 * stored map and hands it to TranslationsFactory, which builds the items and calls install, so
 * saving and loading round-trip the same flat map. saveTranslations writes the map and then a save
 * time, which getTimestamp reads back.
 */
package net.brasaro.carhire.translations;

import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The translated texts in use, by view id. They are stored per locale in the app's files as
 * "translationfile_&lt;locale&gt;" (the texts) and "timestamp_&lt;locale&gt;" (when they were saved).
 */
public final class Translations {
    private static final Translations INSTANCE = new Translations();

    /**
     * The flat map as received, including keys that name no view id; this is what saveTranslations
     * writes.
     */
    private Map<String, String> source = new HashMap<String, String>();
    /**
     * Built from the flat map by TranslationsFactory and replaced as a whole by install; never
     * changed in place here.
     */
    private Map<Integer, TranslationItem> items = new HashMap<Integer, TranslationItem>();

    private Translations() {
    }

    public static Translations getInstance() {
        return INSTANCE;
    }

    synchronized void install(Map<String, String> source, Map<Integer, TranslationItem> items) {
        // The flat map is copied, but the items map is kept as given, so the caller must not
        // change it afterwards.
        this.source = new HashMap<String, String>(source);
        this.items = items;
    }

    public synchronized TranslationItem getTranslationForView(int viewId) {
        // Null for a view id that has no translation.
        return items.get(viewId);
    }

    public TranslationItem getTranslationForView(View view) {
        return getTranslationForView(view.getId());
    }

    /** The action bar titles' item; an empty one when there is none. */
    public TranslationItem getTranslationForActionBar(int viewId) {
        TranslationItem item = getTranslationForView(viewId);
        // Never null, so callers can read titles without a check; an empty item's getText returns
        // null.
        return item == null ? new TranslationItem() : item;
    }

    public TranslationItem getTranslationForSippCode(int viewId) {
        // May return null, like getTranslationForView.
        return getTranslationForView(viewId);
    }

    private static File file(String prefix, Locale locale) {
        // One file per locale, named by the prefix followed by Locale.toString(), e.g. the prefix
        // then "en_GB".
        return new File(CarhireApplication.context.getFilesDir(), prefix + locale.toString());
    }

    public synchronized void saveTranslations(Locale locale) {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file(Constants.DEFAULT_TRANSLATION_FILE_PREFIX, locale)), "UTF-8")) {
            new Gson().toJson(source, out);
        } catch (IOException e) {
            Log.e(Translations.class.getSimpleName(), "Cannot save translations", e);
            // Returning here skips the time file, so no save time is written for texts that were
            // not saved.
            return;
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file(Constants.DEFAULT_TIMESTAMP_FILE_PREFIX, locale)), "UTF-8")) {
            // Stored as the decimal text of System.currentTimeMillis().
            out.write(String.valueOf(System.currentTimeMillis()));
        } catch (IOException e) {
            Log.e(Translations.class.getSimpleName(), "Cannot save the translations' time", e);
        }
    }

    /** Loads the stored texts of the locale; nothing changes when none are stored. */
    public void loadTranslations(Locale locale) {
        File file = file(Constants.DEFAULT_TRANSLATION_FILE_PREFIX, locale);
        if (!file.exists()) {
            return;
        }
        try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            // A null result leaves the current translations in place; otherwise loadMap replaces
            // them.
            Map<String, String> stored = new Gson().fromJson(in, new TypeToken<HashMap<String, String>>() {
            }.getType());
            if (stored != null) {
                new TranslationsFactory().loadMap(CarhireApplication.context, stored);
            }
        } catch (IOException e) {
            Log.e(Translations.class.getSimpleName(), "Cannot load translations", e);
        }
    }

    /**
     * When the locale's texts were saved, in ms since the epoch.
     *
     * @throws NumberFormatException when no time is stored
     */
    public long getTimestamp(Locale locale) {
        File file = file(Constants.DEFAULT_TIMESTAMP_FILE_PREFIX, locale);
        String text = "";
        if (file.exists()) {
            try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                // The decimal text of a long has at most 20 characters, so 32 covers any stored
                // time in one read.
                char[] buffer = new char[32];
                int length = in.read(buffer);
                text = length > 0 ? new String(buffer, 0, length).trim() : "";
            } catch (IOException e) {
                // After a read failure the text stays empty, so the parse below throws just as it
                // does for a missing file.
                Log.e(Translations.class.getSimpleName(), "Cannot read the translations' time", e);
            }
        }
        return Long.parseLong(text);
    }
}
