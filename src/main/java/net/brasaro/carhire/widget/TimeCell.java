/*
 * Shows a date over its weekday, both written in the given locale, in a linear layout inflated
 * from R.layout.i_location_cell.
 */
package net.brasaro.carhire.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import net.brasaro.carhire.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** A date cell of the search form: the date, and its weekday below. */
public class TimeCell extends LinearLayout {
    private final android.widget.TextView date;
    private final android.widget.TextView day;

    public TimeCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.i_location_cell, this, true);
        date = (android.widget.TextView) findViewById(R.id.date);
        day = (android.widget.TextView) findViewById(R.id.day);
    }

    public void setDate(Calendar calendar, Locale locale) {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", locale);
        // Both formats take the calendar's own time zone, so the cell shows the calendar's day and
        // not the device's; otherwise a calendar at 00:30 in a zone ahead of the default would
        // show the previous date and weekday.
        dateFormat.setTimeZone(calendar.getTimeZone());
        dayFormat.setTimeZone(calendar.getTimeZone());
        date.setText(dateFormat.format(calendar.getTime()));
        day.setText(dayFormat.format(calendar.getTime()));
    }
}
