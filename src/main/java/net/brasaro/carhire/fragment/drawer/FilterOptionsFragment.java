/*
 * Lists the quote filter options of the results screen, lets the user toggle each one, and keeps
 * header texts with the displayed and total quote counts current. The options, the quote counts
 * and the form data all come from the hosting ResultsActivity, so the fragment works only inside
 * that activity. A row tap flips the option's checked state in the model and on the row's button,
 * re-runs filtering on the search results data and refreshes the counts. Reset applies per-type
 * defaults to the options and filters through the activity. On pause, a label is built per filter
 * type from the option states, and one analytics event is sent for each non-empty label.
 */
package net.brasaro.carhire.fragment.drawer;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Locale;
import java.util.List;
import java.util.Map;

import net.brasaro.carhire.R;
import net.brasaro.carhire.activity.ResultsActivity;
import net.brasaro.carhire.adapter.FilterOptionsAdapter;
import net.brasaro.carhire.filters.FilterOption;
import net.brasaro.carhire.fragment.BaseDialogFragment;
import net.brasaro.carhire.helper.SpannableHelper;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.model.SearchResultsData;
import net.brasaro.carhire.widget.Button;
import net.brasaro.carhire.widget.TextView;

/**
 * Fragment that handles filter options list. Returns number of filtered quotes special format.
 */
