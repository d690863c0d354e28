/*
 * Stand-in for the Baidu map SDK's MapFragment (the SDK is not served). Its view is a plain
 * MapView, and its BaiduMap keeps what it is told.
 */
package com.baidu.mapapi.map;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final BaiduMap baiduMap = new BaiduMap();
    private MapView mapView;

    public MapFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain grey MapView with no map drawn; the SDK's fragment shows the rendered map.
        mapView = new MapView(getActivity());
        return mapView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /** The map, once the view exists; null before. */
    public BaiduMap getBaiduMap() {
        return mapView == null ? null : baiduMap;
    }

    public MapView getMapView() {
        return mapView;
    }
}
