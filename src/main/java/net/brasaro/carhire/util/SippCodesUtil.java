package net.brasaro.carhire.util;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brasaro.carhire.CarhireApplication;
import net.brasaro.carhire.rest.pojo.SippCodeDto;
import net.brasaro.carhire.translations.TranslationItem;
import net.brasaro.carhire.translations.Translations;

/**
 * This class should be accessed only through the
 * {@link SippCodesUtil#getInstance()} method.
 * <p>
 * This class is responsible for obtaining user readable language from sipp
 * codes
 */
public class SippCodesUtil {

	/**
	 * Null until setSippDetailsMap() is called.
	 */
	private HashMap<String, SippCodeDto> sippDetails;
	/**
	 * Indexed 0 to 3 as built by updateSippCodesDictionary(): 0 "classes", 1 "doors", 2
	 * "transmission"/"transmission_short", 3 "fuel". The getters fail until it has run.
	 */
	private List<HashMap<String, HashMap<String, String>>> dictionary;

	/**
	 * Private constructor
	 */
	private SippCodesUtil() {
	}

	/**
	 * Extracts one section of the sipp code details and converts its entries to
	 * user readable strings
	 */
	private static HashMap<String, String> parseSection(JsonObject jsonObject, String section) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, JsonElement> entry : ((JsonObject) jsonObject.get(section))
			.entrySet()) {
			String key = entry.getKey();
			String value;
			// "aircon" values come straight from the JSON. Other sections are looked up in
			// translations by section and key, and become null when no translation item exists.
			if (!section.equals("aircon")) {
				key = entry.getKey();
				Context context = CarhireApplication.context;
				TranslationItem translationItem = Translations.getInstance().getTranslationForSippCode(
						context.getResources().getIdentifier("sipp", "id", context.getPackageName()));
				value = translationItem != null ? translationItem.getText(section, key) : null;
			} else {
				value = entry.getValue().getAsString();
			}
			map.put(key, value);
		}
		return map;
	}

	public static SippCodesUtil getInstance() {
		return SippCodesUtilHolder.INSTANCE;
	}

	/**
	 * @return user-friendly class from sipp code
	 */
	public String getClassFromSippLetter(String sippCode) {
		HashMap<String, String> classes = dictionary.get(0).get("classes");
		// Only the first character is used as the key.
		return classes.get(sippCode.substring(0, 1));
	}

	public List<HashMap<String, HashMap<String, String>>> getDictionary() {
		return dictionary;
	}

	/**
	 * @return user-friendly doors string from sipp code
	 */
	public String getDoorsStringFromSippLetter(String sippCode) {
		HashMap<String, String> doors = dictionary.get(1).get("doors");
		// The argument is used unchanged as the key, so callers pass the single doors letter.
		return doors.get(sippCode);
	}

	/**
	 * Retrieves SippCodeDto representing sipp code
	 */
	public SippCodeDto getDtoForSipp(String sipp) {
		return sippDetails.get(sipp);
	}

	/**
	 * @return user-friendly fuel string from sipp code
	 */
	public String getFuelFromSipp(String sipp) {
		// Uses the fourth character, so codes shorter than 4 throw
		// StringIndexOutOfBoundsException. 'N' and 'R' return the key "unspecified_fuel" instead
		// of a dictionary entry.
		if (sipp.charAt(3) == 'N'
				|| sipp.charAt(3) == 'R') {
			return "unspecified_fuel";
		}
		HashMap<String, String> fuel = dictionary.get(3).get("fuel");
		return fuel.get(Character
			.toString(sipp.charAt(3)));
	}

	public HashMap<String, SippCodeDto> getSippDetailsMap() {
		return sippDetails;
	}

	/**
	 * @param isTransmissionAbbr
	 *            true if the short transmission name should be returned
	 * @return user-friendly transmission string from sipp code
	 */
	public String getTransmissionFromLetters(String sippCode, boolean isTransmissionAbbr) {
		HashMap<String, String> transmission = isTransmissionAbbr ? dictionary
			.get(2).get("transmission_short") : dictionary
				.get(2).get("transmission");
		// Only the first character of the given string is used.
		return transmission.get(sippCode.substring(0, 1));
	}

	public void setSippDetailsMap(HashMap<String, SippCodeDto> sippDetails) {
		this.sippDetails = sippDetails;
	}

	/**
	 * This method is responsible for recreating dictionary of translations of sipp code parts
	 */
	public void updateSippCodesDictionary() {
		List<HashMap<String, HashMap<String, String>>> dictionary = new ArrayList<HashMap<String, HashMap<String, String>>>();

		String jsonString = CarhireApplication.getFileAsTextFromAssets(
				"sippCodesInfo.json");
		JsonObject mainObject = (JsonObject) new JsonParser().parse(jsonString);
		JsonObject jsonObject = mainObject.getAsJsonObject("details");
		JsonObject indices = mainObject.getAsJsonObject("indices");

		// "indices" must hold the keys "0" to "3", each an array of section names under "details".
		// The list position equals the index key.
		for (int i = 0; i < 4; i++) {
			JsonArray array = indices.get(String.valueOf(i)).getAsJsonArray();
			HashMap<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>();
			for (JsonElement e : array) {
				HashMap<String, String> srcMap = parseSection(jsonObject, e.getAsString());
				map.put(e.getAsString(), srcMap);
			}
			dictionary.add(map);
		}
		// Swapped in only after all four entries are built, so a parse failure leaves the previous
		// dictionary in place.
		this.dictionary = dictionary;
	}

	/**
	 * Holder idiom: the instance is created on the first getInstance() call, and JVM class
	 * initialization makes that creation thread-safe.
	 */
	static final class SippCodesUtilHolder {
		static final SippCodesUtil INSTANCE = new SippCodesUtil();
	}
}
