/*
 * Shows a settings choice list, one row per option, with a radio button marking the option whose
 * picker name equals the current selected value. Rows display getNameForAdapter but are matched by
 * getNameForSettingPicker, and scrollToCurrentItem uses the same match to move the given ListView
 * to the selected option.
 */
package net.brasaro.carhire.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.brasaro.carhire.R;
import net.brasaro.carhire.translations.model.AdapterNameDisplayInterface;

/**
 * Adapter used for a settings option picker list
 */
public class SettingsOptionsListAdapter extends BaseAdapter {

    /**
     * Filled by copying the constructor's collection, so later changes to that collection do not
     * reach the adapter.
     */
    private List<AdapterNameDisplayInterface> items = new ArrayList<AdapterNameDisplayInterface>();
    private LayoutInflater inflater;
    /**
     * Dereferenced with toString in getView and scrollToCurrentItem, so it must not be null.
     */
    private CharSequence selectedValue;
    private ListView listView;

    public SettingsOptionsListAdapter(Collection<? extends AdapterNameDisplayInterface> collection, Context context, CharSequence selectedValue, ListView listView) {
        items.addAll(collection);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedValue = selectedValue;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View item, ViewGroup parent) {

        AdapterNameDisplayInterface originalItem = items.get(position);

        SettingsViewHolder holder;
        if (item == null) {
            holder = new SettingsViewHolder();
            item = inflater.inflate(R.layout.i_settings_dialogchooser_row, parent, false);
            holder.name = (TextView) item.findViewById(R.id.settingsAdapterRowText);
            holder.radioButton = (RadioButton) item.findViewById(R.id.settingsAdapterRowRadio);

            item.setTag(R.attr.viewHolder, holder);
        } else {
            holder = (SettingsViewHolder) item.getTag(R.attr.viewHolder);
        }

        holder.name.setText(originalItem.getNameForAdapter());

        // Matching uses the picker name and not the shown name, so the checked row follows the
        // stored setting value rather than the display text.
        if (originalItem.getNameForSettingPicker().equals(selectedValue.toString())) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }

        // Disabled so the button only shows state; checked is reset on every bind, which also
        // clears it on recycled rows.
        holder.radioButton.setEnabled(false);
        return item;
    }

    // Holder for the text and radio button
    final class SettingsViewHolder {
        TextView name;
        RadioButton radioButton;
    }

    /**
     * Scrolls the list to the selected option
     */
    public void scrollToCurrentItem() {

        // Stops at the first matching option; with no match the list position is left unchanged.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getNameForSettingPicker().equals(selectedValue.toString())) {
                listView.setSelection(i);
                return;
            }
        }
    }
}
