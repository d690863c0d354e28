/*
 * Feeds a ListView of filter rows from a list of FilterOption objects, where an option with a
 * non-null title is a category header and every other option is a checkbox, radio button or switch
 * row. getItemViewType sorts each option into one of four view types, and getView inflates the
 * matching layout only when no recycled view is given, keeping its widgets in a holder stored as a
 * view tag. On every call getView then rebinds either the header icon and name, or the
 * description, content description and checked state, from the option at that position.
 */
package net.brasaro.carhire.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.util.List;

import net.brasaro.carhire.R;
import net.brasaro.carhire.filters.FilterOption;
import net.brasaro.carhire.widget.Switch;
import net.brasaro.carhire.widget.TextView;

/**
 * The base adapter for the filter options list
 */
public class FilterOptionsAdapter extends BaseAdapter {

    /**
     * Assigned as given rather than copied, so changes the caller makes to this list show up on
     * the next redraw.
     */
    private List<FilterOption> filterOptions;
    private LayoutInflater inflater;

    public FilterOptionsAdapter(List<FilterOption> items, Context context) {
        filterOptions = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return filterOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return filterOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // 4 view types: title, checkbox, radiobutton, switch
        return 4;
    }

    /**
     * Header rows, the ones with a title, report disabled so the list does not treat taps on them
     * as selections; only untitled option rows are enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return filterOptions.get(position).getTitle() == null;
    }

    /**
     * The title check comes first, so a titled option is a header whatever its button type; the
     * returned numbers 0 to 3 must stay below the 4 that getViewTypeCount returns.
     */
    @Override
    public int getItemViewType(int position) {
        FilterOption option = filterOptions.get(position);
        if (option.getTitle() != null) {
            return 0;
        } else if (option.getButtonType() == FilterOption.FilterOptionButtonType.CHECKBOX) {
            return 1;
        } else if (option.getButtonType() == FilterOption.FilterOptionButtonType.RADIOBUTTON) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public View getView(int position, View item, ViewGroup parent) {
        FilterOption option = filterOptions.get(position);

        FilterOptionViewHolder holder;
        // A view is inflated only when the list has no recycled one; because getItemViewType
        // separates headers and each button type, a recycled view already has the layout and
        // holder fields this option needs, and the holder's other fields stay null.
        if (item == null) {
            View inflatedView = null;
            holder = new FilterOptionViewHolder();

            // Setting the correspondent view depending on the available options
            if (option.getTitle() != null) {
                inflatedView = inflater.inflate(R.layout.i_filter_option_category, null);
                holder.categoryIcon = (ImageView) inflatedView.findViewById(R.id.filterOptionRowCategoryIcon);
                holder.categoryName = (TextView) inflatedView.findViewById(R.id.filterOptionRowCategoryName);
                item = inflatedView;
            } else {
                switch (option.getButtonType()) {
                    case CHECKBOX:
                        inflatedView = inflater.inflate(R.layout.i_filter_option_checkbox, null);
                        holder.checkBox = (CheckBox) inflatedView.findViewById(R.id.filterOptionRowCheckBox);
                        break;
                    case RADIOBUTTON:
                        inflatedView = inflater.inflate(R.layout.i_filter_option_radio, null);
                        holder.radioButton = (RadioButton) inflatedView.findViewById(R.id.filterOptionRowRadioButton);
                        break;
                    case SWITCH:
                        inflatedView = inflater.inflate(R.layout.i_filter_option_switch, null);
                        holder.toggleSwitch = (Switch) inflatedView.findViewById(R.id.filterOptionRowSwitch);
                        break;
                }
                // All three button layouts use the same description view id, so it is looked up
                // once after the switch.
                holder.description = (TextView) inflatedView.findViewById(R.id.filterOptionRowName);
                item = inflatedView;
            }
            // The holder is stored under the viewHolder attribute id as the tag key and read back
            // with the same key when the view is recycled.
            item.setTag(R.attr.viewHolder, holder);
        } else {
            holder = (FilterOptionViewHolder) item.getTag(R.attr.viewHolder);
        }

        // Elements depending on the option type
        if (option.getTitle() != null) {
            switch (option.getOptionType()) {
                case CLASSES:
                    holder.categoryIcon.setImageResource(R.drawable.ic_filter_car_class);
                    break;
                case FEATURES:
                    holder.categoryIcon.setImageResource(R.drawable.ic_filter_features);
                    break;
                case TRANSMISSION:
                    holder.categoryIcon.setImageResource(R.drawable.ic_filter_transmission);
                    break;
                case PROVIDER:
                    holder.categoryIcon.setImageResource(R.drawable.ic_filter_booking_site);
                    break;
                case DISTANCE:
                    holder.categoryIcon.setImageResource(R.drawable.ic_filter_distance);
                    break;
            }
            holder.categoryName.setText(option.getTitle());
        } else {
            holder.description.setText(option.getDescription());
            holder.description.setContentDescription(option.getOptionContentDescription());
            switch (option.getButtonType()) {
                case CHECKBOX:
                    holder.checkBox.setChecked(option.isChecked());
                    break;
                case RADIOBUTTON:
                    holder.radioButton.setChecked(option.isChecked());
                    break;
                case SWITCH:
                    // The switch label is set from translations before its checked state is
                    // applied.
                    holder.toggleSwitch.setTranslatedText();
                    holder.toggleSwitch.setChecked(option.isChecked());
                    break;
            }
        }

        return item;

    }

    // ViewHolder for the rows
    final class FilterOptionViewHolder {
        /**
         * Only the fields for the inflated layout are filled: header rows use categoryIcon and
         * categoryName, button rows use description and one of the three buttons.
         */
        private TextView description;
        private CheckBox checkBox;
        private RadioButton radioButton;
        private Switch toggleSwitch;
        private ImageView categoryIcon;
        private TextView categoryName;
    }

}
