/*
 * Checks price, time and day-count formatting in Formatters against fixed locales and inputs.
 */
package net.brasaro.carhire.util;

import static org.junit.Assert.assertEquals;

import net.brasaro.carhire.translations.FormatTranslations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Currency;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FormattersTest {

    @Test
    public void pricesFollowLocaleCurrencySymbolAndDecimals() {
        Currency pound = Currency.getInstance("GBP");
        // With symbol and decimals on, 1234.5 gives £1,234.50; dropping decimals turns 1234.1 into
        // 1,235, so the amount is rounded up rather than to the nearest whole.
        assertEquals("£1,234.50", Formatters.getFormattedPrice(1234.5, Locale.UK, pound, true, true));
        assertEquals("1,234.50", Formatters.getFormattedPrice(1234.5, Locale.UK, pound, false, true));
        assertEquals("1,235", Formatters.getFormattedPrice(1234.1, Locale.UK, pound, false, false));
        // The German format groups with dots, uses a decimal comma and puts the euro sign after a
        // no-break space.
        assertEquals("1.234,50\u00a0€", Formatters.getFormattedPrice(1234.5, Locale.GERMANY, Currency.getInstance("EUR"), true, true));
    }

    @Test
    public void timesFollowTheLocalesClock() throws Exception {
        Calendar time = new GregorianCalendar(2026, Calendar.MARCH, 2, 14, 30);
        // The format models are loaded for each locale before its time is formatted; 14:30 becomes
        // 2:30 PM for the US and stays 14:30 for Germany.
        FormatTranslations.getFormatTranslations().loadFormatModelsFromFile(Locale.US);
        assertEquals("2:30 PM", Formatters.getLocaleFormattedTime(time, Locale.US));
        FormatTranslations.getFormatTranslations().loadFormatModelsFromFile(Locale.GERMANY);
        assertEquals("14:30", Formatters.getLocaleFormattedTime(time, Locale.GERMANY));
    }

    @Test
    public void eachStartedDayCountsAndAtLeastOne() {
        Calendar start = new GregorianCalendar(2026, Calendar.MARCH, 2, 10, 0);
        // The end comes first: one hour gives 1, exactly 24 hours gives 1, and 24 and a half hours
        // gives 2, so any started day counts.
        assertEquals(1, Formatters.getDaysBetween(new GregorianCalendar(2026, Calendar.MARCH, 2, 11, 0), start));
        assertEquals(1, Formatters.getDaysBetween(new GregorianCalendar(2026, Calendar.MARCH, 3, 10, 0), start));
        assertEquals(2, Formatters.getDaysBetween(new GregorianCalendar(2026, Calendar.MARCH, 3, 10, 30), start));
    }
}
