/*
 * Shows the car-hire quotes held by the hosting ResultsActivity's search results in a list with a
 * header of result counts. It can also swap the list for a "too many filters" panel that may carry
 * an ad. The activity drives it through updateListView as results arrive and through sortQuotes
 * when the sort order changes. Both push the current quotes into the adapter and may automatically
 * open a quote. On tablets a chosen quote opens in the activity's side container, which shows a
 * SearchingFragment while quotes are fetched. Panel visibility, the searching flag, the last
 * opened quote and a counter of automatic opens to skip are saved across recreation.
 */
package net.brasaro.carhire.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Arrays;
import java.util.Locale;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.R;
import net.brasaro.carhire.activity.ResultsActivity;
import net.brasaro.carhire.adapter.ResultAdapter;
import net.brasaro.carhire.ads.AdsConfigurationFactory;
import net.brasaro.carhire.filters.SortOption;
import net.brasaro.carhire.helper.SpannableHelper;
import net.brasaro.carhire.rest.pojo.results.QuoteDto;
import net.brasaro.carhire.rest.pojo.results.QuotesResponseDto;
import net.brasaro.carhire.translations.Translations;
import net.brasaro.carhire.util.Comparators;
import net.brasaro.carhire.widget.Button;
import net.brasaro.carhire.widget.TextView;

/**
 * Works only inside ResultsActivity. onAttach enforces this and stores the activity for later
 * calls.
 */
