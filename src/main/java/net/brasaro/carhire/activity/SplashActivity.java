/*
 * Startup screen that loads the ad configuration and the translations, then hands over to the
 * search screen. onResume first stores a default ad configuration, then requests the server one.
 * If the network is up, it also requests translations for the user locale. Each request goes
 * through the spice manager with a twelve-hour cache window, so requests run between onStart and
 * onStop. A failed translation download, or one for a locale without a known language element,
 * goes to requestFallbackTranslations, whose listener takes over. The static helpers are shared
 * with FallbackTranslationListener, and every success path ends in proceedToSearch.
 */
package net.brasaro.carhire.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.Constants;
import net.brasaro.carhire.R;
import net.brasaro.carhire.ads.AdsConfigurationFactory;
import net.brasaro.carhire.analytics.AdXUtils;
import net.brasaro.carhire.dialogs.ModalDialog;
import net.brasaro.carhire.helper.RecentPlacesHelper;
import net.brasaro.carhire.rest.SpiceAdConfigurationRequest;
import net.brasaro.carhire.rest.SpiceTranslationRequest;
import net.brasaro.carhire.translations.DefaultValueHashMap;
import net.brasaro.carhire.translations.FormatTranslations;
import net.brasaro.carhire.translations.Translations;
import net.brasaro.carhire.translations.TranslationsFactory;
import net.brasaro.carhire.util.SippCodesUtil;
import net.brasaro.carhire.util.TranslationUtils;
import net.brasaro.carhire.widget.TextView;

import org.xml.sax.SAXException;

public class SplashActivity extends BaseActivity implements DialogInterface.OnDismissListener {

    /**
     * Package-private so FallbackTranslationListener can create, show and style its own
     * no-internet dialog through this field.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.a_splash);
        TextView splashLoadingText = (TextView) findViewById(R.id.splashLoadingText);
        splashLoadingText.setText(R.string.ktxtCH_Results_Loading);

        // AdX deeplink launch tracking
        AdXUtils.getInstance().initAdXDeeplinkLaunch(this.getIntent(), getApplicationContext());
    }

    /**
     * An empty hook, called before setContentView. Subclasses may override it to prepare an action
     * bar.
     */
    protected void setupActionBar() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        getSpiceManager().start(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        getSpiceManager().shouldStop();
    }


