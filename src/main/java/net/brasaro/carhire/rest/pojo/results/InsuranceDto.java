package net.brasaro.carhire.rest.pojo.results;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * POJO that represents the insurance policy.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InsuranceDto implements Serializable {

    /** Serial version UID. */
    public static final long serialVersionUID = 157938l;

    /** Free collision waiver. */
    @JsonProperty("free_collision_waiver")
    private boolean freeCollisionWaiver;

    /** Free damage refund. */
    @JsonProperty("free_damage_refund")
    private String[] freeDamageRefund;

    /** Protection against theft. */
    @JsonProperty("theft_protection")
    private boolean theftProtection;

    /** Third party cover. */
    @JsonProperty("third_party_cover")
    private boolean thirdPartyCover;

    /**
     * Gets free collision waiver.
     *
     * @return Free collision waiver.
     */
    public boolean isFreeCollisionWaiver() {
        // All flags here are primitives, so any key missing from the response reads as false.
        return freeCollisionWaiver;
    }

    /**
     * Gets free refund damage.
     *
     * @return Free refund damage.
     */
    public String[] getFreeDamageRefund() {
        // Returns the string array from "free_damage_refund" as held, or null when the key is
        // absent.
        return freeDamageRefund;
    }

    /**
     * Gets theft protection.
     *
     * @return Theft protection.
     */
    public boolean isTheftProtection() {
        return theftProtection;
    }

    /**
     * Gets third party cover.
     *
     * @return Third party cover.
     */
    public boolean isThirdPartyCover() {
        return thirdPartyCover;
    }

}
