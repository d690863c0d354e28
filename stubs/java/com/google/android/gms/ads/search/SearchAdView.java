/* Stand-in for Google Play services' SearchAdView: serves no ad (see NoFillAdView). */
package com.google.android.gms.ads.search;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NoFillAdView;

public class SearchAdView extends NoFillAdView {
    private AdSize adSize;

    public SearchAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void loadAd(SearchAdRequest request) {
        // The request is ignored and no ad is fetched, unlike the real view.
        requestAd();
    }
}
