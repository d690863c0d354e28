/*
 * Lets the user choose a pick-up or drop-off place by typing into the action bar search view.
 * Empty text shows a default list of a "Nearby" entry plus recent places; other text sends an
 * autosuggest request through the activity's SpiceManager, and replies are filtered to airports,
 * train stations and cities. A single in-flight flag limits typing to one request at a time, and
 * each reply or failure starts a new search if the text changed since the last query sent.
 * Arguments must come from newInstance, as onActivityCreated reads them, and a saved query is
 * restored once onCreateOptionsMenu has built the search view.
 */
package net.brasaro.carhire.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.R;
import net.brasaro.carhire.activity.BaseActivity;
import net.brasaro.carhire.activity.SearchActivity;
import net.brasaro.carhire.adapter.PlaceAutosuggestAdapter;
import net.brasaro.carhire.adapter.data.PlaceAutosuggestListItem;
import net.brasaro.carhire.dialogs.ModalDialog;
import net.brasaro.carhire.dialogs.ModalDialog.ModalDialogType;
import net.brasaro.carhire.helper.RecentPlacesHelper;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.rest.SpiceAutosuggestRequest;
import net.brasaro.carhire.rest.pojo.autosuggest.AutosuggestResultDto;
import net.brasaro.carhire.rest.pojo.autosuggest.PlaceDto;
import net.brasaro.carhire.rest.pojo.autosuggest.ResponseDto;
import net.brasaro.carhire.translations.TranslationItem;
import net.brasaro.carhire.translations.Translations;
import net.brasaro.carhire.util.LocationUtils;
import net.brasaro.carhire.widget.TextView;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpServerErrorException;

public class AutoSuggestFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnTouchListener, RequestListener<ResponseDto> {

    /**
     * Argument key under which newInstance stores the PickType.
     */
    public static final String ARG_LOCATION_TYPE = "location_type";

    public static final String LOG = AutoSuggestFragment.class.getSimpleName();

    /**
     * toString returns the label, which getTranslatedTextForActionBar passes to the action bar
     * title translation.
     */
    public enum PickType implements Serializable {

        PICK_UP("PICKUP"),

        DROP_OFF("DROPOFF");

        private String label;

        PickType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    ListView listView;

    PlaceAutosuggestAdapter adapter;

    private EditText searchEditText;

    private AlertDialog noInternetDialog;

    private AlertDialog serverProblemDialog;

    /**
     * True from searchPlaces until a reply, a failure or an item click; while true, typing starts
     * no new request, and the callbacks catch up with the latest text instead.
     */
    private boolean requestInFlight = false;

    private PickType pickType;

    private SearchFormData searchFormData;

    /**
     * Text of the most recent query sent; after each reply or failure it is compared
     * case-insensitively with the current search text to decide whether to search again.
     */
    private String lastQuery = "";

    /**
     * Set in onActivityCreated when saved state holds a query; consumed in onCreateOptionsMenu,
     * because the search view only exists once the menu is built.
     */
    private boolean restoreQueryPending = false;

    private View focusThief;

    private SearchView searchView;

    private RelativeLayout noResultsLayout;

    private TextView noResultsText;

    /**
     * Recent places read in showDefaultResults; the local list of the same name there holds the
     * adapter rows.
     */
    private List<PlaceDto> places;

    public AutoSuggestFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_auto_suggest, container, false);

        // Without this, onCreateOptionsMenu is not called and the search view, its text watcher
        // and searchEditText are never set up.
        setHasOptionsMenu(true);

        List<PlaceAutosuggestListItem> places = new ArrayList<PlaceAutosuggestListItem>();

        adapter = new PlaceAutosuggestAdapter(places, getActivity(), getCarhireApplication().getUserBillingCountry());
        listView = (ListView) rootView.findViewById(R.id.placeList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The touch listener clears focus from the search field and hides the keyboard whenever
        // the list is touched.
        listView.setOnTouchListener(this);

        focusThief = rootView.findViewById(R.id.autosuggestFocusThief);
        // The focus thief takes focus as the view is created.
        focusThief.requestFocus();

        noResultsLayout = (RelativeLayout) rootView.findViewById(R.id.noResultsLayout);
        noResultsText = (TextView) rootView.findViewById(R.id.noResultsText);

        return rootView;
    }

