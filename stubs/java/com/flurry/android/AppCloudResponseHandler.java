/* Stand-in for the Flurry SDK's AppCloudResponseHandler. */
package com.flurry.android;

public interface AppCloudResponseHandler {
    void handleResponse(AppCloudResponse response) throws Exception;
}
