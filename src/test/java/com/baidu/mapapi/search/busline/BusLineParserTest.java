/*
 * Runs a.a on JSON replies under Robolectric and checks the BusLineResult it returns: name, uid,
 * service hours, month-ticket flag, route steps and stations for a good reply, and
 * RESULT_NOT_FOUND for replies that are malformed, lack details or have a zero count.
 */
package com.baidu.mapapi.search.busline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.search.core.SearchResult;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusLineParserTest {

    @Test
    public void replyBecomesBusLineWithStepsAndStations() {
        // The geo string holds two segments split by a bar, the first with two points, and the
        // station list has a null between two stations. The asserts below expect two steps and two
        // stations, so the bar must start a new step and the null must be left out.
        String json = "{\"count\":1,\"details\":[{\"name\":\"Line 5\",\"uid\":\"u5\","
                + "\"starttime\":\"05:30\",\"endtime\":\"23:10\",\"ismonticket\":1,"
                + "\"geo\":\"39.9,116.3;39.91,116.31|39.92,116.32\","
                + "\"stations\":[{\"name\":\"North\",\"geo\":\"39.9,116.3\",\"uid\":\"s1\"},null,"
                + "{\"name\":\"South\",\"geo\":\"39.92,116.32\",\"uid\":\"s2\"}]}]}";

        BusLineResult result = a.a(json);

        assertEquals(SearchResult.ERRORNO.NO_ERROR, result.error);
        assertEquals("Line 5", result.getBusLineName());
        assertEquals("u5", result.getUid());
        // Only hours and minutes are compared, so the date part of the returned times does not
        // matter; both sides use the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        assertEquals("05:30", format.format(result.getStartTime()));
        assertEquals("23:10", format.format(result.getEndTime()));
        assertTrue(result.isMonthTicket());
        assertEquals(2, result.getSteps().size());
        assertEquals(2, result.getSteps().get(0).getWayPoints().size());
        // The first point after the bar is "39.92,116.32", so the second number must land in
        // longitude.
        assertEquals(116.32, result.getSteps().get(1).getWayPoints().get(0).longitude, 1e-9);
        assertEquals(2, result.getStations().size());
        // Index 1 is South even though the null sat at index 1 of the input.
        assertEquals("South", result.getStations().get(1).getTitle());
        assertEquals("s2", result.getStations().get(1).getUid());
        assertEquals(39.92, result.getStations().get(1).getLocation().latitude, 1e-9);
    }

    @Test
    public void otherTicketValueIsFalse() {
        // An ismonticket value other than 1, here 2, must read as false.
        BusLineResult result = a.a("{\"count\":1,\"details\":[{\"name\":\"L\",\"ismonticket\":2}]}");
        assertEquals(SearchResult.ERRORNO.NO_ERROR, result.error);
        assertFalse(result.isMonthTicket());
    }

    @Test
    public void malformedMissingOrEmptyReplyIsNotFound() {
        // Three inputs that must each give RESULT_NOT_FOUND: text that is not JSON, a reply
        // without details, and a zero count even when details are present.
        assertEquals(SearchResult.ERRORNO.RESULT_NOT_FOUND, a.a("not json").error);
        assertEquals(SearchResult.ERRORNO.RESULT_NOT_FOUND, a.a("{\"count\":1}").error);
        assertEquals(SearchResult.ERRORNO.RESULT_NOT_FOUND,
                a.a("{\"count\":0,\"details\":[{\"name\":\"L\"}]}").error);
    }
}
