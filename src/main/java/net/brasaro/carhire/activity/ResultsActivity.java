/*
 * Shows car-hire quotes for one search, receiving them in batches from a QuotesRequestHelper
 * through the QuotesRequestListener callbacks. Each batch is merged into searchResultsData,
 * cleaned and redrawn in ResultsListFragment, and onAllProvidersResponse or onLastRequestSuccess
 * ends the search. A SearchingFragment and an animated progress bar stand in until quotes arrive,
 * and a right-hand drawer hosts the filter or sort fragment chosen from the menu. The search
 * state, request counter and SIPP map are saved and restored across recreation so an unfinished
 * search can resume. On resume after a finished search, the pick-up date and the request age are
 * checked, and a dialog either refreshes the query or closes the screen.
 */
package net.brasaro.carhire.activity;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.Constants;
import net.brasaro.carhire.R;
import net.brasaro.carhire.adapter.ActionBarSpinnerAdapter;
import net.brasaro.carhire.ads.AdProviderPublisher;
import net.brasaro.carhire.ads.AdsConfigurationFactory;
import net.brasaro.carhire.dialogs.BookingDialog;
import net.brasaro.carhire.dialogs.ModalDialog;
import net.brasaro.carhire.dialogs.PhoneDialog;
import net.brasaro.carhire.filters.SortOption;
import net.brasaro.carhire.fragment.BookingFragment;
import net.brasaro.carhire.fragment.ResultsListFragment;
import net.brasaro.carhire.fragment.SearchingFragment;
import net.brasaro.carhire.fragment.SortFragment;
import net.brasaro.carhire.fragment.drawer.FilterOptionsFragment;
import net.brasaro.carhire.fragment.maps.GoogleFullscreenMapFragment;
import net.brasaro.carhire.listener.QuotesRequestListener;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.model.SearchResultsData;
import net.brasaro.carhire.rest.pojo.QuoteRequestDto;
import net.brasaro.carhire.rest.pojo.SippCodeDto;
import net.brasaro.carhire.rest.pojo.results.ProviderDto;
import net.brasaro.carhire.rest.pojo.results.QuoteDto;
import net.brasaro.carhire.rest.pojo.results.QuotesResponseDto;
import net.brasaro.carhire.translations.Translations;
import net.brasaro.carhire.util.AnimationHelper;
import net.brasaro.carhire.util.QuotesRequestHelper;
import net.brasaro.carhire.util.SippCodesUtil;

/**
 * Activity containing a list of quotes.
 * <p/>
 * The list of best quotes and possibility of filtering and sorting
 * them. When you click on a quote, you are opened a booking page for this quote.
 * This Activity is a container of the ResultsListFragment
 */

