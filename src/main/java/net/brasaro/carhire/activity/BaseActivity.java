/*
 * Gives every activity a SpiceManager, a network check, a restart flag and analytics. The manager
 * is created with the instance but is not started here. restartActivity sets the flag in a private
 * preferences file named after BaseActivity and relaunches the same intent; the new instance reads
 * the flag with checkIfActivityRestarted and clears it with setActivityIsRestarted, so it lasts
 * across one relaunch. sendAnalyticsData posts each event to every tracker in
 * CarhireApplication.analyticsTrackers and to FlurryAgent.
 */
package net.brasaro.carhire.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.SpiceManager;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.Constants;
import net.brasaro.carhire.R;
import net.brasaro.carhire.rest.CarhireSpiceService;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's activities: the SpiceManager (each subclass starts and stops it), the network
 * check, the restart flag and analytics.
 */
public class BaseActivity extends Activity {

    protected SpiceManager spiceManager = new SpiceManager(CarhireSpiceService.class);

    public SpiceManager getSpiceManager() {
        return spiceManager;
    }

    public CarhireApplication getCarhireApplication() {
        return (CarhireApplication) getApplication();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network, or a network that is not connected all
        // give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private SharedPreferences restartPreferences() {
        return getSharedPreferences(BaseActivity.class.getSimpleName(), MODE_PRIVATE);
    }

    /** True once after restartActivity(), until setActivityIsRestarted() clears it. */
    boolean checkIfActivityRestarted() {
        return restartPreferences().getBoolean(Constants.SP_RESTARTED_ACTIVITY, false);
    }

    void setActivityIsRestarted() {
        restartPreferences().edit().putBoolean(Constants.SP_RESTARTED_ACTIVITY, false).commit();
    }

    /** Starts the activity afresh, e.g. after a language change, marking it restarted. */
    public void restartActivity() {
        // Committed synchronously before finish(), so the flag is on disk when the relaunched
        // instance reads it.
        restartPreferences().edit().putBoolean(Constants.SP_RESTARTED_ACTIVITY, true).commit();
        finish();
        startActivity(getIntent());
    }

    protected void sendAnalyticsData(String category, String label, String action) {
        for (Tracker tracker : CarhireApplication.analyticsTrackers) {
            // Custom dimension 7 gets the same fixed value on every event.
            tracker.send(new HitBuilders.EventBuilder().setCustomDimension(7, "Android_Direct_Download").setCategory(category)
                    .setAction(action).setLabel(label).build());
        }
        Map<String, String> prm = new HashMap<String, String>();
        prm.put("Label", label);
        prm.put("Action", action);
        // The FlurryAgent event always takes its name from ga_category_home, whatever category was
        // passed; the category reaches only the trackers.
        FlurryAgent.logEvent(getString(R.string.ga_category_home), prm);
    }
}
