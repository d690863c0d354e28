/* Stand-in for the Baidu map SDK's MapView: a plain grey view that keeps its zoom-control switch. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private boolean zoomControlsShown = true;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void showZoomControls(boolean show) {
        // Only records the flag; the SDK's view shows or hides its controls.
        zoomControlsShown = show;
    }

    public boolean isZoomControlsShown() {
        return zoomControlsShown;
    }
}
