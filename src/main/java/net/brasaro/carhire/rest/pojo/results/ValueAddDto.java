/*
 * Holds the extras attached to one quote, filled by Jackson from its value_add node, with unknown
 * keys skipped. QuoteDto reads airConditioning for its air-conditioning filter and transmission to
 * choose automatic or manual; the other fields are only handed out through getters. Several fields
 * have no setter and are written by Jackson directly through their @JsonProperty annotations.
 */
package net.brasaro.carhire.rest.pojo.results;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Representation of a value add node from quotes
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValueAddDto implements Serializable {

    public final static long serialVersionUID = 63543;

    @JsonProperty("air_conditioning")
    private boolean airConditioning;

    /**
     * QuoteDto compares this with the exact string "Automatic"; any other text, such as a
     * lower-case spelling, counts as manual.
     */
    @JsonProperty("transmission")
    private String transmission;

    @JsonProperty("additional_drivers")
    private AdditionalDriversDto additionalDriversDto;

    @JsonProperty("free_breakdown_assistance")
    private boolean freeBreakDownAssistance;

    @JsonProperty("free_equipments")
    private String[] freeEquipments;

    @JsonProperty("free_cancellation")
    private boolean freeCancellation;

    @JsonProperty("one_way_surcharge")
    private boolean oneWaySurcharge;

    @JsonProperty("young_driver_surcharge")
    private boolean youngDriverSurcharge;

    /**
     * Package-private, unlike its neighbours, so classes in this package can read or assign it
     * without the getter or setter.
     */
    @JsonProperty("insurance")
    InsuranceDto insurance;

    @JsonProperty("fuel")
    private FuelPolicyDto fuelPolicy;

    @JsonProperty("included_mileage")
    MileageDto mileageDto;

    /**
     * Defaults to false when the JSON omits the key, so QuoteDto's filter then treats the quote as
     * lacking air conditioning.
     */
    public boolean isAirConditioning() {
        return airConditioning;
    }

    public String getTransmission() {
        return transmission;
    }

    public AdditionalDriversDto getAdditionalDriversDto() {
        return additionalDriversDto;
    }

    public boolean isFreeBreakDownAssistance() {
        return freeBreakDownAssistance;
    }

    public InsuranceDto getInsurance() {
        return insurance;
    }

    public boolean isFreeCancellation() {
        return freeCancellation;
    }

    public boolean isOneWaySurcharge() {
        return oneWaySurcharge;
    }

    public boolean isYoungDriverSurcharge() {
        return youngDriverSurcharge;
    }

    public void setInsurance(InsuranceDto insurance) {
        this.insurance = insurance;
    }

    public MileageDto getMileageDto() {
        return mileageDto;
    }

    public FuelPolicyDto getFuelPolicy() {
        return fuelPolicy;
    }

    public void setFuelPolicy(FuelPolicyDto fuelPolicy) {
        this.fuelPolicy = fuelPolicy;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this object.
     */
    public String[] getFreeEquipments() {
        return freeEquipments;
    }

    public void setFreeEquipments(String[] freeEquipments) {
        this.freeEquipments = freeEquipments;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    public void setAirConditioning(boolean airConditioning) {
        this.airConditioning = airConditioning;
    }
}
