/*
 * Shared base for the app's dialog fragments, which can also be embedded in an activity.
 * setupActionBar configures the host's action bar differently depending on whether getDialog() is
 * non-null. onTouch keeps an app-wide touch counter stored statically in CarhireApplication, and
 * the analytics helpers send each event to every registered Google Analytics tracker and to
 * Flurry. setPointer draws an arrow toward a source view: subclasses must assign arrowPointer and
 * arrowPointerLayout, and callers must call setSourceView, before setPointer runs, because the
 * position is computed later in a one-shot layout callback.
 */
package net.brasaro.carhire.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.R;
import net.brasaro.carhire.activity.BaseActivity;
import net.brasaro.carhire.listener.OnDialogFragmentDismiss;

/**
 * Base class for the dialog fragments. Provides action bar setup, touch counting, analytics and positioning of an
 * arrow pointer towards a source view.
 */
public abstract class BaseDialogFragment extends DialogFragment implements View.OnTouchListener {

	/**
	 * Optional callback run after dismissal; it stays null unless setOnDialogFragmentDismiss is
	 * called, and onDismiss skips it while null.
	 */
	protected OnDialogFragmentDismiss onDialogFragmentDismiss;

	/**
	 * View the arrow points at; when it is null, setPointer hides arrowPointerLayout instead of
	 * positioning it.
	 */
	protected View sourceView;
	/**
	 * The arrow itself; its measured height offsets the computed top margin, and it must be
	 * non-null whenever sourceView is set.
	 */
	protected View arrowPointer;
	/**
	 * Container whose layout params setPointer replaces; its parent must be a RelativeLayout or a
	 * LinearLayout.
	 */
	protected RelativeLayout arrowPointerLayout;

