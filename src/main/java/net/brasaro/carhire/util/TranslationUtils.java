/*
 * Holds the app's sorted country, currency and language lists, loaded from asset files and
 * localized for the user's chosen locale. createMaps has to run before any lookup or getter, since
 * it fills all three maps: languages from language_data.json, countries from country_data.json,
 * then currencies from currencies_data.txt. Countries and currencies are ordered by comparators
 * that receive the locale saved in preferences, or the device locale if none is saved. updateMaps
 * later rebuilds country elements and currency names for a new language from the keys already
 * loaded.
 */
package net.brasaro.carhire.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.translations.model.CountryElement;
import net.brasaro.carhire.translations.model.CurrencyElement;
import net.brasaro.carhire.translations.model.LanguageElement;

/**
 * Responsible for storing and retrieving information about current localization
 * of the app
 */
public class TranslationUtils {

	private SortedMap<String, CountryElement> countries;
	private SortedMap<String, CurrencyElement> currencies;
	private SortedMap<String, LanguageElement> languages;
	private Type mapType;
	private Gson gson = new Gson();

	{
		// An anonymous TypeToken subclass captures the generic type so Gson parses each JSON asset
		// into a HashMap of strings.
		mapType = new TypeToken<HashMap<String, String>>() {
		}.getType();
	}

	private TranslationUtils() {
	}

	/**
	 * Reads "user_locale" from the preferences file named after CarhireApplication and uses the
	 * whole stored string as the language, falling back to the device configuration locale when
	 * the key is absent.
	 */
	private static Locale getSavedLocale() {
		Context context = CarhireApplication.context;
		SharedPreferences prefs = context.getSharedPreferences(
			CarhireApplication.class.getSimpleName(),
			Context.MODE_PRIVATE);
		Locale locale;
		if (prefs.contains("user_locale")) {
			locale = new Locale(prefs.getString(
				"user_locale", ""));
		} else {
			locale = context.getResources().getConfiguration().locale;
		}
		return locale;
	}

	private static SortedMap<String, CountryElement> sortCountries(
			Map<String, CountryElement> map) {
		Comparators.CountryComparator comparator = new Comparators.CountryComparator(map, getSavedLocale());
		// The comparator, built from the same map, fully decides the order; keys it reports as
		// equal keep only one entry, because TreeMap treats a zero comparison as the same key.
		SortedMap<String, CountryElement> sortedMap = new TreeMap<String, CountryElement>(comparator);
		sortedMap.putAll(map);
		return sortedMap;
	}

