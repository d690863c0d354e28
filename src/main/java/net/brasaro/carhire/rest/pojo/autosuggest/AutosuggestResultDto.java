package net.brasaro.carhire.rest.pojo.autosuggest;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * POJO class that represents the elements contained in a result in an autosuggest response of the Carhire service.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AutosuggestResultDto implements Serializable {
    /** Serial version UID. */
    private static final long serialVersionUID = 78727858386L;

    /** Indexes of the letters to highlight. */
    @JsonProperty("highlighting")
    private int[][] highlighting;

    /** Text of the element. */
    @JsonProperty("value")
    private String value;

    /** Constructor. */
    public AutosuggestResultDto() {
        // Jackson needs this no-argument constructor to create the object before it fills the
        // annotated fields.
        super();
    }

    /**
     * Constructor with values.
     * 
     * @param highlighting
     *            Indexes of the letters to highlight of this autosuggest result.
     * @param name
     *            Text of the element of this autosuggest result.
     */
    public AutosuggestResultDto(int[][] highlighting, String name) {
        super();
        // The array is stored as given, not copied, so later changes by the caller show through
        // this object.
        this.highlighting = highlighting;
        this.value = name;
    }

    /**
     * Gets highlighting.
     * 
     * @return Highlighting.
     */
    public int[][] getHighlighting() {
        // Returns the stored array itself; PlaceDto.getSpannedName clamps end indexes in place
        // through it, so those edits persist here.
        return highlighting;
    }

    /**
     * Gets value.
     * 
     * @return Value.
     */
    public String getValue() {
        return value;
    }

    /**
     * Establish highlighting.
     * 
     * @param highlighting
     *            Indexes of the letters to highlight.
     */
    public void setHighlighting(int[][] highlighting) {
        this.highlighting = highlighting;
    }

    /**
     * Establish value.
     * 
     * @param name
     *            Text of the element.
     */
    public void setValue(String name) {
        this.value = name;
    }
}
