/* Stand-in for the Flurry SDK's FlurryAgent (not served): logs each event. */
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        // Only writes to the log; Flurry's agent reports the event to its service.
        Log.i("FlurryAgent", eventId + " " + parameters);
    }
}
