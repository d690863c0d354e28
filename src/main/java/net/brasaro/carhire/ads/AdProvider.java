/*
 * Base for ad providers that share a progress bar, a fallback view, a context and a locale.
 * Subclasses put their ad view into adContainer, and displayFallBack swaps the spinner for the
 * fallback view when an ad cannot be shown. getAdsParametersMap builds the string parameters (slot
 * title, language and an optional place query) that subclasses read when they build their
 * requests.
 */
package net.brasaro.carhire.ads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.search.SearchAdView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.brasaro.carhire.R;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.translations.Translations;

public abstract class AdProvider {
    /**
     * Keys of the map from getAdsParametersMap, which subclasses read back when they build
     * requests.
     */
    public static final String SLOT_TITLE_KEY = "slotTitle";
    public static final String PLACE_NAME_KEY = "placeName";
    protected SearchAdView searchAdView;
    protected PublisherAdView publisherAdView;
    /**
     * Package-private so that subclasses can reassign it to a new layout's view.
     */
    View fallbackView;
    ProgressBar progressBar;
    Context context;
    LinearLayout adContainer;
    Locale locale;

    public AdProvider(ProgressBar progressBar, View fallbackView, Context context, Locale locale) {
        this.progressBar = progressBar;
        this.fallbackView = fallbackView;
        this.context = context;
        this.locale = locale;
    }

    public boolean isFallBackDisplayed() {
        return fallbackView.getVisibility() == View.VISIBLE;
    }

    public void displayFallBack() {
        progressBar.setVisibility(View.GONE);
        // The fallback is shown as a plain, non-clickable view.
        fallbackView.setClickable(false);
        fallbackView.setVisibility(View.VISIBLE);
    }

    public Map<String, String> getAdsParametersMap(SearchFormData sfd, String adSlotTitle) {
        Map<String, String> searchParameters = new HashMap<>();
        searchParameters.put(SLOT_TITLE_KEY, adSlotTitle);
        // Only the language code of the locale is sent, for example "en" for an English locale.
        searchParameters.put("lang", this.locale.getLanguage());
        String ads;
        // Without a form or a pick-up place, no place query is built.
        if (sfd == null || sfd.pickUpPlace == null) {
            ads = null;
        } else {
            // For example, with the adsLayout translation "Car hire" and a pick-up place named
            // "Paris", the value becomes "Car hire Paris".
            ads = Translations.getInstance().getTranslationForView(R.id.adsLayout).getText() + " " + sfd.pickUpPlace.getDisplayedName();
        }
        // PLACE_NAME_KEY is added only when a query exists, so readers must check for the key
        // rather than expect a null value.
        if (ads != null) {
            searchParameters.put(AdProvider.PLACE_NAME_KEY, ads);
        }
        return searchParameters;
    }
}
