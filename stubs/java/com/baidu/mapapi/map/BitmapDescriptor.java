/* Stand-in for the Baidu map SDK's BitmapDescriptor: names the drawable resource it shows. */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
