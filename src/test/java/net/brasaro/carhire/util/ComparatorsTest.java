/*
 * Sorts quote and country fixtures with the Comparators classes and checks the orders they give.
 * Quotes get a pick-up location parsed from JSON, so a distance can be left unknown.
 */
package net.brasaro.carhire.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import net.brasaro.carhire.rest.pojo.results.LocationDto;
import net.brasaro.carhire.rest.pojo.results.QuoteDto;
import net.brasaro.carhire.translations.model.CountryElement;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ComparatorsTest {

    private static QuoteDto quote(String sipp, double price, Float km) throws Exception {
        QuoteDto quote = new QuoteDto();
        quote.setSipp(sipp);
        quote.setPrice(price);
        Map<String, LocationDto> loc = new HashMap<>();
        // The km value is spliced into JSON text: 3f gives {"distance_to_search_km":3.0}, and null
        // gives a JSON null, which leaves the distance unknown; the location is stored under the
        // key pu.
        loc.put("pu", new ObjectMapper().readValue("{\"distance_to_search_km\":" + km + "}", LocationDto.class));
        quote.setLoc(loc);
        return quote;
    }

    @Test
    public void quotesByPriceBothWaysAndByDistanceWithUnknownFirst() throws Exception {
        QuoteDto cheap = quote("MCMR", 20, 3f);
        QuoteDto dear = quote("PDAR", 90, null);
        QuoteDto middle = quote("CDAR", 50, 1f);
        QuoteDto[] quotes = {dear, cheap, middle};

        Arrays.sort(quotes, new Comparators.QuoteAscendingComparator());
        assertArrayEquals(new QuoteDto[] {cheap, middle, dear}, quotes);
        Arrays.sort(quotes, new Comparators.QuoteDescendingComparator());
        assertArrayEquals(new QuoteDto[] {dear, middle, cheap}, quotes);
        // Prices run 20, 50, 90 but distances run unknown, 1, 3, so the distance order differs
        // from the price order, and the unknown distance is expected first.
        Arrays.sort(quotes, new Comparators.QuoteDistanceComparator());
        assertArrayEquals(new QuoteDto[] {dear, middle, cheap}, quotes);
    }

    @Test
    public void countriesSortByShownNameAndNeverTieForDifferentKeys() {
        Map<String, CountryElement> map = new HashMap<>();
        for (String code : new String[] {"GB", "DE", "ES"}) {
            map.put(code, new CountryElement(Locale.ENGLISH, code));
        }
        Comparators.CountryComparator comparator = new Comparators.CountryComparator(map, Locale.ENGLISH);
        TreeMap<String, CountryElement> sorted = new TreeMap<>(comparator);
        sorted.putAll(map);

        assertEquals(Arrays.asList("DE", "ES", "GB"), Arrays.asList(sorted.keySet().toArray()));
        // XX is added after the comparator was built and shares the country of GB, so both show
        // the same name; the comparator must still not return 0, since TreeMap treats 0 as one
        // key.
        map.put("XX", new CountryElement(Locale.ENGLISH, "GB"));
        assertNotEquals(0, comparator.compare("GB", "XX"));
        // FR is in neither map, and the lookup is expected to give null rather than throw.
        assertEquals(null, sorted.get("FR"));
    }
}
