/*
 * Adapter for the action bar sort spinner, backed by a list of SortOption. The closed spinner
 * shows a translated sort title above the text of the selected option, and the drop-down rows show
 * only the option text. Both texts come from the Translations singleton, with the option type's
 * string passed as the argument to the row description translation. Each call inflates a new view
 * and ignores convertView.
 */
package net.brasaro.carhire.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.brasaro.carhire.R;
import net.brasaro.carhire.filters.SortOption;
import net.brasaro.carhire.translations.Translations;
import net.brasaro.carhire.widget.TextView;

public class ActionBarSpinnerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SortOption> sortOptions;

    @SuppressWarnings({"deprecation"})
    public ActionBarSpinnerAdapter(Context context, List<SortOption> sortOptions) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sortOptions = sortOptions;
    }

    @Override
    public int getCount() {
        return sortOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return sortOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id matches the same option only while the list
        // keeps its order.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        SortOption sortOption = sortOptions.get(position);
        // Inflating with a null parent means the root layout params of the row layout are not
        // applied.
        convertView = inflater.inflate(R.layout.i_actionbar_spinner_item, null);
        TextView txt = (TextView) convertView.findViewById(R.id.text);
        txt.setText(Translations.getInstance().getTranslationForView(R.id.sortRowDescription).getText(null, sortOption.getType().toString()));
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SortOption sortOption = sortOptions.get(position);
        convertView = inflater.inflate(R.layout.i_labeled_spinner, parent, false);
        TextView spinnerLabel = (TextView) convertView.findViewById(R.id.spinnerLabel);
        spinnerLabel.setText(Translations.getInstance().getTranslationForView(R.id.sortTitleText).getText());
        TextView selectedItem = (TextView) convertView.findViewById(R.id.actionBarSpinner);
        selectedItem.setText(Translations.getInstance().getTranslationForView(R.id.sortRowDescription).getText(null, sortOption.getType().toString()));
        return convertView;
    }

}