    /**
     * The no-internet dialog offers no retry, so dismissing it in any way closes the splash
     * screen.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // default ad configuration until the server responds
        getCarhireApplication().adConfiguration = AdsConfigurationFactory.createAdConfiguration("", this);
        // The default is written to file at once. A stored configuration then exists even if the
        // server request fails and AdConfigurationListener only logs.
        CarhireApplication.writeObjectToFile(getCarhireApplication().adConfiguration, "adconfigFile");

        // obtain ad configuration from server (cached for 12 hours)
        SpiceAdConfigurationRequest adConfigRequest = new SpiceAdConfigurationRequest();
        // A cached result younger than that is used instead of a new download.
        getSpiceManager().execute(adConfigRequest, adConfigRequest.createCacheKey(), Constants.TWELVE_HOUR_IN_MILLISECONDS, new AdConfigurationListener(this));

        final Locale locale = getCarhireApplication().getUserLocale();

        // When offline, no translation request is made and only the dialog is shown. The ad
        // configuration request above has still been queued.
        if (isNetworkAvailable()) {
            SpiceTranslationRequest firstLoadTranslations = new SpiceTranslationRequest(locale);
            final SplashActivity activity = this;
            // A 304 failure reuses the translations saved earlier, and other failures try the
            // fallback locale. This listener passes mayUpdateMap as false, unlike
            // FallbackTranslationListener.
            getSpiceManager().execute(firstLoadTranslations, firstLoadTranslations.createCacheKey(), Constants.TWELVE_HOUR_IN_MILLISECONDS, new RequestListener<DefaultValueHashMap>() {

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    if (activity.getCarhireApplication().checkIf304Returned(spiceException)) {
                        // translations not modified: load the stored ones
                        Translations.getInstance().loadTranslations(locale);
                        applyTranslations(activity, null, locale, false);
                        proceedToSearch(activity);
                    } else {
                        requestFallbackTranslations(activity, locale);
                    }
                }

                @Override
                public void onRequestSuccess(DefaultValueHashMap translations) {
                    // A downloaded map is used only when TranslationUtils has a language element
                    // for this locale. Otherwise the map is dropped and the fallback locale is
                    // fetched instead.
                    if (TranslationUtils.getInstance().findLanguageElementByLocale(locale) != null) {
                        applyTranslations(activity, translations, locale, false);
                        proceedToSearch(activity);
                    } else {
                        requestFallbackTranslations(activity, locale);
                    }
                }
            });
        } else {
            final SplashActivity activity = this;
            dialog = ModalDialog.newInstance(this, ModalDialog.ModalDialogType.RECENT_DOWNLOAD_NO_INTERNET,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    }, null, R.string.ktxtCH_dialog_recent_download_no_internet, R.string.ktxtCH_OK);
            dialog.show();
            dialog.setOnDismissListener(this);
            ModalDialog.setDialogStyle(dialog, this, true);
        }
    }

    /**
     * The activity's private preferences hold a one-time flag. On the first run without the
     * "upgradeFromIata" key, the recent places are replaced by an empty list. Both branches start
     * SearchActivity and finish this activity, so the splash screen does not stay in the back
     * stack.
     */
    static void proceedToSearch(SplashActivity activity) {
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        if (!prefs.contains("upgradeFromIata")) {
            // The flag is stored before the recents are cleared, so later launches take the else
            // branch and keep their recent places.
            prefs.edit().putBoolean("upgradeFromIata", true).apply();
            RecentPlacesHelper.saveRecents(new LinkedList<>());

            // we clear the list of recent places and then go to the search activity
            activity.startActivity(new Intent(activity, SearchActivity.class));
            activity.finish();
        } else {
            // already upgraded, continue
            activity.startActivity(new Intent(activity, SearchActivity.class));
            activity.finish();
        }
    }

    /**
     * Uses the locale that TranslationUtils suggests as the fallback, or en-GB when it returns
     * null. That locale's translations are then requested with FallbackTranslationListener as the
     * handler.
     */
    static void requestFallbackTranslations(SplashActivity activity, Locale locale) {
        Locale fallbackLocale = TranslationUtils.getInstance().findProperLanguageForFallback(locale);
        // fall back to en-GB if no proper language was found
        if (fallbackLocale == null) {
            fallbackLocale = new Locale("en", "GB");
        }

        SpiceTranslationRequest loadTranslations = new SpiceTranslationRequest(fallbackLocale);
        activity.getSpiceManager().execute(loadTranslations, loadTranslations.createCacheKey(), Constants.TWELVE_HOUR_IN_MILLISECONDS,
                new FallbackTranslationListener(activity, fallbackLocale));
    }

    // Load translations, Download format labels and sipp codes
    static void applyTranslations(SplashActivity activity, DefaultValueHashMap translations, Locale locale, boolean mayUpdateMap) {
        // A null map means the caller has already loaded the stored translations (the 304 paths).
        // Only a freshly downloaded map is loaded here before saveTranslations is called for the
        // locale.
        if (translations != null) {
            TranslationsFactory tf = new TranslationsFactory();
            tf.loadMap(CarhireApplication.context, translations);
        }
        Translations.getInstance().saveTranslations(locale);

        //load format translations
        try {
            // Failures while loading the format models are only logged, so startup goes on to the
            // search screen without them.
            FormatTranslations.getFormatTranslations().loadFormatModelsFromFile(locale);
        } catch (ParserConfigurationException e) {
            Log.d("SAX parser Exception", "Failed to load translation file", e);
        } catch (SAXException e) {
            Log.d("SAX parser Exception", "Failed to load translation file", e);
        } catch (IOException e) {
            Log.d("SAX parser Exception", "Failed to load translation file", e);
        }

        //load SIPP codes
        SippCodesUtil.getInstance().updateSippCodesDictionary();
        // Only FallbackTranslationListener passes true, so updateMaps runs only for a locale
        // reached through the fallback path.
        if (mayUpdateMap) {
            TranslationUtils.getInstance().updateMaps(locale, activity);
        }
    }
}
