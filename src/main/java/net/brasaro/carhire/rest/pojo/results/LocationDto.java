package net.brasaro.carhire.rest.pojo.results;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * POJO that represents the location of the vehicle.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationDto implements Serializable {

    /** Serial version UID. */
    private static final long serialVersionUID = 10001l;

    /** Addres. */
    @JsonProperty("addr")
    private String addr;

    /** Distance. */
    @JsonProperty("distance_to_search_km")
    private Float distance;

    /** Geographical information. */
    @JsonProperty("geo")
    private String geo;

    /**
     * Gets addres.
     *
     * @return Addres.
     */
    public String getAddr() {
        return addr;
    }

    /**
     * Gets distance.
     *
     * @return Distance.
     */
    public Float getDistance() {
        // Kilometres to the search point, from "distance_to_search_km". Being boxed, it stays null
        // when absent, and unboxing it then throws.
        return distance;
    }

    /**
     * Gets geographic information.
     *
     * @return Geographic information.
     */
    public String getGeo() {
        // Kept as the raw string from "geo", without any parsing into coordinates.
        return geo;
    }

    /**
     * Establish addres.
     *
     * @param addr
     *            Addres.
     */
    public void setAddr(String addr) {
        this.addr = addr;
    }

    /**
     * Establish distance.
     *
     * @param distance
     *            Distance.
     */
    public void setDistance(Float distance) {
        this.distance = distance;
    }

    /**
     * Establish geographic information.
     *
     * @param geo
     *            Geographic information.
     */
    public void setGeo(String geo) {
        this.geo = geo;
    }

}
