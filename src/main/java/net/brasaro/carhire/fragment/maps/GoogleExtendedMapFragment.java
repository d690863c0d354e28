/*
 * Wraps the Google map fragment so a host is told when the map exists and when the user touches
 * it. newInstance puts the pick type into the arguments. onCreateView reads the pick type back and
 * adds a transparent TouchableWrapper inside the map's own view. onActivityCreated then passes the
 * map and pick type to the MapCallback. The callback must be set before onActivityCreated, and the
 * touch listener is read fresh on every touch, so it can be set or changed at any time.
 */
package net.brasaro.carhire.fragment.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.newrelic.agent.android.instrumentation.Trace;

import net.brasaro.carhire.fragment.AutoSuggestFragment;

/**
 * Extends {@link MapFragment} to report the map through a callback in
 * onActivityCreated and to forward touch events to a listener.
 */
public class GoogleExtendedMapFragment extends MapFragment {
    private MapCallback mapCallback;
    private AutoSuggestFragment.PickType pickType;
    private OnTouchListener touchListener;

    public static GoogleExtendedMapFragment newInstance(
            AutoSuggestFragment.PickType value) {

        Bundle args = new Bundle(1);
        args.putSerializable("mapPickUpDropOff", value);
        GoogleExtendedMapFragment fragment = new GoogleExtendedMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When getMap yields null, the callback is skipped, and nothing here retries later.
        if ((mapCallback != null) && (getMap() != null)) {
            mapCallback.onMapReady(getMap(), pickType);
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
        // The arguments are read back under the same key newInstance used, so the fragment must be
        // built through newInstance.
        this.pickType = (AutoSuggestFragment.PickType) getArguments().getSerializable("mapPickUpDropOff");

        // A hack to catch touch events
        TouchableWrapper touchableWrapper = new TouchableWrapper(this.getActivity());
        // The wrapper is added inside the map fragment's own view, which is cast to ViewGroup;
        // because it is added last, it lies over the map and sees touches first.
        touchableWrapper.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup) view).addView(touchableWrapper, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    public void setListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setMapCallback(MapCallback mapCallback) {
        this.mapCallback = mapCallback;
    }

    public interface MapCallback {
        void onMapReady(GoogleMap googleMap, AutoSuggestFragment.PickType pickType);
    }

    public interface OnTouchListener {
        void onTouch();
    }

    public class TouchableWrapper extends FrameLayout {
        private GoogleExtendedMapFragment fragment;

        public TouchableWrapper(Context context) {
            super(context);
            this.fragment = GoogleExtendedMapFragment.this;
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
