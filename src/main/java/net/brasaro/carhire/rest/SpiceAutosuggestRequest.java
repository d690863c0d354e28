/*
 * Fetches place suggestions for a typed query and maps the JSON reply to ResponseDto through the
 * request's RestTemplate. The constructor stores the locale, country, market and query. Both
 * createCacheKey and loadDataFromNetwork read these values, so two requests with equal values
 * share one cache entry.
 */
package net.brasaro.carhire.rest;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.brasaro.carhire.rest.interceptor.VersionInterceptor;
import net.brasaro.carhire.rest.pojo.autosuggest.ResponseDto;

import org.springframework.http.client.ClientHttpRequestInterceptor;

/**
 * request for getting possible Entity ids
 * {@link SpiceAutosuggestRequest#createCacheKey}
 * {@link SpiceAutosuggestRequest#loadDataFromNetwork}
 */
public class SpiceAutosuggestRequest extends SpringAndroidSpiceRequest<ResponseDto> {
    private Locale locale;
    private String country;
    private String market;
    private String query;

    public SpiceAutosuggestRequest(Locale locale, String country, String market, String query) {
        super(ResponseDto.class);
        this.locale = locale;
        this.country = country;
        this.market = market;
        this.query = query;
    }

    public String createCacheKey() {
        // For example, locale en_GB, country GB, market M and query lon give
        // SpiceAutosuggestRequest.en_GB.GB.M.lon.
        return getClass().getSimpleName() + "." + locale.toString() + "." + country + "." + market + "." + query;
    }

    @Override
    public ResponseDto loadDataFromNetwork() throws Exception {
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
        interceptors.add(new VersionInterceptor());
        // This replaces whatever interceptors the template already had, so after each call only
        // the VersionInterceptor is installed.
        getRestTemplate().setInterceptors(interceptors);
        // Java reports Indonesian with the legacy language code in, so in_ID first becomes in-ID
        // and is then rewritten to id-ID. A locale such as en_GB simply becomes en-GB.
        String code = locale.toString().replaceAll("_", "-");
        if (code.equals("in-ID")) {
            code = "id-ID";
        }
        // GB is sent as UK in the path, and any other country passes through unchanged. The query
        // is appended exactly as given.
        String uri = "http://mobile.ds.carapp.example/dataservices/hotels/suggestions/v4.0/" + (country.equals("GB") ? "UK" : country) + "/" + code + "/" + market
                + "?t=sa&programme=carhire&rows=1000&vrows=10&q=" + query;

        return getRestTemplate().getForObject(uri, ResponseDto.class);
    }
}
