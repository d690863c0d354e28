package net.brasaro.carhire.rest.pojo.results;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.brasaro.carhire.filters.FilterFactory;
import net.brasaro.carhire.filters.FilterOption;
import net.brasaro.carhire.fragment.AutoSuggestFragment;
import net.brasaro.carhire.util.Formatters;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Representation of a quote object from quote response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuoteDto implements Serializable {
    /**
     * Changing this number makes previously serialized instances unreadable as this class.
     */
    private static final long serialVersionUID = 898L;
    @JsonProperty("currency_id")
    private String currency_id;
    @JsonProperty("deeplink")
    private String deeplink;
    @JsonProperty("website_id")
    private String website_id;
    @JsonProperty("value_add")
    private ValueAddDto valueAdd;
    @JsonProperty("sipp")
    private String sipp;
    @JsonProperty("prepaid")
    private boolean prepaid;
    @JsonProperty("doors")
    private int doors;
    @JsonProperty("seats")
    private int seats;
    @JsonProperty("vehicle")
    private String vehicle;
    @JsonProperty("baggage")
    private int baggage;
    @JsonProperty("price")
    private double price;
    @JsonProperty("loc")
    private Map<String, LocationDto> loc;

    /**
     * Not among the annotated JSON names, so it is set only through the constructor or setAdQuote.
     */
    private boolean isAdQuote;

    public QuoteDto() {
    }

    public QuoteDto(boolean adQuote) {
        this.isAdQuote = adQuote;
    }

    /**
     * Get location latitude and longitude
     */
    public LatLng getLatLng(AutoSuggestFragment.PickType pickType) {

        LatLng latLng = null;
        String tmpLatLng[] = null;

        // Only NullPointerException is caught, for example from a null loc map, giving null. A geo
        // string without ';' or with non-numeric parts still throws out of this method.
        try {
            // geo is "lat;lng", and "None;None" means no coordinates. The equals check is safe
            // before the null check because it returns false for null.
            if (getLoc().get(returnProperMapKey(pickType)) != null
                    && !"None;None".equals(getLoc().get(returnProperMapKey(pickType)).getGeo())
                    && getLoc().get(returnProperMapKey(pickType)).getGeo() != null) {

                tmpLatLng = getLoc().get(returnProperMapKey(pickType)).getGeo().split(";");
                // Example: "51.5;-0.12" gives latitude 51.5, longitude -0.12.
                latLng = new LatLng(Double.valueOf(tmpLatLng[0]), Double.valueOf(tmpLatLng[1]));
            } else {
                latLng = null;
            }
        } catch (NullPointerException e) {
        }
        return latLng;
    }

    /**
     * Same parsing and null rules as getLatLng, but builds the Baidu LatLng type.
     */
    public com.baidu.mapapi.model.LatLng getLatLngForBaidu(AutoSuggestFragment.PickType pickType) {
        com.baidu.mapapi.model.LatLng latLng = null;
        String tmpLatLng[] = null;
        try {
            if (getLoc().get(returnProperMapKey(pickType)) != null
                    && !"None;None".equals(getLoc().get(returnProperMapKey(pickType)).getGeo())
                    && getLoc().get(returnProperMapKey(pickType)).getGeo() != null) {
                tmpLatLng = getLoc().get(returnProperMapKey(pickType)).getGeo().split(";");
                latLng = new com.baidu.mapapi.model.LatLng(Double.valueOf(tmpLatLng[0]), Double.valueOf(tmpLatLng[1]));
            } else {
                latLng = null;
            }
        } catch (NullPointerException e) {
        }

        return latLng;
    }

    /**
     * Get location (pick up / drop off) address
     */
    public String getGeolocationAddress(AutoSuggestFragment.PickType pickType) {
        // A null loc map throws here, since nothing is caught. A missing entry or address gives
        // null.
        if (getLoc().get(returnProperMapKey(pickType)) != null && getLoc().get(returnProperMapKey(pickType)).getAddr() != null) {
            return getLoc().get(returnProperMapKey(pickType)).getAddr().trim();
        } else {
            return null;
        }
    }

    /**
     * Get the distance of the pick up / drop off location, or -1 if unknown
     */
    public double getDistance(AutoSuggestFragment.PickType pickType) {
        // The entry for pickType must exist, or this throws. A null distance gives -1; any other
        // value goes through Formatters, which may convert it to miles.
        Float meters = getLoc().get(returnProperMapKey(pickType)).getDistance();
        return meters == null ? -1 : Formatters.convertKmToMilesIfNeccessary(meters);
    }

    /**
     * Get the proper key for pick type
     * @param pickType the pick up or drop off pick type
     * @return the key
     */
    public String returnProperMapKey(AutoSuggestFragment.PickType pickType) {
        // Any type other than PICK_UP, including null, maps to the drop-off key "do".
        return (pickType == AutoSuggestFragment.PickType.PICK_UP ? "pu" : "do");
    }

    /**
     * @return a value to be used for comparing distances between items
     * It is used for comparing items by distance.
     */
    public double getDistanceForComparator() {
        // Always reads the pick-up entry and skips unit conversion. An unknown distance gives -1,
        // so it sorts before every known distance in ascending order.
        Float meters = getLoc().get("pu").getDistance();
        return meters == null ? -1 : meters;
    }

    /**
     * Determines if this quote is filtered or not
     */
    public boolean isQuoteFiltered(List<FilterOption> filterList, Map<String, ProviderDto> mapProviders) {

        List<FilterOption> classes = findAllFilterOptionsOfCategory(filterList, FilterOption.FilterOptionType.CLASSES);
        List<FilterOption> features = findAllFilterOptionsOfCategory(filterList, FilterOption.FilterOptionType.FEATURES);
        List<FilterOption> transmission = findAllFilterOptionsOfCategory(filterList, FilterOption.FilterOptionType.TRANSMISSION);
        List<FilterOption> providers = findAllFilterOptionsOfCategory(filterList, FilterOption.FilterOptionType.PROVIDER);
        List<FilterOption> distance = findAllFilterOptionsOfCategory(filterList, FilterOption.FilterOptionType.DISTANCE);

        // Any one category rejecting the quote filters it out. Evaluation stops at the first true,
        // so later checks, such as the provider map lookup, are skipped. The 0 and 2 are character
        // positions in sipp, so sipp needs at least 3 characters when those lists are non-empty.
        return isCategoryFiltered(classes, 0) || isAirconFiltered(features) || isCategoryFiltered(transmission, 2) || isProviderFiltered(providers, mapProviders) || isDistanceFiltered(distance);
    }

    /**
     * Find all filterOptions of that are found in a specific category
     *
     * @param filterList         the current filter list
     * @param filterOptionsLabel a filter label
     * @return a filter list that belong to filterOptionsLabel
     */
    private List<FilterOption> findAllFilterOptionsOfCategory(final List<FilterOption> filterList, final FilterOption.FilterOptionType filterOptionsLabel) {
        List<FilterOption> newList = new ArrayList<FilterOption>();
        for (FilterOption filterOption : filterList) {
            // Only options with a null title are collected; titled options never take part in
            // filtering.
            if (filterOption.getOptionType() == filterOptionsLabel && filterOption.getTitle() == null) {
                newList.add(filterOption);
            }
        }
        return newList;
    }

    /**
     * Indicates if the airCon filter is enabled and if this quotes matches with it
     *
     * @return true if filtered otherwise false
     */
    private boolean isAirconFiltered(List<FilterOption> filterList) {
        boolean isFiltered = false;
        for (FilterOption filterOption : filterList) {
            if (filterOption.getTitle() == null && filterOption.getOptionType() == FilterOption.FilterOptionType.FEATURES) {
                // Only the first untitled FEATURES option decides. The quote is filtered when that
                // option is checked and the quote lacks air conditioning. valueAdd must be
                // non-null.
                isFiltered = !hasAC() && filterOption.isChecked();
                break;
            }
        }
        return isFiltered;
    }

    /**
     * Indicates if the category filter is enabled and if this quote matches with it
     *
     * @param filterList  The Filter List
     * @param sippPostion The position of the imported sipp
     * @return true if filtered otherwise false
     */
    private boolean isCategoryFiltered(List<FilterOption> filterList, int sippPostion) {
        boolean isFiltered = false;
        for (FilterOption filterOption : filterList) {
            // The first option whose letters contain the sipp character decides: unchecked filters
            // the quote out, checked keeps it. If no option matches, the quote is kept. Example:
            // for sipp "CDMR" at position 2, 'M' is looked up.
            if (filterOption.getLetters().contains(String.valueOf(this.sipp.charAt(sippPostion)))) {
                if (!filterOption.isChecked()) {
                    return true;
                } else {
                    isFiltered = false;
                    break;
                }
            }
        }
        return isFiltered;
    }

    /**
     * Indicates if the distance filter is enabled and if this quote matches with it
     *
     * @return true if filtered otherwise false
     */
    private boolean isDistanceFiltered(List<FilterOption> filterList) {
        FilterOption filterOption = null;
        for (FilterOption currentFilterOption : filterList) {
            // The last checked option wins. If none is checked, nothing is filtered by distance.
            filterOption = currentFilterOption.isChecked() ? currentFilterOption : filterOption;
        }
        // letters is parsed as a number and compared with the converted pick-up distance. For
        // example, letters "5" against 7.2 filters the quote. An unknown distance (-1) is filtered
        // whenever any option is checked.
        return !(filterOption == null) && (getDistance(AutoSuggestFragment.PickType.PICK_UP) < 0 || getDistance(AutoSuggestFragment.PickType.PICK_UP) > Double.valueOf(filterOption.getLetters()));
    }

    /**
     * Indicates if the provider filter is enabled and if this quote matches with it
     *
     * @param filterList        the provider filter list
     * @param mapQuoteProviders A map containing all the providers with provider id
     * @return true if filtered otherwise false
     */
    private boolean isProviderFiltered(List<FilterOption> filterList, Map<String, ProviderDto> mapQuoteProviders) {
        boolean isFiltered = false;
        for (FilterOption filterOption : filterList) {
            // A checked SWITCH option keeps only providers optimised for mobile. website_id must
            // be a key in the map, or this throws.
            if (filterOption.getButtonType() == FilterOption.FilterOptionButtonType.SWITCH && filterOption.isChecked()) {
                isFiltered = !mapQuoteProviders.get(this.website_id).isOptimised_for_mobile();
                break;
            }
        }
        if (isFiltered) {
            return isFiltered;
        }
        // If the quote was not rejected above, the option whose letters equal website_id decides,
        // as in isCategoryFiltered.
        for (FilterOption filterOption : filterList) {
            if (filterOption.getLetters().equals(this.website_id)) {
                if (!filterOption.isChecked()) {
                    return true;
                } else {
                    isFiltered = false;
                    break;
                }
            }
        }

        return isFiltered;
    }

    public double getPrice() {
        return price;
    }

    public int getBaggage() {
        return baggage;
    }

    public boolean hasAC() {
        return valueAdd.isAirConditioning();
    }

    public ValueAddDto getValueAdd() {
        return valueAdd;
    }


    public String getSipp() {
        return sipp;
    }

    public int getSeats() {
        return seats;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public int getDoors() {
        return doors;
    }

    public String getVehicle() {
        return vehicle;
    }

    public Map<String, LocationDto> getLoc() {
        return loc;
    }

    public String getWebsite_id() {
        return website_id;
    }

    public FilterFactory.TransmissionEnum returnTransmissionType() {
        // Anything other than exactly "Automatic" maps to MANUAL. A null valueAdd or transmission
        // throws.
        return this.valueAdd.getTransmission().equals("Automatic") ? FilterFactory.TransmissionEnum.AUTOMATIC : FilterFactory.TransmissionEnum.MANUAL;
    }

    public void setCurrency_id(final String currency_id) {
        this.currency_id = currency_id;
    }

    public void setDeeplink(final String deeplink) {
        this.deeplink = deeplink;
    }

    public void setWebsite_id(final String website_id) {
        this.website_id = website_id;
    }

    public void setValueAdd(final ValueAddDto valueAdd) {
        this.valueAdd = valueAdd;
    }

    public void setSipp(final String sipp) {
        this.sipp = sipp;
    }

    public void setDoors(final int doors) {
        this.doors = doors;
    }

    public void setSeats(final int seats) {
        this.seats = seats;
    }

    public void setVehicle(final String vehicle) {
        this.vehicle = vehicle;
    }

    public void setBaggage(final int baggage) {
        this.baggage = baggage;
    }

    public void setPrice(final double price) {
        this.price = price;
    }

    public void setLoc(final Map<String, LocationDto> loc) {
        this.loc = loc;
    }

    public boolean isPrepaid() {
        return prepaid;
    }

    public void setPrepaid(final boolean prepaid) {
        this.prepaid = prepaid;
    }

    public boolean isAdQuote() {
        return isAdQuote;
    }

    public void setAdQuote(final boolean adQuote) {
        isAdQuote = adQuote;
    }

    public String getCurrency_id() {
        return currency_id;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final QuoteDto quoteResponseDto = (QuoteDto) o;

        // Equality compares only deeplink and sipp, and both must be non-null on this instance.
        return deeplink.equals(quoteResponseDto.deeplink) && sipp.equals(quoteResponseDto.sipp);

    }

    @Override
    public int hashCode() {
        // Only deeplink and sipp, which equals compares, are hashed.
        int result = deeplink.hashCode();
        result = 31 * result + sipp.hashCode();
        return result;
    }
}
