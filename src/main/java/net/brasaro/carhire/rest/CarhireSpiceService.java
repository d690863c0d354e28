/*
 * Replaces the error handler of the RestTemplate so that a 304 answer counts as an error.
 * handleError then throws an HttpClientErrorException carrying NOT_MODIFIED, which sends the
 * request down the failure path, where CarhireApplication.checkIf304Returned recognises it. All
 * other statuses keep the default handling.
 */
package net.brasaro.carhire.rest;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

import java.io.IOException;

/**
 * The app's Spice service: the Jackson 1 service, whose RestTemplate's error
 * handler also raises on 304, so that a "not modified" answer reaches onRequestFailure.
 */
public class CarhireSpiceService extends JacksonSpringAndroidSpiceService {

    @Override
    public RestTemplate createRestTemplate() {
        RestTemplate restTemplate = super.createRestTemplate();
        restTemplate.setErrorHandler(new DefaultResponseErrorHandler() {
            @Override
            public boolean hasError(ClientHttpResponse response) throws IOException {
                // DefaultResponseErrorHandler counts only 4xx and 5xx statuses as errors, so 304
                // is added here.
                return response.getStatusCode() == HttpStatus.NOT_MODIFIED || super.hasError(response);
            }

            @Override
            public void handleError(ClientHttpResponse response) throws IOException {
                if (response.getStatusCode() == HttpStatus.NOT_MODIFIED) {
                    // The exception carries NOT_MODIFIED as its status, which is what
                    // checkIf304Returned compares against.
                    throw new HttpClientErrorException(HttpStatus.NOT_MODIFIED, response.getStatusText());
                }
                super.handleError(response);
            }
        });
        return restTemplate;
    }
}
