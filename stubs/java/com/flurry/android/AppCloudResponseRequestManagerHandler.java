/* Stand-in for the Flurry SDK's AppCloudResponseRequestManagerHandler. */
package com.flurry.android;

import java.util.HashMap;

public interface AppCloudResponseRequestManagerHandler {
    void handleResponse(AppCloudResponse response, AppCloudResponseHandler handler, gq method,
            HashMap<String, Object> params) throws Exception;
}
