/* Stand-in for the AdX tracking SDK (not served): logs each event it is sent. */
package com.AdX.tag;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class AdXConnect {
    private static final String TAG = "AdXConnect";
    private static Map<String, String> parameters = new TreeMap<String, String>();
    private static List<String> products = new ArrayList<String>();

    private AdXConnect() {
    }

    public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
        Log.i(TAG, "event " + event + " data=" + data + " currency=" + currency);
    }

    public static void startNewExtendedEvent(Context context) {
        parameters = new TreeMap<String, String>();
        products = new ArrayList<String>();
    }

    public static void setEventParameterOfName(String name, String value) {
        parameters.put(name, value);
    }

    public static void setEventParameter(int index, String value) {
        parameters.put(String.valueOf(index), value);
    }

    public static void addProductToList(String product) {
        products.add(product);
    }

    public static void addProductToList(String product, double price, int quantity) {
        products.add(product + " " + price + " x" + quantity);
    }

    public static void sendExtendedEvent(int type) {
        Log.i(TAG, "extended event " + type + " " + parameters + " products=" + products);
    }
}
