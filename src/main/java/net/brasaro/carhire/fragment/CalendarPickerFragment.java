/*
 * Lets the user choose a pick-up or drop-off date, either from a scrolling month list or from two
 * shortcut buttons, and reports each choice to the hosting SearchActivity. The current selection
 * arrives as a CalendarPickerData parcelable in the arguments and is read in onCreate.
 * onCreateView finds the views, and onActivityCreated and onResume fill the list and scroll to the
 * selected month. A day click (onDateClick) or a button click goes through applyDateSelection,
 * which keeps pick-up no later than drop-off and may switch the date type to BOTH;
 * returnSelectedDate then sends the result. On tablets the picker runs as a 500 by 700 dialog with
 * an arrow pointer layout.
 */
package net.brasaro.carhire.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Calendar;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.R;
import net.brasaro.carhire.activity.SearchActivity;
import net.brasaro.carhire.adapter.CalendarPickerAdapter;
import net.brasaro.carhire.adapter.data.CalendarPickerListItem;
import net.brasaro.carhire.adapter.data.CalendarPickerListItem.Day;
import net.brasaro.carhire.exceptions.DateException;
import net.brasaro.carhire.generator.CalendarDataGenerator;
import net.brasaro.carhire.model.CalendarPickerData;
import net.brasaro.carhire.model.CalendarPickerData.DateType;
import net.brasaro.carhire.translations.Translations;
import net.brasaro.carhire.widget.Button;

public class CalendarPickerFragment extends BaseDialogFragment implements View.OnClickListener {

    // Expect the input data to be set up as a Bundle with the ARG_SELECTED_DATA constant key as an argument of this
    // class
    public static final String ARG_SELECTED_DATA = "argSelectedData";
    /**
     * Identifier of the handler messages that onDestroy removes; it is derived from the class's
     * hash code.
     */
    private static final int handlerMessageId = CalendarPickerFragment.class.hashCode();
    private Button todayButton;
    private Button tomorrowButton;
    private ListView listView;

    private CalendarPickerAdapter adapter;
    private CalendarPickerData pickerData;
    /**
     * Number of months the list shows, read from the arguments key that newInstance sets.
     */
    private int monthsToDisplay;
    /**
     * Created in onActivityCreated; a message on it dismisses the dialog on tablets.
     */
    private Handler handler;

    /**
     * Goes seventeen months ahead of now, then moves to that month's last day while keeping the
     * current time of day. From any day in month M, the result is the last day of month M + 17.
     */
    private static Calendar getLastSelectableDate() {
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.MONTH, 17);
        maxDate.set(Calendar.DAY_OF_MONTH, maxDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        return maxDate;
    }

    /**
     * Copies the pick-up date, shifts it by offsetDates days and applies the drop-off's hour and
     * minute; seconds and milliseconds stay those of the pick-up. Example: a pick-up on day D at
     * 10:00, a drop-off time of 14:30 and an offset of 3 give day D + 3 at 14:30.
     */
    private Calendar getDateOffsetFromPickUp(int offsetDates) {
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(pickerData.pickUpDate.getTimeInMillis());
        result.set(Calendar.HOUR_OF_DAY, 0);
        result.set(Calendar.MINUTE, 0);
        result.add(Calendar.DAY_OF_MONTH, offsetDates);
        // We apply the same DropOff time as the one previously selected.
        result.set(Calendar.HOUR_OF_DAY, pickerData.dropOffDate.get(Calendar.HOUR_OF_DAY));
        result.set(Calendar.MINUTE, pickerData.dropOffDate.get(Calendar.MINUTE));
        return result;
    }

    /**
     * Registers both listeners, so the buttons trigger onClick and also take part in the shared
     * touch counter from BaseDialogFragment.onTouch.
     */
    private void setClickListeners(View view) {
        if (view != null) {
            view.setOnClickListener(this);
            view.setOnTouchListener(this);
        }
    }