    private void showDefaultResults() {

        // Pending autosuggest requests are cancelled so a late reply cannot replace the default
        // list.
        if (((BaseActivity) getActivity()).getSpiceManager().isStarted()) {
            ((BaseActivity) getActivity()).getSpiceManager().cancelAllRequests();
        }

        noResultsLayout.setVisibility(View.GONE);

        List<PlaceAutosuggestListItem> places = new ArrayList<PlaceAutosuggestListItem>();

        TranslationItem translationItem = Translations.getInstance().getTranslationForView(R.id.nearbyOptionDescription);
        PlaceDto nearbyPlace = new PlaceDto();
        AutosuggestResultDto nearbyResult = new AutosuggestResultDto();
        // The synthetic "Nearby" entry gets a zero-length highlight range and the translation's
        // TITLE text as its value.
        nearbyResult.setHighlighting(new int[][]{{0, 0}});
        String unformattedString = translationItem.getText("TITLE", null);
        nearbyResult.setValue(unformattedString);
        HashMap<String, AutosuggestResultDto> result = new HashMap<String, AutosuggestResultDto>();
        result.put("entity", nearbyResult);
        nearbyPlace.setResult(result);
        nearbyPlace.setClazz("Nearby");
        // The resulting phrase joins the title and the distance text with "|"; the distance text
        // is the translation formatted with returnDistanceUnit(Integer.MAX_VALUE).
        String unformattedStringWithDistance = unformattedString + "|"
                + translationItem.getText(null, CarhireApplication.returnDistanceUnit(Integer.MAX_VALUE).toString());
        nearbyPlace.setResulting_phrase(unformattedStringWithDistance);
        AutosuggestResultDto subResult = new AutosuggestResultDto();
        subResult.setValue(translationItem.getText(null, CarhireApplication.returnDistanceUnit(Integer.MAX_VALUE).toString()));
        // The same distance text is stored as the "adm1" sub-result of the entry.
        nearbyPlace.getResult().put("adm1", subResult);
        places.add(new PlaceAutosuggestListItem(nearbyPlace));

        this.places = RecentPlacesHelper.readRecentsFromSp();

        // The "RECENT" header row is added only when at least one recent place exists, followed by
        // each recent place in stored order.
        if (!this.places.isEmpty()) {
            places.add(new PlaceAutosuggestListItem("RECENT"));

            for (PlaceDto p : this.places) {
                places.add(new PlaceAutosuggestListItem(p));
            }
        }

        // The default list passes false to setResultsData, where search replies pass true.
        adapter.setResultsData(places, false);
        adapter.notifyDataSetChanged();
    }

    private void searchPlaces(CharSequence constraint) {
        lastQuery = constraint.toString();
        // The flag is raised before the network check and cleared again in the offline branch, so
        // typing can retry once a connection returns.
        requestInFlight = true;
        if (((BaseActivity) getActivity()).isNetworkAvailable()) {
            SpiceManager spiceManager = ((BaseActivity) getActivity()).getSpiceManager();
            SpiceAutosuggestRequest spiceAutosuggestRequest = new SpiceAutosuggestRequest(getCarhireApplication().getUserLocale(),
                    getCarhireApplication().getUserBillingCountry(), getCarhireApplication().getUserCurrency().getCurrencyCode(), constraint.toString());
            // Replies are cached under the request's own key for 10 minutes (10 * 60000 = 600000
            // ms), and this fragment receives the callbacks.
            spiceManager.execute(spiceAutosuggestRequest, spiceAutosuggestRequest.createCacheKey(), 10 * DateUtils.MINUTE_IN_MILLIS, this);
        } else {
            requestInFlight = false;
            // A new dialog is built only when none is showing, so repeated keystrokes while
            // offline do not stack dialogs.
            if (noInternetDialog == null || !noInternetDialog.isShowing()) {
                noInternetDialog = ModalDialog.newInstance(getActivity(), ModalDialogType.CANNOT_PERFORM_SEARCH_NO_INTERNET,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, null, 0, 0);
                noInternetDialog.show();
            }

            // The style is applied on every offline attempt, including when the existing dialog is
            // already showing.
            ModalDialog.setDialogStyle(noInternetDialog, getActivity(), true);
        }
    }

