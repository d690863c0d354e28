/*
 * Feeds the sort options list, one row per SortOption, each with a translated description and a
 * radio button checked from the option. Every radio button bound in getView is remembered so
 * clearAllButtons can uncheck them all at once.
 */
package net.brasaro.carhire.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import net.brasaro.carhire.R;
import net.brasaro.carhire.filters.SortOption;
import net.brasaro.carhire.widget.TextView;

/**
 * The Adapter for the sort list
 */
public class SortListAdapter extends BaseAdapter {

    private List<SortOption> sortOptions;
    /**
     * Grows by one entry on each getView call, recycled buttons included, so the same button can
     * appear more than once; clearAllButtons unchecks each entry either way.
     */
    private List<RadioButton> radioButtons;
    private LayoutInflater inflater;

    public SortListAdapter(Context mainContext, List<SortOption> newSortOptions) {

        inflater = (LayoutInflater) mainContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sortOptions = newSortOptions;
        radioButtons = new ArrayList<RadioButton>();
    }

    /**
     * force all radio buttons to be unselected
     */
    public void clearAllButtons() {

        for (RadioButton b : radioButtons) {
            b.setChecked(false);
        }
    }

    @Override
    public int getCount() {
        // A null options list counts as empty, so the list asks for no rows.
        return sortOptions == null ? 0 : sortOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return sortOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View item, ViewGroup parent) {

        final SortOption row = sortOptions.get(position);
        SortViewHolder holder;

        if (item != null) {
            holder = (SortViewHolder) item.getTag(R.attr.viewHolder);
        } else {
            holder = new SortViewHolder();
            item = inflater.inflate(R.layout.i_sort_option, null, false);

            holder.description = (TextView) item.findViewById(R.id.sortRowDescription);
            holder.radioButton = (RadioButton) item.findViewById(R.id.sortRowRadioButton);

            item.setTag(R.attr.viewHolder, holder);
        }

        // The sort type's string is the translation key for the row description.
        holder.description.setTranslatedText(row.getType().toString(), false);
        holder.radioButton.setChecked(row.isChecked());

        // Added on every bind, so clearAllButtons reaches every button that has been shown.
        radioButtons.add(holder.radioButton);

        return item;
    }

    // Holder for the textviews and radiobuttons
    final class SortViewHolder {
        TextView description;
        RadioButton radioButton;
    }
}
