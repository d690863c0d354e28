/*
 * Wraps the Baidu map fragment so a host is told when the map exists and when the user touches it.
 * newInstance stores the pick type in the arguments. onCreateView reads the pick type back and
 * keeps the root view. onActivityCreated then lays a transparent TouchableWrapper over the map and
 * hands the map, pick type and map view to the MapCallback. setMapCallback and setListener must be
 * called before these lifecycle steps run; otherwise the callback is skipped and touches go
 * unreported.
 */
package net.brasaro.carhire.fragment.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapFragment;
import com.baidu.mapapi.map.MapView;
import com.newrelic.agent.android.instrumentation.Trace;

import net.brasaro.carhire.fragment.AutoSuggestFragment;

/**
 * Extends {@link MapFragment} to report the map through a callback in
 * onActivityCreated and to forward touch events to a listener.
 */
@SuppressWarnings("FieldCanBeLocal")
public class BaiduExtendedMapFragment extends MapFragment {
    /**
     * Set by the host and read only once, in onActivityCreated, so a callback set after that point
     * never fires.
     */
    private MapCallback mapCallback;

    private AutoSuggestFragment.PickType pickType;
    private OnTouchListener touchListener;
    private View rootView;

    public static BaiduExtendedMapFragment newInstance(AutoSuggestFragment.PickType value) {
        Bundle args = new Bundle(1);
        args.putSerializable("mapPickUpDropOff", value);
        BaiduExtendedMapFragment fragment = new BaiduExtendedMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A hack to catch touch events
        TouchableWrapper view = new TouchableWrapper(this.getActivity());
        view.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Add the touch interceptor to the parent of rootView
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // With no callback or no map yet, the host simply gets no notification, and nothing here
        // retries later.
        if ((mapCallback != null) && (getBaiduMap() != null)) {
            mapCallback.onMapReady(getBaiduMap(), pickType, getMapView());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater layoutInflater,
            ViewGroup viewGroup,
            Bundle savedInstance) {

        View view = super.onCreateView(layoutInflater, viewGroup, savedInstance);
        rootView = view;
        // Reading the arguments assumes the fragment was built through newInstance, which is the
        // only shown place that puts this key.
        this.pickType = (AutoSuggestFragment.PickType) getArguments().getSerializable("mapPickUpDropOff");

        return view;
    }

    public void setListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setMapCallback(MapCallback mapCallback) {
        this.mapCallback = mapCallback;
    }

    public interface MapCallback {
        void onMapReady(BaiduMap baiduMap, AutoSuggestFragment.PickType pickType, MapView mapView);
    }

    public interface OnTouchListener {
        void onTouch();
    }

    public class TouchableWrapper extends FrameLayout {
        private BaiduExtendedMapFragment fragment;

        public TouchableWrapper(Context context) {
            super(context);
            this.fragment = BaiduExtendedMapFragment.this;
        }

        @Trace
        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (fragment.touchListener != null) {
                // Only down and up notify the listener, so one tap reports twice while moves and
                // other actions pass through silently.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        fragment.touchListener.onTouch();
                        break;

                    case MotionEvent.ACTION_UP:
                        fragment.touchListener.onTouch();
                        break;
                }
            }
            // Normal dispatch always follows the notification, so the listener only observes
            // events and does not change where they are delivered.
            return super.dispatchTouchEvent(event);
        }
    }
}
