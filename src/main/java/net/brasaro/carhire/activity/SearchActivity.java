/*
 * Hosts the search form fragment and the overlays pushed above it (calendar picker, settings,
 * auto-suggest, about), along with a navigation drawer, a location hint, an ad banner and a
 * location-services dialog. Overlays report back through returnLocation and
 * returnCalendarPickerData. These forward the data to the SearchFormFragment, found by its
 * class-name tag, and pop the back stack; the calendar picker is popped after a delay through
 * handler. onSaveInstanceState records whether an overlay is on top, the drawer state,
 * shouldFallback and the type of any showing dialog, and onCreate and onRestoreInstanceState read
 * them back.
 */
package net.brasaro.carhire.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import net.brasaro.carhire.R;
import net.brasaro.carhire.ads.AdProviderPublisher;
import net.brasaro.carhire.ads.AdsConfigurationFactory;
import net.brasaro.carhire.dialogs.ModalDialog;
import net.brasaro.carhire.fragment.AboutFragment;
import net.brasaro.carhire.fragment.AutoSuggestFragment;
import net.brasaro.carhire.fragment.CalendarPickerFragment;
import net.brasaro.carhire.fragment.SearchFormFragment;
import net.brasaro.carhire.fragment.SettingsFragment;
import net.brasaro.carhire.model.CalendarPickerData;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.rest.pojo.autosuggest.PlaceDto;
import net.brasaro.carhire.widget.CustomDrawerLayout;
import net.brasaro.carhire.widget.TextView;

/**
 * Implementing DialogInterface.OnClickListener lets the activity handle the location dialog's
 * buttons in onClick.
 */
public class SearchActivity extends BaseActivity implements DialogInterface.OnClickListener {

    /**
     * Pops the back stack on every message it receives. Calendar-picker messages use
     * CalendarPickerFragment.class.hashCode() as their what, so onSaveInstanceState can find and
     * cancel them.
     */
    private Handler handler;

    private ModalDialog.ModalDialogType modalDialogType;

    /**
     * Restored from "should_fallback" when saved; otherwise it is true only when the intent
     * carries "calendarData".
     */
    public boolean shouldFallback = false;

    /**
     * Inflated once, then moved into whichever container inflateAdsView is given.
     */
    private View adsView;

    private CustomDrawerLayout drawerLayout;
    boolean drawerOpened;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * When false, the home button acts as back and the drawer is locked closed.
     */
    private boolean drawerIndicatorEnabled;

    private View hintBgTop;
    public RelativeLayout hintLayout;
    private TextView hintTitle;
    private TextView hintContent;
    private View hintPointer;
    private View pointerView;

