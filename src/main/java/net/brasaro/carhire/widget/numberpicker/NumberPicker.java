/*
 * Subclasses the platform number picker with just the two-argument constructor, so layouts can
 * inflate it by this package's name.
 */
package net.brasaro.carhire.widget.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/** The wheel of the time and age pickers; the platform's picker does the work. */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
