/*
 * Moves data from an older storage layout into the current one. It reads a saved quote request
 * object from a file and, only when one comes back, copies its dates, driver's age and drop-off
 * flag into the search form preferences through UIDataHelper. It then writes a recents list under
 * the "recents" key of the AutoSuggestFragment preferences. Finally it carries the language,
 * billing country and currency settings from the "carscanner" preferences over to the
 * application's setters.
 */
package net.brasaro.carhire.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Currency;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.dto.SaveQuoteRequestDto;
import net.brasaro.carhire.fragment.AutoSuggestFragment;
import net.brasaro.carhire.fragment.SearchFormFragment;
import net.brasaro.carhire.model.SearchFormData;
import net.brasaro.carhire.rest.pojo.autosuggest.PlaceDto;
import net.brasaro.carhire.translations.model.LanguageElement;
import net.brasaro.carhire.util.TranslationUtils;

public class DataUpgradeHelper {

    private Gson gson = new Gson();

    public void transformData() {
        SharedPreferences regularSP = CarhireApplication.context.getSharedPreferences("carscanner", Context.MODE_PRIVATE);
        SaveQuoteRequestDto requestDto = (SaveQuoteRequestDto) CarhireApplication.readObjectFromFile("saved_quote_request_file_name");
        if (requestDto != null) {
            SearchFormData searchFormData = new SearchFormData();
            searchFormData.pickUpDate = requestDto.pickUpCalendar;
            searchFormData.dropOffDate = requestDto.dropOffCalendar;
            searchFormData.driversAge = requestDto.driversAge;
            // The stored flag has the opposite sense: sameLocation true gives isDifferentDropOff
            // false.
            searchFormData.isDifferentDropOff = !requestDto.sameLocation;
            // The name-based constructor opens the preferences file named after
            // SearchFormFragment, so the migrated fields land where that screen's helper reads
            // them.
            UIDataHelper uiDataHelper = new UIDataHelper(SearchFormFragment.class.getSimpleName());
            uiDataHelper.saveData(searchFormData);
            LinkedList<PlaceDto> recentList = new LinkedList<>();

            for (Object recent : requestDto.recentSearchList) {
            }
            // Saving recents
            SharedPreferences recentsSP = CarhireApplication.context.getSharedPreferences(AutoSuggestFragment.class.getSimpleName(), CarhireApplication.MODE_PRIVATE);
            SharedPreferences.Editor editor = recentsSP.edit();
            editor.putString("recents", gson.toJson(recentList));
            // commit writes synchronously, so the recents are on disk before the settings below
            // are migrated.
            editor.commit();
            // Each of these reads is null when the old preferences never held the key, and every
            // branch below tests for that null.
            String languageCode = regularSP.getString("settingsCountryCode", null);
            String languageSetting = regularSP.getString("user_settings_language", null);
            String currencySetting = regularSP.getString("user_settings_billing_country", null);
            String currencyDefaultSetting = regularSP.getString("user_settings_currency", null);
            // The billing country prefers settingsCountryCode and falls back to
            // user_settings_billing_country. Settings that were never stored are left as they are.
            if (languageCode != null || currencySetting != null) {
                CarhireApplication.setUserBillingCountry(languageCode != null ? languageCode : currencySetting);
            }
            // Currency.getInstance throws on a non ISO 4217 code, so the locale steps below only
            // run when user_settings_currency is unset or holds a valid code.
            if (currencyDefaultSetting != null) {
                CarhireApplication.setUserCurrency(Currency.getInstance(currencyDefaultSetting));
            }
            // An empty billing country is skipped because it would make a locale with no country;
            // for example "pt" with "BR" gives pt_BR.
            if (languageSetting != null && currencySetting != null && currencySetting.length() != 0) {
                CarhireApplication.setUserLocale(new Locale(languageSetting, currencySetting));
            } else if (languageSetting != null) {
                // The language table must be built here, before getLanguages is read in the loop
                // below.
                TranslationUtils.getInstance().createLanguageElementsArray(CarhireApplication.context);
                // English and Portuguese get fixed countries (GB and PT) instead of a lookup.
                if (languageSetting.equals("en")) {
                    CarhireApplication.setUserLocale(new Locale("en", "GB"));
                } else if (languageSetting.equals("pt")) {
                    CarhireApplication.setUserLocale(new Locale("pt", "PT"));
                } else {
                    // The first key in the map's iteration order that contains the language code
                    // wins, so a code that is a substring of several keys picks whichever comes
                    // first; the key is read as language_country, e.g. "de_DE" becomes
                    // Locale("de", "DE").
                    for (Map.Entry<String, LanguageElement> entry : TranslationUtils.getInstance().getLanguages().entrySet()) {
                        if (entry.getKey().contains(languageSetting)) {
                            String[] keys = entry.getKey().split("_");
                            CarhireApplication.setUserLocale(new Locale(keys[0], keys[1]));
                            break;
                        }
                    }
                }
            }
        }
    }
}
