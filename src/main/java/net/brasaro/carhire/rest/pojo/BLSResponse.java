/*
 * Holds one location record from the location lookup, filled by Jackson from the JSON keys named
 * in each @JsonProperty, with unknown keys ignored. The type field has no @JsonProperty;
 * SpiceBLSRequest sets it after parsing. transformToPlaceDto converts the record into the PlaceDto
 * shape used by autosuggest results. It derives the place class from selfId and builds a
 * pipe-joined phrase and a level-keyed map from five of the names.
 */
package net.brasaro.carhire.rest.pojo;

import java.io.Serializable;
import java.util.HashMap;

import net.brasaro.carhire.rest.SpiceBLSRequest;
import net.brasaro.carhire.rest.pojo.autosuggest.AutosuggestResultDto;
import net.brasaro.carhire.rest.pojo.autosuggest.PlaceDto;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BLSResponse implements Serializable {

    /**
     * Fixed explicitly so Java serialization does not compute an id from the class shape.
     */
    private static final long serialVersionUID = 92252325835L;

    /**
     * Each level arrives as three keys: a NAME_EN key, a NAME key and a bare id key, and the same
     * triple repeats for ADM2, CITY, SELF and NATION. Only the NAME values feed
     * transformToPlaceDto.
     */
    @JsonProperty("ADM1_NAME_EN")
    private String adm1NameEn;

    @JsonProperty("ADM1_NAME")
    private String adm1Name;

    @JsonProperty("ADM1")
    private String adm1id;

    @JsonProperty("ADM2_NAME_EN")
    private String adm2NameEn;

    @JsonProperty("ADM2_NAME")
    private String adm2Name;

    @JsonProperty("ADM2")
    private String adm2id;

    @JsonProperty("CITY_NAME_EN")
    private String cityNameEn;

    @JsonProperty("CITY_NAME")
    private String cityName;

    @JsonProperty("CITY")
    private String city;

    /**
     * Used as both the individual and the query_id of the PlaceDto.
     */
    @JsonProperty("geo_entity_id")
    private String entityId;

    @JsonProperty("iata_code")
    private String iataCode;

    @JsonProperty("location_name")
    private String locationName;

    @JsonProperty("location_canonical_name")
    private String locationNameCan;

    @JsonProperty("SELF_NAME_EN")
    private String selfNameEn;

    @JsonProperty("SELF_NAME")
    private String selfName;

    /**
     * The text before its first underscore selects the PlaceDto class.
     */
    @JsonProperty("SELF")
    private String selfId;

    @JsonProperty("NATION_NAME_EN")
    private String nationNameEn;

    @JsonProperty("NATION_NAME")
    private String nationName;

    @JsonProperty("NATION")
    private String nation;

    /**
     * The country code, IATA code and location names are parsed but not read by
     * transformToPlaceDto.
     */
    @JsonProperty("country_code")
    private String countryCode;

    /**
     * SpiceBLSRequest copies its request kind here after parsing. It stays null when the request
     * was built without a kind.
     */
    private SpiceBLSRequest.BlsRequestKind type;

    /**
     * Builds the result map keyed by level (entity, city, adm2, adm1, nation),
     * skipping null values.
     */
    private HashMap<String, AutosuggestResultDto> createResultMap(String[] values) {
        HashMap<String, AutosuggestResultDto> map = new HashMap<>();

        for (int i = 0; i < values.length; i++) {
            String val = values[i];
            String key = "";

            // The index alone decides the key, so callers must pass names in the order entity,
            // city, adm2, adm1, nation. An index above 4 would fall through to the empty key.
            switch (i) {
                case 0:
                    key = "entity";
                    break;
                case 1:
                    key = "city";
                    break;
                case 2:
                    key = "adm2";
                    break;
                case 3:
                    key = "adm1";
                    break;
                case 4:
                    key = "nation";
                    break;
            }
            // A null name leaves its key absent rather than mapped to null. Example: {"X", "Y",
            // null, "Z", "W"} yields the keys entity, city, adm1 and nation.
            if (val != null) {
                // Each entry pairs the name with an empty int[][].
                map.put(key, new AutosuggestResultDto(new int[][]{}, val));
            }
        }
        return map;
    }

    // Joins the non-null values, each but the last followed by "|".
    private String createResultingPhrase(String[] values) {
        String resultString = "";
        for (int i = 0; i < values.length; i++) {
            String val = values[i];
            if (val != null) {
                // The separator depends only on position, not on later nulls. {"A", "B", null,
                // "D", "E"} gives A|B|D|E, while {"A", "B", null, "D", null} gives A|B|D| with a
                // trailing pipe.
                val = (i != values.length - 1) ? val + "|" : val;
                resultString += val;
            }
        }
        return resultString;
    }

    // GETTERS AND SETTERS
    public String getAdm1Name() {
        return adm1Name;
    }

    public String getAdm1NameEn() {
        return adm1NameEn;
    }

    public String getAdm1id() {
        return adm1id;
    }

    public String getAdm2Name() {
        return adm2Name;
    }

    public String getAdm2NameEn() {
        return adm2NameEn;
    }

    public String getAdm2id() {
        return adm2id;
    }

    public String getCity() {
        return city;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityNameEn() {
        return cityNameEn;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getIataCode() {
        return iataCode;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocationNameCan() {
        return locationNameCan;
    }

    public String getNation() {
        return nation;
    }

    public String getNationName() {
        return nationName;
    }

    public String getNationNameEn() {
        return nationNameEn;
    }

    public String getSelfId() {
        return selfId;
    }

    public String getSelfName() {
        return selfName;
    }

    public String getSelfNameEn() {
        return selfNameEn;
    }

    /**
     * Reports the kind set by SpiceBLSRequest, or null if none was set.
     */
    public SpiceBLSRequest.BlsRequestKind getType() {
        return type;
    }

    public void setAdm1Name(String adm1Name) {
        this.adm1Name = adm1Name;
    }

    public void setAdm1NameEn(String adm1NameEn) {
        this.adm1NameEn = adm1NameEn;
    }

    public void setAdm1id(String adm1id) {
        this.adm1id = adm1id;
    }

    public void setAdm2Name(String adm2Name) {
        this.adm2Name = adm2Name;
    }

    public void setAdm2NameEn(String adm2NameEn) {
        this.adm2NameEn = adm2NameEn;
    }

    public void setAdm2id(String adm2id) {
        this.adm2id = adm2id;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCityNameEn(String cityNameEn) {
        this.cityNameEn = cityNameEn;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setIataCode(String iataCode) {
        this.iataCode = iataCode;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setLocationNameCan(String locationNameCan) {
        this.locationNameCan = locationNameCan;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setNationName(String nationName) {
        this.nationName = nationName;
    }

    public void setNationNameEn(String nationNameEn) {
        this.nationNameEn = nationNameEn;
    }

    public void setSelfId(String selfId) {
        this.selfId = selfId;
    }

    public void setSelfName(String selfName) {
        this.selfName = selfName;
    }

    public void setSelfNameEn(String selfNameEn) {
        this.selfNameEn = selfNameEn;
    }

    public void setType(SpiceBLSRequest.BlsRequestKind type) {
        this.type = type;
    }

    /**
     * Transform the response object from a BLS to the more similar
     * Autosuggestion response.
     */
    public PlaceDto transformToPlaceDto() {
        PlaceDto place = new PlaceDto();

        // split returns the whole string when there is no underscore. The match ignores case, so
        // city_x and CITY_x both give City, and every other prefix becomes TrainStation.
        String firstPartOfId = selfId.split("_")[0];
        if ("City".equalsIgnoreCase(firstPartOfId)) {
            place.setClazz("City");
        } else if (("Airport".equalsIgnoreCase(firstPartOfId))) {
            place.setClazz("Airport");
        } else {
            place.setClazz("TrainStation");
        }

        // The same entity id serves as both identifiers.
        place.setIndividual(entityId);
        place.setQuery_id(entityId);
        // Highlighting and type are set to empty strings rather than left null.
        place.setHighlighting("");
        place.setType("");

        // The order must match the keys in createResultMap: selfName becomes entity, cityName
        // city, adm2Name adm2, adm1Name adm1 and nationName nation.
        String[] placeNames = new String[]{selfName, cityName, adm2Name, adm1Name, nationName};

        place.setResulting_phrase(createResultingPhrase(placeNames));
        place.setResult(createResultMap(placeNames));

        return place;
    }
}
