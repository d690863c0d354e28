/*
 * Provides comparators. Three order quotes by price or by distance. Three order string keys by the
 * names of their elements, for sorted settings maps. The name comparators share NameComparator,
 * and each subclass only states how a key maps to its shown name.
 */
package net.brasaro.carhire.util;

import net.brasaro.carhire.rest.pojo.results.QuoteDto;
import net.brasaro.carhire.translations.model.CountryElement;
import net.brasaro.carhire.translations.model.CurrencyElement;
import net.brasaro.carhire.translations.model.LanguageElement;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

/**
 * Orders for quotes and for the settings' TreeMaps. The map orders compare the shown names and
 * then the keys, so two different keys are never equal; a key missing from the map stands for
 * its own name.
 */
public final class Comparators {
    private Comparators() {
    }

    public static class QuoteAscendingComparator implements Comparator<QuoteDto> {
        @Override
        public int compare(QuoteDto first, QuoteDto second) {
            // Cheapest first; the descending order below swaps the arguments instead of negating
            // this result.
            return Double.compare(first.getPrice(), second.getPrice());
        }
    }

    public static class QuoteDescendingComparator implements Comparator<QuoteDto> {
        @Override
        public int compare(QuoteDto first, QuoteDto second) {
            return Double.compare(second.getPrice(), first.getPrice());
        }
    }

    /** Nearest first; an unknown distance (-1) comes before every known one. */
    public static class QuoteDistanceComparator implements Comparator<QuoteDto> {
        @Override
        public int compare(QuoteDto first, QuoteDto second) {
            // Double.compare puts -1 before any distance of 0 or more.
            return Double.compare(first.getDistanceForComparator(), second.getDistanceForComparator());
        }
    }

    private abstract static class NameComparator implements Comparator<String> {
        private final Collator collator;

        NameComparator(Locale locale) {
            // The Collator gives the locale's alphabetical order, so accented names sort with
            // their base letters instead of by char code.
            collator = Collator.getInstance(locale);
        }

        abstract String nameOf(String key);

        @Override
        public int compare(String first, String second) {
            int byName = collator.compare(nameOf(first), nameOf(second));
            // The key tie-break stops a TreeMap from merging two keys with the same shown name;
            // e.g. keys "A" and "B" both shown as "Peso" sort A first. Names are read from the map
            // on each comparison, so a key's name must not change while the key sits in a TreeMap
            // ordered this way.
            return byName != 0 ? byName : first.compareTo(second);
        }
    }

    public static class LanguageComparator extends NameComparator {
        private final Map<String, LanguageElement> map;

        public LanguageComparator(Map<String, LanguageElement> map) {
            // Language names always collate in English order, whatever the user's locale.
            super(Locale.ENGLISH);
            this.map = map;
        }

        @Override
        String nameOf(String key) {
            LanguageElement element = map.get(key);
            return element == null ? key : element.getNameShown();
        }
    }

    public static class CountryComparator extends NameComparator {
        private final Map<String, CountryElement> map;

        public CountryComparator(Map<String, CountryElement> map, Locale locale) {
            super(locale);
            this.map = map;
        }

        @Override
        String nameOf(String key) {
            CountryElement element = map.get(key);
            return element == null ? key : element.getDisplayName();
        }
    }

    public static class CurrencyComparator extends NameComparator {
        private final Map<String, CurrencyElement> map;

        public CurrencyComparator(Map<String, CurrencyElement> map, Locale locale) {
            super(locale);
            this.map = map;
        }

        @Override
        String nameOf(String key) {
            CurrencyElement element = map.get(key);
            return element == null ? key : element.getNameDisplayed();
        }
    }
}
