/*
 * Holds search fields that Java serialization reads back from a stored file; serialVersionUID is
 * pinned to 1 so that stored instances keep matching this class.
 */
package net.brasaro.carhire.dto;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/** The search an older version of the app saved; read back once by DataUpgradeHelper. */
public class SaveQuoteRequestDto implements Serializable {
    private static final long serialVersionUID = 1L;

    public Calendar pickUpCalendar;
    public Calendar dropOffCalendar;
    public int driversAge;
    public boolean sameLocation;
    public List<Serializable> recentSearchList;
}
