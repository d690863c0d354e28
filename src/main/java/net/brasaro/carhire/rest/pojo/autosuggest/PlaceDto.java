package net.brasaro.carhire.rest.pojo.autosuggest;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * POJO class that represents each of the elements contained in an autosuggest response of the Carhire service.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlaceDto implements Serializable {
	/** Serial version UID. */
	private static final long serialVersionUID = 490403L;
	/** CLass. */
	@JsonProperty("class")
	private String clazz;
	/** Highlighting. */
	@JsonProperty("highlighting")
	private String highlighting;
	/** Individual. */
	@JsonProperty("individual")
	private String individual;
	/** Query identifier. */
	@JsonProperty("query_id")
	private String query_id;
	/** Information of the element. */
	@JsonProperty("result")
	private HashMap<String, AutosuggestResultDto> result;
	/** Phrase of the element. */
	@JsonProperty("resulting_phrase")
	private String resulting_phrase;
	/** Type. */
	@JsonProperty("type")
	private String type;

	/**
	 * Two places are equal when their getFullName values match, which needs resulting_phrase and
	 * result set, and clazz set whenever an "adm1" entry exists.
	 */
	@Override
	public boolean equals(Object o) {
		boolean ret = true;

		if (this == o) {
			ret = true;
		} else if (o == null || getClass() != o.getClass()) {
			ret = false;
		} else {
			PlaceDto aResult = (PlaceDto) o;
			if (!this.getFullName().equals(aResult.getFullName())) {
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * Gets clazz.
	 * 
	 * @return Clazz.
	 */
	public String getClazz() {
		return clazz;
	}

	public String getCountryName() {
		// Requires a "nation" entry in result; without one, get returns null and the next call
		// throws a NullPointerException.
		AutosuggestResultDto autosuggestResult = result.get("nation");
		return autosuggestResult.getValue();
	}

	/**
	 * Gets complete city field: the first-level administrative area followed by the nation. For the "Nearby" class
	 * no separator is placed between them.
	 * 
	 * @return Complete city field.
	 */
	public String getDisplayedCountry() {
		// Example: adm1 "Catalonia" and nation "Spain" give "Catalonia, Spain", or
		// "CataloniaSpain" for class "Nearby". If one entry is absent, only the other appears;
		// with neither, the result is "".
		String aux = "";

		AutosuggestResultDto autosuggestAdm1 = result.get("adm1");
		AutosuggestResultDto autosuggestNation = result.get("nation");
		if (autosuggestAdm1 != null) {
			aux = aux.concat(autosuggestAdm1.getValue());
			// clazz must be non-null whenever an "adm1" entry is present, since equals is called
			// on it.
			if (!this.getClazz().equals("Nearby")) {
				aux = aux.concat(", ");
			}
		}

		if (autosuggestNation != null) {
			aux = aux.concat(autosuggestNation.getValue());
		}


		return aux;
	}

	/**
	 * Gets a constructed name.
	 * 
	 * @return Complete name.
	 */
	public String getDisplayedName() {
		// Commas become "|" so one split cuts at the first comma or bar, e.g. "Barcelona, Spain"
		// gives "Barcelona". An empty phrase gives "".
		String nameAux = resulting_phrase.replaceAll(",", "|");

		if (nameAux.split("\\|").length > 0) {
			nameAux = nameAux.split("\\|")[0];
		} else {
			// Reached only when the phrase holds nothing but commas or bars, e.g. ",,", because
			// split drops trailing empty parts; a single space is returned then.
			nameAux = " ";
		}
		return nameAux;
	}

	/**
	 * Gets complete name.
	 * 
	 * @return Complete name.
	 */
	public String getFullName() {
		// Example: displayed name "Barcelona", adm1 "Catalonia" and nation "Spain" give
		// "Barcelona, Catalonia, Spain".
		return getDisplayedName() + ", " + getDisplayedCountry();
	}

	/**
	 * Gets highlighting.
	 * 
	 * @return Highlighting.
	 */
	public String getHighlighting() {
		return highlighting;
	}

	/**
	 * Gets individual.
	 * 
	 * @return Individual.
	 */
	public String getIndividual() {
		return individual;
	}

	/**
	 * Gets query Identifier.
	 * 
	 * @return Query identifier.
	 */
	public String getQuery_id() {
		return query_id;
	}

	/**
	 * Gets result.
	 * 
	 * @return Result.
	 */
	public Map<String, AutosuggestResultDto> getResult() {
		return result;
	}

	/**
	 * Gets Resulting phrase.
	 * 
	 * @return Resulting phrase.
	 */
	public String getResulting_phrase() {
		return resulting_phrase;
	}

	/**
	 * Gets a {@link SpannableStringBuilder} with marked letters for boldface.
	 * 
	 * @return {@link SpannableStringBuilder} with marked letters for boldface.
	 */
	public SpannableStringBuilder getSpannedName() {
		// Requires an "entity" entry with highlighting. Each pair is a [start, end) range of
		// characters in the displayed name.
		SpannableStringBuilder edNombreFormatted = new SpannableStringBuilder(getDisplayedName());

		for (int[] letters : result.get("entity").getHighlighting()) {
			// A new span per range is needed because setting an existing span object again moves
			// it instead of adding a second mark.
			StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
			// Ranges starting past the end are skipped, and ends past it are clamped: [7, 12] on a
			// 9-character name becomes [7, 9].
			if (letters[0] <= edNombreFormatted.length()) {
				if (letters[1] > edNombreFormatted.length()) {
					letters[1] = edNombreFormatted.length();
				}
				edNombreFormatted.setSpan(boldSpan, letters[0], letters[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return edNombreFormatted;
	}

	/**
	 * Gets type.
	 * 
	 * @return Type.
	 */
	public String getType() {
		return type;
	}

	@Override
	public int hashCode() {
		// Hashes the full name, which equals compares.
		return getFullName().hashCode();
	}

	/**
	 * Establish class.
	 * 
	 * @param clazz
	 *            Class.
	 */
	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	/**
	 * Establish highlighting.
	 * 
	 * @param highlighting
	 *            Highlighting.
	 */
	public void setHighlighting(String highlighting) {
		this.highlighting = highlighting;
	}

	/**
	 * Establish individual.
	 * 
	 * @param individual
	 *            Individual.
	 */
	public void setIndividual(String individual) {
		this.individual = individual;
	}

	/**
	 * Establish query identifier.
	 * 
	 * @param query_id
	 *            Query identifier.
	 */
	public void setQuery_id(String query_id) {
		this.query_id = query_id;
	}

	/**
	 * Establish result.
	 * 
	 * @param result
	 *            Result.
	 */
	public void setResult(HashMap<String, AutosuggestResultDto> result) {
		this.result = result;
	}

	/**
	 * Establish resulting phrase.
	 * 
	 * @param resulting_phrase
	 *            Resulting phrase.
	 */
	public void setResulting_phrase(String resulting_phrase) {
		this.resulting_phrase = resulting_phrase;
	}

	/**
	 * Establish type.
	 * 
	 * @param type
	 *            Type.
	 */
	public void setType(String type) {
		this.type = type;
	}
}
