/*
 * Checks the equality rules of the place and quote DTOs by adding four objects to one HashSet: two
 * places that differ only in the individual value, and two quotes that share deeplink, SIPP code,
 * currency and website but differ in price and in whether a vehicle is set.
 */
package net.brasaro.carhire.rest.pojo;

import static org.junit.Assert.assertEquals;

import net.brasaro.carhire.rest.pojo.autosuggest.AutosuggestResultDto;
import net.brasaro.carhire.rest.pojo.autosuggest.PlaceDto;
import net.brasaro.carhire.rest.pojo.results.QuoteDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaceAndQuoteTest {

    private static PlaceDto place(String individual, String phrase) {
        PlaceDto place = new PlaceDto();
        place.setIndividual(individual);
        place.setResulting_phrase(phrase);
        HashMap<String, AutosuggestResultDto> result = new HashMap<>();
        result.put("nation", new AutosuggestResultDto(new int[0][], "United Kingdom"));
        place.setResult(result);
        return place;
    }

    private static QuoteDto quote(double price, String vehicle) {
        QuoteDto quote = new QuoteDto();
        quote.setDeeplink("/book/alpha/MCMR");
        quote.setSipp("MCMR");
        quote.setCurrency_id("GBP");
        quote.setWebsite_id("alpha");
        quote.setPrice(price);
        quote.setVehicle(vehicle);
        return quote;
    }

    @Test
    public void equalPlacesAndQuotesAreKeptOnceInAHashSet() {
        Set<Object> kept = new HashSet<>();
        kept.add(place("LHR", "London Heathrow"));
        kept.add(place("27544008", "London Heathrow"));
        kept.add(quote(48, "Fiat 500"));
        kept.add(quote(52, null));

        // Two entries means each pair collapsed into one and no place equals a quote, so equals
        // and hashCode must ignore the individual value, the price and the vehicle, or the size
        // grows past two.
        assertEquals(2, kept.size());
    }
}
