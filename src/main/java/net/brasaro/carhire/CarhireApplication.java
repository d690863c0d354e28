/*
 * Sets up process-wide state when the app starts and keeps the user's settings in one private
 * preferences file named after this class. onCreate stores the application context in a static
 * field, and every static helper here (preferences, file writing and reading, asset reading) reads
 * it, so those helpers only work once onCreate has run. The start order is: analytics tracker,
 * image loader, one-time data carry-over, translation maps and cached texts, format models, the
 * SIPP dictionary, then the stored ad configuration. A lifecycle callback inspects only the first
 * activity created, and fetches texts when the start bypassed the splash and no cached text file
 * exists. The locale, currency and billing country getters fall back to values from the device
 * locale when nothing is stored.
 */
package net.brasaro.carhire;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import net.brasaro.carhire.activity.SplashActivity;
import net.brasaro.carhire.helper.DataUpgradeHelper;
import net.brasaro.carhire.rest.CarhireSpiceService;
import net.brasaro.carhire.rest.SpiceTranslationRequest;
import net.brasaro.carhire.translations.DefaultValueHashMap;
import net.brasaro.carhire.translations.FormatTranslations;
import net.brasaro.carhire.translations.Translations;
import net.brasaro.carhire.translations.TranslationsFactory;
import net.brasaro.carhire.translations.model.LanguageElement;
import net.brasaro.carhire.util.SippCodesUtil;
import net.brasaro.carhire.util.TranslationUtils;

import org.xml.sax.SAXException;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

/**
 * The application: keeps the user's locale, currency and billing country, the ad configuration
 * and the analytics trackers, and sets up what the screens use at start.
 */
public class CarhireApplication extends Application {

    /**
     * Set once in onCreate; the static helpers below dereference it, so calling them before
     * onCreate throws a NullPointerException.
     */
    public static Context context;
    /**
     * BaseActivity.sendAnalyticsData sends every event to each tracker in this list; onCreate adds
     * the first one.
     */
    public static List<Tracker> analyticsTrackers = new ArrayList<Tracker>();

    /**
     * Changed only through setTouchedElements and read through getTouchedElements; this class
     * never changes it otherwise.
     */
    private static int touchedElements;

    /** Fetches the texts on a first start that does not pass the splash; it lives as long as the application. */
    private SpiceManager translationsManager;