public class ResultsActivity extends BaseActivity implements ActionBar.OnNavigationListener,
        DialogInterface.OnClickListener, DialogInterface.OnDismissListener, DrawerLayout.DrawerListener,
        QuotesRequestListener {

    /**
     * Longest progress animation, in milliseconds, used when the bar starts from its lowest
     * position.
     */
    private static final int ANIMATION_DURATION_MAX = 30000;
    private QuotesRequestHelper quotesRequestHelper;
    private SearchFormData searchFormData;
    private SearchResultsData searchResultsData;
    /**
     * Saved and restored under BUNDLE_RESULTS_SORTED; it is public, so other code can read or set
     * it.
     */
    public boolean isSorted = false;
    /**
     * Last status code passed to onServerError, or -1 when there is none; a saved non-minus-one
     * value shows the error dialog again after restore.
     */
    private int serverErrorCode = -1;
    /**
     * Held so a second server error shows no new dialog while one is still on screen.
     */
    private AlertDialog errorDialog;
    /**
     * Only the most recent animator is kept, so onStop and onServerError cancel just the one
     * started last.
     */
    private ObjectAnimator progressAnimator;
    private Menu menu;
    private ProgressBar searchProgressBar;
    private FrameLayout adsLayout;
    private LinearLayout adViewLayout;
    private Spinner sortSpinner;
    private FragmentManager fragmentManager;
    private View adsView;
    private AdProviderPublisher adProvider;
    private DrawerLayout drawerLayout;
    private FrameLayout drawerFragmentContainer;
    /**
     * True from the time a request starts until the final response, a server error or a stopped
     * continuation; filterAndSortQuotes reads it to decide whether an empty list means too many
     * filters.
     */
    private boolean searchInProgress = false;
    /**
     * Keys for onSaveInstanceState and onRestoreResultsState; both methods must use the same
     * names.
     */
    private static final String BUNDLE_RESULTS_SERVER_ERROR = "BUNDLE_RESULTS_SERVER_ERROR";
    private static final String BUNDLE_RESULTS_SORTED = "BUNDLE_RESULTS_SORTED";
    private static final String BUNDLE_QUOTE_NO = "BUNDLE_QUOTE_NO";
    private static final String CURRENT_VIEW_ID = "CURRENT_VIEW_ID";
    /**
     * Menu item id whose fragment the drawer shows now, so pressing the same item again closes the
     * drawer instead of rebuilding it.
     */
    private int currentViewId;
    /**
     * Kept so onPause can dismiss an expiry dialog that is still showing.
     */
    private AlertDialog modalDialog;

    private void animateProgressBar() {
        // A bar at 0 is treated as 1, so a fresh search animates from 1 to 6000 over 30000 - 1 *
        // 30000 / 6000 = 29995 ms.
        int actualProgress = searchProgressBar.getProgress() == 0 ? 1 : searchProgressBar.getProgress();
        progressAnimator =
                ObjectAnimator.ofInt(searchProgressBar, "progress", actualProgress, 6000);
        // The duration is the share of the 30000 ms still left: a bar at 3000 gets 15000 ms, and a
        // bar already at 6000 gets 0.
        progressAnimator.setDuration(ANIMATION_DURATION_MAX - (actualProgress * ANIMATION_DURATION_MAX / 6000));
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Each call replaces the field, so the animator started before is no longer referenced
        // here.
        progressAnimator.start();
    }

    /**
     * Returns the type of the first checked sort option, or null when none is checked; callers
     * pass it straight to sortQuotes.
     */
    private SortOption.SortType getCheckedSortType() {
        for (SortOption tempSortOption : searchResultsData.getCurrentSortOptions()) {
            if (tempSortOption.isChecked()) {
                return tempSortOption.getType();
            }
        }

        return null;
    }

    /**
     * Depth-first search that collects every Spinner in the view tree, parents before children and
     * in child order, so index 0 is the first Spinner met from the top.
     */
    private List<View> findSpinners(ViewGroup root) {
        List<View> spinners = new ArrayList<View>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View view = root.getChildAt(i);
            if (view instanceof Spinner) {
                spinners.add(view);
            } else if (view instanceof ViewGroup) {
                spinners.addAll(findSpinners((ViewGroup) view));
            }
        }
        return spinners;
    }

    /**
     * Puts a FilterOptionsFragment in the drawer for the filters item and a SortFragment for any
     * other id, each tagged with its simple class name so resetFilters can find the filter
     * fragment by tag.
     */
    private void showDrawerFragment(int viewId) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(drawerFragmentContainer.getId(), viewId == R.id.action_filters ? new FilterOptionsFragment() : new
                        SortFragment(),
                viewId == R.id.action_filters ? FilterOptionsFragment.class.getSimpleName() :
                        SortFragment.class.getSimpleName());

        ft.commit();

        currentViewId = viewId;
    }

    /**
     * Closes any booking or phone dialog first, so the expiry dialog is the only dialog on screen.
     */
    private void showModalDialog(ModalDialog.ModalDialogType type){
        DialogFragment bookingDialog = (DialogFragment) getFragmentManager().findFragmentByTag(
                BookingDialog.class.getSimpleName());
        if (null != bookingDialog) {
            bookingDialog.dismiss();
        }
        DialogFragment phoneDialog =
                (DialogFragment) getFragmentManager().findFragmentByTag(
                        PhoneDialog.class
                                .getSimpleName());
        if (phoneDialog != null) {
            phoneDialog.dismiss();
        }
        // A refresh dialog routes its buttons to this activity's onClick, where the positive
        // button reruns the query; other types get a listener that just closes the screen.
        if(type == ModalDialog.ModalDialogType.RESULTS_REFRESH) {
            modalDialog = ModalDialog.newInstance(this,
                    type, this, this,0,0);
            modalDialog.show();
            ModalDialog.setDialogStyle(modalDialog,this,false);
        }
        else {
            modalDialog = ModalDialog.newInstance(this,
                    type, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, null,0,0);
            modalDialog.show();
            ModalDialog.setDialogStyle(modalDialog,this,false);
        }
    }

    /**
     * Merges one response batch into the stored results instead of replacing them, so quotes from
     * earlier providers stay listed.
     */
    private void mergeSearchResults(SearchResultsData results) {
        // The stored response is changed in place and then set back, so the first batch after
        // prepareQuoteRequestHelper fills the empty DTO that method put in.
        if (searchResultsData == null) {
            searchResultsData = new SearchResultsData();
        }
        QuotesResponseDto oldData;
        if (searchResultsData.getQuotesResponseDto() == null) {
            oldData = new QuotesResponseDto();
        } else {
            oldData = searchResultsData.getQuotesResponseDto();
        }
        // Set quote list
        if (oldData.getQuotes() == null || oldData.getQuotes().length == 0) {
            oldData.setQuotes(results.getQuotesResponseDto().getQuotes());
        } else {
            // Adds only new quotes that are not equal to one already held, as judged by
            // QuoteDto.equals; old quotes stay first and new ones follow in their order of
            // arrival.
            List<QuoteDto> quotesCollection = new ArrayList<QuoteDto>(Arrays.asList(oldData.getQuotes()));
            for (QuoteDto dtoToAdd : Arrays.asList(results.getQuotesResponseDto().getQuotes())) {
                if (!quotesCollection.contains(dtoToAdd)) {
                    quotesCollection.add(dtoToAdd);
                }
            }
            oldData.setQuotes(quotesCollection.toArray(new QuoteDto[quotesCollection.size()]));
        }
        // Set quote count
        oldData.setQuotesCount(oldData.getQuotesCount() == 0 ? results.getQuotesResponseDto().getQuotesCount() : (oldData
                .getQuotesCount() + results
                .getQuotesResponseDto().getQuotesCount()));
        // Set query details
        oldData.setQueryDetails(results.getQuotesResponseDto().getQueryDetails());
        // Set provider map
        Map<String, ProviderDto> oldMap = oldData.getProviders();
        if (oldMap == null || oldMap.isEmpty()) {
            oldData.setProviders(results.getQuotesResponseDto().getProviders());
        } else {
            Map<String, ProviderDto> newMap = results.getQuotesResponseDto().getProviders();
            // Provider entries with a key already present are overwritten by the newer batch.
            for (Map.Entry<String, ProviderDto> entry : newMap.entrySet()) {
                oldMap.put(entry.getKey(), entry.getValue());
            }
            oldData.setProviders(oldMap);
        }

        searchResultsData.setRequestDate(results.getRequestDate());
        // Set quotes and providers
        searchResultsData.setQuotesResponseDto(oldData);
    }

    /**
     * Drops stored quotes that cannot be drawn, adds ad quotes when allowed, and then shows the
     * list fragment or refreshes the one present; nothing happens when there are no quotes.
     */
    private void updateResultsList(boolean resetPosition) {
        ResultsListFragment listFragment = (ResultsListFragment) getFragmentManager()
                .findFragmentByTag(ResultsListFragment.class.getSimpleName());
        if (searchResultsData.getQuotesResponseDto().getQuotes().length > 0) {
            QuotesResponseDto quotesResponseDto = this.searchResultsData.getQuotesResponseDto();
            QuoteDto[] quotesArray = quotesResponseDto.getQuotes();
            List<QuoteDto> quoteDtos = new ArrayList<QuoteDto>();
            Map<String, ProviderDto> providers = quotesResponseDto.getProviders();
            for (QuoteDto quoteDto : quotesArray) {
                // A quote is kept only when its website id maps to a provider and its SIPP code
                // maps to an entry with an image URL, so quotes received before the SIPP map is
                // set are dropped.
                ProviderDto provider = providers.get(quoteDto.getWebsite_id());
                SippCodeDto carImage = SippCodesUtil.getInstance().getDtoForSipp(quoteDto.getSipp());

                if (provider != null && carImage != null && carImage.getRelativeImageURL() != null) {
                    quoteDtos.add(quoteDto);
                }
            }
            // The filtered array replaces the stored one, so dropped quotes are gone from
            // searchResultsData and not just hidden.
            quotesResponseDto.setQuotes(quoteDtos.toArray(new QuoteDto[quoteDtos.size()]));
            searchResultsData.setQuotesResponseDto(quotesResponseDto);

            // Ad quotes are added only when the results-screen slot is enabled and the pick-up
            // place is not "Nearby".
            if (getCarhireApplication().isAdForSlotEnabled(AdsConfigurationFactory.AdScreen.RESULTSCREEN.toString())
                    && isAdsVisible()) {
                this.searchResultsData.addAdQuotesToList();
            }
            if (listFragment == null) {
                showResultsListFragment();
            } else {
                // An existing list is redrawn and then sorted again by the checked option, since
                // new quotes arrive unsorted.
                listFragment.updateListView(false, resetPosition);
                if (this.searchResultsData.getCurrentSortOptions() != null) {
                    listFragment.sortQuotes(getCheckedSortType(), false);
                }
            }

        }
    }

    /**
     * Puts the list fragment on screen, in a separate container on tablets and in place of the
     * searching fragment on phones.
     */
    private void showResultsListFragment() {
        fragmentManager = getFragmentManager();
        ResultsListFragment fragment = (ResultsListFragment) fragmentManager.findFragmentByTag(ResultsListFragment
                .class.getSimpleName());
        if (fragment == null) {

            fragment = ResultsListFragment.newInstance(searchResultsData.getQuotesResponseDto());
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (getCarhireApplication().isTablet()) {
            SearchingFragment searchingFragment = (SearchingFragment) fragmentManager.findFragmentByTag
                    (SearchingFragment.class.getSimpleName());
            // On tablets the searching fragment lives in another container, so it must be removed
            // explicitly instead of being replaced.
            transaction.remove(searchingFragment);
            transaction.replace(R.id.fragmentListContainer, fragment, ResultsListFragment.class.getSimpleName());
        } else {
            transaction.replace(R.id.fragmentContainer, fragment, ResultsListFragment.class.getSimpleName());
        }

        transaction.commit();

        // Runs the commit at once so the fragment is attached before sortQuotes is called on it
        // below.
        getFragmentManager().executePendingTransactions();

        if (searchResultsData.getCurrentSortOptions() != null) {
            fragment.sortQuotes(getCheckedSortType(), false);
        }

        // On phones the ad banner container is hidden once the list is shown.
        if (!getCarhireApplication().isTablet()) {
            adsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True when at least expirationTime whole minutes have passed since start; a null start is
     * never expired.
     */
    public static boolean isExpirationTimePassed(Calendar start, int expirationTime) {
        boolean isTimeExpired = false;
        if (start != null) {
            // Changes the caller's Calendar by zeroing its seconds. Example: a start of 10:00:45
            // becomes 10:00:00, so at 10:14:59 the difference floors to 14 minutes and a limit of
            // 15 is not reached, while at 10:15:00 it is.
            start.set(Calendar.SECOND, 0);
            long millisDif = Calendar.getInstance().getTimeInMillis() - start.getTimeInMillis();

            if ((millisDif / Constants.ONE_MINUTE_IN_MILLISECONDS) >= expirationTime) {
                isTimeExpired = true;
            }
        }
        return isTimeExpired;
    }

    /**
     * Rebuilds the request helper after a restore and carries on from request number quoteNumber;
     * when the counter has reached MAX_RECONECT_REQUERY_COUNTER or there is no request DTO, the
     * search is treated as finished.
     */
    public void continueRequest(QuoteRequestDto quoteRequestDto, int quoteNumber) {
        quotesRequestHelper = new QuotesRequestHelper(searchFormData, this);

        if (quoteNumber < Constants.MAX_RECONECT_REQUERY_COUNTER && quoteRequestDto != null) {
            quotesRequestHelper.continueRequests(quoteRequestDto, quoteNumber, this);
            searchInProgress = true;
        } else {
            searchInProgress = false;
            setProgressBarVisibilityWithAnimation(false);
        }
    }

    /**
     * Applies the current filters and sort to the data, then mirrors the result in the list
     * fragment.
     */
    public void filterAndSortQuotes() {
        searchResultsData.filterAndSortQuotes();
        // Both lookups use the same tag and so give the same fragment; if none is registered, the
        // first call on it throws and the catch only logs, leaving the data filtered but the list
        // as it was.
        ResultsListFragment listFragment = (ResultsListFragment) getFragmentManager().findFragmentByTag
                (ResultsListFragment.class.getSimpleName());
        try {
            ResultsListFragment fragment = (ResultsListFragment) getFragmentManager().findFragmentByTag
                    (ResultsListFragment.class.getSimpleName());

            if (getCarhireApplication().isAdForSlotEnabled(AdsConfigurationFactory.AdScreen.RESULTSCREEN.toString()) && isAdsVisible()) {
                this.searchResultsData.addAdQuotesToList();
            }
            fragment.updateListView(true, false);

            // An empty list after filtering counts as too many filters only once the search has
            // finished, since later batches could still add quotes.
            if (searchResultsData.getQuotesResponseDto().getQuotes().length == 0 && !isSearchInProgress()) {
                fragment.showTooManyFiltersLayout();
            } else {
                hideTooManyFiltersFragment();
            }
            listFragment.sortQuotes(getCheckedSortType(), true);
        } catch (NullPointerException npe) {
            Log.i("ResultsListFragment", "Fragment isn't on the top of stack", npe);
        }
    }

    public LinearLayout getAdsLayout() {
        return adViewLayout;
    }

    public Menu getMenu() {
        return menu;
    }

    public SearchFormData getSearchFormData() {
        return searchFormData;
    }

    public SearchResultsData getSearchResultsData() {
        return searchResultsData;
    }

    public void hideTooManyFiltersFragment() {
        ResultsListFragment fragment = (ResultsListFragment) getFragmentManager().findFragmentByTag
                (ResultsListFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.hideTooManyFiltersLayout();
        }
    }

    /**
     * Builds the ad view once and reuses it, moving it into whichever container is passed.
     */
    public void inflateAdsView(ViewGroup container) {
        if (adsView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            adsView = inflater.inflate(R.layout.ads_view, null);

            // This local shadows the adViewLayout field; the banner goes into the layout inside
            // the inflated ad view.
            LinearLayout adViewLayout = (LinearLayout) adsView.findViewById(R.id.adViewLayout);

            PublisherAdView adView = new PublisherAdView(this);
            adView.setAdSizes(AdSize.BANNER);
            adView.setAdUnitId(getString(R.string.dfp_ad_url,
                    AdsConfigurationFactory.AdScreen.RESULTSCREEN.toString()));
            View adFallbackView = adsView.findViewById(R.id.adFallbackLayoutBanners);
            adViewLayout.addView(adView);

            ProgressBar progressBar = (ProgressBar) adsView.findViewById(R.id.adProgressBar);

            adProvider = new AdProviderPublisher(progressBar, adFallbackView, this, getCarhireApplication()
                    .getUserLocale(), true, false);

            //check screen width
            int mWidth = CarhireApplication.pxToDp(getWindowManager().getDefaultDisplay().
                    getWidth()) - Constants.AD_SLOT_PADDINGS;
            //Handle the splitview, for ads slots smaller than 320 make the width of ads banner
            //half of the screen width
            if ((mWidth / 2) < Constants.AD_MINIMAL_WIDTH && getCarhireApplication().isTablet()) {
                adProvider.createView(
                        new AdSize(mWidth / 2 - 1, Constants.AD_HEIGHT), adProvider.getAdsParametersMap(
                                getSearchFormData(),
                                AdsConfigurationFactory.AdScreen.RESULTSCREEN.toString
                                        ()),
                        adViewLayout);
            } else {
                adProvider.createView(
                        AdSize.BANNER, adProvider.getAdsParametersMap(getSearchFormData(),
                                AdsConfigurationFactory.AdScreen.RESULTSCREEN.toString()),
                        adViewLayout);
            }
        }

        // A View can have only one parent, so it is detached from its old container before being
        // added to the new one.
        ViewGroup parent = (ViewGroup) adsView.getParent();
        if (parent != null) {
            parent.removeView(adsView);
        }
        container.addView(adsView);
    }

    /**
     * Shows the searching placeholder, in the progress area on tablets and in the main container
     * on phones; a fragment already registered under its tag is placed again instead of being
     * created anew.
     */
    public void inflateInitialFragments() {
        fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(SearchingFragment.class.getSimpleName());
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment == null) {
            fragment = new SearchingFragment();
            if (getCarhireApplication().isTablet()) {
                transaction.add(R.id.progressLayout, fragment, SearchingFragment.class.getSimpleName());
            } else {
                transaction.add(R.id.fragmentContainer, fragment, SearchingFragment.class.getSimpleName());
            }
        } else {
            if (getCarhireApplication().isTablet()) {
                transaction.replace(R.id.progressLayout, fragment, SearchingFragment.class.getSimpleName());
            } else {
                transaction.replace(R.id.fragmentContainer, fragment, SearchingFragment.class.getSimpleName());
            }
        }

        transaction.commit();
    }

    /**
     * Ads are hidden for searches whose pick-up place class is "Nearby".
     */
    public boolean isAdsVisible() {
        return !"Nearby".equals(searchFormData.pickUpPlace.getClazz());
    }

    public boolean isSearchInProgress() {
        return searchInProgress;
    }

    /**
     * Final response: merges the last batch, ends the search, and shows either a no-results layout
     * or the sorted list with its actions enabled.
     */
    @Override
    public void onAllProvidersResponse(SearchResultsData searchResultsData) {
        Log.i("Response: ", "onAllProvidersResponse. Number of quotes" + searchResultsData.getQuotesResponseDto()
                .getQuotesCount());

        mergeSearchResults(searchResultsData);
        searchInProgress = false;
        setProgressBarVisibilityWithAnimation(false);

        // Tests the merged total, not the last batch, so an empty final batch after earlier quotes
        // still shows the list.
        if (this.searchResultsData.getQuotesResponseDto().getQuotesCount() == 0) {
            SearchingFragment fragment = (SearchingFragment) getFragmentManager().findFragmentByTag
                    (SearchingFragment.class.getSimpleName());
            if (fragment != null) {
                fragment.showNoResultsLayout();
            }

        } else {
            this.searchResultsData.initSortAndFilters("Nearby".equals(searchFormData.pickUpPlace.getClazz()));
            updateResultsList(true);
            ResultsListFragment resultsListFragment = (ResultsListFragment) getFragmentManager()
                    .findFragmentByTag(ResultsListFragment.class.getSimpleName());

            if (resultsListFragment != null && resultsListFragment.isAdded()) {
                resultsListFragment.updateHeaderProgressBarVisibility(false);
                toggleActionBarItems(true);
            }

        }
        // Uses the fragmentManager field set in onCreate; opens the first quote only when no
        // booking fragment is active, so a booking the user opened is not replaced.
        BookingFragment bookingFragment = (BookingFragment) fragmentManager.findFragmentByTag(
                BookingFragment.class.getSimpleName());
        if (bookingFragment == null || !bookingFragment.isAdded() || bookingFragment.isRemoving() || bookingFragment
                .isDetached()) {
            ResultsListFragment fragment = (ResultsListFragment) fragmentManager.findFragmentByTag
                    (ResultsListFragment.class.getSimpleName());
            if (fragment != null) {
                fragment.openFirstQuote();
            }
        }
    }

    /**
     * An open drawer takes the back press alone; otherwise the booking and list fragments are told
     * in that order and then the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            BookingFragment fragment = (BookingFragment) getFragmentManager().findFragmentByTag(
                    BookingFragment.class.getSimpleName());

            if (fragment != null && fragment.isAdded()) {
                fragment.onBackPressed();
            }

            ResultsListFragment fragmentResultsListFragment = (ResultsListFragment)
                    getFragmentManager()
                            .findFragmentByTag(ResultsListFragment.class
                                    .getSimpleName());
            if (fragmentResultsListFragment != null && fragmentResultsListFragment.isAdded()) {
                fragmentResultsListFragment.onBackPressed();
            }

            super.onBackPressed();
        }
    }

    //ModalDialogQueryExpirationRefresh
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The positive button refreshes the query. Any other button finishes the activity.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            refreshQuery();
            dialog.dismiss();
            hideTooManyFiltersFragment();

            // The booking and full-screen map views on phones, and the sort fragment on any
            // device, are popped so the refreshed list is visible; a map view gets a second back
            // press to step back one more level.
            Fragment fr = getFragmentManager().findFragmentById(R.id.fragmentContainer);
            if (((fr instanceof BookingFragment || fr instanceof GoogleFullscreenMapFragment) &&
                    !getCarhireApplication().isTablet()) || fr instanceof SortFragment) {
                onBackPressed();
                if (fr instanceof GoogleFullscreenMapFragment) {
                    onBackPressed();
                }
            }

        } else {
            dialog.dismiss();
            finish();
        }
    }

    /**
     * Needs the search form under the "calendarData" extra. The drawer stays locked closed so only
     * the menu items open it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_results);
        fragmentManager = getFragmentManager();


        searchProgressBar = (ProgressBar) findViewById(R.id.searchingProgressBar);
        adsLayout = (FrameLayout) findViewById(R.id.adsLayout);
        adViewLayout = (LinearLayout) findViewById(R.id.adViewLayout);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(this);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerFragmentContainer = (FrameLayout) findViewById(R.id.drawer_fragment_container);

        Bundle bundle = getIntent().getExtras();
        searchFormData = (SearchFormData) bundle.getSerializable("calendarData");
        searchResultsData = new SearchResultsData();
        // Sort options are set up from the search form, but a restore replaces searchResultsData
        // with the saved copy.
        searchResultsData.initSortOptions(
                searchFormData.pickUpPlace.getClazz().equals("Nearby"));
        // A fresh start shows the placeholder and sends a new request; a restore takes the saved
        // state, and may resume the request, instead.
        if (savedInstanceState == null) {
            inflateInitialFragments();
            prepareQuoteRequestHelper(false);
        } else {
            onRestoreResultsState(savedInstanceState);
        }
        // Runs on both paths, so a restored bar animates on from its saved progress.
        animateProgressBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.result_screen, menu);
        // Stored for toggleActionBarItems, which must not run before this method.
        this.menu = menu;
        MenuItem item = this.menu.findItem(R.id.action_filters);
        if (item != null) {
            item.setTitle(Translations.getInstance().getTranslationForView(R.id.action_filters)
                    .getText());
        }
        item = this.menu.findItem(R.id.action_sort);
        if (item != null) {
            item.setTitle(Translations.getInstance().getTranslationForView(R.id.action_sort)
                    .getText());
        }
        // Tablets also get the sort spinner in the action bar.
        if (getCarhireApplication().isTablet()) {
            showNavigationBar();
        }
        return true;
    }

    /**
     * Releases the ad provider, if an ad view was ever built.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adProvider != null) {
            adProvider.destroy();
        }
    }

    /**
     * Used as the dismiss listener of the error dialogs, so closing one in any way also closes
     * this screen.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        finish();
    }

    /**
     * Locks the drawer closed again and reapplies filters and sort to whatever was chosen in it.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


        // The condition reduces to "filters applied or quotes filtered"; either case shows the
        // applied toast.
        if (searchResultsData.areFiltersApplied() || (searchResultsData.areQuotesFiltered() &&
                !searchResultsData.areFiltersApplied())) {
            showToast(FilterOptionsFragment.ToastType.APPLIED);
        }

        filterAndSortQuotes();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Unlocked while open so the user can swipe it shut.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // NO-OP
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // NO-OP
    }

    /**
     * First batch: the SIPP map is stored before updateResultsList, whose filter looks up each
     * quote's SIPP code.
     */
    @Override
    public void onFirstRequestSuccess(SearchResultsData searchResultsData) {
        mergeSearchResults(searchResultsData);
        Log.i("Response: ", "onFirstRequestSuccess. Number of quotes" + searchResultsData.getQuotesResponseDto()
                .getQuotesCount());

        SippCodesUtil.getInstance().setSippDetailsMap(searchResultsData.getQuotesResponseDto().getSippMap());

        // Checks this batch's quotes, not the merged set, before setting up sort and filters.
        if (searchResultsData.getQuotesResponseDto().getQuotes().length > 0) {
            this.searchResultsData.initSortAndFilters("Nearby".equals(searchFormData.pickUpPlace.getClazz()));
        }
        updateResultsList(false);
    }

    /**
     * The last successful request is handled as the all-providers response.
     */
    @Override
    public void onLastRequestSuccess(SearchResultsData searchResultsData) {
        Log.i("Response: ", "onLastRequestSuccess. Number of quotes" + searchResultsData.getQuotesResponseDto()
                .getQuotesCount());
        onAllProvidersResponse(searchResultsData);
    }

    /**
     * Makes the chosen sort option the only checked one, reapplies sort and filters once a filter
     * model exists, and reports the choice to analytics.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        for (SortOption tempSortOption : searchResultsData.getCurrentSortOptions()) {
            tempSortOption.setChecked(false);
        }
        searchResultsData.getCurrentSortOptions().get(itemPosition).setChecked(true);

        if (searchResultsData.getFilterModel() != null) {
            filterAndSortQuotes();
        }

        String gaLabel = null;

        // Only the three listed types send an analytics event; any other type leaves the label
        // null and sends none.
        switch (searchResultsData.getCurrentSortOptions().get(itemPosition).getType()) {
            case DISTANCE:
                gaLabel = "distance";
                break;
            case ASCENDING:
                gaLabel = "high";
                break;
            case DESCENDING:
                gaLabel = "low";
                break;
        }

        if (gaLabel != null) {
            sendAnalyticsData(CarhireApplication.context.getString(R.string.ga_category_results),
                    gaLabel, CarhireApplication.context.getString(R.string.ga_action_results_Result_Sort));

        }
        return true;
    }

    /**
     * Sort and filter toggle the drawer: closed opens it with the chosen fragment, open with the
     * other fragment swaps it, and open with the same fragment closes it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_sort:
            case R.id.action_filters:
                if (!drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.openDrawer(Gravity.END);
                    showDrawerFragment(item.getItemId());
                } else {
                    if (currentViewId != item.getItemId()) {
                        showDrawerFragment(item.getItemId());
                    } else {
                        drawerLayout.closeDrawer(Gravity.END);
                    }
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the ad and dismisses any expiry dialog; onResume checks expiry again when no search
     * is running.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (adProvider != null) {
            adProvider.pause();
        }

        if (modalDialog != null && modalDialog.isShowing()) {
            modalDialog.dismiss();
        }


    }

    /**
     * Intermediate batch: merged and redrawn while keeping the list's scroll position.
     */
    @Override
    public void onResponse(SearchResultsData searchResultsData) {
        mergeSearchResults(searchResultsData);
        Log.i("Response: ", "onResponse. Number of quotes" + searchResultsData.getQuotesResponseDto().getQuotesCount
                ());

        updateResultsList(false);
    }

    /**
     * Reads back the keys written by onSaveInstanceState.
     */
    public void onRestoreResultsState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.searchResultsData = (SearchResultsData) savedInstanceState.getSerializable("resultsData");
            @SuppressWarnings("unchecked")
            HashMap<String, SippCodeDto> sippMap =
                    (HashMap<String, SippCodeDto>) savedInstanceState
                            .getSerializable("sipCode");
            SippCodesUtil.getInstance().setSippDetailsMap(sippMap);

            // No restart flag means the search had finished, so the bar stays hidden; otherwise
            // its progress is restored for the animation that follows in onCreate.
            if (!savedInstanceState.getBoolean("shouldRestartQuery", false)) {
                searchProgressBar.setVisibility(View.GONE);
            } else {
                searchProgressBar.setProgress(savedInstanceState
                        .getInt("progressBar_progress"));
            }
            if (savedInstanceState.containsKey(BUNDLE_RESULTS_SERVER_ERROR)) {
                onServerError(savedInstanceState.getInt(BUNDLE_RESULTS_SERVER_ERROR));
            }
            if (savedInstanceState.containsKey(BUNDLE_RESULTS_SORTED)) {
                isSorted = savedInstanceState.getBoolean(BUNDLE_RESULTS_SORTED);

            }

            // A saved request counter rebuilds the helper through continueRequest.
            if (savedInstanceState.containsKey(BUNDLE_QUOTE_NO) && searchResultsData != null) {
                continueRequest(searchResultsData.getQuoteRequestDto(), savedInstanceState.getInt(BUNDLE_QUOTE_NO));
            }
            currentViewId = savedInstanceState.getInt(CURRENT_VIEW_ID);
        }
    }

    /**
     * A visible bar means the search is unfinished: it continues when a helper exists and is
     * otherwise collapsed; a hidden bar means results are shown, so their age is checked.
     */
    @Override
    public void onResume() {
        if (searchProgressBar.getVisibility() == View.VISIBLE) {
            if (quotesRequestHelper != null) {
                quotesRequestHelper.continueRequests();
                animateProgressBar();
                searchInProgress = true;
            } else {
                setProgressBarVisibilityWithAnimation(false);
            }
        }
        else {
            verifyQueryExpiration();
        }
        super.onResume();
    }

    /**
     * A visible bar marks the search as unfinished, so a restore will restart it from the saved
     * progress.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (searchProgressBar.getVisibility() == View.VISIBLE) {
            outState.putBoolean("shouldRestartQuery", true);
            outState.putInt("progressBar_progress", searchProgressBar.getProgress());
        }

        outState.putSerializable("sipCode", SippCodesUtil.getInstance().getSippDetailsMap());

        // The helper's request DTO is copied into the results before they are serialized, so
        // continueRequest can use it after a restore.
        if (quotesRequestHelper != null) {
            searchResultsData.setQuoteRequestDto(quotesRequestHelper.getQuoteRequestDto());
        }

        outState.putSerializable("resultsData", searchResultsData);

        if (serverErrorCode != -1) {
            outState.putInt(BUNDLE_RESULTS_SERVER_ERROR, serverErrorCode);
        }
        outState.putBoolean(BUNDLE_RESULTS_SORTED, isSorted);
        if (quotesRequestHelper != null) {
            outState.putInt(BUNDLE_QUOTE_NO, quotesRequestHelper.getCounter());
        }

        outState.putInt(CURRENT_VIEW_ID, currentViewId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Stops the search and its animation, records the code for saving, and shows one error dialog
     * whose button closes the screen.
     */
    @Override
    public void onServerError(int statusCode) {
        searchInProgress = false;
        serverErrorCode = statusCode;
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        setProgressBarVisibilityWithAnimation(false);

        // An internal server problem shows the server-problem dialog. Any other code shows the
        // no-internet dialog. A dialog already showing is not replaced.
        if (statusCode == QuotesRequestListener.INTERNAL_SERVER_PROBLEM) {
            if (errorDialog == null || !errorDialog.isShowing()) {
                errorDialog = ModalDialog.newInstance(this,
                        ModalDialog.ModalDialogType.SERVER_PROBLEM_MESSAGE, new DialogInterface.OnClickListener
                                () {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                                serverErrorCode = -1;
                            }
                        },
                        null, R.string.ktxtCH_ServerProblemMessage, R.string.ktxtCH_OK);

                errorDialog.show();
                errorDialog.setOnDismissListener(this);

                ModalDialog.setDialogStyle(errorDialog, this, true);
            }
        } else {
            if (errorDialog == null || !errorDialog.isShowing()) {
                errorDialog = ModalDialog.newInstance(this,
                        ModalDialog.ModalDialogType.RECENT_DOWNLOAD_NO_INTERNET, new DialogInterface.OnClickListener
                                () {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                                serverErrorCode = -1;
                            }
                        },
                        null, R.string.ktxtCH_dialog_recent_download_no_internet, R.string.ktxtCH_OK);

                errorDialog.show();
                errorDialog.setOnDismissListener(this);
                ModalDialog.setDialogStyle(errorDialog, this, true);
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // spiceManager follows the start and stop of the activity.
        spiceManager.start(this);
    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();

        // progressAnimator is set in onCreate, so it is not null here.
        progressAnimator.cancel();
        super.onStop();
    }

    /**
     * Removes the searching placeholder if it is still active and puts a booking fragment in the
     * main container.
     */
    public void openBookingFragment(QuoteDto quote, ProviderDto provider) {
        SearchingFragment searchFragment = (SearchingFragment) getFragmentManager().findFragmentByTag(
                SearchingFragment.class.getSimpleName());

        if (searchFragment != null && searchFragment.isAdded() && !searchFragment.isDetached()
                && !searchFragment.isRemoving()) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(searchFragment);
            fragmentTransaction.commit();
        }

        BookingFragment fragment = BookingFragment.newInstance(quote, provider, searchResultsData);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, fragment, BookingFragment.class.getSimpleName());
        // On phones the booking is added to the back stack so back returns to the list; on tablets
        // it is not stacked.
        if (!getCarhireApplication().isTablet()) {
            transaction.addToBackStack(SearchActivity.class.getSimpleName());
        }
        transaction.commit();
    }

    /**
     * Starts a fresh search: the stored response is emptied first, so mergeSearchResults begins
     * from nothing.
     */
    public void prepareQuoteRequestHelper(boolean isRefresh) {
        searchResultsData.setQuotesResponseDto(new QuotesResponseDto());
        quotesRequestHelper = new QuotesRequestHelper(searchFormData, this);
        quotesRequestHelper.requestQuotes(this, isRefresh);
        searchInProgress = true;
    }

    /**
     * Restarts the search UI: the bar goes back to 0, and so to a 29995 ms animation, its height
     * is restored after a collapse, and the list header shows progress with the menu actions
     * disabled.
     */
    public void refreshQuery() {
        searchProgressBar.setProgress(0);
        animateProgressBar();
        ViewGroup.LayoutParams layoutParams = searchProgressBar.getLayoutParams();
        layoutParams.height = (int) getResources().getDimension(R.dimen.h_progress_bar);
        searchProgressBar.setLayoutParams(layoutParams);
        searchProgressBar.setVisibility(View.VISIBLE);

        ResultsListFragment fragment = (ResultsListFragment) getFragmentManager().findFragmentByTag
                (ResultsListFragment.class
                        .getSimpleName());

        if (fragment != null) {
            fragment.updateHeaderProgressBarVisibility(true);
            toggleActionBarItems(false);
        }

        // Without a helper a new search is started; otherwise the existing helper restarts, with
        // tablets resetting the action-bar sort options first.
        if (quotesRequestHelper == null) {
            prepareQuoteRequestHelper(true);
        } else {
            if (getCarhireApplication().isTablet()) {
                searchResultsData.initSortOptions("Nearby".equals(searchFormData.pickUpPlace.getClazz()));
                getActionBar().setListNavigationCallbacks(new ActionBarSpinnerAdapter(this, searchResultsData
                        .getCurrentSortOptions()), this);
                getActionBar().setSelectedNavigationItem(searchResultsData.findPositionOfCurrentSortOption());
            }
            quotesRequestHelper.restartRequest(this);
            searchInProgress = true;
        }
    }

    /**
     * Removes ad quotes from the given DTO in place and returns that same object.
     */
    public QuotesResponseDto removeAdsFromQuotesList(
            QuotesResponseDto quotesResponseDto) {
        List<QuoteDto> quoteDtos = new ArrayList<QuoteDto>();
        for (QuoteDto quoteDto : quotesResponseDto.getQuotes()) {
            if (!quoteDto.isAdQuote()) {
                quoteDtos.add(quoteDto);
            }
        }
        quotesResponseDto.setQuotes(quoteDtos.toArray(new QuoteDto[quoteDtos.size()]));
        return quotesResponseDto;
    }

    /**
     * Resets through the filter fragment when it is registered, else directly on the data, and
     * then reapplies filtering and sorting.
     */
    public void resetFilters() {
        FilterOptionsFragment filterFragment = (FilterOptionsFragment) getFragmentManager().findFragmentByTag(
                FilterOptionsFragment.class.getSimpleName());

        if (filterFragment != null) {
            filterFragment.resetFilters();
        } else {
            searchResultsData.resetFilters();
        }
        resetQuotes();
    }

    public void resetQuotes() {
        filterAndSortQuotes();
    }

    /**
     * Expands or collapses the bar after a 500 ms delay, on the looper of the calling thread, so
     * it must be called from a thread that has one.
     */
    public void setProgressBarVisibilityWithAnimation(final boolean expand) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (expand) {
                    AnimationHelper.expandVertival(searchProgressBar);
                } else {
                    AnimationHelper.collapseVertical(searchProgressBar);
                }

            }
        }, 500);
    }

    /**
     * Switches the action bar to list navigation over the sort options and selects the current
     * one.
     */
    @SuppressWarnings("unchecked")
    public void showNavigationBar() {
        if (getActionBar() != null) {
            getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            getActionBar().setListNavigationCallbacks(new ActionBarSpinnerAdapter(this, searchResultsData
                    .getCurrentSortOptions()), this);
            getActionBar().setSelectedNavigationItem(searchResultsData.findPositionOfCurrentSortOption());

            // The first Spinner found depth-first in the whole window is taken as the sort
            // spinner; it is disabled until results are ready.
            View current = findViewById(android.R.id.content).getRootView();
            sortSpinner = (Spinner) findSpinners((ViewGroup) current).get(0);
            sortSpinner.setBackgroundResource(R.drawable.sort_bg_spinner_background);

            toggleActionBarSpinner(false);
        }
    }

    public void showToast(FilterOptionsFragment.ToastType toastType) {
        Toast
                .makeText(
                        this,
                        Translations.getInstance().getTranslationForView(R.id.toast).getText(null, toastType.toString()),
                        Toast.LENGTH_SHORT).show();
    }

    /**
     * Enables or disables the sort and filter menu items together; relies on the menu stored by
     * onCreateOptionsMenu.
     */
    public void toggleActionBarItems(boolean isClickable) {
        Menu menu = getMenu();
        MenuItem item = menu.findItem(R.id.action_sort);
        if (item != null) {
            item.setEnabled(isClickable);
        }
        item = menu.findItem(R.id.action_filters);
        if (item != null) {
            item.setEnabled(isClickable);
        }
    }

    /**
     * Does nothing until showNavigationBar has found the spinner.
     */
    public void toggleActionBarSpinner(boolean isClickable) {
        if (sortSpinner != null) {
            sortSpinner.setEnabled(isClickable);
        }
    }

    /**
     * Returns true when a dialog was shown. A pick-up time already past shows the expired dialog,
     * which closes the screen; otherwise results older than EXPIRATIONT_TIME minutes show the
     * refresh dialog.
     */
    public boolean verifyQueryExpiration(){
        boolean areResultsExpired = false;
        // Zeroing the seconds changes the stored pick-up date itself, so the pick-up time is
        // compared to the minute.
        searchFormData.pickUpDate.set(Calendar.SECOND, 0);
        if (searchFormData.pickUpDate.before(Calendar.getInstance())){
            showModalDialog(ModalDialog.ModalDialogType.RESULTS_EXPIRED);
            areResultsExpired = true;
        }
        else if(isExpirationTimePassed(searchResultsData.getRequestDate(), Constants.EXPIRATIONT_TIME)){
            showModalDialog(ModalDialog.ModalDialogType.RESULTS_REFRESH);
            areResultsExpired = true;
        }
        return areResultsExpired;
    }
}