    private AlertDialog locationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_search);

        hintLayout = (RelativeLayout) findViewById(R.id.hintLayout);
        hintBgTop = findViewById(R.id.hintBgTop);
        hintTitle = (TextView) findViewById(R.id.hintTitle);
        hintContent = (TextView) findViewById(R.id.hintContent);
        hintPointer = findViewById(R.id.hintPointer);

        drawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);

        pointerView = findViewById(R.id.pointer);

        final SearchActivity activity = this;

        // The Handler binds to the main looper because onCreate runs there. popBackStack throws
        // IllegalStateException once state has been saved, which is logged and ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // close fragment
                try {
                    activity.getFragmentManager().popBackStack();
                } catch (IllegalStateException e) {
                    Log.e(SearchActivity.class.getSimpleName(), "Activity is destroyed", e);
                }
            }
        };

        // If an overlay was on top when state was saved, the restored fragment manager already
        // holds the stack, so the form is not re-added. Looking up the tag reuses a fragment the
        // manager kept. executePendingTransactions attaches it now, because showSettings just
        // below fetches it by tag.
        if (savedInstanceState == null
                ||
                !savedInstanceState.getBoolean("BUNDLE_SEARCH_SCREEN_FRAGMENT_ON_TOP", false)) {
            FragmentManager fm = getFragmentManager();
            Fragment searchFragment = fm.findFragmentByTag(SearchFormFragment.class.getSimpleName());
            FragmentTransaction ft = fm.beginTransaction();
            if (searchFragment == null) {
                searchFragment = new SearchFormFragment();
                ft.replace(R.id.fragmentContainer, searchFragment, SearchFormFragment.class.getSimpleName());
            } else if (!searchFragment.isAdded() || searchFragment.isDetached() || searchFragment.isRemoving()) {
                ft.replace(R.id.fragmentContainer, searchFragment, SearchFormFragment.class.getSimpleName());
            }
            ft.commit();
            fm.executePendingTransactions();
        }

        setupDrawerToggle();

        if (checkIfActivityRestarted()) {
            showSettings();
            setActivityIsRestarted();
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("start_activity", false)) {
            showSettings();
        } else {

            Bundle extras = getIntent().getExtras();
            // A saved value wins over the intent, so after recreation the flag is not recomputed
            // from extras. The settings branches above leave it false.
            if (savedInstanceState != null && savedInstanceState.containsKey("should_fallback")) {
                shouldFallback = savedInstanceState.getBoolean("should_fallback");
            } else if (extras != null && extras.getSerializable("calendarData") != null) {
                shouldFallback = true;
            }
        }

        // Re-locate bundle if you need to display the location dialog
        if (savedInstanceState != null && savedInstanceState.containsKey("BUNDLE_CURRENT_MODAL_DIALOG_TYPE")) {
            // Only LOCATION_SERVICES_OFF is shown again; showModalDialog ignores other types.
            showModalDialog((ModalDialog.ModalDialogType) savedInstanceState.getSerializable("BUNDLE_CURRENT_MODAL_DIALOG_TYPE"));
        }

    }

    /**
     * Home-as-up makes the action bar's home button arrive in onOptionsItemSelected as
     * android.R.id.home.
     */
    private void setupDrawerToggle() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, 0, 0) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                drawerOpened = false;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerOpened = true;
            }
        };
        //Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and before onPostCreate, so the restored indicator state is in place
        // before syncState.
        drawerIndicatorEnabled = savedInstanceState.getBoolean("showDrawer");
        enableDisableDrawerToggle(drawerIndicatorEnabled);
        drawerOpened = savedInstanceState.getBoolean("drawerOpened");
        if (drawerOpened) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        spiceManager.start(this);

    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A showing location dialog is shown again from the saved state after recreation.
        if (locationDialog != null) {
            // Dismissed before super so the dialog window does not outlive the activity.
            locationDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        FragmentManager fm = getFragmentManager();

        outState.putBoolean("should_fallback", shouldFallback);

        outState.putBoolean("showDrawer", drawerIndicatorEnabled);
        outState.putBoolean("drawerOpened", drawerOpened);

        // Any of the four overlay fragments sets the flag, which tells onCreate not to replace
        // them with the form.
        Fragment calendarPickerFragment = fm.findFragmentByTag(CalendarPickerFragment.class.getSimpleName());
        if (calendarPickerFragment != null) {
            outState.putBoolean("BUNDLE_SEARCH_SCREEN_FRAGMENT_ON_TOP", true);
            // A pending delayed pop would fire after state is saved and fail. It is cancelled, and
            // the picker is popped synchronously while that is still allowed.
            if (handler.hasMessages(CalendarPickerFragment.class.hashCode())) {
                handler.removeMessages(CalendarPickerFragment.class.hashCode());

                fm.popBackStack();
                fm.executePendingTransactions();
            }
        }
        Fragment settingsFragment = fm.findFragmentByTag(SettingsFragment.class.getSimpleName());
        if (settingsFragment != null) {
            outState.putBoolean("BUNDLE_SEARCH_SCREEN_FRAGMENT_ON_TOP", true);
        }
        Fragment autoSuggestFragment = fm.findFragmentByTag(AutoSuggestFragment.class.getSimpleName());
        if (autoSuggestFragment != null) {
            outState.putBoolean("BUNDLE_SEARCH_SCREEN_FRAGMENT_ON_TOP", true);
        }
        Fragment aboutFragment = fm.findFragmentByTag(AboutFragment.class.getSimpleName());
        if (aboutFragment != null) {
            outState.putBoolean("BUNDLE_SEARCH_SCREEN_FRAGMENT_ON_TOP", true);
        }

        // Save bundle state for location dialog
        if (locationDialog != null && locationDialog.isShowing()) {
            outState.putSerializable("BUNDLE_CURRENT_MODAL_DIALOG_TYPE", modalDialogType);
        }

        super.onSaveInstanceState(outState);
    }

    public void showLocationDialog() {
        showModalDialog(ModalDialog.ModalDialogType.LOCATION_SERVICES_OFF);
    }

    private void showModalDialog(ModalDialog.ModalDialogType type) {
        switch (type) {
            case LOCATION_SERVICES_OFF:
                // The style is applied after show(), once the AlertDialog has built its views.
                locationDialog = ModalDialog.newInstance(this, type, this, this, 0, 0);
                this.modalDialogType = type;
                locationDialog.show();
                ModalDialog.setDialogStyle(locationDialog, this, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        AutoSuggestFragment autoSuggestFragment = (AutoSuggestFragment) fm.findFragmentByTag(AutoSuggestFragment.class.getSimpleName());

        // If the auto-suggest screen is shown, let its fragment handle back as well.
        if (autoSuggestFragment != null && autoSuggestFragment.isAdded()) {
            autoSuggestFragment.onBackPressed();
        }
        // super still runs after the fragment's handler, so the back stack is popped or the
        // activity finishes as usual.
        super.onBackPressed();
    }

    // ------------------------------------------------------------------------
    // Logic to show the location hint
    public void showHint(final View hintPointerAnchor, final View pointerAnchor) {
        // The preference is written before the null check, so it is recorded even when the layout
        // has no hint views.
        SharedPreferences settings = getSharedPreferences("hintBundles", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("newLocationHint", true);
        editor.commit();

        if (hintLayout != null) {
            hintTitle.setTranslatedText();
            hintContent.setTranslatedText();

            ViewTreeObserver observer = hintPointerAnchor.getViewTreeObserver();
            // getTop, getBottom and getLocationOnScreen return 0 before layout, so positioning
            // waits for a global layout pass.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (getCarhireApplication().isTablet()) {
                        // The heights follow the anchor's top and bottom, plus the action bar height
                        // on phones.
                        hintBgTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, hintPointerAnchor.getTop()));
                        hintPointer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, hintPointerAnchor.getBottom()));
                    } else {
                        hintBgTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, hintPointerAnchor.getTop() + getActionBar().getHeight()));
                        hintPointer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getActionBar().getHeight() + hintPointerAnchor.getBottom()));
                    }

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pointerView.getLayoutParams();
                    int[] location = new int[2];
                    pointerAnchor.getLocationOnScreen(location);
                    // Centres nothing exactly: for an anchor at screen x 200 and a pointer 40
                    // wide, the left margin is 200 - 10 = 190.
                    params.leftMargin = location[0] - pointerView.getWidth() / 4;
                    pointerView.setLayoutParams(params);

                    hintLayout.setVisibility(View.VISIBLE);

                    // Removing the listener limits repositioning to the first layout pass.
                    hintPointerAnchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

            });

        }
    }

    public void dismissHint() {
        hintLayout.setVisibility(View.GONE);
    }

    public void onHintLayoutElementClicked(View v) {
        hintLayout.setVisibility(View.GONE);
    }

    // ------------------------------------------------------------------------

    public void returnLocation(PlaceDto place, AutoSuggestFragment.PickType pickType, SearchFormData searchFormData) {
        // The back stack is popped even when the form fragment is not found.
        FragmentManager fm = getFragmentManager();
        SearchFormFragment searchFragment = (SearchFormFragment) fm.findFragmentByTag(SearchFormFragment.class.getSimpleName());
        if (searchFragment != null) {
            searchFragment.setLocation(place, pickType, searchFormData);
        }
        fm.popBackStack();
    }

    public void returnCalendarPickerData(CalendarPickerData data) {
        FragmentManager fm = getFragmentManager();
        SearchFormFragment searchFragment = (SearchFormFragment) fm.findFragmentByTag(SearchFormFragment.class.getSimpleName());
        if (searchFragment != null) {
            searchFragment.setCalendarPickerData(data);
        }
        // trigger a handler to delay popping the CalendarPicker.
        Message message = handler.obtainMessage();
        // The data reaches the form at once, but the picker closes after the
        // calendarPickerReturnDelay resource interval.
        message.what = CalendarPickerFragment.class.hashCode();
        handler.sendMessageDelayed(message, getResources().getInteger(R.integer.calendarPickerReturnDelay));
    }

    public void showSettings() {
        FragmentManager fm = getFragmentManager();
        SearchFormFragment searchFragment = (SearchFormFragment) fm.findFragmentByTag(SearchFormFragment.class.getSimpleName());
        // Relies on the form fragment that onCreate attached synchronously; without it this call
        // throws NullPointerException.
        searchFragment.onSettingsClick();
    }

    public void openCloseNavigationDrawer() {
        // With the indicator disabled, the home button behaves as back.
        if (!drawerIndicatorEnabled) {
            onBackPressed();
        } else if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    public void enableDisableDrawerToggle(boolean enable) {
        drawerIndicatorEnabled = enable;
        // Covers calls that arrive before onCreate reaches setupDrawerToggle, which runs after the
        // form fragment's transaction executes.
        if (drawerToggle == null) {
            setupDrawerToggle();
        }
        drawerToggle.setDrawerIndicatorEnabled(drawerIndicatorEnabled);
        drawerToggle.setHomeAsUpIndicator(R.drawable.actionbar_ic_ab_up);
        // Locking the drawer closed stops a swipe from opening it while the up arrow is shown.
        drawerLayout.setDrawerLockMode(drawerIndicatorEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void inflateAdsView(ViewGroup adsLayout) {
        if (adsView == null) {
            // load ads layout
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            adsView = inflater.inflate(R.layout.ads_view, null);

            final LinearLayout layout = (LinearLayout) adsView.findViewById(R.id.adViewLayout);
            PublisherAdView adView = new PublisherAdView(this);
            adView.setAdSizes(AdSize.BANNER);
            adView.setAdUnitId(getString(R.string.dfp_ad_url, AdsConfigurationFactory.AdScreen.SEARCHFORM.toString()));
            View fallBackLayout = adsView.findViewById(R.id.adFallbackLayoutBanners);
            // adding view to main layout
            layout.addView(adView);

            ProgressBar adProgressBar = (ProgressBar) adsView.findViewById(R.id.adProgressBar);
            AdProviderPublisher provider = new AdProviderPublisher(adProgressBar, fallBackLayout, this, getCarhireApplication().getUserLocale(), true, false);

            provider.createView(AdSize.BANNER, provider.getAdsParametersMap(null, AdsConfigurationFactory.AdScreen.SEARCHFORM.toString()), layout);
        }
        // A view can have only one parent, and addView throws otherwise, so the cached view is
        // detached from its previous container first.
        ViewGroup parent = (ViewGroup) adsView.getParent();
        if (parent != null) {
            parent.removeView(adsView);
        }
        adsLayout.addView(adsView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        // The home tap still falls through to super's result.
        case android.R.id.home:
            openCloseNavigationDrawer();
            break;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every button dismisses the dialog first.
        dialog.dismiss();
        // Only the positive button opens the location settings.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

}
