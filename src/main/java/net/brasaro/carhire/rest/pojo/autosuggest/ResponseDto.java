package net.brasaro.carhire.rest.pojo.autosuggest;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * POJO class that represents an autosuggest response of the Carhire service.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseDto {
	/** Query made. */
	@JsonProperty("query")
	private String query;
	/** Result. */
	@JsonProperty("result")
	private PlaceDto[] result;

	/**
	 * Gets query made.
	 * 
	 * @return Query.
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * Gets reult.
	 * 
	 * @return Result.
	 */
	public PlaceDto[] getResult() {
		// Returns the held array itself; it stays null when the response has no "result" field.
		return result;
	}

	/**
	 * Establish query.
	 * 
	 * @param query
	 *            Query.
	 */
	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * Establish result.
	 * 
	 * @param result
	 *            Result.
	 */
	public void setResult(PlaceDto[] result) {
		this.result = result;
	}
}
