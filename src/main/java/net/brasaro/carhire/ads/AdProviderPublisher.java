/*
 * Loads a publisher ad into a container and, if loading fails, shows either a search ad or the
 * fallback view. createView builds the request from the parameter map, replaces the container's
 * contents with the new view and shows the progress bar until the listener reacts. The failure
 * handler reads the adSize and adContainer fields that createView assigns after it starts the
 * load. destroy, pause and resume forward lifecycle calls to whichever ad views exist, and
 * updateAdView moves the current ad or fallback into a new layout.
 */
package net.brasaro.carhire.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.Locale;
import java.util.Map;

import net.brasaro.carhire.R;
import net.brasaro.carhire.widget.TextView;

public class AdProviderPublisher extends AdProvider {

    /**
     * Size from the last createView call, reused when a search ad replaces a failed publisher ad.
     */
    AdSize adSize;
    private PublisherAdView adView;
    /**
     * When true, a failed publisher ad is replaced by a search ad rather than by the fallback
     * view.
     */
    boolean searchFallback;
    boolean tablet;

    public AdProviderPublisher(ProgressBar progressBar, View view, Context context, Locale locale, boolean searchFallback, boolean tablet) {
        super(progressBar, view, context, locale);
        this.searchFallback = searchFallback;
        this.tablet = tablet;
    }

    /**
     * Does nothing unless both description views exist inside the given view.
     */
    private static void translateFallbackDescriptions(View view) {
        TextView tv1 = (TextView) view.findViewById(R.id.fallbackDescription1);
        TextView tv2 = (TextView) view.findViewById(R.id.fallbackDescription2);
        if (tv1 == null || tv2 == null) {
            return;
        }
        tv1.setTranslatedText();
        tv2.setTranslatedText();
    }


    public PublisherAdView createView(final AdSize size, final Map<String, String> map, final LinearLayout adContainer) {
        PublisherAdView mAdView = new PublisherAdView(context);
        mAdView.setAdSizes(size);
        // The ad unit ID comes from the dfp_ad_url string resource, formatted with the slot title
        // from the map.
        String dfpId = context.getString(R.string.dfp_ad_url, map.get(SLOT_TITLE_KEY));
        mAdView.setAdUnitId(dfpId);
        Bundle extras = new Bundle();
        extras.putSerializable("lang", locale);
        // The value is null when the map has no place name.
        extras.putString(PLACE_NAME_KEY, map.get(PLACE_NAME_KEY));
        AdMobExtras mAdMobExtras = new AdMobExtras(extras);
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (searchFallback) {
                    // The search ad reuses this provider's progress bar, fallback view and
                    // container. Its view is kept in searchAdView so that destroy, pause and
                    // resume also reach it.
                    AdProviderSearch adProviderSearch = new AdProviderSearch(progressBar, fallbackView, context, locale, tablet);
                    searchAdView = adProviderSearch.createView(adSize, map, AdProviderPublisher.this.adContainer);
                } else {
                    displayFallBack();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A loaded ad only hides the spinner; the view is already in the container.
                progressBar.setVisibility(View.GONE);
            }
        });

        adRequestBuilder.addNetworkExtras(mAdMobExtras);
        PublisherAdRequest adRequest = adRequestBuilder.build();
        mAdView.loadAd(adRequest);

        adView = mAdView;
        adSize = size;
        this.adContainer = adContainer;
        // Clearing the container first leaves the new ad view as its only child.
        this.adContainer.removeAllViews();
        this.adContainer.addView(adView);
        fallbackView.setVisibility(View.GONE);
        if (fallbackView != null) {
            translateFallbackDescriptions(fallbackView);
        }
        // The spinner stays visible until one of the listener callbacks hides it or shows the
        // fallback.
        progressBar.setVisibility(View.VISIBLE);
        // The lifecycle methods act on publisherAdView, not on the private adView that
        // updateAdView replaces.
        publisherAdView = mAdView;
        return mAdView;
    }

    /**
     * Both views can exist once the search fallback has run, so each one is destroyed if it is
     * set.
     */
    public void destroy() {
        if (publisherAdView != null) {
            publisherAdView.destroy();
        }
        if (searchAdView != null) {
            searchAdView.destroy();
        }
    }

    public void pause() {
        if (publisherAdView != null) {
            publisherAdView.pause();
        }
        if (searchAdView != null) {
            searchAdView.pause();
        }
    }

    public void resume() {
        if (publisherAdView != null) {
            publisherAdView.resume();
        }
        if (searchAdView != null) {
            searchAdView.resume();
        }
    }

    /**
     * isFallBackDisplayed checks the old fallback view before it is replaced, so a fallback that
     * was showing stays showing in the new layout.
     */
    public void updateAdView(PublisherAdView adView, LinearLayout adcontainer, View fallbackView) {
        if (isFallBackDisplayed()) {
            this.fallbackView = fallbackView;
            displayFallBack();
            translateFallbackDescriptions(fallbackView);
        } else {
            adcontainer.setVisibility(View.VISIBLE);
            adView.setVisibility(View.VISIBLE);
            // Android refuses to add a view that still has a parent, so the ad view is detached
            // from its old container first.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adcontainer.addView(adView);
            this.adView = adView;
        }
    }
}