    /**
     * A fresh adapter is built on every call, so the highlighted dates always come from the
     * current pickerData. applyDateSelection, onActivityCreated and onResume each rebuild the list
     * this way.
     */
    private void setupListView(ListView theListView) {
        if (theListView != null) {
            Calendar initialDate = Calendar.getInstance(getCarhireApplication().getUserLocale());
            adapter = new CalendarPickerAdapter(getActionBarActivity());
            adapter.setCallbackFragment(this);
            theListView.setAdapter(adapter);

            // Dates already in the past are clamped to now. When both dates are past, both fields
            // then hold the same Calendar instance.
            if (pickerData.pickUpDate.before(initialDate)) {
                pickerData.pickUpDate = initialDate;
            }

            if (pickerData.dropOffDate.before(initialDate)) {
                pickerData.dropOffDate = initialDate;
            }
            switch (pickerData.dateType) {
                case PICK_UP:
                    adapter.setCurrentSelectionDate(getCarhireApplication().getUserLocale(),
                            pickerData.pickUpDate);
                    adapter.setOtherSelectionDate(getCarhireApplication().getUserLocale(), pickerData.dropOffDate);
                    break;
                case DROP_OFF:
                    adapter.setCurrentSelectionDate(getCarhireApplication().getUserLocale(),
                            pickerData.dropOffDate);
                    adapter.setOtherSelectionDate(getCarhireApplication().getUserLocale(),
                            pickerData.pickUpDate);
                    break;
                // BOTH highlights the same way as DROP_OFF: drop-off as the current selection and
                // pick-up as the other.
                case BOTH:
                    adapter.setCurrentSelectionDate(getCarhireApplication().getUserLocale(),
                            pickerData.dropOffDate);
                    adapter.setOtherSelectionDate(getCarhireApplication().getUserLocale(),
                            pickerData.pickUpDate);
                    break;
                default:
                    break;
            }
            // Items are generated from initialDate, which is now, rather than from the selected
            // date, so scrollToSelectedDate must run afterwards to reveal the selection.
            adapter.setData(CalendarDataGenerator.getInstance(getActivity()).generateListItemsForDate(
                    getCarhireApplication().getUserLocale(), initialDate, monthsToDisplay));
        }
    }