	/**
	 * Does nothing here; subclasses override it to put translated strings into their views.
	 */
	protected void applyTranslation() {

	}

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
		// Requires the host activity to be a BaseActivity and the fragment to be attached, because
		// getActivity() returns null when detached and this call then throws NullPointerException.
		return ((BaseActivity) getActionBarActivity()).getCarhireApplication();
	}

	/**
	 * Returns null here, so setupActionBar sets a null title unless a subclass overrides this.
	 */
	protected String getTranslatedTextForActionBar() {
		return null;
	}

	/**
	 * No-op by default; subclasses override it for their own back handling.
	 */
	protected void onBackPressed() {

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Calls super first so the framework finishes dismissing before the listener reacts.
		super.onDismiss(dialog);
		if (onDialogFragmentDismiss != null) {
			onDialogFragmentDismiss.onDialogFragmentDismiss();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The counter is static in CarhireApplication and shared by every view using this
		// listener, so it counts fingers currently down across all of them. Example: pressing view
		// A takes it from 0 to 1 and A gets the event; pressing view B while A is held sees 1, so
		// B's ACTION_DOWN is consumed and the counter becomes 2; lifting both brings it back to 0.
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
			// ACTION_UP and ACTION_CANCEL both decrement, so an interrupted gesture still releases
			// its count.
			CarhireApplication.setTouchedElements(CarhireApplication.getTouchedElements() - 1);
            break;
		case MotionEvent.ACTION_CANCEL:
			CarhireApplication.setTouchedElements(CarhireApplication.getTouchedElements() - 1);
			break;
		default:
			break;
		}
		// Returning true swallows the event, so the view's own click handling never sees it.
		return consumeEvent;
	}

	/**
	 * Each tracker receives an event with custom dimension 7 set to the fixed value below, plus
	 * the given category, action and label. Flurry receives only the label and action, under an
	 * event name taken from R.string.ga_category_home whatever category is passed.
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
			// The screen name is set on the tracker before sending, so the screen-view hit carries
			// it.
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	public void setOnDialogFragmentDismiss(OnDialogFragmentDismiss onDialogFragmentDismiss) {
		this.onDialogFragmentDismiss = onDialogFragmentDismiss;
	}

	/**
	 * Positions the arrow pointer next to the <code>sourceView</code>. The <code>MarginLayoutParams</code> used depend on
	 * whether <code>arrowPointerLayout</code> is placed in a RelativeLayout or a LinearLayout.
	 * 
	 * @param atSourceCenter
	 *            if true, the pointer layout takes the full height and the pointer is aligned to the source view's
	 *            center; otherwise it is placed relative to the top of the dialog fragment's view
	 */
	protected void setPointer(final boolean atSourceCenter) {

		// Without a source view there is nothing to point at, so the pointer layout is hidden and
		// no layout listener is registered.
		if (sourceView == null) {
			if (arrowPointerLayout != null) {
				arrowPointerLayout.setVisibility(View.GONE);
			}
		} else {
			// Checked up front, so a subclass that never assigned the pointer views fails here
			// rather than inside the layout callback.
			if (arrowPointer == null || arrowPointerLayout == null) {
				throw new IllegalArgumentException(getString(R.string.ArrowPointerExceptionMessage));
			}
			arrowPointerLayout.setVisibility(View.VISIBLE);
			ViewTreeObserver viewTreeObserver = arrowPointer.getViewTreeObserver();
			assert viewTreeObserver != null;
			final DialogFragment fragment = this;
			// Positions are read in a global layout callback because screen locations and measured
			// heights are only valid after layout. The listener removes itself at the end, so it
			// runs once per setPointer call.
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					ViewGroup.MarginLayoutParams params;
					Log.i("Parent: ", arrowPointerLayout.getParent().getClass().getSimpleName());

					// New params are built of the parent's type because a RelativeLayout or
					// LinearLayout expects its own LayoutParams subclass; a MATCH_PARENT height
					// lets the margin place the arrow anywhere along the full height.
					if (arrowPointerLayout.getParent() instanceof RelativeLayout) {
						params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, atSourceCenter ? RelativeLayout.LayoutParams.MATCH_PARENT
								: RelativeLayout.LayoutParams.WRAP_CONTENT);
					} else if (arrowPointerLayout.getParent() instanceof LinearLayout) {
						params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, atSourceCenter ? LinearLayout.LayoutParams.MATCH_PARENT
								: LinearLayout.LayoutParams.WRAP_CONTENT);
					} else {
						throw new IllegalArgumentException("arrowPointerLayout need to be in LinearLayout or  RelativeLayout");
					}

					int[] sourceViewPosition = new int[2];
					sourceView.getLocationOnScreen(sourceViewPosition);

					if (atSourceCenter) {
						// Example: a source top at screen y 400, a source height of 100 and an
						// arrow height of 20 give a top margin of 400 + 50 − 20 = 430.
						params.topMargin = sourceViewPosition[1] + sourceView.getHeight() / 2 - arrowPointer.getMeasuredHeight();
					} else {
						int displayPosition[] = new int[2];
						fragment.getView().getLocationOnScreen(displayPosition);
						Log.i("Dialog position", displayPosition[1] + "");
						// The offset is the source's distance below the top of this fragment's
						// view. With the source at y 400, the view at y 150 and an arrow of height
						// 20, the margin is 400 − 150 + 20 = 270; a source at or above the view's
						// top gives 0.
						if (sourceViewPosition[1] - displayPosition[1] > 0) {
							params.topMargin = sourceViewPosition[1] - displayPosition[1] + arrowPointer.getMeasuredHeight();
						} else {
							params.topMargin = 0;
						}
					}
					arrowPointerLayout.setLayoutParams(params);
					// Below API 16 only the older removeGlobalOnLayoutListener name exists, hence
					// this branch and the NewApi suppression.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						arrowPointer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						arrowPointer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			});
		}
	}

	public void setSourceView(View sourceView) {
		this.sourceView = sourceView;
	}

	/**
	 * Sets up the action bar: when shown as a dialog only the logo is used, otherwise the full header with title and
	 * home navigation is shown.
	 */
	protected void setupActionBar() {
		// getDialog() is non-null when the fragment is shown as a dialog and null when it is
		// embedded in an activity layout.
		if (getDialog() != null) {
			getActionBar().setDisplayUseLogoEnabled(true);
			getActionBar().setHomeButtonEnabled(false);
		} else {
			getActionBar().setDisplayUseLogoEnabled(false);
			getActionBar().setDisplayShowHomeEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_header_with_underline));
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setTitle(getTranslatedTextForActionBar());
		}
	}

	protected void setupTabletLayout() {

	}

}
