/*
 * Turns a quotes response into the rows of the filters drawer and into the sort choices.
 * prepareFiltersModel scans the quotes once to collect car classes (the first SIPP letter) and the
 * transmissions present. It then appends sections in a fixed order (classes, features,
 * transmission, provider, and distance only when askForProviders), each opened by a header row
 * from header(). Texts come from SippCodesUtil's dictionary and from Translations, with literal
 * English or raw-letter fallbacks when these are not loaded.
 */
package net.brasaro.carhire.filters;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.R;
import net.brasaro.carhire.filters.FilterOption.FilterOptionButtonType;
import net.brasaro.carhire.filters.FilterOption.FilterOptionType;
import net.brasaro.carhire.rest.pojo.results.ProviderDto;
import net.brasaro.carhire.rest.pojo.results.QuoteDto;
import net.brasaro.carhire.rest.pojo.results.QuotesResponseDto;
import net.brasaro.carhire.translations.TranslationItem;
import net.brasaro.carhire.translations.Translations;
import net.brasaro.carhire.util.SippCodesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Builds the sort options and the filter model of a quotes response. The flag askForProviders is
 * set when the search is around the user's position: distance sorting and filters are offered then.
 */
public class FilterFactory {

    /** The transmissions; the first letter of each keys the SIPP transmission texts. */
    public enum TransmissionEnum {
        AUTOMATIC("ABD"), MANUAL("MNC");

        /** The SIPP letters (third character) of this transmission. */
        final String sippLetters;

        TransmissionEnum(String sippLetters) {
            this.sippLetters = sippLetters;
        }
    }

    /** The distance limits offered, in the user's unit. */
    static final int[] DISTANCES = {1, 2, 5, 10};

    /**
     * Exactly one option starts checked, price ascending; the list has three entries when
     * askForProviders is true, otherwise two.
     */
    public List<SortOption> createSortOptions(boolean askForProviders) {
        List<SortOption> options = new ArrayList<SortOption>();
        options.add(new SortOption(SortOption.SortType.ASCENDING, true));
        options.add(new SortOption(SortOption.SortType.DESCENDING, false));
        if (askForProviders) {
            options.add(new SortOption(SortOption.SortType.DISTANCE, false));
        }
        return options;
    }

