/* Stand-in for Google Play services' BitmapDescriptor: names the drawable resource it shows. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
