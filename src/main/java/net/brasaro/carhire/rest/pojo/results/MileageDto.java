/*
 * Jackson fills the included allowance, its unit and an unlimited flag from the JSON and ignores
 * unknown properties. The fields are package-private and have getters only.
 */
package net.brasaro.carhire.rest.pojo.results;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MileageDto implements Serializable {

    @JsonProperty("included")
    int included;

    @JsonProperty("unit")
    String unit;

    @JsonProperty("unlimited")
    boolean unlimited;

    public int getIncluded() {
        return included;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isUnlimited() {
        return unlimited;
    }
}
