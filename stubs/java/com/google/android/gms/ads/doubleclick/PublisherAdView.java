/* Stand-in for Google Play services' PublisherAdView: serves no ad (see NoFillAdView). */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NoFillAdView;

public class PublisherAdView extends NoFillAdView {
    private AdSize[] adSizes;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public AdSize[] getAdSizes() {
        return adSizes;
    }

    public void loadAd(PublisherAdRequest request) {
        // The request is ignored and no ad is fetched, unlike the real view.
        requestAd();
    }
}