public class ResultsListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ResultAdapter adapter;
    private ListView listView;
    private ResultsActivity resultsActivity;
    /**
     * True while the "too many filters" panel replaces the list. It is saved and restored, so the
     * same view is shown again after recreation.
     */
    private boolean tooManyVisible = false;
    /**
     * Starts true, so the first creation on a tablet shows the SearchingFragment. openQuote and
     * openFirstQuote clear it.
     */
    private boolean searchingFragmentShown = true;
    private TextView resultsHiddenView;
    private TextView tryAdjustFiltersView;
    private Button clearAllFiltersButton;
    private RelativeLayout tooManyFiltersContainer;
    private View listDivider;
    private RelativeLayout debugInfo;
    private TextView totalQuotesView;
    private TextView displayedQuotesView;
    /**
     * Number of upcoming sortQuotes calls that should not open the first quote automatically. It
     * is set from saved state and counts down to 0.
     */
    private int restoredQuoteCounter = 0;
    /**
     * Captured at the start of updateListView only so the log message can report it.
     */
    private int quoteCount;
    private TextView headerLocationResultsView;
    private TextView headerAddressResultsView;
    private TextView headerNearbyResultsView;
    private ProgressBar headerProgressBar;
    private View listHeader;

    /**
     * Set once the user taps a row. After that, updateListView restores the selection instead of
     * opening the first quote again.
     */
    private boolean quoteOpenedByUser = false;

    /**
     * Assigned only on tablets, in openQuote. It is used to re-check the matching row after the
     * list data changes.
     */
    private QuoteDto lastOpenedQuote;
    private RelativeLayout adViewContainer;

    public static final ResultsListFragment newInstance(QuotesResponseDto quotesResponseDto) {
        ResultsListFragment fragment = new ResultsListFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("daoResponse", quotesResponseDto);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void applyTranslation() {
        tryAdjustFiltersView.setTranslatedText();
        clearAllFiltersButton.setTranslatedText();
        resultsHiddenView.setTranslatedText();
    }

    @Override
    protected String getTranslatedTextForActionBar() {
        Translations translations = Translations.getInstance();
        // Looks up the translation keyed by the "actionBarTitle" id resource in the app package.
        return translations.getTranslationForActionBar(getResources().getIdentifier("actionBarTitle", "id", CarhireApplication.context.getPackageName())).getText(this, null);
    }

    /**
     * Always reads through the activity, so the fragment shows whatever response the activity
     * currently holds.
     */
    private QuotesResponseDto getQuotesResponse() {
        return resultsActivity.getSearchResultsData().getQuotesResponseDto();
    }

    public boolean hasUserOpenedQuote() {
        return quoteOpenedByUser;
    }

    public void hideTooManyFiltersLayout() {
        // Does nothing until onViewCreated has found these views, so an early call from the
        // activity is ignored.
        if (tooManyFiltersContainer != null && listView != null) {
            tooManyFiltersContainer.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (listDivider != null) {
                listDivider.setVisibility(View.VISIBLE);
            }
            tooManyVisible = false;
            if (getCarhireApplication().isTablet()) {
                // On tablets the side container is shown again together with the list.
                getActivity().findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
            }
            listHeader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a tablet the searching placeholder goes into the side container on first creation, or
        // again after a restore if no quote had been opened.
        if (getCarhireApplication().isTablet() && searchingFragmentShown) {
            openSearchingLayout();
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {
            resultsActivity = (ResultsActivity) activity;
        } catch (ClassCastException e) {
            Log.e(ResultsListFragment.class.getSimpleName(), "This fragment can be added only to ResultsActivity", e);
            // The failure is logged and then rethrown with a clearer message, so attaching to
            // another activity fails immediately.
            throw new ClassCastException(activity.toString() + " must be ResultActivity");
        }
    }

    @Override
    public void onBackPressed() {
        sendAnalyticsData(getString(R.string.ga_category_results), "Click", getString(R.string.ga_action_results_Result_Filter_Back));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clearAllFiltersButton:
                ((ResultsActivity) getActivity()).resetFilters();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Action bar items and the spinner are enabled only when no search is running.
        resultsActivity.toggleActionBarItems(!resultsActivity.isSearchInProgress());
        resultsActivity.toggleActionBarSpinner(!resultsActivity.isSearchInProgress());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        String resultsScreenName = getResources().getString(R.string.ga_screen_results);
        sendScreenViewData(resultsScreenName);
        return inflater.inflate(R.layout.f_results, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The flag is set before opening, so later list updates know the user made the choice.
        quoteOpenedByUser = true;
        openQuote(position);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("tooManyVisible", tooManyVisible);
        savedInstanceState.putBoolean("searchingFragment", searchingFragmentShown);
        // The restore counter is written as a fixed 3 on Lollipop and later, and as 1 on older
        // versions; it is not the live field value. After a restore, that many sortQuotes calls
        // with openFirstQuote set only decrement it instead of reopening the first quote.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            savedInstanceState.putInt("BUNDLE_RESTORED_QUOTE_COUNTER", 3);
        } else {
            savedInstanceState.putInt("BUNDLE_RESTORED_QUOTE_COUNTER", 1);
        }

        // On phones this is null, since lastOpenedQuote is assigned only on tablets.
        savedInstanceState.putSerializable("BUNDLE_LAST_QUOTE_DTO", lastOpenedQuote);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter is created only once per fragment instance; a later view creation reuses it
        // with its current data.
        if (adapter == null) {
            adapter = new ResultAdapter(resultsActivity.getSearchResultsData().getQuotesResponseDto(),
                    getActivity(),
                    ((ResultsActivity) getActivity()).getSearchFormData(),
                    getCarhireApplication().getUserLocale(),
                    getCarhireApplication().getUserCurrency(),
                    getCarhireApplication().isTablet());

        }
        listView = (ListView) view.findViewById(R.id.resultsList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.smoothScrollToPosition(5);
        if (getCarhireApplication().isTablet()) {
            // Single choice mode lets the opened quote stay highlighted in the list next to the
            // side container.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        listDivider = view.findViewById(R.id.listDivider);
        // These panel views are looked up in the activity's layout, not the fragment's own view,
        // so the activity must contain them.
        tooManyFiltersContainer = (RelativeLayout) getActivity().findViewById(R.id.tooManyFiltersContainer);
        resultsHiddenView = (TextView) getActivity().findViewById(R.id.resultsHidden);
        tryAdjustFiltersView = (TextView) getActivity().findViewById(R.id.tryAdjustFilters);
        clearAllFiltersButton = (Button) getActivity().findViewById(R.id.clearAllFiltersButton);
        clearAllFiltersButton.setOnClickListener(this);
        // debug info with quote counts, always hidden
        debugInfo = (RelativeLayout) view.findViewById(R.id.debugInfo);
        totalQuotesView = (TextView) view.findViewById(R.id.totalQuotes);
        displayedQuotesView = (TextView) view.findViewById(R.id.displayedQuotes);
        totalQuotesView.setText("Total quotes:" + resultsActivity.getSearchResultsData().getAllQuotesNumber());
        displayedQuotesView.setText("Displayed quotes:" + resultsActivity.getSearchResultsData().getDisplayedQuotesNumber());
        debugInfo.setVisibility(View.GONE);

        // find list header views
        headerLocationResultsView = (TextView) view.findViewById(R.id.headerNumberOfResultsInLocation);
        headerNearbyResultsView = (TextView) view.findViewById(R.id.headerNumberOfResultsNearby);
        headerAddressResultsView = (TextView) view.findViewById(R.id.headerNumberOfResultsAddress);
        headerProgressBar = (ProgressBar) view.findViewById(R.id.headerProgressBar);
        listHeader = view.findViewById(R.id.listHeader);
        adViewContainer = (RelativeLayout) getActivity().findViewById(R.id.adViewContainer);

        // restore state of fragment
        if (savedInstanceState != null) {
            tooManyVisible = savedInstanceState.getBoolean("tooManyVisible");
            searchingFragmentShown = savedInstanceState.getBoolean("searchingFragment");
            restoredQuoteCounter = savedInstanceState.getInt("BUNDLE_RESTORED_QUOTE_COUNTER");
            lastOpenedQuote = (QuoteDto) savedInstanceState.getSerializable("BUNDLE_LAST_QUOTE_DTO");
        }

        // set the current visibility of fragment
        if (tooManyVisible) {
            showTooManyFiltersLayout();
        } else {
            hideTooManyFiltersLayout();
        }

        listHeader.setBackgroundResource(R.color.background_gray);

        // update header
        headerAddressResultsView.setText(resultsActivity.getSearchFormData().pickUpPlace.getDisplayedName());
        // The first header update uses the activity's own filtered flag.
        updateResultsHeader(resultsActivity.getSearchResultsData().areQuotesFiltered());
        // For a pick-up place whose class is "Nearby" only the nearby count header is shown; for
        // any other class the address and location headers are shown.
        if (resultsActivity.getSearchFormData().pickUpPlace.getClazz().equals("Nearby")) {
            headerAddressResultsView.setVisibility(View.GONE);
            headerLocationResultsView.setVisibility(View.GONE);
            headerNearbyResultsView.setVisibility(View.VISIBLE);
        } else {
            headerAddressResultsView.setVisibility(View.VISIBLE);
            headerLocationResultsView.setVisibility(View.VISIBLE);
            headerNearbyResultsView.setVisibility(View.GONE);
        }

        setupActionBar();
        applyTranslation();
    }

    /**
     * i is a position in the adapter, which can include ad rows.
     */
    private void openQuote(int i) {
        QuoteDto quote = (QuoteDto) adapter.getItem(i);
        // Taps on ad rows are ignored here.
        if (!quote.isAdQuote()) {
            // open booking fragment
            resultsActivity.openBookingFragment(quote, getQuotesResponse().getProviders().get(quote.getWebsite_id()));
            searchingFragmentShown = false;
            if (getCarhireApplication().isTablet()) {
                lastOpenedQuote = quote;
            }
            // The event label is the tapped position, for example "3".
            sendAnalyticsData(CarhireApplication.context.getString(R.string.ga_category_results), String.valueOf(i), CarhireApplication.context.getString(R.string.ga_action_results_Result_Select));
        }
    }

    /**
     * Opens the first real quote when running on a tablet and the list is not empty. Only the
     * first row is checked for an ad: for [ad, q1, q2] it checks and opens position 1, and for
     * [q1, ...] it opens position 0.
     */
    public void openFirstQuote() {
        // if it is tablet - open first quote that is not an ad
        if (getCarhireApplication().isTablet() && adapter.getCount() != 0) {
            int adFirstQuoteOffset = 0;
            if (((QuoteDto) adapter.getItem(0)).isAdQuote()) {
                adFirstQuoteOffset = 1;
            }
            if (getCarhireApplication().isTablet()) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView.setItemChecked(adFirstQuoteOffset, true);
                // Scrolls the list back to its top after the selection is marked.
                listView.setSelectionAfterHeaderView();
            }

            openQuote(adFirstQuoteOffset);
            searchingFragmentShown = false;
        }
    }

    /**
     * Opens fragment which is shown while quotes are fetched
     */
    public void openSearchingLayout() {
        if (getCarhireApplication().isTablet()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Replaces whatever quote detail is in the container, and tags the fragment with its
            // simple class name.
            transaction.replace(R.id.fragmentContainer, new SearchingFragment(), SearchingFragment.class.getSimpleName());
            transaction.commit();
            searchingFragmentShown = true;
        }
    }

    @Override
    protected void setupTabletLayout() {
    }

    /**
     * Needs the views found in onViewCreated. Unlike hideTooManyFiltersLayout, it does not check
     * them for null.
     */
    public void showTooManyFiltersLayout() {
        // show too many filters message and hide results
        tooManyFiltersContainer.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        if (listDivider != null) {
            listDivider.setVisibility(View.GONE);
        }
        if (getCarhireApplication().isTablet()) {
            getActivity().findViewById(R.id.fragmentContainer).setVisibility(View.GONE);
        }
        tooManyVisible = true;
        listHeader.setVisibility(View.GONE);

        // show ads
        if (getCarhireApplication().isAdForSlotEnabled(
                AdsConfigurationFactory.AdScreen.RESULTSCREEN.toString())
                && ((ResultsActivity) getActivity()).isAdsVisible()) {
            resultsActivity.inflateAdsView(adViewContainer);
        }
    }

    /**
     * Sorts the current quotes array in place, then refreshes the adapter and may open the first
     * quote. Ads are taken out before sorting, so the comparators see only real quotes, and they
     * are added back afterwards if enabled. Any sort type other than the three handled leaves the
     * order unchanged.
     */
    public void sortQuotes(SortOption.SortType sortType, boolean openFirstQuote) {
        ((ResultsActivity) getActivity()).removeAdsFromQuotesList(getQuotesResponse());
        switch (sortType) {
            case ASCENDING:
                Arrays.sort(getQuotesResponse().getQuotes(), new Comparators.QuoteAscendingComparator());
                break;
            case DESCENDING:
                Arrays.sort(getQuotesResponse().getQuotes(), new Comparators.QuoteDescendingComparator());
                break;
            case DISTANCE:
                Arrays.sort(getQuotesResponse().getQuotes(), new Comparators.QuoteDistanceComparator());
                break;
            default:
                break;
        }

        // add or restore ads only when ads are enabled
        if (getCarhireApplication().isAdForSlotEnabled(
                AdsConfigurationFactory.AdScreen.RESULTSCREEN.toString())
                && ((ResultsActivity) getActivity()).isAdsVisible()) {
            // add ads again
            resultsActivity.getSearchResultsData().addAdQuotesToList();
        }
        // Before onViewCreated there is no adapter, so the data is only sorted.
        if (adapter != null) {
            adapter.setQuotesResponseDto(getQuotesResponse());
            adapter.notifyDataSetChanged();

            // restore all selections
            if (lastOpenedQuote != null) {
                // Rows are matched with equals on the quote, so the highlight follows the opened
                // quote to its new position.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (lastOpenedQuote.equals(adapter.getItem(i))) {
                        listView.setItemChecked(i, true);
                    }
                }
            }

            if (openFirstQuote) {
                // don't re-open the first quote, when is it restored from saved state
                if (restoredQuoteCounter == 0) {
                    openFirstQuote();
                } else {
                    restoredQuoteCounter--;
                }
            }
        }
    }

    /**
     * Safe to call before the view exists, because the null check makes it do nothing then.
     */
    public void updateHeaderProgressBarVisibility(boolean visible) {
        if (headerProgressBar != null) {
            headerProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * filter selects the header's count format, and openFirstQuote allows an automatic open or a
     * restored selection. Unlike sortQuotes, this never decrements restoredQuoteCounter and opens
     * the first quote only while the counter is 0.
     */
    public void updateListView(boolean filter, boolean openFirstQuote) {
        quoteCount = getQuotesResponse().getQuotes().length;

        try {
            totalQuotesView.setText("Total quotes:" + resultsActivity.getSearchResultsData().getAllQuotesNumber());
            displayedQuotesView.setText("Displayed quotes:" + resultsActivity.getSearchResultsData().getDisplayedQuotesNumber());
            updateResultsHeader(filter);

            adapter.setQuotesResponseDto(getQuotesResponse());
            adapter.notifyDataSetChanged();
            if (openFirstQuote) {
                // restore selection of the last opened quote
                if (hasUserOpenedQuote()) {
                    // lastOpenedQuote is null on phones, which match no row.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.getItem(i).equals(lastOpenedQuote)) {
                            listView.setItemChecked(i, true);
                        }
                    }
                } else if (getCarhireApplication().isTablet() && restoredQuoteCounter == 0) {
                    // re-open first quote
                    openFirstQuote();
                }
            }
        } catch (NullPointerException e) {
            // NPE handled when fragment is not recreated
            Log.i("ResultFragment", "Fragment is not recreated. Number of quotes: " + quoteCount, e);
        }

        // These steps run even when the view updates above failed.
        resultsActivity.toggleActionBarItems(!resultsActivity.isSearchInProgress());
        resultsActivity.toggleActionBarSpinner(!resultsActivity.isSearchInProgress());
        // The header is updated again with the activity's own filtered flag, so its final text
        // follows that flag rather than the filter argument.
        updateResultsHeader(resultsActivity.getSearchResultsData().areQuotesFiltered());
    }

    private void updateResultsHeader(boolean filter) {
        // listHeader is set only in onViewCreated, so calls made before that do nothing.
        if (listHeader != null) {
            // update progress bar visibility
            updateHeaderProgressBarVisibility(resultsActivity.isSearchInProgress());

            // Unfiltered shows one number, the count of all quotes. After formatting, every run of
            // digits in the text is made bold and dark blue; for example, both "12" and "40" in a
            // text containing them get styled.
            if (!filter) {
                // no filter - show number of all quotes
                headerLocationResultsView.setTranslatedTextWithTagAndFormat("NOTFILTERED", String.valueOf(resultsActivity.getSearchResultsData().getAllQuotesNumber()));
                String locationResultsText = headerLocationResultsView.getText().toString();
                headerLocationResultsView.setText(SpannableHelper.setSpannablesByReqexp(locationResultsText, "\\d+", new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_dark_blue)), new StyleSpan(Typeface.BOLD)));

                headerNearbyResultsView.setTranslatedTextWithTagAndFormat("NOTFILTERED", String.valueOf(resultsActivity.getSearchResultsData().getAllQuotesNumber()));
                String nearbyResultsText = headerNearbyResultsView.getText().toString();
                headerNearbyResultsView.setText(SpannableHelper.setSpannablesByReqexp(nearbyResultsText, "\\d+", new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_dark_blue)), new StyleSpan(Typeface.BOLD)));

            } else {
                // For the ja_JP locale the FILTERED arguments are passed as all then displayed;
                // every other locale gets displayed then all. Each locale's translated format
                // expects its own order.
                if (getCarhireApplication().getUserLocale().equals(new Locale("ja", "JP"))) {
                    headerLocationResultsView.setTranslatedTextWithTagAndFormat("FILTERED", String.valueOf(resultsActivity.getSearchResultsData().getAllQuotesNumber()), String.valueOf(resultsActivity.getSearchResultsData().getDisplayedQuotesNumber()));
                    String locationResultsText = headerLocationResultsView.getText().toString();
                    headerLocationResultsView.setText(SpannableHelper.setSpannablesByReqexp(locationResultsText, "\\d+", new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_dark_blue)), new StyleSpan(Typeface.BOLD)));

                    headerNearbyResultsView.setTranslatedTextWithTagAndFormat("FILTERED", String.valueOf(resultsActivity.getSearchResultsData().getAllQuotesNumber()), String.valueOf(resultsActivity.getSearchResultsData().getDisplayedQuotesNumber()));
                    String nearbyResultsText = headerNearbyResultsView.getText().toString();
                    headerNearbyResultsView.setText(SpannableHelper.setSpannablesByReqexp(nearbyResultsText, "\\d+", new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_dark_blue)), new StyleSpan(Typeface.BOLD)));
                } else {
                    headerLocationResultsView.setTranslatedTextWithTagAndFormat("FILTERED", String.valueOf(resultsActivity.getSearchResultsData().getDisplayedQuotesNumber()), String.valueOf(resultsActivity.getSearchResultsData().getAllQuotesNumber()));
                    String locationResultsText = headerLocationResultsView.getText().toString();
                    headerLocationResultsView.setText(SpannableHelper.setSpannablesByReqexp(locationResultsText, "\\d+", new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_dark_blue)), new StyleSpan(Typeface.BOLD)));

                    headerNearbyResultsView.setTranslatedTextWithTagAndFormat("FILTERED", String.valueOf(resultsActivity.getSearchResultsData().getDisplayedQuotesNumber()), String.valueOf(resultsActivity.getSearchResultsData().getAllQuotesNumber()));
                    String nearbyResultsText = headerNearbyResultsView.getText().toString();
                    headerNearbyResultsView.setText(SpannableHelper.setSpannablesByReqexp(nearbyResultsText, "\\d+", new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_dark_blue)), new StyleSpan(Typeface.BOLD)));
                }
            }
        }
    }
}
