/*
 * Runs a car-hire quote search. QuoteRequestDto renders the path and query string through its
 * toString, and this request prefixes the host, sends the GET with the version User-Agent and maps
 * the reply to QuotesResponseDto.
 */
package net.brasaro.carhire.rest;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.List;

import net.brasaro.carhire.rest.interceptor.VersionInterceptor;
import net.brasaro.carhire.rest.pojo.QuoteRequestDto;
import net.brasaro.carhire.rest.pojo.results.QuotesResponseDto;

import org.springframework.http.client.ClientHttpRequestInterceptor;

/**
 * request for getting search results
 * {@link SpiceQuotesRequest#loadDataFromNetwork}
 */
public class SpiceQuotesRequest extends SpringAndroidSpiceRequest<QuotesResponseDto> {

    private QuoteRequestDto quoteRequest;

    public SpiceQuotesRequest(QuoteRequestDto quoteRequestDto) {
        super(QuotesResponseDto.class);
        this.quoteRequest = quoteRequestDto;
    }

    @Override
    public QuotesResponseDto loadDataFromNetwork() throws Exception {
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
        interceptors.add(new VersionInterceptor());
        getRestTemplate().setInterceptors(interceptors);

        // The string from quoteRequest.toString() begins with "/", so plain concatenation yields
        // the full URL. Any change to that toString changes the request that is sent.
        String uri = "http://mobile.ds.carapp.example" + quoteRequest.toString();

        return getRestTemplate().getForObject(uri, QuotesResponseDto.class);
    }
}
