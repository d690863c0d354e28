/*
 * Wraps one autosuggest list row: the String constructor makes a HEADER row with a title, and the
 * PlaceDto constructor makes a PLACEROW row, leaving the other payload field null.
 */
package net.brasaro.carhire.adapter.data;

import net.brasaro.carhire.rest.pojo.autosuggest.PlaceDto;

public class PlaceAutosuggestListItem {

	public ItemType itemType;

	public PlaceDto place;
	public String title;

	public enum ItemType {
		HEADER, 
		PLACEROW
	}

	public PlaceAutosuggestListItem(String title) {
		itemType = ItemType.HEADER;
		this.title = title;
	}
	
	public PlaceAutosuggestListItem(PlaceDto place) {
		itemType = ItemType.PLACEROW;
		this.place = place;
	}
	

}
