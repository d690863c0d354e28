/*
 * Unit-tests the filter and sort model against a two-quote response parsed from JSON:
 * FilterFactory builds the option list, options are toggled, and each quote's isQuoteFiltered is
 * asked whether the current options hide it. miniManual (sipp MCMN, manual, no air conditioning,
 * 1.5 km) comes from the provider not optimised for mobile; compactAuto (CDAR, automatic, air
 * conditioning, 0.5 km) from the one that is. The user's billing country is static state that
 * picks the distance unit, so setUp resets it before each test.
 */
package net.brasaro.carhire.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.rest.pojo.results.QuoteDto;
import net.brasaro.carhire.rest.pojo.results.QuotesResponseDto;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    private QuotesResponseDto response;
    private QuoteDto miniManual;
    private QuoteDto compactAuto;

    /**
     * Builds one quote's JSON; only site, sipp, air conditioning, transmission and pick-up
     * distance vary, and the price is always 10.
     */
    private static String quote(String site, String sipp, boolean aircon, String transmission, double km) {
        return "{\"website_id\":\"" + site + "\",\"sipp\":\"" + sipp + "\",\"price\":10,\"vehicle\":\"v\",\"deeplink\":\"/d\","
                + "\"currency_id\":\"GBP\",\"loc\":{\"pu\":{\"addr\":\"a\",\"geo\":\"1;2\",\"distance_to_search_km\":" + km + "}},"
                + "\"value_add\":{\"air_conditioning\":" + aircon + ",\"transmission\":\"" + transmission + "\",\"fuel\":{\"policy\":\"p\"}}}";
    }

    @Before
    public void setUp() throws Exception {
        // Static state, reset here because a test below switches it to GB.
        CarhireApplication.setUserBillingCountry("DE");
        response = new ObjectMapper().readValue("{\"quotes_count\":2,\"providers\":{"
                + "\"fast\":{\"provider_name\":\"Fast\",\"optimised_for_mobile\":true},"
                + "\"slow\":{\"provider_name\":\"Slow\",\"optimised_for_mobile\":false}},\"quotes\":["
                + quote("slow", "MCMN", false, "Manual", 1.5) + "," + quote("fast", "CDAR", true, "Automatic", 0.5) + "]}",
                QuotesResponseDto.class);
        // Array order follows the JSON: the slow quote first, then the fast one.
        miniManual = response.getQuotes()[0];
        compactAuto = response.getQuotes()[1];
    }

    /**
     * Only untitled options are matched by type and letters; a missing one fails the test with an
     * AssertionError naming it.
     */
    private static FilterOption option(List<FilterOption> model, FilterOption.FilterOptionType type, String letters) {
        for (FilterOption option : model) {
            if (option.getTitle() == null && option.getOptionType() == type && option.getLetters().equals(letters)) {
                return option;
            }
        }
        throw new AssertionError("no option " + type + " " + letters);
    }

    @Test
    public void defaultsHideNothingAndEachCategoryHidesItsQuotes() {
        // Built with distance options (second argument true); in their default state no option
        // hides either quote.
        List<FilterOption> model = new FilterFactory().prepareFiltersModel(response, true);
        assertFalse(miniManual.isQuoteFiltered(model, response.getProviders()));
        assertFalse(compactAuto.isQuoteFiltered(model, response.getProviders()));

        // Unchecking class M hides only the MCMN quote; it is checked again so the next step
        // starts clean.
        option(model, FilterOption.FilterOptionType.CLASSES, "M").setChecked(false);
        assertTrue(miniManual.isQuoteFiltered(model, response.getProviders()));
        assertFalse(compactAuto.isQuoteFiltered(model, response.getProviders()));
        option(model, FilterOption.FilterOptionType.CLASSES, "M").setChecked(true);

        // Checking the features option with empty letters hides miniManual, the quote without air
        // conditioning.
        option(model, FilterOption.FilterOptionType.FEATURES, "").setChecked(true);
        assertTrue(miniManual.isQuoteFiltered(model, response.getProviders()));
        option(model, FilterOption.FilterOptionType.FEATURES, "").setChecked(false);

        // Unchecking transmission letters ABD hides the automatic CDAR quote.
        option(model, FilterOption.FilterOptionType.TRANSMISSION, "ABD").setChecked(false);
        assertTrue(compactAuto.isQuoteFiltered(model, response.getProviders()));
        option(model, FilterOption.FilterOptionType.TRANSMISSION, "ABD").setChecked(true);

        // Checked, the provider option with empty letters hides quotes from providers not
        // optimised for mobile, so only the slow provider's quote goes.
        option(model, FilterOption.FilterOptionType.PROVIDER, "").setChecked(true);
        assertTrue(miniManual.isQuoteFiltered(model, response.getProviders()));
        assertFalse(compactAuto.isQuoteFiltered(model, response.getProviders()));
        option(model, FilterOption.FilterOptionType.PROVIDER, "").setChecked(false);

        // Unchecking a provider by its website id hides that provider's quotes.
        option(model, FilterOption.FilterOptionType.PROVIDER, "fast").setChecked(false);
        assertTrue(compactAuto.isQuoteFiltered(model, response.getProviders()));
    }

    @Test
    public void distanceLimitsAreInTheUsersUnit() {
        List<FilterOption> model = new FilterFactory().prepareFiltersModel(response, true);
        // A limit of 1 in DE, counted in kilometres, hides the quote 1.5 km away but keeps the one
        // 0.5 km away.
        option(model, FilterOption.FilterOptionType.DISTANCE, "1").setChecked(true);
        assertTrue(miniManual.isQuoteFiltered(model, response.getProviders()));
        assertFalse(compactAuto.isQuoteFiltered(model, response.getProviders()));

        // In GB the same limit means 1 mile, about 1.61 km, so the 1.5 km quote now passes.
        CarhireApplication.setUserBillingCountry("GB");
        assertFalse(miniManual.isQuoteFiltered(model, response.getProviders()));

        java.util.Map<String, String> units = new java.util.HashMap<>();
        units.put("distanceUnit.MILES", "%s miles");
        units.put("distanceUnit.ONE_MILE", "1 mile");
        // Loads the mile wording into the translations and rebuilds the model so descriptions use
        // it: the limit 1 takes the singular text and others fill %s, e.g. 2 gives 2 miles.
        new net.brasaro.carhire.translations.TranslationsFactory().loadMap(org.robolectric.RuntimeEnvironment.getApplication(), units);
        model = new FilterFactory().prepareFiltersModel(response, true);
        assertEquals("1 mile", option(model, FilterOption.FilterOptionType.DISTANCE, "1").getDescription());
        assertEquals("2 miles", option(model, FilterOption.FilterOptionType.DISTANCE, "2").getDescription());
    }

    @Test
    public void distanceOptionsOnlyAroundTheUser() {
        // Built with false, the model has no distance options and the sort list has two entries
        // with ascending first and checked; built with true, a DISTANCE sort sits at index 2.
        for (FilterOption option : new FilterFactory().prepareFiltersModel(response, false)) {
            assertTrue(option.getOptionType() != FilterOption.FilterOptionType.DISTANCE);
        }
        List<SortOption> sorts = new FilterFactory().createSortOptions(false);
        assertEquals(2, sorts.size());
        assertTrue(sorts.get(0).isChecked() && sorts.get(0).getType() == SortOption.SortType.ASCENDING);
        assertEquals(SortOption.SortType.DISTANCE, new FilterFactory().createSortOptions(true).get(2).getType());
    }
}
