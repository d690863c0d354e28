package net.brasaro.carhire.listener;

import net.brasaro.carhire.model.SearchResultsData;

/**
 * Listener for the quotes requests.
 */
public interface QuotesRequestListener {
    /**
     * The two codes passed to onServerError. Implementations compare against these values, so they
     * must stay distinct, and any new code needs handling on both sides.
     */
    public static final int INTERNAL_SERVER_PROBLEM = 0;
    public static final int OTHER_CONNECTION_PROBLEM = 1;

    /**
     * @param searchResultsData search data
     */
    public void onFirstRequestSuccess(SearchResultsData searchResultsData);

    /**
     * @param searchResultsData search data
     */
    public void onResponse(SearchResultsData searchResultsData);

    /**
     * @param searchResultsData search data
     */
    public void onLastRequestSuccess(SearchResultsData searchResultsData);

    /**
     * @param searchResultsData search data
     */
    public void onAllProvidersResponse(SearchResultsData searchResultsData);

    /**
     * @param connectionError INTERNAL_SERVER_PROBLEM or OTHER_CONNECTION_PROBLEM
     */
    public void onServerError(int connectionError);
}
