/*
 * Stand-in for the Flurry SDK's FlurryAppCloud (not served). I() gives the app-cloud host, read
 * from the system property "flurry.appcloud.host" so that a run can point it at this machine.
 */
package com.flurry.android;

public final class FlurryAppCloud {
    public static final String HOST_PROPERTY = "flurry.appcloud.host";

    private FlurryAppCloud() {
    }

    public static String I() {
        return System.getProperty(HOST_PROPERTY, "appcloud.flurry.example");
    }
}
