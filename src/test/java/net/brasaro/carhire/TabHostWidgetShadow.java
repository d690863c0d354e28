/*
 * Empty Robolectric shadows for TabHost and TabSpec, for tests that list both classes in their
 * @Config shadows.
 */
package net.brasaro.carhire;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's TabHost and TabSpec shadows keep tabs of their own and look the tab widget up in
 * the activity's window, where a TabHost that is not attached yet has none; with these empty
 * shadows the platform's classes do the work.
 */
@Implements(TabHost.class)
public class TabHostWidgetShadow extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }
}
