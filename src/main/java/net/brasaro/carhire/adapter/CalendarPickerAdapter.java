/*
 * List adapter for a calendar in which each row is either a month header or a week, each with up
 * to seven day cells. It keeps two date selections, current and other. Each is stored as the first
 * and last millisecond of a local day. notifyDataSetChanged walks every week day to mark whether
 * it is selected and where it falls in the rent period between the two, then the list redraws.
 * Clicks on week cells pass the Day stored on the cell to the callback fragment, so
 * setCallbackFragment must be called before the user can pick dates.
 */
package net.brasaro.carhire.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.brasaro.carhire.R;
import net.brasaro.carhire.adapter.data.CalendarPickerListItem;
import net.brasaro.carhire.fragment.CalendarPickerFragment;
import net.brasaro.carhire.widget.CalendarDayTextView;
import net.brasaro.carhire.widget.TextView;

public class CalendarPickerAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Per-row cache of view lookups, stored on the row under R.attr.viewHolder. title is set only
     * for header rows.
     */
    @SuppressWarnings("serial")
    final class ViewHolder {
        public TextView title;
        public CalendarDayTextView[] dayViews;
    }

    private CalendarPickerFragment callbackFragment;
    private List<CalendarPickerListItem> items;
    private LayoutInflater inflater;
    private Resources resources;

    /**
     * -1 means no current selection. The marking pass is skipped while both starts are still -1.
     */
    private long currentSelectionStart = -1;
    private long currentSelectionEnd;
    /**
     * Same -1 convention as currentSelectionStart, for the other end of the rent period.
     */
    private long otherSelectionStart = -1;
    private long otherSelectionEnd;

    @SuppressWarnings({"deprecation"})
    public CalendarPickerAdapter(Context context) {
        super();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resources = context.getResources();
    }

    private static void bindDayViews(View view, ViewHolder viewHolder) {
        // There is one cell per weekday column, and getView writes day i into cell i, so a row's
        // day list may have at most seven entries.
        viewHolder.dayViews = new CalendarDayTextView[7];
        viewHolder.dayViews[0] = (CalendarDayTextView) view.findViewById(R.id.day0);
        viewHolder.dayViews[1] = (CalendarDayTextView) view.findViewById(R.id.day1);
        viewHolder.dayViews[2] = (CalendarDayTextView) view.findViewById(R.id.day2);
        viewHolder.dayViews[3] = (CalendarDayTextView) view.findViewById(R.id.day3);
        viewHolder.dayViews[4] = (CalendarDayTextView) view.findViewById(R.id.day4);
        viewHolder.dayViews[5] = (CalendarDayTextView) view.findViewById(R.id.day5);
        viewHolder.dayViews[6] = (CalendarDayTextView) view.findViewById(R.id.day6);
    }

    /**
     * Inclusive on both ends, so any millisecond of the selected local day matches.
     */
    private boolean isInCurrentSelection(long date) {
        return date >= currentSelectionStart && date <= currentSelectionEnd;
    }

    private static boolean isCurrentMonthDay(CalendarPickerListItem.Day day) {
        return day.dayType == CalendarPickerListItem.Day.DayType.CURRENT_MONTH;
    }

    @Override
    public int getCount() {
        // Before setData is called, the adapter reports no rows instead of failing on the null
        // list.
        return items != null ? items.size() : 0;
    }

    /**
     * Returns the midnight of the selected day in milliseconds, or -1 if no current selection was
     * set.
     */
    public long getCurrentSelectionDate() {
        return currentSelectionStart;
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
    public int getItemViewType(int position) {
        // Returns the ordinal of the item type, which stays within 0 and getViewTypeCount() minus
        // 1, as ListView requires.
        return items.get(position).getItemType().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;

        CalendarPickerListItem item = items.get(position);

        // The row type is stored as a tag. A recycled view of the other type is dropped and a new
        // one is inflated, so header and week layouts are never mixed.
        boolean convertViewTypeDiffers = convertView != null && !item.getItemType().equals(
                convertView.getTag(R.attr.itemViewType));

        if (convertView == null || convertViewTypeDiffers) {
            switch (item.getItemType()) {
                case HEADER:
                    view = inflater.inflate(R.layout.i_calendar_month_header, null, false);
                    break;
                case WEEK:
                    view = inflater.inflate(R.layout.i_calendar_week, null, false);
                    break;
                default:
                    view = null;
            }

            final CalendarPickerListItem.ItemType itemType = item.getItemType();
            viewHolder = new ViewHolder();
            switch (itemType) {
                case HEADER:
                    viewHolder.title = (TextView) view.findViewById(R.id.monthTitle);
                    bindDayViews(view, viewHolder);
                    break;
                case WEEK:
                    bindDayViews(view, viewHolder);
                    // Only week cells are clickable; header cells get no listener.
                    for (CalendarDayTextView dayView : viewHolder.dayViews) {
                        dayView.setOnClickListener(this);
                    }
                    break;
            }

            view.setTag(R.attr.itemViewType, item.getItemType());
            view.setTag(R.attr.viewHolder, viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag(R.attr.viewHolder);
           
        }

        if (item.getItemType() == CalendarPickerListItem.ItemType.HEADER) {
            viewHolder.title.setText(item.getMonthTitle());
        }

        CalendarDayTextView[] dayViews = viewHolder.dayViews;
        List<CalendarPickerListItem.Day> days = item.getDays();
        final CalendarPickerListItem.ItemType itemType = item.getItemType();
        for (int i = 0; i<days.size(); i++) {
            dayViews[i].setText(days.get(i).name);
            // The Day is kept on the cell so that onClick can hand it back to the fragment.
            dayViews[i].setTag(R.attr.calendarData, days.get(i));
            dayViews[i].setDescription(days.get(i).date);

            dayViews[i].setDayStyle(days.get(i));

            // Header days that fall on a Sunday or a Saturday get black text.
            if (itemType.equals(CalendarPickerListItem.ItemType.HEADER)
                    && (days.get(i).dayOfWeek == Calendar.SUNDAY || days.get(i).dayOfWeek == Calendar.SATURDAY)) {
                dayViews[i].setTextColor(resources.getColor(R.color.text_black));
            }
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return CalendarPickerListItem.ItemType.values().length;
    }

    /**
     * No row can be selected as a whole; day clicks arrive only through the listeners on the
     * cells.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        // Neither selection has been set yet, so there is nothing to mark.
        if (currentSelectionStart == -1 && otherSelectionStart == -1) {
            super.notifyDataSetChanged();
        } else {
            boolean found = false;
            boolean otherFound = false;
            // Days are visited in list order. The first selected day reached gets END, the second
            // START, and unselected days in between get BOTH. Every day is visited, so marks from
            // an earlier selection are cleared.
            for (CalendarPickerListItem item : items) {
                if (item.getItemType() == CalendarPickerListItem.ItemType.WEEK) {
                    for (CalendarPickerListItem.Day day : item.getDays()) {
                        // Each day's period mark is reset before being worked out again. Selection
                        // types other than the two selections are left alone.
                        day.rentPeriodType = CalendarPickerListItem.Day.RentPeriodType.NONE;
                        if (day.selectionType == CalendarPickerListItem.Day.SelectionType.CURRENT_SELECTION
                                || day.selectionType == CalendarPickerListItem.Day.SelectionType.OTHER_SELECTION) {
                            day.selectionType = CalendarPickerListItem.Day.SelectionType.NONE;
                        }
                        
                        // When both selections are the same day, that day is marked as the current
                        // selection and no other day is marked.
                        if (isInCurrentSelection(day.date) && currentSelectionStart == otherSelectionStart
                                && currentSelectionEnd == otherSelectionEnd && isCurrentMonthDay(day)) {
                            // both selections are on the same day
                            day.selectionType = CalendarPickerListItem.Day.SelectionType.CURRENT_SELECTION;
                            continue;
                        }
                        
                        // Example: the current selection is on the 10th and the other on the 14th.
                        // The 10th is reached first, while the other is not yet found, so it gets
                        // END. Days 11 to 13 get BOTH, and the 14th gets START. Days before the
                        // 10th stay NONE.
                        if (!found && isInCurrentSelection(day.date) && isCurrentMonthDay(day)) {
                            day.selectionType = CalendarPickerListItem.Day.SelectionType.CURRENT_SELECTION;
                            if (!otherFound) {
                                day.rentPeriodType = CalendarPickerListItem.Day.RentPeriodType.END;
                            } else {
                                day.rentPeriodType = CalendarPickerListItem.Day.RentPeriodType.START;
                            }
                            found = true;
                        }
                        
                        if (!otherFound) {
                            final long date = day.date;
                            // The same inclusive check as isInCurrentSelection, but against the
                            // day bounds of the other selection.
                            if (otherSelectionStart <= date && otherSelectionEnd >= date && isCurrentMonthDay(day)) {
                                day.selectionType = CalendarPickerListItem.Day.SelectionType.OTHER_SELECTION;
                                if (!found) {
                                    day.rentPeriodType = CalendarPickerListItem.Day.RentPeriodType.END;
                                } else {
                                    day.rentPeriodType = CalendarPickerListItem.Day.RentPeriodType.START;
                                }
                                otherFound = true;
                            }
                        }
                        // Once both ends have been reached, every later day keeps NONE.
                        if (found && otherFound) {
                            continue;
                        }
                        
                        // unselected days between the two selections are part of the rent period
                        boolean setBothType = false;
                        // Days from the previous or next month join the period only when the
                        // calendarShowSelecttionOnPreviousNextMonthDays resource is true.
                        if (day.dayType == CalendarPickerListItem.Day.DayType.CURRENT_MONTH
                                || (resources.getBoolean(R.bool.calendarShowSelecttionOnPreviousNextMonthDays))) {

                            if (found || otherFound) {
                                if (!(found && otherFound)) {
                                    // Skipping days already marked as a selection keeps the START
                                    // or END mark of the first end instead of overwriting it with
                                    // BOTH.
                                    if (day.selectionType != CalendarPickerListItem.Day.SelectionType.CURRENT_SELECTION
                                            && day.selectionType != CalendarPickerListItem.Day.SelectionType.OTHER_SELECTION) {
                                        setBothType = true;
                                    }
                                }
                            }
                        }
                        if (setBothType) {
                            day.rentPeriodType = CalendarPickerListItem.Day.RentPeriodType.BOTH;
                        }
                    }
                }
            }

            super.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // The tag was set in getView. callbackFragment has to be set beforehand, or the click has
        // no target.
        CalendarPickerListItem.Day date = (CalendarPickerListItem.Day) view.getTag(R.attr.calendarData);
        callbackFragment.onDateClick(date);
    }

    public void setCallbackFragment(CalendarPickerFragment callbackFragment) {
        this.callbackFragment = callbackFragment;
    }

    /**
     * Turns the given instant into its local day in the default time zone: the start is
     * 00:00:00.000 and the end is 23:59:59.999. For example, 14:30 gives that day's midnight and
     * one millisecond before the next midnight. Nothing is redrawn here; call notifyDataSetChanged
     * or setData afterwards.
     */
    public void setCurrentSelectionDate(Locale locale, Calendar selection) {
        Calendar temp = Calendar.getInstance(locale);
        // The value is copied into a new Calendar, so the caller's selection object is not
        // modified.
        temp.setTimeInMillis(selection.getTimeInMillis());
        temp.set(Calendar.HOUR_OF_DAY, 0);
        temp.set(Calendar.MINUTE, 0);
        temp.set(Calendar.SECOND, 0);
        temp.set(Calendar.MILLISECOND, 0);

        currentSelectionStart = temp.getTimeInMillis();
        
        temp.set(Calendar.HOUR_OF_DAY, 23);
        temp.set(Calendar.MINUTE, 59);
        temp.set(Calendar.SECOND, 59);
        temp.set(Calendar.MILLISECOND, 999);

        currentSelectionEnd = temp.getTimeInMillis();
    }

    /**
     * Replacing the items runs the marking pass on them right away with the selections already
     * set.
     */
    public void setData(List<CalendarPickerListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The same day normalisation as setCurrentSelectionDate, stored as the other end of the rent
     * period.
     */
    public void setOtherSelectionDate(Locale locale, Calendar selection) {
        Calendar temp = Calendar.getInstance(locale);
        temp.setTimeInMillis(selection.getTimeInMillis());
        temp.set(Calendar.HOUR_OF_DAY, 0);
        temp.set(Calendar.MINUTE, 0);
        temp.set(Calendar.SECOND, 0);
        temp.set(Calendar.MILLISECOND, 0);

        otherSelectionStart = temp.getTimeInMillis();
        
        temp.set(Calendar.HOUR_OF_DAY, 23);
        temp.set(Calendar.MINUTE, 59);
        temp.set(Calendar.SECOND, 59);
        temp.set(Calendar.MILLISECOND, 999);
        
        otherSelectionEnd = temp.getTimeInMillis();
    }

}