	private void loadCurrencies(Context context) {
		currencies = new TreeMap<String, CurrencyElement>();
		Map<String, CurrencyElement> map = new HashMap<String, CurrencyElement>();
		Resources res = context.getResources();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				res.getAssets().open("currencies_data.txt")))) {
			String line = null;
			// Each line is a currency code that also names a string resource holding its display
			// name; reading stops at the first empty line or the end of the file.
			while ((line = reader.readLine()) != null && line.length() > 0) {
				int id = res.getIdentifier(line, "string", CarhireApplication.context.getPackageName());
				map.put(line, new CurrencyElement(line, res.getString(id)));
			}
		} catch (IOException e) {
			// On a read error the currencies read so far are still sorted and kept.
			Log.d("IOException", "Failed to load currencies from file", e);
		}
		currencies = sortCurrencies(map);
	}

	private static SortedMap<String, CurrencyElement> sortCurrencies(
			Map<String, CurrencyElement> map) {
		Comparators.CurrencyComparator comparator = new Comparators.CurrencyComparator(map, getSavedLocale());
		SortedMap<String, CurrencyElement> sortedMap = new TreeMap<String, CurrencyElement>(comparator);
		sortedMap.putAll(map);
		return sortedMap;
	}

	private void relocalizeCurrencies(Context context) {
		Resources res = context.getResources();
		SortedMap<String, CurrencyElement> map = new TreeMap<String, CurrencyElement>();
		// Only codes already loaded are rebuilt, with their names read again from the context's
		// resources.
		for (Map.Entry<String, CurrencyElement> entry : currencies.entrySet()) {
			String currencyCode = entry.getKey();
			int id = res.getIdentifier(currencyCode, "string", context.getPackageName());
			String newCurrencyName = res.getString(id);
			CurrencyElement currencyElement = new CurrencyElement(entry.getValue().getCurrency().getCurrencyCode(),
				newCurrencyName);
			map.put( currencyCode, currencyElement );
		}
		currencies = sortCurrencies(map);
	}

	public static TranslationUtils getInstance() {
		return TranslationUtilsHolder.INSTANCE;
	}

	/**
	 * Loads language data from file and creates a sorted map of all the
	 * languages.
	 */
	public void createLanguageElementsArray(Context context) {
		languages = new TreeMap<String, LanguageElement>();
		Map<String, LanguageElement> map = new HashMap<String, LanguageElement>();
		Resources res = context.getResources();
		StringBuilder sb = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
					res.getAssets().open("language_data.json")))) {
			String line = null;
			// Lines are joined without separators and reading stops at the first empty line, so
			// the JSON has to contain no blank lines.
			while ((line = reader.readLine()) != null && line.length() > 0) {
				sb.append(line);
			}
		} catch (IOException e) {
			Log.d("IOException", "Failed to load languages from file", e);
		}
		String jsonMap = sb.toString();
		Map<String, String> languagesMap = gson.fromJson(jsonMap, mapType);

		for( Map.Entry<String, String> entry : languagesMap.entrySet() ) {
			// Entries are keyed by the JSON value, with the JSON key as the element's second
			// constructor argument; findLanguageElementByLocale looks them up by
			// Locale.toString(), so values need that form, and a value seen twice keeps the later
			// entry.
			map.put(entry.getValue(), new LanguageElement(entry.getValue(), entry.getKey()));
		}

		Comparators.LanguageComparator comparator = new Comparators.LanguageComparator(map);
		SortedMap<String, LanguageElement> sortedMap = new TreeMap<String, LanguageElement>(comparator);
		sortedMap.putAll(map);
		languages = sortedMap;
	}

	/**
	 * Loads the languages, the country data JSON file and the currencies and
	 * saves them as sorted maps
	 */
	public void createMaps(Context context) {
		createLanguageElementsArray(context);
		countries = new TreeMap<String, CountryElement>();
		Map<String, CountryElement> map = new HashMap<String, CountryElement>();
		Resources res = context.getResources();
		StringBuilder sb = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				res.getAssets().open("country_data.json")))) {
			String line = null;
			while ((line = reader.readLine()) != null && line.length() > 0) {
				sb.append(line);
			}
		} catch (IOException e) {
			Log.d("IOException", "Failed to load countries from file", e);
		}
		String jsonMap = sb.toString();
		Map<String, String> countriesMap = gson.fromJson(jsonMap, mapType);
		for ( Map.Entry<String, String> entry : countriesMap.entrySet() ) {
			// The code is paired with English as language; when Locale has no name for it in the
			// saved locale, getDisplayCountry returns the code itself, so "GB" shown in English as
			// "United Kingdom" is kept while an unknown code is dropped. The JSON key is not used.
			Locale countryLocale = new Locale(Locale.ENGLISH.getLanguage(), entry.getValue());
			//Prevent non-translated data from going into map
			if( !countryLocale.getDisplayCountry(getSavedLocale()).equalsIgnoreCase(entry.getValue())) {
				map.put(entry.getValue(), new CountryElement(getSavedLocale(), entry.getValue()));
			}
		}
		countries = sortCountries(map);
		loadCurrencies(context);
	}

	/**
	 * @param ISOCode
	 *            of a country
	 * @return CountryElement representing this country, or the one for "GB"
	 *         if it is not found
	 */
	public CountryElement findCountryElementByCode(String ISOCode) {
		CountryElement country = countries.get(ISOCode);
		if (country == null) {
			// The fallback is itself null if "GB" was not loaded or was dropped by the filter in
			// createMaps.
			country = countries.get("GB");
		}
		return country;
	}

	/**
	 * @param currencyCode
	 *            of a currency in capital letters
	 * @return CurrencyElement representing this currency, or the one for "GBP"
	 *         if it is not found
	 */
	public CurrencyElement findCurrencyElementByCode(String currencyCode) {
		CurrencyElement currency = currencies.get(currencyCode);
		if (currency == null) {
			// Also null when "GBP" was not loaded.
			currency = currencies.get("GBP");
		}
		return currency;
	}

	/**
	 * @param locale
	 *            for a language
	 * @return LanguageElement representing this language
	 */
	public LanguageElement findLanguageElementByLocale(Locale locale) {
		LanguageElement language = null;
		try {
			// Any exception here, including the one a null locale raises, is logged and the method
			// returns null.
			language = languages.get(locale.toString());
		} catch (Exception e) {
			Log.d("Exception", "Could not find language by locale", e);
		}
		return language;
	}


	/**
	 * @param inputLocale
	 *            locale for a language
	 * @return last known Locale with the same language
	 */
	public Locale findProperLanguageForFallback(Locale inputLocale) {
		Locale locale = null;
		for (Map.Entry<String, LanguageElement> languageElement : languages.entrySet()) {
			Locale currentLocale = languageElement.getValue().getLocale();
			// The whole map is scanned and later matches overwrite earlier ones, so with en_GB and
			// en_US both present the one later in comparator order is returned; no match gives
			// null.
			locale = inputLocale.getLanguage().equals(
				currentLocale.getLanguage()) ? currentLocale : locale;
		}
		return locale;
	}

	/**
	 * @return Map<String, CountryElement> that represents list of countries
	 */
	public SortedMap<String, CountryElement> getCountries() {
		return countries;
	}

	/**
	 * @return Map<String, CurrencyElement> that represents sorted list of
	 *         currencies
	 */
	public SortedMap<String, CurrencyElement> getCurrencies() {
		return currencies;
	}

	/**
	 * @return Map<String, LanguageElement> that represents sorted list of
	 *         languages
	 */
	public SortedMap<String, LanguageElement> getLanguages() {
		return languages;
	}

	/**
	 * Re-creates the country map for the given locale and updates the currency
	 * names
	 * 
	 * @param locale
	 *            of the current language
	 */
	public void updateMaps(Locale locale, Context context) {
		// update country map
		SortedMap<String, CountryElement> map = new TreeMap<String, CountryElement>();
		// Only countries already in the map are carried over, re-created for the given locale; the
		// translation filter from createMaps is not applied again.
		for (Map.Entry<String, CountryElement> entry : countries.entrySet()) {
			map.put(entry.getKey(), new CountryElement(locale, entry.getValue()
					.getCountryCode()));
		}
		countries = sortCountries(map);
		relocalizeCurrencies(context);
	}

	static final class TranslationUtilsHolder {
		/**
		 * Built once, when getInstance first loads this holder class.
		 */
		static final TranslationUtils INSTANCE = new TranslationUtils();
	}
}
