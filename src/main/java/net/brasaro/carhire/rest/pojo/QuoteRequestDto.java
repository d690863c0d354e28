/*
 * Carries the parameters of one quote search and renders them as the relative URL that
 * SpiceQuotesRequest appends to its host. Instances come from the nested QuotesRequestBuilder:
 * chain its setters, then call build, which copies every builder field into a new object. The
 * setters here allow later changes, and toString reads the current values each time, so a change
 * after building alters the next URL.
 */
package net.brasaro.carhire.rest.pojo;

import java.io.Serializable;

public class QuoteRequestDto implements Serializable {

    /**
     * Each field fills one URL path segment or one query parameter in toString.
     */
    private String ucy;
    private String localeCode;
    private String ccy;
    /**
     * Age is an int, so an unset builder value shows up as 0 in the path.
     */
    private int age;
    private String pickUpId;
    private String dropOffId;
    private String pick_up_dt;
    private String drop_off_dt;
    private String providers_list;
    private String channel;
    /**
     * Besides being sent itself, sip_map decides whether providers_list is sent at all.
     */
    private boolean sip_map;
    /**
     * Set only through the builder's radius method; it has no getter or setter here.
     */
    private boolean showRadius;

    /**
     * Copies the builder's current values: lang becomes localeCode, pickupiata becomes pickUpId
     * and dropoffiata becomes dropOffId. Nothing is validated, so unset strings stay null.
     */
    public QuoteRequestDto(QuotesRequestBuilder requestBuilder) {
        super();
        this.ucy = requestBuilder.ucy;
        this.localeCode = requestBuilder.lang;
        this.ccy = requestBuilder.ccy;
        this.age = requestBuilder.age;
        this.pickUpId = requestBuilder.pickupiata;
        this.dropOffId = requestBuilder.dropoffiata;
        this.pick_up_dt = requestBuilder.pick_up_dt;
        this.drop_off_dt = requestBuilder.drop_off_dt;
        this.providers_list = requestBuilder.providers_list;
        this.channel = requestBuilder.channel;
        this.sip_map = requestBuilder.sip_map;
        this.showRadius = requestBuilder.showRadius;
    }

    public int getAge() {
        return age;
    }

    public String getCcy() {
        return ccy;
    }

    public String getChannel() {
        return channel;
    }

    public String getDropOffId() {
        return dropOffId;
    }

    public String getDrop_off_dt() {
        return drop_off_dt;
    }

    public String getLocaleCode() {
        return localeCode;
    }

    public String getPickUpId() {
        return pickUpId;
    }

    public String getPick_up_dt() {
        return pick_up_dt;
    }

    public String getProviders_list() {
        return providers_list;
    }

    public String getUcy() {
        return ucy;
    }

    public boolean isSip_map() {
        return sip_map;
    }

    public void setAge(final int age) {
        this.age = age;
    }

    public void setCcy(final String ccy) {
        this.ccy = ccy;
    }

    public void setChannel(final String channel) {
        this.channel = channel;
    }

    public void setDropOffId(String dropOffId) {
        this.dropOffId = dropOffId;
    }

    public void setDrop_off_dt(String drop_off_dt) {
        this.drop_off_dt = drop_off_dt;
    }

    public void setLocaleCode(String localeCode) {
        this.localeCode = localeCode;
    }

    public void setPickUpId(String pickUpId) {
        this.pickUpId = pickUpId;
    }

    public void setPick_up_dt(String pick_up_dt) {
        this.pick_up_dt = pick_up_dt;
    }

    public void setProviders_list(String providers_list) {
        this.providers_list = providers_list;
    }

    public void setSip_map(boolean sip_map) {
        this.sip_map = sip_map;
    }

    public void setUcy(String ucy) {
        this.ucy = ucy;
    }

    @Override
    public String toString() {
        // Appending a null String to a StringBuilder writes the text null, so every path segment
        // must be set before the URL is used.
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("/carscanner-api/carhire/v2/quotes/");
        // The segment order is ucy, localeCode, ccy, age, pick-up id, drop-off id, pick-up time,
        // drop-off time. For example, ucy UK, localeCode en-GB, ccy GBP, age 30 and ids A and B
        // start the path /carscanner-api/carhire/v2/quotes/UK/en-GB/GBP/30/A/B/.
        urlBuilder.append(ucy);
        urlBuilder.append("/");
        urlBuilder.append(localeCode);
        urlBuilder.append("/");
        urlBuilder.append(ccy);
        urlBuilder.append("/");
        urlBuilder.append(age);
        urlBuilder.append("/");
        urlBuilder.append(pickUpId);
        urlBuilder.append("/");
        urlBuilder.append(dropOffId);
        urlBuilder.append("/");
        urlBuilder.append(pick_up_dt);
        urlBuilder.append("/");
        urlBuilder.append(drop_off_dt);
        // The query parameter is spelled sipp_map while the field is sip_map. The boolean prints
        // as true or false.
        urlBuilder.append("/?sipp_map=");
        urlBuilder.append(sip_map);
        //add radius
        urlBuilder.append(showRadius ? "&radius=5" : "");

        // Only when sip_map is false is providers_list sent, flattened from list text by dropping
        // brackets and spaces: "[a, b, c]" becomes "a,b,c".
        urlBuilder.append(!sip_map ? "&providers_requested=" + providers_list.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(" ", "") : "");
        urlBuilder.append("&channel=");
        urlBuilder.append(channel);
        return urlBuilder.toString();
    }

    /**
     * A mutable builder in which each setter stores its value and returns the same builder for
     * chaining. Unset fields keep Java defaults: null strings, age 0 and false flags.
     */
    public static class QuotesRequestBuilder {
        private String ucy;
        private String lang;
        private String ccy;
        private int age;
        private String pickupiata;
        private String dropoffiata;
        private String pick_up_dt;
        private String drop_off_dt;
        private String providers_list;
        private String channel;
        private boolean sip_map;
        private boolean showRadius;

        public QuotesRequestBuilder age(int age) {
            this.age = age;
            return this;
        }

        /**
         * Each call creates a new QuoteRequestDto from the builder's current values, so one
         * builder can yield several requests.
         */
        public QuoteRequestDto build() {
            return new QuoteRequestDto(this);
        }

        public QuotesRequestBuilder ccy(String ccy) {
            this.ccy = ccy;
            return this;
        }

        public QuotesRequestBuilder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public QuotesRequestBuilder drop_off_dt(String drop_off_dt) {
            this.drop_off_dt = drop_off_dt;
            return this;
        }

        public QuotesRequestBuilder dropoffiata(String dropoffiata) {
            this.dropoffiata = dropoffiata;
            return this;
        }

        public QuotesRequestBuilder lang(String lang) {
            this.lang = lang;
            return this;
        }

        public QuotesRequestBuilder pick_up_dt(String pick_up_dt) {
            this.pick_up_dt = pick_up_dt;
            return this;
        }

        public QuotesRequestBuilder pickupiata(String pickupiata) {
            this.pickupiata = pickupiata;
            return this;
        }

        public QuotesRequestBuilder providers_list(String providers_list) {
            this.providers_list = providers_list;
            return this;
        }

        /**
         * Fills showRadius; true makes toString add the radius parameter.
         */
        public QuotesRequestBuilder radius(boolean showRadius) {
            this.showRadius = showRadius;
            return this;
        }

        public QuotesRequestBuilder sip_map(boolean sip_map) {
            this.sip_map = sip_map;
            return this;
        }

        public QuotesRequestBuilder ucy(String ucy) {
            this.ucy = ucy;
            return this;
        }
    }
}
