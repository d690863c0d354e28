/* Stand-in for Google Play services' NetworkExtras. */
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
