/*
 * Models one row of a calendar picker list: either a HEADER row that carries a month title or a
 * WEEK row that holds a list of Day cells. getWeekInstance builds an empty week row, and callers
 * then fill its days. Each Day records its relation to the shown month, its selection state and
 * whether it starts or ends a rent period.
 */
package net.brasaro.carhire.adapter.data;

import java.util.ArrayList;
import java.util.List;

public class CalendarPickerListItem {

	private ItemType itemType;
	/**
	 * Stays null for rows built by getWeekInstance; only setMonthTitle assigns it.
	 */
	private String monthTitle = null;
	private List<Day> days;
	
	/**
	 * Returns a WEEK row with an empty days list sized for seven entries, leaving the caller to
	 * add each Day.
	 */
	public static CalendarPickerListItem getWeekInstance() {
		CalendarPickerListItem item = new CalendarPickerListItem();
		item.itemType = ItemType.WEEK;
		item.days = new ArrayList<Day>(7);
		return item;
	}

	public enum ItemType {
		HEADER, 
		WEEK
	}
	
	public static class Day {
		/**
		 * New days default to the shown month, no selection and no rent-period marker until a
		 * caller changes them.
		 */
		public DayType dayType = DayType.CURRENT_MONTH;
		public String name;
		public long date;
		public int dayOfWeek;
		public int firstDayOfWeek;
		public SelectionType selectionType = SelectionType.NONE;
		public RentPeriodType rentPeriodType = RentPeriodType.NONE;

		public enum SelectionType {
			NONE,
			BEFORE_TODAY,
			TODAY,
			CURRENT_SELECTION,
			OTHER_SELECTION
		}

		public enum DayType {
			PREVIOUS_MONTH,
			CURRENT_MONTH,
			NEXT_MONTH
		}

		public enum RentPeriodType {
			NONE,
			START,
			END,
			BOTH
		}
	}

	// Getters and setters below this line
	// ------------------------------------------------------------------------

	public List<Day> getDays() {
		return days;
	}
	
	public ItemType getItemType() {		
		return itemType;
	}

	public String getMonthTitle() {
		return monthTitle;
	}

	public void setDays(List<Day> days) {
		this.days = days;
	}

	public void setItemType(ItemType itemType) {
		this.itemType = itemType;
	}

	public void setMonthTitle(String monthTitle) {
		this.monthTitle = monthTitle;
	}
}
