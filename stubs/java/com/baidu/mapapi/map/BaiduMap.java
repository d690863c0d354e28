/* Stand-in for the Baidu map SDK's BaiduMap: keeps its overlays, map status and settings. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Only stores overlays and the last update; the SDK's map draws and animates them.
 */
public class BaiduMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private MapStatusUpdate mapStatus;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public List<OverlayOptions> getOverlays() {
        return overlays;
    }

    public MapStatusUpdate getMapStatus() {
        return mapStatus;
    }
}
