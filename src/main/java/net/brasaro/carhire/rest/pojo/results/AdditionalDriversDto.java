package net.brasaro.carhire.rest.pojo.results;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * POJO that represents the additional driver costs.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdditionalDriversDto implements Serializable {

    /** Serial version UID. */
    public static final long serialVersionUID = 58246497446942l;

    /** Free. */
    @JsonProperty("free")
    private FreeDto free;

    /** Paid. */
    @JsonProperty("paid")
    private PaidDto paidDto;

    /**
     * Gets free.
     *
     * @return Free.
     */
    public FreeDto getFree() {
        // Null when the response carries no "free" object.
        return free;
    }

    /**
     * Gets paid.
     *
     * @return Paid.
     */
    public PaidDto getPaidDto() {
        // Read from the JSON "paid" object; null when that key is missing.
        return paidDto;
    }
}