    public static AutoSuggestFragment newInstance(PickType pickType, SearchFormData searchForm) {

        Bundle args = new Bundle();
        // The form data and pick type travel as Serializable arguments, so they survive fragment
        // re-creation.
        args.putSerializable("searchForm", searchForm);
        args.putSerializable(ARG_LOCATION_TYPE, pickType);

        AutoSuggestFragment fragment = new AutoSuggestFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getTranslatedTextForActionBar() {

        int actionBarTitleResId = getResources().getIdentifier("actionBarTitle", "id",
                CarhireApplication.context.getPackageName());

        TranslationItem titleItem = Translations.getInstance().getTranslationForActionBar(actionBarTitleResId);

        // Passes the pick type's label ("PICKUP" or "DROPOFF") to the title translation; pickType
        // is only set in onActivityCreated, so this needs that to have run first.
        return titleItem.getText(this, pickType.toString());
    }

    @Override
    protected void setupTabletLayout() {

    }

    @Override
    protected void applyTranslation() {
        noResultsText.setTranslatedText();
    }

    public void hideKeyboard() {

        // A NullPointerException, for example when the activity is detached or the search field is
        // not yet built, is logged rather than thrown.
        try {

            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

        } catch (NullPointerException npe) {

            Log.e(getClass().getSimpleName(), "Activity cannot be null!", npe);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are read here, so the fragment must be created via newInstance.
        pickType = (PickType) getArguments().getSerializable(ARG_LOCATION_TYPE);
        searchFormData = (SearchFormData) getArguments().getSerializable("searchForm");

        // The default list is shown first; a saved query replaces it later, when the menu restores
        // it.
        showDefaultResults();
        applyTranslation();

        if (savedInstanceState != null) {
            // The key is only present when non-empty text was saved in onSaveInstanceState.
            if (savedInstanceState.containsKey("BUNDLE_AUTO_SUGGEST_LAST_QUERY_PARAMETER")) {
                lastQuery = savedInstanceState.getString("BUNDLE_AUTO_SUGGEST_LAST_QUERY_PARAMETER", "");
                restoreQueryPending = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sendAnalyticsData(getString(R.string.ga_category_home),
                "_cancel_YES",
                getString(R.string.ga_action_home_Autosuggest));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.autosugest_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.search);

        searchView = (SearchView) menuItem.getActionView();

        try {
            int resource;
            Class<?> searchAutoCompleteClass = null;
            // Resolves the framework id of the search view's text field by name.
            resource = getResources().getIdentifier("android:id/search_src_text", null, null);
            View searchInput = searchView.findViewById(resource);

            try {
                // The nested SearchAutoComplete class is loaded reflectively to call its
                // getTextSize and setHint.
                searchAutoCompleteClass = Class.forName("android.widget.SearchView$SearchAutoComplete");
            } catch (ClassNotFoundException e) {
                Log.e(AutoSuggestFragment.this.getClass().getSimpleName(), "SearchView class not found!", e);
            }

            // The three spaces leave room for the icon: the ImageSpan below replaces the character
            // at index 1, keeping one space on each side before the translated hint.
            SpannableStringBuilder ssb = new SpannableStringBuilder("   ");
            ssb.append(Translations.getInstance().getTranslationForView(R.id.autosuggestFocusThief).getText());

            Drawable searchDrawable = getResources().getDrawable(R.drawable.ic_search);
            // The icon is a square 1.25 times the input's text size; for example, 40 px text gives
            // a 50 px icon.
            int textSize = (int) ((float) searchAutoCompleteClass.getMethod("getTextSize").invoke(searchInput) * 1.25);
            searchDrawable.setBounds(0, 0, textSize, textSize);

            ssb.setSpan(new ImageSpan(searchDrawable), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            searchAutoCompleteClass.getMethod("setHint", new Class<?>[]{CharSequence.class}).invoke(searchInput, ssb);

        } catch (NoSuchMethodException e) {
            Log.e(LOG, "Can't adjust search view", e);
        } catch (InvocationTargetException e) {
            Log.e(LOG, "Can't adjust search view", e);
        } catch (IllegalAccessException e) {
            Log.e(LOG, "Can't adjust search view", e);
        }


        // The same text field is fetched again as an EditText to style it, attach the query
        // watcher, and later read its text.
        searchEditText = (EditText) searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));

        searchEditText.setTextColor(getResources().getColor(R.color.accent_white));
        searchEditText.setHintTextColor(getResources().getColor(R.color.search_hint));
        searchEditText.setTextSize(16.0f);
        searchEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.BOTTOM);
        searchEditText.addTextChangedListener(new QueryTextWatcher(this));

        // No extract UI and no fullscreen keep the search field itself visible while the keyboard
        // is open, including in landscape.
        searchEditText.setImeOptions
                (EditorInfo.IME_ACTION_PREVIOUS | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);

        // modify text cursor color
        Field cursorDrawableRes;
        try {
            // mCursorDrawableRes is a private TextView field; if it is absent, the cursor color
            // change is skipped and only logged.
            cursorDrawableRes = android.widget.TextView.class.getDeclaredField("mCursorDrawableRes");
        } catch (NoSuchFieldException e) {
            Log.e(LOG, "No mCursorDrawableRes available");
            cursorDrawableRes = null;
        }

        if (cursorDrawableRes != null) {
            cursorDrawableRes.setAccessible(true);
            try {
                cursorDrawableRes.set(searchEditText, R.drawable.ic_ab_search_view_cursor);
            } catch (IllegalAccessException e) {
                Log.e(LOG, "Can't change search view cursor");
            }
        }

        // modify the search view background
        ViewGroup plate = (ViewGroup) searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
        plate.setBackgroundResource(R.drawable.bg_search_view);
        // Only the right padding of the search plate is cleared.
        plate.setPadding(plate.getPaddingLeft(), plate.getPaddingTop(), 0, plate.getPaddingBottom());

        // modify the search button
        ImageView searchButton = (ImageView) searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null));
        searchButton.setImageResource(R.drawable.ic_search);