    public List<FilterOption> prepareFiltersModel(QuotesResponseDto response, boolean askForProviders) {
        List<FilterOption> model = new ArrayList<FilterOption>();
        // The TreeSet keeps class letters unique and in character order, so 'C', 'E' and 'M' are
        // listed in that order whatever order the quotes came in.
        TreeSet<Character> classes = new TreeSet<Character>();
        // One flag per TransmissionEnum constant, indexed by its ordinal.
        boolean[] transmissions = new boolean[TransmissionEnum.values().length];
        for (QuoteDto quote : response.getQuotes()) {
            // Ad quotes are skipped, and so are SIPP codes that are null or shorter than three
            // characters; such quotes add no class and no transmission.
            if (quote.isAdQuote() || quote.getSipp() == null || quote.getSipp().length() < 3) {
                continue;
            }
            classes.add(quote.getSipp().charAt(0));
            transmissions[quote.returnTransmissionType().ordinal()] = true;
        }
        SippCodesUtil sipp = SippCodesUtil.getInstance();

        header(model, FilterOptionType.CLASSES);
        for (Character letter : classes) {
            // Without a dictionary, or when no name is found, the raw letter is shown, e.g. "C".
            String name = sipp.getDictionary() == null ? null : sipp.getClassFromSippLetter(String.valueOf(letter));
            model.add(option(FilterOptionType.CLASSES, FilterOptionButtonType.CHECKBOX, name != null ? name : String.valueOf(letter),
                    String.valueOf(letter), true));
        }

        header(model, FilterOptionType.FEATURES);
        String aircon = sipp.getDictionary() == null ? null : sipp.getDictionary().get(3).get("aircon").get("R");
        // Falls back to "A/C" when no dictionary is loaded; this option starts unchecked and has
        // empty letters.
        model.add(option(FilterOptionType.FEATURES, FilterOptionButtonType.CHECKBOX, aircon != null ? aircon : "A/C", "", false));

        header(model, FilterOptionType.TRANSMISSION);
        // Only transmissions seen in the quotes get a row, in enum order (automatic before
        // manual). The name is looked up with the first letter of the constant's name, "A" or "M".
        for (TransmissionEnum transmission : TransmissionEnum.values()) {
            if (!transmissions[transmission.ordinal()]) {
                continue;
            }
            String name = sipp.getDictionary() == null ? null
                    : sipp.getTransmissionFromLetters(transmission.toString().substring(0, 1), false);
            model.add(option(FilterOptionType.TRANSMISSION, FilterOptionButtonType.CHECKBOX,
                    name != null ? name : transmission.toString(), transmission.sippLetters, true));
        }

        header(model, FilterOptionType.PROVIDER);
        // The mobile-only switch is always present, starts off and has empty letters.
        model.add(option(FilterOptionType.PROVIDER, FilterOptionButtonType.SWITCH, text("MOBILE", "Mobile sites only"), "", false));
        // website id -> provider name, listed by name (then id)
        Map<String, String> providers = new TreeMap<String, String>();
        // Keyed by website id, so each provider appears once however many quotes it has; quotes
        // whose id is missing from the response's providers are left out.
        for (QuoteDto quote : response.getQuotes()) {
            ProviderDto provider = quote.isAdQuote() ? null : response.getProviders().get(quote.getWebsite_id());
            if (provider != null) {
                providers.put(quote.getWebsite_id(), provider.getProvider_name());
            }
        }
        List<Map.Entry<String, String>> byName = new ArrayList<Map.Entry<String, String>>(providers.entrySet());
        // Collections.sort is stable, which keeps the TreeMap's id order among providers with the
        // same name.
        Collections.sort(byName, Map.Entry.<String, String>comparingByValue());
        for (Map.Entry<String, String> provider : byName) {
            model.add(option(FilterOptionType.PROVIDER, FilterOptionButtonType.CHECKBOX, provider.getValue(), provider.getKey(), true));
        }

        if (askForProviders) {
            header(model, FilterOptionType.DISTANCE);
            TranslationItem units = Translations.getInstance().getTranslationForView(R.id.distanceUnit);
            // Each of 1, 2, 5 and 10 picks its unit key through returnDistanceUnit: in miles, 1
            // gives ONE_MILE and the others MILES; in kilometres all give KILOMETERS. Without a
            // template the text is e.g. "5 km" or "5 mi". All rows are radio buttons and none
            // starts selected.
            for (int distance : DISTANCES) {
                // One mile has its own text ("1 mile"), as ResultAdapter shows distances.
                String template = units == null ? null : units.getText(null, CarhireApplication.returnDistanceUnit(distance).toString());
                String description = template != null ? String.format(template, String.valueOf(distance))
                        : distance + (CarhireApplication.usesMiles() ? " mi" : " km");
                model.add(option(FilterOptionType.DISTANCE, FilterOptionButtonType.RADIOBUTTON, description,
                        String.valueOf(distance), false));
            }
        }
        return model;
    }

    /** A category's text from the translations of filterCategoryNames, else the fallback. */
    private static String text(String key, String fallback) {
        TranslationItem names = Translations.getInstance().getTranslationForView(R.id.filterCategoryNames);
        String text = names == null ? null : names.getText(null, key);
        return text != null ? text : fallback;
    }

    /** A header row, checked as its category's options are by default. */
    private static void header(List<FilterOption> model, FilterOptionType type) {
        // The class, transmission and provider headers start checked, matching their options;
        // features and distance start unchecked. The title falls back to the enum name, e.g.
        // "CLASSES".
        boolean checked = type != FilterOptionType.FEATURES && type != FilterOptionType.DISTANCE;
        model.add(new FilterOption(type, FilterOptionButtonType.CHECKBOX, text(type.toString(), type.toString()), null, "", checked));
    }

    private static FilterOption option(FilterOptionType type, FilterOptionButtonType button, String description,
            String letters, boolean checked) {
        // Option rows get no title, which is what tells them apart from header rows.
        return new FilterOption(type, button, null, description, letters, checked);
    }
}
