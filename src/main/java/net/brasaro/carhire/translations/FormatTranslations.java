/*
 * Holds one shared date and time format model for the app, and replaces it by reading the format
 * asset for a given locale. loadFormatModelsFromFile parses every format element once and keeps
 * the best candidate at each of three levels of precision. It then installs the most precise
 * candidate it found. getTranslationFormatModel and isMonthFirst read whichever model is current.
 * Until a load finds a match, the model stays the 24-hour, month-first default.
 */
package net.brasaro.carhire.translations;

import net.brasaro.carhire.CarhireApplication;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * The date and time formats of the user's locale, read with SAX from the asset
 * "format_models.xml": one &lt;format locale="ll_CC" hourClock="YES|NO" monthFirst="YES|NO"/&gt;
 * per locale, where a locale of only a language serves its whole language, and "default" the rest.
 */
public final class FormatTranslations {
    private static final FormatTranslations INSTANCE = new FormatTranslations();
    static final String FILE_NAME = "format_models.xml";

    /**
     * Replaced only by a load that finds a match, so a failed or unmatched load keeps the previous
     * model.
     */
    private TranslationFormatModel model = new TranslationFormatModel("YES", true);

    private FormatTranslations() {
    }

    public static FormatTranslations getFormatTranslations() {
        return INSTANCE;
    }

    public TranslationFormatModel getTranslationFormatModel() {
        return model;
    }

    public boolean isMonthFirst() {
        return model.isMonthFirst();
    }

    public void loadFormatModelsFromFile(final Locale locale) throws ParserConfigurationException, SAXException, IOException {
        // Slot 0 holds the exact locale match (e.g. "en_GB"), slot 1 the language match ("en") and
        // slot 2 the "default" entry; within one slot a later element overwrites an earlier one.
        final TranslationFormatModel[] found = new TranslationFormatModel[3];
        InputStream in = CarhireApplication.context.getAssets().open(FILE_NAME);
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    if (!"format".equals(qName)) {
                        return;
                    }
                    String key = attributes.getValue("locale");
                    TranslationFormatModel format = new TranslationFormatModel(attributes.getValue("hourClock"),
                            "YES".equals(attributes.getValue("monthFirst")));
                    // The else-if chain puts each element in one slot only; an element without a
                    // locale attribute matches no slot and is ignored.
                    if (locale.toString().equals(key)) {
                        found[0] = format;
                    } else if (locale.getLanguage().equals(key)) {
                        found[1] = format;
                    } else if ("default".equals(key)) {
                        found[2] = format;
                    }
                }
            });
        } finally {
            // Closed even when parsing throws; the exception then reaches the caller and leaves
            // the model as it was.
            in.close();
        }
        // The first non-null slot wins, so the exact locale beats the language and the language
        // beats "default"; for en_GB with only "en" and "default" entries, the "en" one is used.
        for (TranslationFormatModel format : found) {
            if (format != null) {
                model = format;
                return;
            }
        }
    }

    /** One locale's formats. */
    public static final class TranslationFormatModel {
        private final String hourClock;
        private final boolean monthFirst;

        TranslationFormatModel(String hourClock, boolean monthFirst) {
            this.hourClock = hourClock;
            this.monthFirst = monthFirst;
        }

        /** "YES" for a 24-hour clock, "NO" for 12 hours. */
        public String getHourClock() {
            return hourClock;
        }

        public boolean isMonthFirst() {
            return monthFirst;
        }
    }
}
