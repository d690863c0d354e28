/*
 * Shows a dialog with hour, minute and, in 12-hour mode, am/pm pickers for either the pick-up or
 * the drop-off time of a search, as chosen by the ValueUpdate passed to newInstance. newInstance
 * stores the form data and that ValueUpdate in the arguments. onCreateView reads them back and
 * takes a 24-hour or 12-hour range from the translation format model. It seeds the pickers from
 * the matching Calendar, then lets any positions saved by onSaveInstanceState override them. On
 * Set, onClick turns the picker positions back into a 0–23 hour and a minute, writes them through
 * formData.setTime, sends an analytics event and dismisses the dialog, while Cancel only
 * dismisses.
 */
package net.brasaro.carhire.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.brasaro.carhire.R;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.translations.FormatTranslations;
import net.brasaro.carhire.widget.Button;
import net.brasaro.carhire.widget.TextView;
import net.brasaro.carhire.widget.numberpicker.NumberPicker;

/**
 * Fragment that handles time picker input.
 */
public class TimeFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Bundle keys for picker positions kept across recreation of the fragment.
     */
    private static final String BUNDLE_HOUR_PICKER = "BUNDLE_HOUR_PICKER";
    private static final String BUNDLE_MINUTES_PICKER = "BUNDLE_MINUTES_PICKER";
    private static final String BUNDLE_AM_PM_PICKER = "BUNDLE_AM_PM_PICKER";
    /**
     * Argument key for the ValueUpdate, written by newInstance and read in onCreateView.
     */
    private static final String TIME_FIELD_ID = "TIME_FIELD_ID";
    /**
     * form data model keeps track of the selected date for this search.
     */
    private SearchFormData formData;
    private Button setButton;
    private Button cancelButton;
    private NumberPicker hourPicker;
    private NumberPicker minutesPicker;
    private NumberPicker amPmPicker;
    /**
     * defines if hours are between 0 - 23 or 1 - 12 with am/pm options.
     */
    private boolean twelveHourClock;
    /**
     * defines if the current picker is picking pick up or drop off time.
     */
    private SearchFormData.ISearchFormListener.ValueUpdate valueUpdate;
    /**
     * Two labels, where index 0 matches amPmPicker value 0 for the morning half and index 1
     * matches value 1 for the afternoon half; filled only in 12-hour mode.
     */
    private String[] amPmStrings;
    private TextView titleText;
    /**
     * Picker positions read from saved state; null means no such key was saved, so the value
     * seeded from the Calendar is kept.
     */
    private Integer savedHour;
    private Integer savedMinutes;
    private Integer savedAmPm;

    /**
     * creates new instance of time fragment.
     *
     * @param fd          - form data containing any existing date.
     * @param valueUpdate - defines which date button was pressed.
     * @return new instance of TimeFragment.
     */
    public static TimeFragment newInstance(SearchFormData fd, SearchFormData.ISearchFormListener.ValueUpdate valueUpdate) {
        TimeFragment f = new TimeFragment();

        Bundle args = new Bundle();
        // The argument keys written here must match the ones onCreateView reads; "searchForm" is a
        // literal in both places.
        args.putSerializable("searchForm", fd);
        args.putSerializable(TIME_FIELD_ID, valueUpdate);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        formData = (SearchFormData) getArguments().getSerializable("searchForm");
        valueUpdate = (SearchFormData.ISearchFormListener.ValueUpdate) getArguments().getSerializable(TIME_FIELD_ID);

        // Saved positions are only stored at this point and are applied after the pickers are
        // seeded below, so they win over the Calendar values.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BUNDLE_HOUR_PICKER)) {
                savedHour = savedInstanceState.getInt(BUNDLE_HOUR_PICKER);
            }

            if (savedInstanceState.containsKey(BUNDLE_MINUTES_PICKER)) {
                savedMinutes = savedInstanceState.getInt(BUNDLE_MINUTES_PICKER);
            }

            if (savedInstanceState.containsKey(BUNDLE_AM_PM_PICKER)) {
                savedAmPm = savedInstanceState.getInt(BUNDLE_AM_PM_PICKER);
            }
        }

        // Removes the dialog's own title bar; the layout's titleText shows the title instead.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.f_time_picker, null, false);
        assert v != null;

        setButton = (Button) v.findViewById(R.id.btn_set);
        setButton.setOnClickListener(this);
        setButton.setOnTouchListener(this);
        cancelButton = (Button) v.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        cancelButton.setOnTouchListener(this);
        titleText = (TextView) v.findViewById(R.id.f_time_picker_title);
        hourPicker = (NumberPicker) v.findViewById(R.id.h_picker);
        minutesPicker = (NumberPicker) v.findViewById(R.id.m_picker);
        amPmPicker = (NumberPicker) v.findViewById(R.id.am_pm_picker);

        // Serves only as the fallback source of am/pm labels, and the cast to SimpleDateFormat
        // below relies on this format being one.
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, getCarhireApplication().getUserLocale());

        // A format model value of "YES" selects the 0–23 range; any other value selects 1–12 with
        // an am/pm picker.
        if (FormatTranslations.getFormatTranslations().getTranslationFormatModel().getHourClock().equals("YES")) {
            twelveHourClock = false;
        } else {
            twelveHourClock = true;

            Locale userLocale = getCarhireApplication().getUserLocale();

            // Three locales get fixed labels, and every other locale takes both labels from the
            // date format symbols of the user locale.
            if (userLocale.toString().equals("el_GR")) {
                amPmStrings = new String[]{"\u03c0.\u03bc", "\u03bc.\u03bc"};
            } else if (userLocale.toString().equals("ms_MY")) {
                amPmStrings = new String[]{"PG", "PTG"};
            } else if (userLocale.toString().equals("en_US")) {
                amPmStrings = new String[]{"am", "pm"};
            } else {
                amPmStrings = new String[]{((SimpleDateFormat) timeFormat).getDateFormatSymbols().getAmPmStrings()[0], ((SimpleDateFormat) timeFormat).getDateFormatSymbols().getAmPmStrings()[1]};
            }
        }

        Calendar c;

        // Any ValueUpdate other than PICK_UP_TIME reads the drop-off Calendar.
        if (this.valueUpdate == SearchFormData.ISearchFormListener.ValueUpdate.PICK_UP_TIME) {
            c = formData.pickUpDate;
        } else {
            c = formData.dropOffDate;
        }

        // Set the hour in picker.
        int hour;

        // In 12-hour mode Calendar.HOUR gives 0–11, so 15:30 gives 3; in 24-hour mode HOUR_OF_DAY
        // gives 15.
        if (twelveHourClock) {
            hour = c.get(Calendar.HOUR);
        } else {
            hour = c.get(Calendar.HOUR_OF_DAY);
        }

        int minutes = c.get(Calendar.MINUTE);

        if (twelveHourClock) {
            hourPicker.setMaxValue(12);
            hourPicker.setMinValue(1);
        } else {
            hourPicker.setMaxValue(23);
            hourPicker.setMinValue(0);
        }

        hourPicker.setFocusable(true);
        hourPicker.setFocusableInTouchMode(true);
        hourPicker.setValue(hour);

        // The minute picker has only two positions, 0 showing "00" and 1 showing "30", and onClick
        // parses the shown label back into minutes.
        String[] values = {"00", "30"};

        // Set default minute value
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(1);
        minutesPicker.setWrapSelectorWheel(false);
        minutesPicker.setDisplayedValues(values);

        // Any minute other than 0 maps to the "30" position, so both 10:15 and 10:45 open as
        // 10:30.
        if (minutes == 0) {
            minutesPicker.setValue(0);
        } else {
            minutesPicker.setValue(1);
        }

        if (twelveHourClock) {
            // Set default am/pm value
            amPmPicker.setMinValue(0);
            amPmPicker.setMaxValue(1);
            amPmPicker.setWrapSelectorWheel(false);
            amPmPicker.setDisplayedValues(amPmStrings);

            // Times with HOUR_OF_DAY 12–23 select the second label; earlier times leave the picker
            // where it is.
            if (c.get(Calendar.HOUR_OF_DAY) >= 12) {
                amPmPicker.setValue(1);
            }
        } else {
            // The hidden picker is still saved in onSaveInstanceState, but onClick reads it only
            // in 12-hour mode.
            amPmPicker.setVisibility(View.GONE);
        }

        // Restore saved picker values
        if (savedAmPm != null) {
            // Each saved position is applied only when its key was present in the saved state,
            // replacing the value seeded above.
            amPmPicker.setValue(savedAmPm);
        }

        if (savedHour != null) {
            hourPicker.setValue(savedHour);
        }

        if (savedMinutes != null) {
            minutesPicker.setValue(savedMinutes);
        }

        applyTranslation();
        return v;
    }

    @Override
    protected void applyTranslation() {

        setButton.setTranslatedText();
        cancelButton.setTranslatedText();
        // The title key is the ValueUpdate's string form, so the title depends on which time field
        // is being edited.
        titleText.setTranslatedText(valueUpdate.toString(), false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores picker positions rather than clock values, so the minute entry is 0 or 1, not 0
        // or 30.
        outState.putInt(BUNDLE_HOUR_PICKER, hourPicker.getValue());
        outState.putInt(BUNDLE_MINUTES_PICKER, minutesPicker.getValue());
        outState.putInt(BUNDLE_AM_PM_PICKER, amPmPicker.getValue());

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Close the dialog
                this.getDialog().dismiss();
                break;

            case R.id.btn_set:
                int hours;

                // Converts to 0–23: the second am/pm position adds 12, then the two edge sums are
                // folded. For example, 3 pm gives 12+3=15, 12 pm gives 24 which becomes 12, 12 am
                // gives 12 which becomes 0, and 9 am stays 9.
                if (twelveHourClock) {
                    int amPmValue = amPmPicker.getValue();

                    if (amPmValue == 1) {
                        hours = 12;
                    } else {
                        hours = 0;
                    }

                    hours += hourPicker.getValue();

                    if (hours == 24) {
                        // Special case where no additional hours should be added.
                        // (such as 12 pm)
                        hours = 12;
                    } else if (hours == 12) {
                        // Special case where 12 am is handled as midnight.
                        hours = 0;
                    }
                } else {
                    hours = hourPicker.getValue();
                }

                // Minutes come from the label shown at the picker's position, so "30" gives 30 and
                // "00" gives 0.
                String minutesValue = minutesPicker.getDisplayedValues()[minutesPicker.getValue()];
                int minutes = Integer.valueOf(minutesValue);

                // Writes the chosen hour and minute into the pick-up or drop-off time of the form
                // data, as selected by valueUpdate, using the user locale.
                formData.setTime(hours, minutes, valueUpdate, getCarhireApplication().getUserLocale());

                // The analytics action string differs for pick-up and drop-off time.
                sendAnalyticsData(getString(R.string.ga_category_home),
                        "TimeChosen",
                        getString(valueUpdate == SearchFormData.ISearchFormListener.ValueUpdate.PICK_UP_TIME
                                ? R.string.ga_action_home_TimePick_From
                                : R.string.ga_action_home_TimePick_To));

                // Close the dialog
                this.getDialog().dismiss();

                break;
        }
    }
}
