/* Stand-in for the Flurry SDK's AppCloudResponse: the JSON reply of a request (null on failure). */
package com.flurry.android;

import org.json.JSONObject;

public class AppCloudResponse {
    private final JSONObject json;

    public AppCloudResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    public boolean isSuccessful() {
        return json != null;
    }
}
