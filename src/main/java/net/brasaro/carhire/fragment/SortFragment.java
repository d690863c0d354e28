/*
 * Lists the results screen's current sort options as radio rows and applies the one the user taps.
 * The option list comes from the host results activity's search data and is handed to the adapter,
 * so the checked flags set here stay on that shared list. A tap also sends an analytics event when
 * the sort type is recognised.
 */
package net.brasaro.carhire.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.List;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.R;
import net.brasaro.carhire.activity.ResultsActivity;
import net.brasaro.carhire.adapter.SortListAdapter;
import net.brasaro.carhire.filters.SortOption;
import net.brasaro.carhire.translations.Translations;
import net.brasaro.carhire.widget.TextView;

public class SortFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	private List<SortOption> sortOptions;
	private SortListAdapter sortAdapter;
	private TextView titleView;

	@Override
	protected void applyTranslation() {
		titleView.setTranslatedText();
	}

	@Override
	protected String getTranslatedTextForActionBar() {
		return Translations.getInstance().getTranslationForActionBar(getResources().getIdentifier("actionBarTitle", "id", CarhireApplication.context.getPackageName())).getText(this, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reports the sort screen view to analytics each time the view is built.
		View rootView = inflater.inflate(R.layout.f_sort_layout, null, false);
		titleView = (TextView) rootView.findViewById(R.id.sortTitleText);
		applyTranslation();
		sendScreenViewData(getResources().getString(R.string.ga_screen_sort));
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
		((ResultsActivity) getActivity()).isSorted = true;
		// Unchecks every radio row in the adapter before checking the tapped one. It also unchecks
		// every option before checking the tapped option, so exactly one row and one option end up
		// checked before the activity filters and sorts again.
		RadioButton radioButton = (RadioButton) view.findViewById(R.id.sortRowRadioButton);
		sortAdapter.clearAllButtons();
		radioButton.setChecked(true);
		for (SortOption sortOption : sortOptions) {
			sortOption.setChecked(false);
		}
		sortOptions.get(pos).setChecked(true);
		((ResultsActivity) getActivity()).filterAndSortQuotes();
		// Distance, ascending and descending each map to an action label; any other type leaves
		// the label null and no event is sent.
		String googelAnalyticsActionString = null;
		switch (sortOptions.get(pos).getType()) {
			case DISTANCE:
				googelAnalyticsActionString = "distance";
				break;
			case ASCENDING:
				googelAnalyticsActionString = "high";
				break;
			case DESCENDING:
				googelAnalyticsActionString = "low";
				break;
		}
		if (googelAnalyticsActionString != null){
			sendAnalyticsData(CarhireApplication.context.getString(R.string.ga_category_results),
							googelAnalyticsActionString,
							CarhireApplication.context.getString(R.string.ga_action_results_Result_Sort));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The host must be ResultsActivity, because the options come from its current search
		// results data.
		sortOptions = ((ResultsActivity) getActivity()).getSearchResultsData().getCurrentSortOptions();
		sortAdapter = new SortListAdapter(getActivity(), sortOptions);
		listView = (ListView) view.findViewById(R.id.sortListView);
		listView.setAdapter(sortAdapter);
		listView.setOnItemClickListener(this);
		setupActionBar();
	}

	/**
	 * Left empty, so the setupActionBar call in onViewCreated changes nothing on this screen.
	 */
	@Override
	protected void setupActionBar() {
	}
}