public class FilterOptionsFragment extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Option models shown by the adapter and changed in place by row taps and resets; the adapter
     * is built from this same list reference.
     */
    private List<FilterOption> filterOptions;
    private TextView nearbyResultsText;
    private TextView locationResultsText;
    private TextView titleText;
    private Button resetButton;
    private ListView optionsListView;
    private ProgressBar progressBar;
    private TextView addressResultsText;
    private FilterOptionsAdapter adapter;
    /**
     * Form data of the current search, read for the pick-up place name and its class.
     */
    private SearchFormData formData;

    /**
     * Returns SearchResultsData from parent Activity.
     */
    private SearchResultsData getSearchResultsData() {
        // Casts the host activity, so calling this outside ResultsActivity fails.
        return ((ResultsActivity) getActivity()).getSearchResultsData();
    }

    /**
     * Applies default values to filter list options of given type
     * Depending on type there are different default values applied .
     */
    private void applyDefaultsForType(FilterOption.FilterOptionType type) {
        // Every option is visited on each call, but only options whose type equals the given type
        // are changed. The defaults are: transmission and class options checked, distance and
        // feature options unchecked, and provider options checked except SWITCH rows.
        for (FilterOption filterOption : filterOptions) {
            switch (type) {
                case TRANSMISSION:
                    if (filterOption.getOptionType() == type) {
                        filterOption.setChecked(true);
                    }
                    break;
                case PROVIDER:
                    // Among provider options a SWITCH row is reset to unchecked, while any other
                    // provider row is reset to checked.
                    if (filterOption.getOptionType() == type && filterOption.getButtonType() == FilterOption.FilterOptionButtonType.SWITCH) {
                        filterOption.setChecked(false);
                    } else if (filterOption.getOptionType() == type) {
                        filterOption.setChecked(true);
                    }
                    break;
                case DISTANCE:
                    if (filterOption.getOptionType() == type) {
                        filterOption.setChecked(false);
                    }
                    break;
                case CLASSES:
                    if (filterOption.getOptionType() == type) {
                        filterOption.setChecked(true);
                    }
                    break;
                case FEATURES:
                    if (filterOption.getOptionType() == type) {
                        filterOption.setChecked(false);
                    }
                    break;
            }
        }
    }

    /**
     * Shows the filtered and total quote counts with the numbers highlighted.
     * For Japanese the total count is passed first.
     */
    private void updateQuotesCountText() {

        // Only an exact ja_JP locale passes the total count as the first format argument and the
        // displayed count as the second; every other locale uses the reverse order.
        if (!getCarhireApplication().getUserLocale().equals(new Locale("ja", "JP"))) {

            // Both header texts get the same string, and onCreateView shows only one of them
            // depending on the pick-up place class.
            locationResultsText.setTranslatedTextWithTagAndFormat("FILTERED",
                    String.valueOf(getSearchResultsData().getDisplayedQuotesNumberForFilterScreen()),
                    String.valueOf(getSearchResultsData().getAllQuotesNumber()));

            String quotesResult = locationResultsText.getText().toString();

            // Each run of digits in the formatted text gets a dark blue colour and bold style.
            // With 12 displayed and 40 total quotes, both 12 and 40 are highlighted, whatever
            // words surround them.
            locationResultsText.setText(SpannableHelper.setSpannablesByReqexp(quotesResult, "\\d+",
                    new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_dark_blue)),
                    new StyleSpan(Typeface.BOLD)));

            nearbyResultsText.setTranslatedTextWithTagAndFormat("FILTERED",
                    String.valueOf(getSearchResultsData().getDisplayedQuotesNumberForFilterScreen()),
                    String.valueOf(getSearchResultsData().getAllQuotesNumber()));

            quotesResult = nearbyResultsText.getText().toString();

            nearbyResultsText.setText(SpannableHelper.setSpannablesByReqexp(quotesResult, "\\d+",
                    new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_dark_blue)),
                    new StyleSpan(Typeface.BOLD)));

        } else {
            locationResultsText.setTranslatedTextWithTagAndFormat("FILTERED",
                    String.valueOf(getSearchResultsData().getAllQuotesNumber()),
                    String.valueOf(getSearchResultsData().getDisplayedQuotesNumberForFilterScreen()));

            String quotesResult = locationResultsText.getText().toString();

            locationResultsText.setText(SpannableHelper.setSpannablesByReqexp(quotesResult, "\\d+",
                    new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_dark_blue)),
                    new StyleSpan(Typeface.BOLD)));

            nearbyResultsText.setTranslatedTextWithTagAndFormat("FILTERED",
                    String.valueOf(getSearchResultsData().getAllQuotesNumber()),
                    String.valueOf(getSearchResultsData().getDisplayedQuotesNumberForFilterScreen()));

            quotesResult = nearbyResultsText.getText().toString();

            nearbyResultsText.setText(SpannableHelper.setSpannablesByReqexp(quotesResult, "\\d+",
                    new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_dark_blue)),
                    new StyleSpan(Typeface.BOLD)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View filterOptionsFragment = inflater.inflate(R.layout.f_filter_options, null);

        assert filterOptionsFragment != null;

        // The fragment edits entries of this list in place and then asks the search results data
        // to filter again, so the list and the counts must come from the same activity.
        filterOptions = ((ResultsActivity) this.getActivity()).getSearchResultsData().getFilterModel();

        // formData is taken from the activity only when the activity has form data; the pick-up
        // place lookups below read it.
        if (((ResultsActivity) this.getActivity()).getSearchFormData() != null) {
            formData = ((ResultsActivity) this.getActivity()).getSearchFormData();
        }

        this.titleText = (TextView) filterOptionsFragment.findViewById(R.id.filterTitleText);

        this.resetButton = (Button) filterOptionsFragment.findViewById(R.id.resetFiltersButton);
        this.resetButton.setOnClickListener(this);

        this.optionsListView = (ListView) filterOptionsFragment.findViewById(R.id.filterOptionsListView);

        this.adapter = new FilterOptionsAdapter(filterOptions, this.getActivity());
        this.optionsListView.setAdapter(adapter);
        this.optionsListView.setOnItemClickListener(this);

        this.locationResultsText = (TextView) filterOptionsFragment.findViewById(R.id.headerNumberOfResultsInLocation);
        this.nearbyResultsText = (TextView) filterOptionsFragment.findViewById(R.id.headerNumberOfResultsNearby);

        this.addressResultsText = (TextView) filterOptionsFragment.findViewById(R.id.headerNumberOfResultsAddress);
        this.progressBar = (ProgressBar) filterOptionsFragment.findViewById(R.id.headerProgressBar);

        applyTranslation();

        // The header progress bar is hidden and the counts are filled in straight away from the
        // current search results.
        this.progressBar.setVisibility(View.GONE);
        this.addressResultsText.setText(formData.pickUpPlace.getDisplayedName());

        updateQuotesCountText();

        // A pick-up place of class "Nearby" shows only the nearby count text; any other class
        // shows the address together with the location count text.
        if (this.formData.pickUpPlace.getClazz().equals("Nearby")) {
            this.addressResultsText.setVisibility(View.GONE);
            this.locationResultsText.setVisibility(View.GONE);
            this.nearbyResultsText.setVisibility(View.VISIBLE);
        } else {
            this.addressResultsText.setVisibility(View.VISIBLE);
            this.locationResultsText.setVisibility(View.VISIBLE);
            this.nearbyResultsText.setVisibility(View.GONE);
        }

        sendScreenViewData(getResources().getString(R.string.ga_screen_filters));

        return filterOptionsFragment;
    }

    @Override
    protected void applyTranslation() {
        this.titleText.setTranslatedText();
        this.resetButton.setTranslatedText();
    }

    @Override
    protected String getTranslatedTextForActionBar() {
        // No action bar title is supplied for this dialog.
        return null;
    }

    @Override
    protected void setupActionBar() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resetFiltersButton:
                resetFilters();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row position indexes filterOptions directly, so the adapter's rows must be in the
        // same order as this list.
        FilterOption filterOption = this.filterOptions.get(position);

        if (filterOption != null) {
            boolean switchChecked = false;
            CompoundButton button = null;

            // The row's current button state is read before toggling, and the new state is its
            // opposite.
            switch (filterOption.getButtonType()) {
                case SWITCH:
                    button = (CompoundButton) view.findViewById(R.id.filterOptionRowSwitch);
                    switchChecked = button.isChecked();
                    break;
                case CHECKBOX:
                    button = (CompoundButton) view.findViewById(R.id.filterOptionRowCheckBox);
                    switchChecked = button.isChecked();
                    break;
                case RADIOBUTTON:
                    button = (CompoundButton) view.findViewById(R.id.filterOptionRowRadioButton);
                    // Distance options are cleared before the toggle below. A tapped distance row
                    // that was unchecked ends checked and alone, and one that was already checked
                    // leaves every distance option unchecked.
                    switchChecked = button.isChecked();

                    // Clear other Distance buttons when one is checked
                    applyDefaultsForType(FilterOption.FilterOptionType.DISTANCE);
                    // Redraws the rows so the other distance buttons show as cleared.
                    this.adapter.notifyDataSetChanged();
                    break;
            }

            // Model and view are both set to the new state, so the tapped row shows the change
            // without waiting for a redraw.
            this.filterOptions.get(position).setChecked(!switchChecked);

            button.setChecked(!switchChecked);

            // Filtering runs after every tap, and the header counts are then refreshed from the
            // new numbers.
            getSearchResultsData().filterAndSortQuotes();

            updateQuotesCountText();
        }
    }

    /**
     * Resets filters for all types (transmission, Supplier, etc.)
     * Also shows user notification about applied filters reset.
     */
    public void resetFilters() {
        // Each applyDefaultsForType call walks the whole option list, so a reset touches every
        // option once per filter type.
        for (FilterOption.FilterOptionType type : FilterOption.FilterOptionType.values()) {
            applyDefaultsForType(type);
        }

        // Unlike a row tap, a reset filters through the activity and shows the RESET toast.
        this.adapter.notifyDataSetChanged();

        ((ResultsActivity) this.getActivity()).filterAndSortQuotes();
        ((ResultsActivity) getActivity()).showToast(ToastType.RESET);

        updateQuotesCountText();
    }


    @Override
    public void onPause() {
        super.onPause();
        // One empty builder per filter type; a type whose builder stays empty sends no event.
        Map<FilterOption.FilterOptionType, StringBuilder> filtersMap = new HashMap<FilterOption.FilterOptionType, StringBuilder>();

        for (FilterOption.FilterOptionType type : FilterOption.FilterOptionType.values()) {
            filtersMap.put(type, new StringBuilder());
        }
        // Class, transmission and provider labels list the unchecked options as descriptions, each
        // followed by ", ". For example, unchecked classes Mini and SUV give "Mini, SUV, ".
        // Distance lists the letters of the checked options in the same way.
        for (FilterOption filter : filterOptions) {


            switch (filter.getOptionType()) {
                case CLASSES:
                    if (!filter.isChecked()) {

                        StringBuilder sb = filtersMap.get(filter.getOptionType());
                        sb.append(filter.getDescription()).append(", ");
                    }
                    break;
                case FEATURES:
                    if (filter.isChecked()) {
                        StringBuilder sb = filtersMap.get(filter.getOptionType());
                        // Adds the fixed text "AirConditioning" once per checked feature with no
                        // separator, so two checked features give it twice in a row.
                        sb.append("AirConditioning");
                    }
                    break;
                case TRANSMISSION:

                    if (!filter.isChecked()) {

                        StringBuilder sb = filtersMap.get(filter.getOptionType());
                        sb.append(filter.getDescription()).append(", ");
                    }
                    break;
                case PROVIDER:

                    if (!filter.isChecked()) {

                        StringBuilder sb = filtersMap.get(filter.getOptionType());
                        sb.append(filter.getDescription()).append(", ");
                    }
                    break;
                case DISTANCE:

                    if (filter.isChecked()) {
                        StringBuilder sb = filtersMap.get(filter.getOptionType());
                        sb.append(filter.getLetters()).append(", ");
                    }

                    break;
            }
        }

        for (Map.Entry<FilterOption.FilterOptionType, StringBuilder> item : filtersMap.entrySet()) {
            String action;

            if (item.getValue().length() > 0) {

                // The default branch falls back to the class action for any type not listed above.
                switch (item.getKey()) {
                    case CLASSES:
                        action = getString(R.string.ga_action_results_Result_Filter_Class);
                        break;
                    case FEATURES:
                        action = getString(R.string.ga_action_results_Result_Filter_Features);
                        break;
                    case TRANSMISSION:
                        action = getString(R.string.ga_action_results_Result_Filter_Transmission);
                        break;
                    case PROVIDER:
                        action = getString(R.string.ga_action_results_Result_Filter_BookingSite);
                        break;
                    case DISTANCE:
                        action = getString(R.string.ga_action_results_Result_Filter_Distance);
                        break;
                    default:
                        action = getString(R.string.ga_action_results_Result_Filter_Class);
                }

                String category = getString(R.string.ga_category_results);
                String label = item.getValue().toString();

                // The category is shared by all filter events; the per-type label and action come
                // from the map entry.
                sendAnalyticsData(category, label, action);
            }
        }
    }

    public enum ToastType {
        /**
         * toString returns the label, which equals the constant's name for both values;
         * resetFilters passes RESET to the activity's toast.
         */
        RESET("RESET"), APPLIED("APPLIED");

        private String label;

        ToastType(String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return label;
        }
    }
}