    /**
     * Stores the chosen day in the field named by dateType and repairs the order of the two dates,
     * then rebuilds the list and scrolls without animation. BOTH and any other type leave the
     * dates untouched but still refresh the list.
     */
    private void applyDateSelection(Calendar selectedDay) {
        switch (pickerData.dateType) {
            case PICK_UP:
                pickerData.pickUpDate = selectedDay;

                // Example: choosing day D at 10:00 while drop-off is earlier gives a drop-off of D
                // + 1 at 10:00 and type BOTH. This works because the Calendar stored as
                // dropOffDate is the same object that is advanced by a day below.
                if (pickerData.dropOffDate.before(pickerData.pickUpDate)) {
                    Calendar dropOffDate = Calendar.getInstance();
                    dropOffDate.setTimeInMillis(pickerData.pickUpDate.getTimeInMillis());
                    // We default to having just one day difference between the pickUp and dropOff dates
                    pickerData.dropOffDate = dropOffDate;
                    boolean isMaxSelectionPossible = false;
                    Calendar maxPossibleDate = getLastSelectableDate();
                    // Compares day, month and year separately, because the selected day and the
                    // last selectable day differ in time of day.
                    if (selectedDay != null && maxPossibleDate != null &&
                            selectedDay.get(Calendar.DATE) == maxPossibleDate.get(Calendar.DATE) &&
                            selectedDay.get(Calendar.MONTH) == maxPossibleDate.get(Calendar.MONTH) &&
                            selectedDay.get(Calendar.YEAR) == maxPossibleDate.get(Calendar.YEAR)) {
                        isMaxSelectionPossible = true;
                    }

                    // On the last selectable day, drop-off cannot move a day later. Only when the
                    // time is 23:30 is pick-up moved back 30 minutes, giving 23:00 to 23:30 and
                    // type BOTH; any other time on that day leaves drop-off equal to pick-up and
                    // the type unchanged.
                    if (isMaxSelectionPossible) {
                        if (selectedDay.get(Calendar.HOUR_OF_DAY) == 23 && selectedDay.get(Calendar.MINUTE) == 30) {
                            pickerData.dropOffDate = dropOffDate;
                            // pickUpDate is the same object as selectedDay, so this also shifts
                            // the caller's Calendar.
                            pickerData.pickUpDate.add(Calendar.MINUTE, -30);
                            pickerData.dateType = CalendarPickerData.DateType.BOTH;
                        }
                    } else {
                        // dropOffDate already references this object, so the added day lands in
                        // pickerData.
                        dropOffDate.add(Calendar.DATE, 1);
                        pickerData.dateType = CalendarPickerData.DateType.BOTH;
                    }

                }
                break;
            case DROP_OFF:
                pickerData.dropOffDate = selectedDay;

                // Example: a drop-off on day D at 09:00 with a later pick-up moves pick-up to D −
                // 1 at 09:00 and sets type BOTH.
                if (pickerData.pickUpDate.after(pickerData.dropOffDate)) {
                    Calendar pickUpDate = Calendar.getInstance();
                    pickUpDate.setTimeInMillis(pickerData.dropOffDate.getTimeInMillis());
                    // We default to having just one day difference between the pickUp and dropOff dates
                    pickerData.pickUpDate = pickUpDate;
                    pickerData.pickUpDate.add(Calendar.DATE, -1);
                    pickerData.dateType = CalendarPickerData.DateType.BOTH;
                }

                break;
            default:
                break;
        }
        // The rebuild happens after the dates change, so the highlights follow the new selection.
        setupListView(listView);
        scrollToSelectedDate(true);
    }

    /**
     * selectionType reflects any switch to BOTH, because callers read pickerData.dateType after
     * applyDateSelection. Pick-up is included when it equals the returned date, which holds after
     * a PICK_UP selection since the same object is stored; both dates are included for BOTH. The
     * host must be a SearchActivity.
     */
    private void returnSelectedDate(DateType selectionType, Calendar returnedData) {
        CalendarPickerData cpd = new CalendarPickerData();
        cpd.dateType = selectionType;
        cpd.returnedData = returnedData;
        if (pickerData.pickUpDate.equals(returnedData)) {
            cpd.pickUpDate = pickerData.pickUpDate;
        }
        if (pickerData.dateType == DateType.BOTH) {
            cpd.pickUpDate = pickerData.pickUpDate;
            cpd.dropOffDate = pickerData.dropOffDate;
        }
        ((SearchActivity) getActionBarActivity()).returnCalendarPickerData(cpd);
    }

