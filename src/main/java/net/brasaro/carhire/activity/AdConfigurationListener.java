/*
 * Handles the server reply for the ad configuration requested by the splash screen. On success it
 * builds a configuration from the reply text, puts it on the application object and writes it to
 * "adconfigFile". On failure it only logs, so the default configuration stored beforehand stays in
 * place.
 */
package net.brasaro.carhire.activity;

import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.ads.AdsConfigurationFactory;

final class AdConfigurationListener implements RequestListener<String> {

    private SplashActivity activity;

    AdConfigurationListener(SplashActivity splashActivity) {
        activity = splashActivity;
    }

    @Override
    public final void onRequestFailure(SpiceException spiceException) {
        Log.e("AdConfiguration", "Cannot obtain ad configuration from server");
    }

    @Override
    public final void onRequestSuccess(String result) {
        activity.getCarhireApplication().adConfiguration = AdsConfigurationFactory
                .createAdConfiguration(result, activity);
        // This is written after the assignment, so the file and the application hold the same
        // configuration object.
        CarhireApplication.writeObjectToFile(activity.getCarhireApplication().adConfiguration, "adconfigFile");
    }

}
