/*
 * Feeds the place autocomplete list from a list of PlaceAutosuggestListItem entries, each either a
 * group header or a place row. The item's ItemType ordinal is its view type, so getView inflates
 * the header or the place layout once per recycled view and keeps the widgets in a holder tag.
 * Headers show translated Nearby or Recent text, and place rows show the name, country and an icon
 * picked from the place's class. setResultsData swaps the list and chooses whether place names
 * appear in their spanned form.
 */
package net.brasaro.carhire.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import net.brasaro.carhire.R;
import net.brasaro.carhire.adapter.data.PlaceAutosuggestListItem;
import net.brasaro.carhire.widget.TextView;

/**
 * The basic adapter for the autocomplete suggestions.
 */
public class PlaceAutosuggestAdapter extends BaseAdapter {

    private List<PlaceAutosuggestListItem> items;
    /**
     * The type of text, Recent or Nearby
     */
    public enum TextType {

        /**
         * The string values equal the constant names, and getView compares a header item's title
         * against NEARBY's value to pick the text type.
         */
        NEARBY("NEARBY"),
        RECENT("RECENT");

        private String value;

        TextType(String value) {
            this.value = value;
        }
        @Override
        public final String toString() {
            return value;
        }
    }
    private LayoutInflater inflater;
    /**
     * Set only by setResultsData and false until then, so the data given to the constructor shows
     * plain displayed names.
     */
    private boolean useSpannedName;

    /**
     * Constructor.
     *
     * @param resultsLists The result lists (recent locations and search on keyboard)
     * @param context      The context of the calling activity.
     */
    public PlaceAutosuggestAdapter(List<PlaceAutosuggestListItem> resultsLists, Context context, String text) {
        items = resultsLists;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        useSpannedName = false;
    }

    /**
     * Returning false makes the ListView ask isEnabled for each row, which is how header rows are
     * kept from being selected.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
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
    public int getViewTypeCount() {
        // Ties the number of view types to the ItemType enum, which getItemViewType relies on by
        // returning the ordinal.
        return PlaceAutosuggestListItem.ItemType.values().length;
    }

    @Override
    public boolean isEnabled(int position) {
        // A position equal to the list size returns false before get is called, so it never
        // indexes past the end; otherwise only place rows are enabled. Example: with three items,
        // position 3 is disabled.
        return position != items.size() && items.get(position).itemType == PlaceAutosuggestListItem.ItemType.PLACEROW;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).itemType.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PlaceAutosuggestListItem item = items.get(position);
        PlaceViewHolder holder;

        if (convertView == null) {

            holder = new PlaceViewHolder();
            switch (item.itemType) {
                case HEADER:
                    convertView = inflater.inflate(R.layout.i_list_group, null);
                    holder.groupHeader = (TextView) convertView.findViewById(R.id.listItemGroupText);
                    break;
                case PLACEROW:
                    convertView = inflater.inflate(R.layout.i_auto_suggest_row, null);
                    holder.placeName = (TextView) convertView.findViewById(R.id.placeName);
                    holder.countryName = (TextView) convertView.findViewById(R.id.countryName);
                    holder.airportIcon = (ImageView) convertView.findViewById(R.id.airportIcon);
                    break;
            }
            convertView.setTag(R.attr.viewHolder, holder);
        } else {
            holder = (PlaceViewHolder) convertView.getTag(R.attr.viewHolder);
        }

        switch (item.itemType) {
            case HEADER:
                TextType textType;
                // Any title other than NEARBY's exact value falls back to RECENT; the chosen
                // constant's string is then used as the translation key.
                if (item.title.equals(TextType.NEARBY.toString())) {
                    textType = TextType.NEARBY;
                } else {
                    textType = TextType.RECENT;
                }
                holder.groupHeader.setTranslatedText(textType.toString(), false);
                break;

            case PLACEROW:
                holder.placeName.setText(useSpannedName ? item.place.getSpannedName() : item.place.getDisplayedName());
                holder.countryName.setText(item.place.getDisplayedCountry());

                int placeTypeIcon;
                // Class names are compared ignoring case; Airport and TrainStation get their own
                // icons, while Nearby and every other class get the hotel icon.
                if (item.place.getClazz().equalsIgnoreCase("Airport")) {
                    placeTypeIcon = R.drawable.autocomplete_plane;
                } else if (item.place.getClazz().equalsIgnoreCase("TrainStation")) {
                    placeTypeIcon = R.drawable.autocomplete_train;
                } else if (item.place.getClazz().equalsIgnoreCase("Nearby")) {
                    placeTypeIcon = R.drawable.autocomplete_hotel;
                } else {
                    placeTypeIcon = R.drawable.autocomplete_hotel;
                }

                holder.airportIcon.setImageResource(placeTypeIcon);

                break;

            default:
                break;
        }

        return convertView;
    }

    final class PlaceViewHolder {
        TextView groupHeader;
        TextView placeName;
        TextView countryName;
        ImageView airportIcon;
    }

    /**
     * Update the adapter data.
     */
    public void setResultsData(List<PlaceAutosuggestListItem> newItems, boolean isCountrySearch) {
        // Replaces the list reference and the name mode together; the method does not call
        // notifyDataSetChanged itself.
        items = newItems;
        useSpannedName = isCountrySearch;
    }
}