        // modify the close button
        ImageView closeButton = (ImageView) searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null));
        closeButton.setImageResource(R.drawable.clear_btn);

        // remove padding around close button
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) closeButton.getLayoutParams();
        params.rightMargin = 0;
        params.leftMargin = 0;
        // The modified params are set back so the zero margins take effect.
        closeButton.setLayoutParams(params);

        // Expands the search view so the text field shows at once instead of the collapsed icon.
        searchView.setIconified(false);

        if (restoreQueryPending) {
            restoreQueryPending = false;
            searchView.setIconified(false);
            // Setting the saved text fires the query watcher, which searches for it again; the
            // flag is cleared first so this happens once.
            searchView.setQuery(lastQuery, true);
        }
    }


    /**
     * Forwards query text changes to the owning fragment.
     */
    final class QueryTextWatcher implements TextWatcher {

        // owner fragment
        private AutoSuggestFragment owner;

        /**
         * @param owner the fragment that requested notifications
         */
        QueryTextWatcher(AutoSuggestFragment owner) {
            this.owner = owner;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text brings back the default list; non-empty text only searches when no
            // request is in flight. Example: typing "L" then "Lo" quickly sends "L" and skips
            // "Lo"; when the "L" reply arrives, lastQuery "L" differs from "Lo", so "Lo" is sent.
            if (s.length() == 0) {
                owner.showDefaultResults();
            } else if (s.length() > 0 && !owner.requestInFlight) {
                owner.searchPlaces(s);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Clearing the flag and cancelling requests stops later replies from replacing the list
        // after a choice.
        requestInFlight = false;

        PlaceAutosuggestListItem selectedPlaceItem = (PlaceAutosuggestListItem) parent.getItemAtPosition(position);

        ((BaseActivity) getActivity()).getSpiceManager().cancelAllRequests();

        // The analytics label joins language, typed text, the place's individual, its class and
        // the row position with underscores.
        sendAnalyticsData(getString(R.string.ga_category_home),
                String.format("%s_%s_%s_%s_%s",
                        getCarhireApplication().getUserLocale().getLanguage(),
                        searchEditText.getText(), selectedPlaceItem.place.getIndividual(),
                        selectedPlaceItem.place.getClazz(),
                        position),
                getString(R.string.ga_action_home_Autosuggest));

        // Only real places go into recents; for the "Nearby" entry with location services off, the
        // location dialog is shown and no place is returned.
        if (!"Nearby".equals(selectedPlaceItem.place.getClazz())) {
            RecentPlacesHelper.addPlaceToRecents(selectedPlaceItem.place);
        } else if (!LocationUtils.isLocationServiceEnabled(getActivity())) {
            ((SearchActivity) getActivity()).showLocationDialog();
            return;
        }
        ((SearchActivity) getActionBarActivity()).returnLocation(selectedPlaceItem.place, pickType, searchFormData);

    }

    @Override
    public void onPause() {
        // Hides the keyboard and drops pending requests, so no callback updates the list while the
        // fragment is paused.
        hideKeyboard();
        ((BaseActivity) getActivity()).getSpiceManager().cancelAllRequests();
        super.onPause();
    }


    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // Clearing the flag lets typing start searches again after a failure.
        requestInFlight = false;

        // Only an HTTP 500 cause shows the server problem dialog; the dialog is built once and
        // reused, and shown only when not already visible.
        if (spiceException.getCause() instanceof HttpServerErrorException) {
            HttpServerErrorException exception = (HttpServerErrorException) spiceException.getCause();
            if (exception.getStatusCode().equals(HttpStatus.INTERNAL_SERVER_ERROR)) {
                if (serverProblemDialog == null) {
                    serverProblemDialog = ModalDialog.newInstance(getActivity(), ModalDialogType.SERVER_PROBLEM_MESSAGE,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, null,
                            R.string.ktxtCH_ServerProblemMessage, R.string.ktxtCH_OK);
                }
                if (!serverProblemDialog.isShowing()) {
                    serverProblemDialog.show();
                    ModalDialog.setDialogStyle(serverProblemDialog, getActivity(), true);
                }
            }
        }

        Log.e("SpiceManager", "Autosuggest request failure, cause " + spiceException.getLocalizedMessage());

        // Retries with the current text when it differs from the failed query, is non-empty and
        // the fragment is still attached.
        if (!(lastQuery.equalsIgnoreCase(searchEditText.getText().toString()))
                && searchEditText.getText().length() > 0 && getActivity() != null) {

            searchPlaces(searchEditText.getText());
        }

    }

    @Override
    public void onRequestSuccess(ResponseDto resultDto) {
        requestInFlight = false;
        final List<PlaceAutosuggestListItem> places = new ArrayList<PlaceAutosuggestListItem>();

        // When the reply has no result list, the list, the no-results view and the catch-up search
        // are all left unchanged.
        if (resultDto.getResult() != null) {
            for (PlaceDto p : resultDto.getResult()) {
                // Airport and TrainStation are matched ignoring case, City only exactly; other
                // place classes are dropped.
                if ("Airport".equalsIgnoreCase(p.getClazz())
                        || "TrainStation".equalsIgnoreCase(p.getClazz())
                        || "City".equals(p.getClazz())) {
                    places.add(new PlaceAutosuggestListItem(p));
                }
            }

            // The adapter update is posted to the UI thread and the list scrolls back to the top.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setResultsData(places, true);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(0);
                }
            });

            // The no-results view shows whenever filtering leaves nothing, even if the server
            // returned places of other classes.
            if (places.isEmpty()) {
                noResultsLayout.setVisibility(View.VISIBLE);

                sendAnalyticsData(getString(R.string.ga_category_home),
                        String.format("%s_%s_noresult_0",
                                getCarhireApplication().getUserLocale().getLanguage(),
                                searchEditText.getText()),
                        getString(R.string.ga_action_home_Autosuggest));
            } else {
                noResultsLayout.setVisibility(View.GONE);
            }

            // Catch-up search for text typed while this request was in flight.
            if (!(lastQuery.equalsIgnoreCase(searchEditText.getText().toString()))
                    && searchEditText.getText().length() > 0) {

                searchPlaces(searchEditText.getText());
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is set up again each time the fragment resumes.
        setupActionBar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String text = searchEditText.getText().toString();
        // Empty text is not saved, so after re-creation the default list stays.
        if (!"".equals(text)) {
            outState.putString("BUNDLE_AUTO_SUGGEST_LAST_QUERY_PARAMETER", text);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        searchEditText.clearFocus();
        hideKeyboard();

        // Returning false leaves the touch unconsumed, so the list still scrolls and receives item
        // clicks.
        return false;
    }
}
