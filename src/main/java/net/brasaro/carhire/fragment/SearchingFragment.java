/*
 * Inflates the searching screen, fills in the places and dates from the hosting ResultsActivity's
 * SearchFormData, and shows one of two panels. The cast means the host must be a ResultsActivity.
 * The noResultsShown flag picks the panel: showNoResultsLayout sets it, onSaveInstanceState stores
 * it, and onCreateView restores it, so a recreated fragment keeps showing the no-results text. The
 * user's locale formats the dates, and the labels are re-translated whenever the base class calls
 * applyTranslation().
 */
package net.brasaro.carhire.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.brasaro.carhire.Constants;
import net.brasaro.carhire.R;
import net.brasaro.carhire.activity.ResultsActivity;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.util.Formatters;
import net.brasaro.carhire.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shown while the quotes load: the search's places and dates; or the no-results text once the
 * search has found nothing.
 */
public class SearchingFragment extends BaseFragment {
    private View details;
    private View noResults;
    private boolean noResultsShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_searching, container, false);
        details = view.findViewById(R.id.searchingScrollView);
        noResults = view.findViewById(R.id.noResultsLayout);
        // A missing key reads as false, so a first creation shows the search details.
        noResultsShown = savedInstanceState != null && savedInstanceState.getBoolean(Constants.NO_RESULTS_SEARCHING_SCREEN);

        SearchFormData form = ((ResultsActivity) getActivity()).getSearchFormData();
        Locale locale = getCarhireApplication().getUserLocale();
        ((TextView) view.findViewById(R.id.searchingPickUpLocationLabel)).setText(form.pickUpPlace.getDisplayedName());
        TextView dropOffPlace = (TextView) view.findViewById(R.id.searchingDropOffLocationLabel);
        dropOffPlace.setText(form.dropOffPlace.getDisplayedName());
        // The drop-off name is always set but shown only when the drop-off differs from the
        // pick-up.
        dropOffPlace.setVisibility(form.isDifferentDropOff ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.pickUpDate)).setText(dateAndTime(form.pickUpDate, locale));
        ((TextView) view.findViewById(R.id.dropOffDate)).setText(dateAndTime(form.dropOffDate, locale));
        applyTranslation(view);
        updateVisibility();
        return view;
    }

    private static String dateAndTime(Calendar calendar, Locale locale) {
        // Date and time are formatted separately in the user's locale and joined with a space.
        return Formatters.getLocaleFormattedDate(calendar, locale) + " " + Formatters.getLocaleFormattedTime(calendar, locale);
    }

    private static void applyTranslation(View view) {
        ((TextView) view.findViewById(R.id.pickUpDateLabel)).setTranslatedText();
        ((TextView) view.findViewById(R.id.dropOffDateLabel)).setTranslatedText();
        // The suggestions screen's text stands under the plain key; the results' under RESULTS.
        ((TextView) view.findViewById(R.id.noResultsText)).setTranslatedText("RESULTS", true);
    }

    public void showNoResultsLayout() {
        noResultsShown = true;
        updateVisibility();
    }

    private void updateVisibility() {
        // Before onCreateView the views are null, so showNoResultsLayout only records the flag,
        // and onCreateView applies it later.
        if (details != null) {
            details.setVisibility(noResultsShown ? View.GONE : View.VISIBLE);
            noResults.setVisibility(noResultsShown ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(Constants.NO_RESULTS_SEARCHING_SCREEN, noResultsShown);
    }

    @Override
    protected void applyTranslation() {
        // getView() is null before the view is created and after it is destroyed; the translation
        // is skipped then.
        if (getView() != null) {
            applyTranslation(getView());
        }
    }

    @Override
    protected String getTranslatedTextForActionBar() {
        return null;
    }

    @Override
    protected void setupTabletLayout() {
    }
}
