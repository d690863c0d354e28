package net.brasaro.carhire.rest.pojo.results;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * POJO that represents the price of the additional driver.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaidDto implements Serializable {

    /** Serial version UID. */
    public static final long serialVersionUID = 484974699464l;

    /** Currency. */
    @JsonProperty("currency_id")
    private String currency;

    /** Price. */
    @JsonProperty("price")
    private float price;

    /**
     * Gets the currency of the price.
     *
     * @return Currency of the price.
     */
    public String getCurrency() {
        // Taken from the JSON "currency_id" key; null when absent.
        return currency;
    }

    /**
     * Gets price.
     *
     * @return Price.
     */
    public float getPrice() {
        // A primitive, so a missing "price" reads as 0.
        return price;
    }
}
