/*
 * Holds the parsed quote endpoint response: the quote count, providers, quote array, sipp map and
 * query details, filled by Jackson with unknown keys skipped. Each field starts as zero or an
 * empty collection, so a response that omits a key still yields a non-null value, and copy() gives
 * a second holder that shares those same objects.
 */
package net.brasaro.carhire.rest.pojo.results;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.brasaro.carhire.rest.pojo.SippCodeDto;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * An Object representation of the response from carhire quote endpoint
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuotesResponseDto implements Serializable {

    private static final long serialVersionUID = 78654L;

    /**
     * Taken from the response as sent; nothing here keeps it equal to quotes.length.
     */
    @JsonProperty("quotes_count")
    private int quotesCount = 0;

    /**
     * Keyed by provider id; QuoteDto's provider filter receives this map and looks up each quote's
     * website_id in it.
     */
    @JsonProperty("providers")
    private Map<String, ProviderDto> providers = new HashMap<>();

    @JsonProperty("quotes")
    private QuoteDto[] quotes = new QuoteDto[0];

    @JsonProperty("sipp_map")
    private HashMap<String, SippCodeDto> sippMap = new HashMap<>();

    @JsonProperty("query_details")
    private HashMap<String, HashMap<String, LocationDto>> queryDetails = new HashMap<>();

    public QuotesResponseDto() {
    }

    /**
     * Shallow copy: the new object points at the same maps and array, so editing an entry or array
     * element through either holder is seen by both, while reassigning a field with a setter
     * affects only one.
     */
    public QuotesResponseDto copy() {
        QuotesResponseDto copy = new QuotesResponseDto();
        copy.setSippMap(sippMap);
        copy.setProviders(providers);
        copy.setQuotes(quotes);
        copy.setQuotesCount(quotesCount);
        copy.setQueryDetails(queryDetails);

        return copy;
    }

    public Map<String, ProviderDto> getProviders() {
        return providers;
    }

    public HashMap<String, HashMap<String, LocationDto>> getQueryDetails() {
        return queryDetails;
    }

    public QuoteDto[] getQuotes() {
        return quotes;
    }

    public int getQuotesCount() {
        return quotesCount;
    }

    public HashMap<String, SippCodeDto> getSippMap() {
        return sippMap;
    }

    public void setProviders(Map<String, ProviderDto> providers) {
        this.providers = providers;
    }

    public void setQueryDetails(HashMap<String, HashMap<String, LocationDto>> queryDetails) {
        this.queryDetails = queryDetails;
    }

    public void setQuotes(QuoteDto[] quotes) {
        this.quotes = quotes;
    }

    public void setQuotesCount(int quotesCount) {
        this.quotesCount = quotesCount;
    }

    public void setSippMap(HashMap<String, SippCodeDto> sippMap) {
        this.sippMap = sippMap;
    }
}