    private void scrollToSelectedDate(final boolean immediateScroll) {
        // An adapter selection of -1 is treated as no selection, in which case nothing scrolls.
        if (adapter != null && adapter.getCurrentSelectionDate() != -1) {
            /*
             * Get the date shown by the first list item (which should be the one closest to today's date), and set the calendar's time
             * accordingly, so we have the first scrollable date
             */
            long firstScrollableDate = ((CalendarPickerListItem) adapter.getItem(0)).getDays().get(0).date;
            Calendar firstscrollableDateCalendar = Calendar.getInstance(getCarhireApplication().getUserLocale());
            firstscrollableDateCalendar.setTimeInMillis(firstScrollableDate);

            /* Get the selected date */
            Calendar selectedDate = Calendar.getInstance(getCarhireApplication().getUserLocale());
            selectedDate.setTimeInMillis(adapter.getCurrentSelectionDate());

            // For smooth scroll, we add a month to the scrolling date
            if (!immediateScroll && getResources().getBoolean(R.bool.calendarUseSmoothScrolling)) {
                selectedDate.add(Calendar.MONTH, 1);
            }

            CalendarPickerListItem dateListItem;
            boolean targetMonthFound = false;
            // Only HEADER items are compared, each by the year and month of its first day; the
            // first match wins.
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                /* Iterate through each of the first day of the different month items, for the complete list view */
                dateListItem = (CalendarPickerListItem) listView.getAdapter().getItem(i);

                if (dateListItem.getItemType() == CalendarPickerListItem.ItemType.HEADER) {
                    Calendar targetDate = Calendar.getInstance(getCarhireApplication().getUserLocale());
                    targetDate.setTimeInMillis(dateListItem.getDays().get(0).date);

                    /* When we reach the target month (same year and month), we set the scroll position to that listviewItem */
                    if (selectedDate.get(Calendar.YEAR) == targetDate.get(Calendar.YEAR)
                            && selectedDate.get(Calendar.MONTH) == targetDate.get(Calendar.MONTH)) {
                        targetMonthFound = true;
                        if (!immediateScroll && getResources().getBoolean(R.bool.calendarUseSmoothScrolling)) {
                            listView.smoothScrollToPosition(i);
                        } else {
                            listView.setSelection(i);
                        }
                        break;
                    }
                }
            }

            // If no month header matches the selected date, we show the last month.
            if (!targetMonthFound) {
                if (!immediateScroll && getResources().getBoolean(R.bool.calendarUseSmoothScrolling)) {
                    // Index count − 1 is the last item in the list.
                    listView.smoothScrollToPosition(adapter.getCount() - 1);
                } else {
                    listView.setSelection(adapter.getCount() - 1);
                }
            }
        }
    }

    /**
     * Mutates and returns the same instance, so callers pass in a freshly created Calendar.
     */
    private static Calendar truncateToDay(Calendar date) {
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    /**
     * Compared at day level, with the time of day zeroed on copies; inputDate itself is not
     * modified.
     */
    private static boolean isBeyondMaxDate(Calendar inputDate) {

        // Example: with a last selectable day L, any time on L is not beyond, while 00:00 on L + 1
        // is.
        Calendar maxPossibleDate = getLastSelectableDate();
        Calendar cleanInput = Calendar.getInstance();
        cleanInput.setTimeInMillis(inputDate.getTimeInMillis());
        cleanInput.set(Calendar.HOUR_OF_DAY, 0);
        cleanInput.set(Calendar.MINUTE, 0);
        cleanInput.set(Calendar.SECOND, 0);
        cleanInput.set(Calendar.MILLISECOND, 0);

        maxPossibleDate.set(Calendar.HOUR_OF_DAY, 0);
        maxPossibleDate.set(Calendar.MINUTE, 0);
        maxPossibleDate.set(Calendar.SECOND, 0);
        maxPossibleDate.set(Calendar.MILLISECOND, 0);

        return cleanInput.after(maxPossibleDate);
    }

    /**
     * We create a new instance and we add the monthsToDisplay parameter as an int to the arguments bundle
     *
     * @param argumentsBundle Bundle with the selections
     * @param monthsToDisplay Number of months the calendar displays.
     * @return the new fragment with the given arguments
     */
    public static CalendarPickerFragment newInstance(Bundle argumentsBundle, int monthsToDisplay) {
        // Writes into the caller's bundle, which must already hold the CalendarPickerData under
        // ARG_SELECTED_DATA for onCreate to read.
        argumentsBundle.putInt("BUNDLE_CALENDAR_MONTHS_TO_DISPLAY", monthsToDisplay);
        CalendarPickerFragment newFragment = new CalendarPickerFragment();
        newFragment.setArguments(argumentsBundle);
        return newFragment;
    }

    @Override
    protected void applyTranslation() {
        // Both buttons receive the same argument, the current date type's name.
        todayButton.setTranslatedText(pickerData.dateType.toString());
        tomorrowButton.setTranslatedText(pickerData.dateType.toString());
    }

    @Override
    protected String getTranslatedTextForActionBar() {
        // Looks up the resource id named actionBarTitle in the app package, then fetches the text
        // for this fragment keyed by the date type's name.
        return Translations.getInstance()
                .getTranslationForActionBar(getResources()
                        .getIdentifier("actionBarTitle", "id", CarhireApplication.context.getPackageName()))
                .getText(this, pickerData.dateType.toString());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Dismisses the dialog on tablets when a message arrives; onDestroy removes pending
        // messages with handlerMessageId.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (getCarhireApplication().isTablet()) {
                    getDialog().dismiss();
                }

            }

        };
        /* For drop-off selection, disable the buttons whose date would be beyond the last selectable date */
        if (pickerData.dateType == DateType.DROP_OFF) {
            // The offsets of 3 days and then 4 more (7 in total) match what onClick uses for the
            // today and tomorrow buttons in DROP_OFF mode. A button is therefore disabled exactly
            // when its resulting date would pass the last selectable day.
            Calendar edgeClickableDate = Calendar.getInstance();
            edgeClickableDate.setTimeInMillis(pickerData.pickUpDate.getTimeInMillis());
            edgeClickableDate.add(Calendar.DAY_OF_YEAR, 3);
            if (isBeyondMaxDate(edgeClickableDate)) {
                todayButton.setEnabled(false);
            }

            edgeClickableDate.add(Calendar.DAY_OF_YEAR, 4);
            if (isBeyondMaxDate(edgeClickableDate)) {
                tomorrowButton.setEnabled(false);
            }

        }
        // Runs before onResume, which builds the list and scrolls again.
        setupListView(listView);
        scrollToSelectedDate(false);
    }

    @Override
    public void onClick(View view) {

        Calendar selectedDate;
        switch (view.getId()) {
            case R.id.todayButton:
                // A pick-up set with the today button is today at 00:00, because truncateToDay
                // drops the time and no time is reapplied.
                selectedDate = truncateToDay(Calendar.getInstance(getCarhireApplication().getUserLocale()));
                switch (pickerData.dateType) {
                    case PICK_UP:
                        applyDateSelection(selectedDate);
                        returnSelectedDate(pickerData.dateType, selectedDate);
                        break;
                    case DROP_OFF:
                        // Drop-off shortcut: three days after pick-up, at the current drop-off
                        // time.
                        selectedDate = getDateOffsetFromPickUp(3);
                        applyDateSelection(selectedDate);
                        returnSelectedDate(pickerData.dateType, selectedDate);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.tomorrowButton:
                selectedDate = truncateToDay(Calendar.getInstance(getCarhireApplication().getUserLocale()));
                switch (pickerData.dateType) {
                    case PICK_UP:
                        // Tomorrow keeps the pick-up's hour and minute; for drop-off the shortcut
                        // is seven days after pick-up.
                        selectedDate.add(Calendar.DAY_OF_MONTH, 1);
                        selectedDate.set(Calendar.HOUR_OF_DAY, pickerData.pickUpDate.get(Calendar.HOUR_OF_DAY));
                        selectedDate.set(Calendar.MINUTE, pickerData.pickUpDate.get(Calendar.MINUTE));
                        break;
                    case DROP_OFF:
                        selectedDate = getDateOffsetFromPickUp(7);
                        break;
                    default:
                        break;
                }

                // For BOTH, neither inner branch changes selectedDate, so today at 00:00 is
                // returned while applyDateSelection leaves the dates as they are.
                applyDateSelection(selectedDate);
                returnSelectedDate(pickerData.dateType, selectedDate);
                break;
            default:
                break;
        }

        // Google Analytics
        sendAnalyticsData(getString(R.string.ga_category_home), view.getId() == R.id.todayButton ? "Today" : "Tomorrow",
                getString(pickerData.dateType == DateType.PICK_UP ? R.string.ga_action_home_DatePick_From
                        : R.string.ga_action_home_DatePick_To));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null, and this line throws NullPointerException, if the fragment was
        // created without arguments; newInstance supplies them.
        pickerData = getArguments().getParcelable(ARG_SELECTED_DATA);
        monthsToDisplay = getArguments().getInt("BUNDLE_CALENDAR_MONTHS_TO_DISPLAY");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View calendarPickerLayout = inflater.inflate(R.layout.f_calendar_picker, null, false);
        assert calendarPickerLayout != null;
        todayButton = (Button) calendarPickerLayout.findViewById(R.id.todayButton);
        tomorrowButton = (Button) calendarPickerLayout.findViewById(R.id.tomorrowButton);
        listView = (ListView) calendarPickerLayout.findViewById(android.R.id.list);
        if (getCarhireApplication().isTablet()) {
            // The tablet layout must contain pointerLayout as a RelativeLayout holding a pointer
            // view.
            arrowPointerLayout = (RelativeLayout) (calendarPickerLayout.findViewById(R.id.pointerLayout));
            arrowPointer = arrowPointerLayout.findViewById(R.id.pointer);
            // setupTabletLayout calls getDialog(), so on tablets this fragment must be shown as a
            // dialog.
            setupTabletLayout();
        }

        return calendarPickerLayout;
    }

    public void onDateClick(Day dateClicked) {

        // Converted to midnight first, so the comparison with today ignores the time of day.
        Calendar selectedDate = Calendar.getInstance(getCarhireApplication().getUserLocale());
        selectedDate.setTimeInMillis(dateClicked.date);
        selectedDate = truncateToDay(selectedDate);

        try {
            Calendar todayDate = truncateToDay(Calendar.getInstance(getCarhireApplication().getUserLocale()));
            // If the selected date is before this date, we register an exception
            if (selectedDate.before(todayDate)) {
                // Thrown and caught here only to route the past-date case to the toast; in that
                // case nothing is applied or returned.
                throw new DateException(DateException.ErrorType.DATE_BEFORE_TODAY);
            }
            // Keep the previously selected time of day
            selectedDate.set(Calendar.HOUR_OF_DAY, (pickerData.dateType
                    == DateType.DROP_OFF ? pickerData.dropOffDate.get(Calendar.HOUR_OF_DAY)
                    : pickerData.pickUpDate.get(Calendar.HOUR_OF_DAY)));
            selectedDate.set(Calendar.MINUTE, (pickerData.dateType
                    == DateType.DROP_OFF ? pickerData.dropOffDate.get(Calendar.MINUTE)
                    : pickerData.pickUpDate.get(Calendar.MINUTE)));
            applyDateSelection(selectedDate);
            returnSelectedDate(pickerData.dateType, selectedDate);

        } catch (DateException e) {
            Log.i("CalendarPickerFragment", "Selected date is before today!", e);
            Toast.makeText(getActionBarActivity(), "Selected date is before today!", Toast.LENGTH_LONG).show();
        }

        // Google Analytics
        sendAnalyticsData(getString(R.string.ga_category_home), "SingleDate",
                getString(pickerData.dateType == DateType.PICK_UP ? R.string.ga_action_home_DatePick_From
                        : R.string.ga_action_home_DatePick_To));
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Clears pending dismiss messages, so none are handled after destruction.
            handler.removeMessages(handlerMessageId);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyTranslation();
        // Phones show the picker full screen and use the host's action bar; tablets title the
        // dialog in setupTabletLayout instead.
        if (!getCarhireApplication().isTablet()) {
            setupActionBar();
        }

        setupListView(listView);
        // Scrolls with animation (immediateScroll false) each time the fragment resumes.
        scrollToSelectedDate(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView has assigned the buttons; setClickListeners skips any that the
        // layout lacks.
        setClickListeners(todayButton);
        setClickListeners(tomorrowButton);
    }

    @Override
    protected void setupTabletLayout() {
        // Fixed 500 by 700 window size, in pixels as Window.setLayout expects.
        getDialog().getWindow().setLayout(500, 700);
        getDialog().setTitle(getTranslatedTextForActionBar());

    }

}
