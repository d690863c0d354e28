/*
 * Holds a place's code, ids, coordinates and distance, plus optional translated name, city and
 * country. Every display getter uses the translated value when it is set and the raw one
 * otherwise. Equality and hash code both depend only on code, so two places with the same code
 * count as one in sets and maps, whatever their other fields hold.
 */
package net.brasaro.carhire.rest.pojo.deleted;

import java.io.Serializable;
import java.util.Locale;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.translations.TranslationItem;
import net.brasaro.carhire.translations.Translations;

public class Place implements Serializable {

    public String code;
    public long parentId;
    public long countryId;
    public String name;
    public String city;
    public String country;
    public String cityCode;
    public String countryCode;

    public Double latitude;
    public Double longitude;
    public double distance;

    public int nodeType;
    public String transName;
    public String transCity;

    public String transCountry;

    public Place(
        net.brasaro.carhire.entity.Place place)

    {
    }

    public Place() {

    }

    @Override
    public boolean equals(Object o) {
        boolean ret = true;

        if (this == o) {
            ret = true;
        } else if (o == null || getClass() != o.getClass()) {
            ret = false;
        } else {
            Place aPlace = (Place) o;
            if (!this.code.equals(aPlace.code)) {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Returns the city followed by the country, for example "Paris, France", not the country
     * alone.
     */
    public String getCountry() {
        String transCity = this.transCity != null ? this.transCity : city;
        String transCountry = this.transCountry != null ? this.transCountry : country;

        return transCity + ", " + transCountry;
    }

    /**
     * Chooses the unit from the unit string. For "ml" the distance is divided by 1609.34 and
     * rounded up, so 2000 gives 2. For "m" with a distance between 0 and 1000, metres are rounded
     * up, so 450.2 gives "451 m". Anything else is rounded-up kilometres, so 2500 gives 3. Except
     * for the metres case, the number goes into the translated "distanceUnit" text.
     */
    public String getDistanceText(String unit) {
        TranslationItem item = Translations.getInstance().getTranslationForView(
            CarhireApplication.context.getResources()
                .getIdentifier("distanceUnit", "id", CarhireApplication.context.getPackageName()));

        if ("ml".equalsIgnoreCase(unit)) {
            return String.format(new Locale("en"), item.getText(null, unit), (int) Math.ceil(distance / 1609.34));
        } else if ("m".equalsIgnoreCase(unit) && distance > 0 && distance < 1000) {
            return (int) Math.ceil(distance) + " m";
        } else {
            return String.format(new Locale("en"), item.getText(null, unit), (int) Math.ceil(distance / 1000));
        }
    }

    public String getFormattedName() {
        String transName = this.transName != null ? this.transName : name;
        return transName + " (" + code + ")";
    }

    /**
     * Leaves out the name when it matches the city, ignoring case. A name of "Madrid" with a city
     * of "madrid" gives "madrid, Spain" rather than three parts.
     */
    public String getFullName() {
        String transName = this.transName != null ? this.transName : name;
        String transCity = this.transCity != null ? this.transCity : city;
        String transCountry = this.transCountry != null ? this.transCountry : country;
        return transName.equalsIgnoreCase(transCity) ?
            transCity + ", " + transCountry : transName + ", " + transCity + ", " + transCountry;
    }

    public String getName() {
        return transName != null ? transName : name;
    }

    @Override
    public int hashCode() {
        return this.code.hashCode();
    }

}
