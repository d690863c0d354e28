/*
 * Looks up a location for the query value and tags the parsed BLSResponse with the request kind
 * before returning it. Because the kind is also part of the cache key, equal pick-up and drop-off
 * lookups are cached apart.
 */
package net.brasaro.carhire.rest;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.brasaro.carhire.rest.interceptor.VersionInterceptor;
import net.brasaro.carhire.rest.pojo.BLSResponse;

import org.springframework.http.client.ClientHttpRequestInterceptor;

/**
 * request for looking up a location by entity id
 */
public class SpiceBLSRequest extends SpringAndroidSpiceRequest<BLSResponse> {

    /**
     * The chosen value is copied onto the response in loadDataFromNetwork, so the receiver can
     * tell a pick-up result from a drop-off result.
     */
    public static enum BlsRequestKind {
        BLS_PICK_UP, BLS_DROP_OFF;
    }

    private String query;
    private String country;
    private String market;
    private Locale locale;
    private BlsRequestKind kind;

    /**
     * This constructor leaves kind null, so the response type is null and the cache key ends in
     * ".null".
     */
    public SpiceBLSRequest(Locale locale, String country, String market, String query) {
        super(BLSResponse.class);
        this.query = query;
        this.country = country;
        this.market = market;
        this.locale = locale;
    }

    public SpiceBLSRequest(Locale locale, String country, String market, String query, BlsRequestKind kind) {
        super(BLSResponse.class);
        this.query = query;
        this.country = country;
        this.market = market;
        this.kind = kind;
        this.locale = locale;
    }

    public String createCacheKey() {
        // For example, en_GB, GB, M, q and BLS_PICK_UP give
        // SpiceBLSRequest.en_GB.GB.M.q.BLS_PICK_UP.
        return getClass().getSimpleName() + "." + locale.toString() + "." + country + "." + market + "." + query + "." + kind;
    }

    @Override
    public BLSResponse loadDataFromNetwork() throws Exception {
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
        interceptors.add(new VersionInterceptor());
        getRestTemplate().setInterceptors(interceptors);

        // Here the Indonesian case is detected on the Locale itself: in_ID maps to id-ID, and any
        // other locale only has its underscores swapped for hyphens.
        String code = locale.equals(new Locale("in", "ID")) ? "id-ID" : locale.toString().replaceAll("_", "-");

        String uri = "http://www.carsearch.example/carscanner-api/carhire/locations/" + country + "/" + code + "/" + market + "/" + query;
        BLSResponse blsresult = getRestTemplate().getForObject(uri, BLSResponse.class);
        // This overwrites whatever type the parsed object carried with this request's kind.
        blsresult.setType(kind);
        return blsresult;
    }
}
