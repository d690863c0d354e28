package net.brasaro.carhire.rest.pojo.results;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * POJO that represents the fuel policy.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FuelPolicyDto implements Serializable {

    /** Serial version UID. */
    public static final long serialVersionUID = 9966699l;

    /** Fair. */
    @JsonProperty("fair")
    private boolean fair;

    /** Policy. */
    @JsonProperty("policy")
    private String policy;

    /**
     * Gets polica.
     *
     * @return Policy.
     */
    public String getPolicy() {
        // Null when the response has no "policy" field.
        return policy;
    }

    /**
     * Gets fair.
     *
     * @return Fair.
     */
    public boolean isFair() {
        // A primitive, so a response without "fair" leaves it false, indistinguishable from an
        // explicit false.
        return fair;
    }

    /**
     * Establish fair.
     *
     * @param fair
     *            Fair.
     */
    public void setFair(boolean fair) {
        this.fair = fair;
    }

    /**
     * Establish policy.
     *
     * @param policy
     *            Policy.
     */
    public void setPolicy(String policy) {
        this.policy = policy;
    }
}
