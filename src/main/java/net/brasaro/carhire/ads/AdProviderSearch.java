/*
 * Loads a search ad into a container, either directly or as the replacement for a failed publisher
 * ad. createView creates the view with the unit ID from resources. configureView then attaches a
 * listener that shows the fallback on failure, builds a styled request with a phone or tablet
 * channel, and starts the load. Finally createView places the view in the container and shows the
 * progress bar until the listener responds.
 */
package net.brasaro.carhire.ads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.search.SearchAdRequest;
import com.google.android.gms.ads.search.SearchAdView;

import java.util.Locale;
import java.util.Map;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.R;

public class AdProviderSearch extends AdProvider {
    private SearchAdView searchView;
    private boolean tablet;

    public AdProviderSearch(ProgressBar progressBar, View view, Context context, Locale locale, boolean tablet) {
        super(progressBar, view, context, locale);
        this.tablet = tablet;
    }

    /**
     * Colours come from application resources. The border uses the background colour, so the
     * border does not stand out from the ad.
     */
    public void applyStyling(SearchAdRequest.Builder builder) {
        builder.setHeaderTextSize(12);
        builder.setBorderThickness(5);
        builder.setBorderType(3);
        builder.setBackgroundColor(CarhireApplication.context.getResources().getColor(R.color.adBackgroundColor));
        builder.setHeaderTextColor(CarhireApplication.context.getResources().getColor(R.color.adHeaderColor));
        builder.setDescriptionTextColor(CarhireApplication.context.getResources().getColor(R.color.adDescriptionColor));
        builder.setAnchorTextColor(CarhireApplication.context.getResources().getColor(R.color.adAnchorColor));
        builder.setBorderColor(CarhireApplication.context.getResources().getColor(R.color.adBackgroundColor));
    }

    /**
     * Can be given an existing view, which replaces the searchView field before the listener is
     * attached and the ad is loaded.
     */
    public void configureView(SearchAdView _searchView, final Map<String, String> map) {
        searchView = _searchView;
        AdListener listener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                displayFallBack();
            }

            @Override
            public void onAdLoaded() {
                // On success only the spinner is hidden; the view is already in the container.
                progressBar.setVisibility(View.GONE);
            }
        };
        searchView.setAdListener(listener);
        SearchAdRequest.Builder builder = new SearchAdRequest.Builder();
        applyStyling(builder);
        // The tablet flag passed to the constructor chooses which custom channel resource reports
        // this ad.
        String channelCode = tablet ? CarhireApplication.context.getString(R.string.afs_channel_tablet) : CarhireApplication.context.getString(R.string.afs_channel_phone);
        builder.setCustomChannels(channelCode);
        // A query is set only when the parameter map had a place name, which needs a pick-up place
        // in the search form.
        if (map.containsKey(PLACE_NAME_KEY)) {
            builder.setQuery(map.get(PLACE_NAME_KEY));
        }
        searchView.loadAd(builder.build());
    }

    public SearchAdView createView(final AdSize size, final Map<String, String> map, LinearLayout adContainer) {
        // Each call makes a fresh view, and configureView starts the load before the view is added
        // to the container.
        searchView = new SearchAdView(context);
        searchView.setAdUnitId(context.getResources().getString(R.string.afs_channel_id));
        searchView.setAdSize(size);
        configureView(searchView, map);
        this.adContainer = adContainer;
        this.adContainer.removeAllViews();
        this.adContainer.addView(searchView);
        // The fallback is hidden while the new ad loads, and the spinner stays until a listener
        // callback.
        fallbackView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        return searchView;
    }
}