    /** Ad slot label (Home_Screen, Day_View, ...) to its "default.all" value. */
    public Map<String, Integer> adConfiguration;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before the preferences() call below, since preferences() reads this static
        // field.
        context = getApplicationContext();
        analyticsTrackers.add(GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_appName)));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The flag is committed before transformData runs, so a carry-over that throws is not
        // attempted again on the next start; a RuntimeException is logged and start-up goes on.
        if (!preferences().getBoolean(Constants.KEY_USER_PREFS_COPIED, false)) {
            preferences().edit().putBoolean(Constants.KEY_USER_PREFS_COPIED, true).commit();
            try {
                new DataUpgradeHelper().transformData();
            } catch (RuntimeException e) {
                Log.e(CarhireApplication.class.getSimpleName(), "Cannot carry over the older install's data", e);
            }
        }
        TranslationUtils.getInstance().createMaps(this);
        // A deep link starts without the splash: what it sets up is loaded from the last run, and
        // on a first start the texts are fetched as the splash would. A start through the splash
        // leaves the fetch to it, so that the two never race.
        Translations.getInstance().loadTranslations(getUserLocale());
        // The callback unregisters itself on the first activity created, so the check runs once
        // per process. Example: a deep link opening a non-splash screen on a fresh install, with
        // the user locale en_GB, finds no file named DEFAULT_TRANSLATION_FILE_PREFIX + "en_GB" and
        // starts the download.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                unregisterActivityLifecycleCallbacks(this);
                if (!(activity instanceof SplashActivity)
                        && !new File(getFilesDir(), Constants.DEFAULT_TRANSLATION_FILE_PREFIX + getUserLocale()).exists()) {
                    downloadTranslations(getUserLocale());
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // A parse or read failure of the format models is only logged at debug level, and start-up
        // continues.
        try {
            FormatTranslations.getFormatTranslations().loadFormatModelsFromFile(getUserLocale());
        } catch (ParserConfigurationException | SAXException | IOException e) {
            Log.d(CarhireApplication.class.getSimpleName(), "Cannot load the format models", e);
        }
        SippCodesUtil.getInstance().updateSippCodesDictionary();
        // readObjectFromFile returns null when the file is missing or unreadable, so
        // adConfiguration can be null; isAdForSlotEnabled then reports every slot as off.
        @SuppressWarnings("unchecked")
        Map<String, Integer> storedAdConfiguration = (Map<String, Integer>) readObjectFromFile(Constants.AD_CONFIG_FILENAME);
        adConfiguration = storedAdConfiguration;
    }

    /**
     * Fetches the locale's texts, installs and stores them; when the service has none, the
     * splash's fallback (same language, else en_GB) is fetched and becomes the user's locale.
     */
    private void downloadTranslations(final Locale locale) {
        // Created and started lazily on the first fetch and reused by any fallback fetch, so
        // repeated calls don't start a second manager.
        if (translationsManager == null) {
            translationsManager = new SpiceManager(CarhireSpiceService.class);
            translationsManager.start(this);
        }
        SpiceTranslationRequest request = new SpiceTranslationRequest(locale);
        // A cached result under the request's key is reused while it is younger than
        // TWELVE_HOUR_IN_MILLISECONDS; otherwise the service is asked.
        translationsManager.execute(request, request.createCacheKey(), Constants.TWELVE_HOUR_IN_MILLISECONDS,
                new RequestListener<DefaultValueHashMap>() {
                    @Override
                    public void onRequestFailure(SpiceException exception) {
                        // A null fallback becomes en_GB. The equals check ends the chain when the
                        // fallback is the locale that just failed, e.g. a failing en_GB request
                        // whose fallback is en_GB fetches nothing more.
                        Locale fallback = TranslationUtils.getInstance().findProperLanguageForFallback(locale);
                        fallback = fallback == null ? new Locale("en", "GB") : fallback;
                        if (!fallback.equals(locale)) {
                            downloadTranslations(fallback);
                        }
                    }

                    @Override
                    public void onRequestSuccess(DefaultValueHashMap texts) {
                        // The locale is stored only when texts arrive, so a fallback that succeeds
                        // becomes the user's locale. The texts are then installed and saved under
                        // that locale, and after that the SIPP dictionary is refreshed.
                        setUserLocale(locale);
                        new TranslationsFactory().loadMap(CarhireApplication.this, texts);
                        Translations.getInstance().saveTranslations(locale);
                        SippCodesUtil.getInstance().updateSippCodesDictionary();
                    }
                });
    }

    private static SharedPreferences preferences() {
        // All user settings share this one private file; it depends on the static context being
        // set.
        return context.getSharedPreferences(CarhireApplication.class.getSimpleName(), MODE_PRIVATE);
    }

    // ---------------------------------------------------------------------------------------
    // User settings
    // ---------------------------------------------------------------------------------------

    /** Stored as Locale.toString(), e.g. "en_GB", which TranslationUtils reads back too. */
    public static void setUserLocale(Locale locale) {
        // commit() writes synchronously, so the value is on disk when the call returns.
        preferences().edit().putString(Constants.SP_USER_LOCALE, locale.toString()).commit();
    }

    public static void setUserCurrency(Currency currency) {
        preferences().edit().putString(Constants.SP_USER_CURRENCY, currency.getCurrencyCode()).commit();
    }

    public static void setUserBillingCountry(String countryCode) {
        // Upper-casing with Locale.ENGLISH keeps the letters unchanged under device locales with
        // special casing rules; a null countryCode throws a NullPointerException.
        preferences().edit().putString(Constants.SP_USER_BILLING_COUNTRY, countryCode.toUpperCase(Locale.ENGLISH)).commit();
    }

    /** The stored locale, else the device's. */
    public Locale getUserLocale() {
        String stored = preferences().getString(Constants.SP_USER_LOCALE, null);
        // An empty stored string counts as unset; a non-empty one is parsed by
        // LanguageElement.toLocale.
        if (stored == null || stored.length() == 0) {
            return getResources().getConfiguration().locale;
        }
        return LanguageElement.toLocale(stored);
    }

    /** The stored currency, else the one of the device's locale, else GBP. */
    public Currency getUserCurrency() {
        // A stored code is used as it is. Only the device path is guarded: Currency.getInstance
        // throws IllegalArgumentException for a locale without a supported country, e.g. plain
        // "en", which yields GBP.
        String stored = preferences().getString(Constants.SP_USER_CURRENCY, null);
        if (stored != null) {
            return Currency.getInstance(stored);
        }
        try {
            return Currency.getInstance(getResources().getConfiguration().locale);
        } catch (IllegalArgumentException e) {
            return Currency.getInstance("GBP");
        }
    }

    /** The stored ISO-2 country, else the device's locale's country, else GB. */
    public String getUserBillingCountry() {
        return billingCountry();
    }

    private static String billingCountry() {
        // Example: with nothing stored and the device locale en_US, the result is "US". With the
        // locale "en", the country is empty, its length is not 2, and the result is "GB".
        String stored = preferences().getString(Constants.SP_USER_BILLING_COUNTRY, null);
        if (stored == null) {
            stored = context.getResources().getConfiguration().locale.getCountry();
        }
        return stored == null || stored.length() != 2 ? "GB" : stored.toUpperCase(Locale.ENGLISH);
    }

    /** Distances are shown in miles for billing countries that use them, else in kilometres. */
    public static boolean usesMiles() {
        String country = billingCountry();
        // Only GB and US count as mile countries; every other billing country gets kilometres.
        return "GB".equals(country) || "US".equals(country);
    }

    /**
     * The unit text for a distance given in the user's unit: under 0.1 has its own text, a
     * distance shown as 1 mile too; else MILES or KILOMETERS, filled with the number.
     */
    public static Constants.DistanceUnit returnDistanceUnit(double distance) {
        // Example in miles: 0.05 gives LESS_THAN_0_1_MILE, 1.0 and 1.04 give ONE_MILE, and 2 gives
        // MILES. In kilometres: 0.05 gives LESS_THAN_0_1_KM and 0.5 gives KILOMETERS.
        if (usesMiles()) {
            if (distance < 0.1) {
                return Constants.DistanceUnit.LESS_THAN_0_1_MILE;
            }
            return distance >= 0.95 && distance < 1.05 ? Constants.DistanceUnit.ONE_MILE : Constants.DistanceUnit.MILES;
        }
        return distance < 0.1 ? Constants.DistanceUnit.LESS_THAN_0_1_KM : Constants.DistanceUnit.KILOMETERS;
    }

    // ---------------------------------------------------------------------------------------
    // Device
    // ---------------------------------------------------------------------------------------

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public boolean isTablet() {
        return isTablet(this);
    }

    public static int pxToDp(int px) {
        // Divides by the display density and rounds: 300 px at density 2.0 gives 150 dp, and 3 px
        // gives 1.5, which rounds to 2.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** The Google maps package ships with the app (stubs/), so its map can always be shown. */
    public boolean isPlayServicesAvailable() {
        return true;
    }

    public static int getTouchedElements() {
        return touchedElements;
    }

    public static void setTouchedElements(int count) {
        touchedElements = count;
    }

    // ---------------------------------------------------------------------------------------
    // Ads and requests
    // ---------------------------------------------------------------------------------------

    /** A slot is on when the configuration gives it a value above zero. */
    public boolean isAdForSlotEnabled(String slot) {
        // A null configuration, a null or unknown slot, or a value of 0 or below all give false;
        // e.g. {Home_Screen=1} enables Home_Screen only.
        Integer value = adConfiguration == null || slot == null ? null : adConfiguration.get(slot);
        return value != null && value > 0;
    }

    /** True when the request failed because the server answered 304 Not Modified. */
    public boolean checkIf304Returned(SpiceException exception) {
        // Walks the whole cause chain, because the HttpClientErrorException thrown by
        // CarhireSpiceService's error handler can arrive nested as a cause inside the
        // SpiceException.
        for (Throwable cause = exception; cause != null; cause = cause.getCause()) {
            if (cause instanceof HttpStatusCodeException
                    && ((HttpStatusCodeException) cause).getStatusCode() == HttpStatus.NOT_MODIFIED) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Files
    // ---------------------------------------------------------------------------------------

    public static void writeObjectToFile(Object object, String fileName) {
        // Replaces any file of that name in the app's files directory. An IOException, including
        // one for an object that is not Serializable, is only logged, and the caller is not told.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), fileName)))) {
            out.writeObject(object);
        } catch (IOException e) {
            Log.e(CarhireApplication.class.getSimpleName(), "Cannot write " + fileName, e);
        }
    }

    /** The object stored under the name, or null when there is none or it can't be read. */
    public static Object readObjectFromFile(String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.e(CarhireApplication.class.getSimpleName(), "Cannot read " + fileName, e);
            return null;
        }
    }

    public static String getFileAsTextFromAssets(String fileName) {
        StringBuilder text = new StringBuilder();
        // Lines are read as UTF-8 and each one gets '\n' appended, so a non-empty result always
        // ends with a newline. If reading fails, the text read so far is returned, which is "" for
        // a missing asset.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            Log.e(CarhireApplication.class.getSimpleName(), "Cannot read asset " + fileName, e);
        }
        return text.toString();
    }
}
