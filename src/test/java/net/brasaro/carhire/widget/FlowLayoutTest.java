/*
 * Lays out three fixed-size children in a FlowLayout limited to 250 pixels wide and checks where
 * the line breaks.
 */
package net.brasaro.carhire.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void childrenThatDoNotFitStartANewLine() {
        FlowLayout layout = new FlowLayout(RuntimeEnvironment.getApplication(), null);
        View[] chips = new View[3];
        for (int i = 0; i < chips.length; i++) {
            chips[i] = new View(RuntimeEnvironment.getApplication());
            layout.addView(chips[i], new FlowLayout.LayoutParams(100, 30));
        }
        // Two 100-wide chips fill 200; a third would need 300, past the 250 limit, so it starts a
        // second line at left 0 and top 30. The width reported is the widest line, 200, not the
        // limit, and the height is two lines of 30, with no padding or spacing between chips.
        layout.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        assertEquals(200, layout.getMeasuredWidth());
        assertEquals(60, layout.getMeasuredHeight());
        assertEquals(100, chips[1].getLeft());
        assertEquals(0, chips[2].getLeft());
        assertEquals(30, chips[2].getTop());
    }
}
