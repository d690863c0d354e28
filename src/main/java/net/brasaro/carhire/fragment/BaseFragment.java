/*
 * Abstract base for fragments embedded in an activity, with the same touch counter and analytics
 * helpers as BaseDialogFragment but always showing the full action bar header. Subclasses must
 * supply applyTranslation, the action bar title and setupTabletLayout. onStart and onStop report
 * to New Relic's ApplicationStateMonitor, and _nr_setTrace meets TraceFieldInterface with an empty
 * body.
 */
package net.brasaro.carhire.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.R;
import net.brasaro.carhire.activity.BaseActivity;

/**
 * Base class for the fragments. Provides action bar setup, touch counting and analytics.
 */
@Instrumented
public abstract class BaseFragment extends Fragment implements View.OnTouchListener, TraceFieldInterface {

	protected abstract void applyTranslation();

	/**
	 * Returns the <code>ActionBar</code> of the activity returned by {@link #getActionBarActivity()}.
	 * 
	 * @return <code>ActionBar</code>
	 */
	public ActionBar getActionBar() {
		return getActionBarActivity().getActionBar();
	}

	/**
	 * Returns the <code>Activity</code> used for action bar operations.
	 * 
	 * @return the activity this fragment is attached to
	 */
	public Activity getActionBarActivity() {
		return getActivity();
	}

	public CarhireApplication getCarhireApplication() {
		// Returns null rather than throwing when the fragment is detached; a non-null host must be
		// a BaseActivity.
		return getActionBarActivity() != null ? ((BaseActivity) getActionBarActivity()).getCarhireApplication() : null;
	}

	protected abstract String getTranslatedTextForActionBar();

	/**
	 * Public no-op hook; subclasses override it for their own back handling.
	 */
	public void onBackPressed() {

	}

	@Override
	public void onStart() {
		super.onStart();
		// Called after super.onStart, so the monitor sees a start each time the fragment becomes
		// visible; onStop mirrors it with a stop.
		ApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	public void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Same app-wide counter as in BaseDialogFragment: an ACTION_DOWN is consumed when another
		// touch is already counted, and UP or CANCEL decrement the counter.
		boolean consumeEvent = false;
		Log.d(" ====> ", "Motion: " + event.getAction() + " , Val: " + CarhireApplication.getTouchedElements());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (CarhireApplication.getTouchedElements() != 0) {
				consumeEvent = true;
			}
			CarhireApplication.setTouchedElements(CarhireApplication.getTouchedElements() + 1);
			break;
		case MotionEvent.ACTION_UP:
			CarhireApplication.setTouchedElements(CarhireApplication.getTouchedElements() - 1);
			break;
		case MotionEvent.ACTION_CANCEL:
			CarhireApplication.setTouchedElements(CarhireApplication.getTouchedElements() - 1);
			break;
		default:
			break;
		}
		return consumeEvent;
	}

	/**
	 * Google Analytics trackers receive the category, action and label with custom dimension 7;
	 * Flurry always logs under the R.string.ga_category_home name and ignores the category.
	 */
	protected void sendAnalyticsData(String category, String label, String action) {
		// GA
		for (Tracker tracker : CarhireApplication.analyticsTrackers) {
			tracker.send(new HitBuilders.EventBuilder().setCustomDimension(7, "Android_Direct_Download").setCategory(category)
					.setAction(action).setLabel(label).build());
		}
		// Flurry
		Map<String, String> prm = new HashMap<String, String>();
		prm.put("Label", label);
		prm.put("Action", action);
		FlurryAgent.logEvent(getString(R.string.ga_category_home), prm);
	}

	protected void sendScreenViewData(String screenName) {
		// GA
		for (Tracker tracker : CarhireApplication.analyticsTrackers) {
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	/**
	 * Sets up the full action bar header with title and home navigation.
	 */
	protected void setupActionBar() {
		// Must run while attached: getActionBar() depends on getActivity() being non-null and the
		// host having an action bar.
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_header_with_underline));
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		// The title comes from the subclass's getTranslatedTextForActionBar.
		getActionBar().setTitle(getTranslatedTextForActionBar());
	}

	protected abstract void setupTabletLayout();

	@Override
	public void _nr_setTrace(Trace trace) {
	}
}
