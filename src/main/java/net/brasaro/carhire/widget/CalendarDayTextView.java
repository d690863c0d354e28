/*
 * Styles one day cell of a calendar picker from a CalendarPickerListItem.Day and labels it for
 * accessibility. setDayStyle works in three passes over the same view: first by whether the day
 * lies in the shown month, then by selection type, then by whether the cell is enabled. Later
 * passes override what earlier ones set, so the final look depends on this order. setDescription
 * is independent and only sets the content description. The class keeps no fields; every result is
 * written straight to the view.
 */
package net.brasaro.carhire.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.brasaro.carhire.R;
import net.brasaro.carhire.adapter.data.CalendarPickerListItem;

/**
 *  Day view for CalendarPicker.
 */
public class CalendarDayTextView extends TextView {



    //------------------------------------------------------------------------------------------
    //  Constructors
    //------------------------------------------------------------------------------------------

    /**
     *  Constructor.
     *
     *  @param context Context.
     */
    public CalendarDayTextView(Context context) {

        super(context);
    }

    /**
     *  Constructor.
     *
     *  @param context Context.
     *  @param attrs Attrs.
     */
    public CalendarDayTextView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     *  Constructor.
     *
     *  @param context Context.
     *  @param attrs Attrs.
     *  @param defStyle Style define.
     */
    public CalendarDayTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }





    //------------------------------------------------------------------------------------------
    //  Implementation Helpers
    //------------------------------------------------------------------------------------------

    /**
     *  Check if string that contains day text is numeric.
     *
     *  @param str String to check.
     *	@return True if string is numeric. False otherwise.
     */
	public static boolean isNumeric(String str) {

		// NumberFormat parses as far as it can from index 0, and the string counts as numeric only
		// if parsing consumed every character. For example, "12" moves the index to 2, which
		// equals the length, so it is numeric; "12a" stops at 2 of 3, so it is not. An empty
		// string leaves the index at 0, which equals its length, so it counts as numeric. The
		// format follows the default locale.
		NumberFormat formatter = NumberFormat.getInstance();
		ParsePosition pos = new ParsePosition(0);
		formatter.parse(str, pos);
		return str.length() == pos.getIndex();
    }




    //------------------------------------------------------------------------------------------
    //  Public Methods
    //------------------------------------------------------------------------------------------

    /**
     *  Set day view using data from passed day object.
     *
     *  @param day Day object.
     */
    public void setDayStyle(CalendarPickerListItem.Day day) {



        // First pass: days from the adjacent months get the other-month appearance and the plain
        // background. They get the period background only when the resource flag is on and the
        // period type is BOTH.
        switch (day.dayType) {


            /*
                Selected date is from previous or next month.
             */
            case PREVIOUS_MONTH:

            case NEXT_MONTH:

                this.setTextAppearance(getContext(), R.style.CalendarPickerDay_OtherMonth);

                setBackgroundResource(R.drawable.bg_calendar_picker_day_button);


                if(this.getResources() != null &&
                        this.getResources().getBoolean(R.bool.calendarShowSelecttionOnPreviousNextMonthDays) == true) {

                    if(day.rentPeriodType == CalendarPickerListItem.Day.RentPeriodType.BOTH) {

                        setBackgroundResource(R.drawable.bg_calendar_picker_day_period_button);
                    }
                }
                break;


            /*
                Selected date is from current month.
             */
            default:


                // Only day names that parse as numbers get the normal day appearance. For any
                // other name, whatever text appearance the view already had stays.
                if(isNumeric(day.name)) {

                    this.setTextAppearance(getContext(), R.style.CalendarPickerDay);
                }


                // Here only BOTH gets the period background. START, END and the rest get the plain
                // one, which the selection pass below may replace.
                switch(day.rentPeriodType) {

                    case BOTH:

                        setBackgroundResource(R.drawable.bg_calendar_picker_day_period_button);

                        break;

                    default:
                        setBackgroundResource(R.drawable.bg_calendar_picker_day_button);
                }
                break;


        }


        // Second pass, run after the month pass. For the two selection types it overrides the
        // appearance, the background and the text colour. Any other selection type keeps the first
        // pass's result.
        switch (day.selectionType) {


            /*
                Other selection date.
            */

            case OTHER_SELECTION:

                this.setTextAppearance(getContext(), R.style.CalendarPickerDay_CurrentDay);


                // Only START and END change the background in this case. Any other period type
                // keeps the background from the first pass.
                switch (day.rentPeriodType) {


                    case START:

                        setBackgroundResource(R.drawable.bg_calendar_picker_other_day_period_start_button);

                        break;



                    case END:


                        setBackgroundResource(R.drawable.bg_calendar_picker_other_day_period_end_button);

                        break;
                }

                // The colour is set after setTextAppearance, so the white colour wins over any
                // colour the style brings.
                this.setTextColor(getResources().getColor(R.color.accent_white));




                break;


            /*
                Current selection date.
             */

            case CURRENT_SELECTION:



                // CURRENT_SELECTION reuses the start and end drawables of OTHER_SELECTION. It
                // differs in its text style and in its default background.
                this.setTextAppearance(getContext(), R.style.CalendarPickerDay_OtherDay);


                switch (day.rentPeriodType) {


                    case START:

                        setBackgroundResource(R.drawable.bg_calendar_picker_other_day_period_start_button);


                        break;


                    case END:

                        setBackgroundResource(R.drawable.bg_calendar_picker_other_day_period_end_button);


                        break;


                    default:

                        setBackgroundResource(R.drawable.bg_calendar_picker_current_day_button);
                }

                this.setTextColor(getResources().getColor(R.color.accent_white));


                break;
        }




        CalendarPickerListItem.Day.SelectionType type = day.selectionType;

        // Days are disabled only when this flag is set and the day is BEFORE_TODAY. Every other
        // path enables the cell, so a cell disabled earlier becomes enabled again.
        if(getResources() != null &&
                getResources().getBoolean(R.bool.calendarDisableDaysBeforeToday)) {


            switch (type) {


                case BEFORE_TODAY:

                    setEnabled(false);

                    break;


                default:

                   setEnabled(true);

                    break;

            }

        }
        else {

            setEnabled(true);
        }

    }


    /**
     *  Set content description for day view.
     *
     *  @param timeInMilis Day content description.
     */
    public void setDescription(long timeInMilis) {

        // The time is rendered in the default time zone and locale as a zero-padded day and month
        // followed by a four-digit year, separated by dots.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMilis);

        setContentDescription(sdf.format(cal.getTime()));
    }

}
