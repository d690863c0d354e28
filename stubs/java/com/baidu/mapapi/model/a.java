/*
 * Stand-in for the Baidu map SDK's geometry parser, in the format this stand-in defines:
 * a point is "latitude,longitude"; a point list is points joined by ";"; several point lists
 * are joined by "|". Example: "39.9,116.3;39.91,116.31|39.92,116.32".
 */
package com.baidu.mapapi.model;

import java.util.ArrayList;
import java.util.List;

public class a {
    /** One point, or null when the text is empty or not two numbers. */
    public static LatLng a(String geo) {
        if (geo == null) {
            return null;
        }
        String[] parts = geo.trim().split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The point lists, each non-empty; null when the text holds no valid point. */
    public static List<List<LatLng>> d(String geo) {
        if (geo == null) {
            return null;
        }
        List<List<LatLng>> lists = new ArrayList<List<LatLng>>();
        for (String line : geo.split("\\|")) {
            List<LatLng> points = new ArrayList<LatLng>();
            for (String point : line.split(";")) {
                LatLng latLng = a(point);
                if (latLng != null) {
                    points.add(latLng);
                }
            }
            if (!points.isEmpty()) {
                lists.add(points);
            }
        }
        return lists.isEmpty() ? null : lists;
    }
}
