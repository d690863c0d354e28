/*
 * Handles the second translation download, for the fallback locale that
 * SplashActivity.requestFallbackTranslations chose. A new map makes the fallback the user locale
 * and is applied. A 304 reply reloads the translations stored for that locale. Any other failure
 * shows a no-internet dialog, and closing it ends the activity. Both success paths pass
 * mayUpdateMap as true to applyTranslations and then move on to the search screen.
 */
package net.brasaro.carhire.activity;

import android.content.DialogInterface;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Locale;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.R;
import net.brasaro.carhire.dialogs.ModalDialog;
import net.brasaro.carhire.translations.DefaultValueHashMap;
import net.brasaro.carhire.translations.Translations;

final class FallbackTranslationListener implements RequestListener<DefaultValueHashMap> {

    final SplashActivity activity;
    private Locale locale;

    FallbackTranslationListener(SplashActivity splashActivity, Locale locale) {
        activity = splashActivity;
        this.locale = locale;
    }

    @Override
    public final void onRequestFailure(SpiceException spiceException) {
        // The 304 path does not call setUserLocale, so the stored user locale is left unchanged.
        if (activity.getCarhireApplication().checkIf304Returned(spiceException)) {
            // translations not modified: load the stored ones
            Translations.getInstance().loadTranslations(locale);
            SplashActivity.applyTranslations(activity, null, locale, true);
            SplashActivity.proceedToSearch(activity);
        } else {
            // even the fallback locale did not load
            activity.dialog = ModalDialog.newInstance(activity, ModalDialog.ModalDialogType.RECENT_DOWNLOAD_NO_INTERNET,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    }, null, R.string.ktxtCH_dialog_recent_download_no_internet, R.string.ktxtCH_OK);
            activity.dialog.show();
            // Making the activity the dismiss listener means any dismissal, not only the OK
            // button, reaches onDismiss and finishes the splash screen.
            activity.dialog.setOnDismissListener(activity);
            ModalDialog.setDialogStyle(activity.dialog, activity, true);
        }
    }

    @Override
    public final void onRequestSuccess(DefaultValueHashMap translations) {
        // The locale is switched before the translations are applied. This way the rest of the app
        // sees the locale whose strings were actually loaded.
        CarhireApplication.setUserLocale(locale);
        SplashActivity.applyTranslations(activity, translations, locale, true);
        SplashActivity.proceedToSearch(activity);
    }
}
