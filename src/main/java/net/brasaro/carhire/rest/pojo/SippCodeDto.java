/*
 * Maps the JSON keys Description and RelativeImageURL into a serializable pair of strings, exposed
 * through plain getters and setters.
 */
package net.brasaro.carhire.rest.pojo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class SippCodeDto implements Serializable {
    /**
     * Fixed so Java serialization does not compute an id from the class.
     */
    private static final long serialVersionUID = 70L;

    @JsonProperty("Description")
    private String Description;

    @JsonProperty("RelativeImageURL")
    private String RelativeImageURL;

    public String getDescription() {
        return Description;
    }

    public String getRelativeImageURL() {
        return RelativeImageURL;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setRelativeImageURL(String relativeImageURL) {
        RelativeImageURL = relativeImageURL;
    }

}
