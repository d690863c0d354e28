package net.brasaro.carhire.rest.pojo.results;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * POJO that represents the vehicle provider.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProviderDto implements Serializable {

    /** Serial version UID. */
    private static final long serialVersionUID = 123098l;

    /** Booking telephone number. */
    @JsonProperty("booking_tel_number")
    private String booking_tel_number;

    /** Flag that indicates if it is in progress. */
    @JsonProperty("in_progress")
    private boolean in_progress;

    /** Flag that indicates if is live updated. */
    @JsonProperty("live_update")
    private boolean live_update;

    /** URL to the logo. */
    @JsonProperty("logo_url")
    private String logo_url;

    /** Flag that indicates if it is optimised for mobile. */
    @JsonProperty("optimised_for_mobile")
    private boolean optimised_for_mobile;

    /** Name of the provider. */
    @JsonProperty("provider_name")
    private String provider_name;


    /**
     * Gets booking telephone number.
     *
     * @return Booking telephone number.
     */
    public String getBooking_tel_number() {
        // Returned as the raw string from the response; null when "booking_tel_number" is absent.
        return booking_tel_number;
    }

    /**
     * Gets URL to the logo.
     *
     * @return URL to the logo.
     */
    public String getLogo_url() {
        // Raw string from "logo_url", not validated as a URL; null when absent.
        return logo_url;
    }

    /**
     * Gets name of the provider.
     *
     * @return Name of the provider.
     */
    public String getProvider_name() {
        // Null when "provider_name" is missing from the response.
        return provider_name;
    }

    /**
     * Indicates it it is in progress.
     *
     * @return True if it is in progress.
     */
    public boolean isIn_progress() {
        // The three flags are primitives, so each reads false when its key is absent from the
        // response.
        return in_progress;
    }

    /**
     * Indicates it it is live updated.
     *
     * @return True if it is live updated..
     */
    public boolean isLive_update() {
        return live_update;
    }

    /**
     * Indicates it it is optimized for mobiles.
     *
     * @return True if it is optimized for mobiles..
     */
    public boolean isOptimised_for_mobile() {
        return optimised_for_mobile;
    }

    /**
     * Establish booking telephone number.
     *
     * @param booking_tel_number
     *            Booking telephone number.
     */
    public void setBooking_tel_number(String booking_tel_number) {
        this.booking_tel_number = booking_tel_number;
    }

    /**
     * Establish if is in progress.
     *
     * @param in_progress
     *            is in progress.
     */
    public void setIn_progress(boolean in_progress) {
        this.in_progress = in_progress;
    }

    /**
     * Establish if it is live updated.
     *
     * @param live_update
     *            is live updated.
     */
    public void setLive_update(boolean live_update) {
        this.live_update = live_update;
    }

    /**
     * Establish logo url.
     *
     * @param logo_url
     *            Logo url.
     */
    public void setLogo_url(String logo_url) {
        // Stored as given, without any check on the string's format.
        this.logo_url = logo_url;
    }

    /**
     * Establish if it is optimised for mobile.
     *
     * @param optimised_for_mobile
     *            is optimized for mobiles.
     */
    public void setOptimised_for_mobile(boolean optimised_for_mobile) {
        this.optimised_for_mobile = optimised_for_mobile;
    }

    /**
     * Establish provider name.
     *
     * @param provider_name
     *            Provider name.
     */
    public void setProvider_name(String provider_name) {
        this.provider_name = provider_name;
    }

}
