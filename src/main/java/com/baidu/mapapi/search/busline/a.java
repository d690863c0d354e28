/*
 * Parses a JSON bus line search reply into a BusLineResult, reading only the first entry of
 * "details". Malformed JSON, a missing "details" array or a non-positive "count" returns a result
 * whose error is RESULT_NOT_FOUND. Otherwise the times, name, ticket flag, uid, route geometry and
 * stations are copied onto the result.
 */
package com.baidu.mapapi.search.busline;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class a {
    public static BusLineResult a(String json){
        BusLineResult result = new BusLineResult();
        JSONObject obj;
        try {
            obj = JSONObjectInstrumentation.init(json);
        } catch (JSONException e) {
            e.printStackTrace();
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        // A missing "count" reads as 0 and ends parsing, even when "details" is present.
        int count = obj.optInt("count");
        JSONArray lines = obj.optJSONArray("details");

        if(lines == null || count <= 0){
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }

        // Only the first line is used, and any further entries are ignored.
        JSONObject line = lines.optJSONObject(0);
        // Times are read as hour and minute only, so "06:30" gives a Date on the formatter's base
        // day. A bad start time also skips the end time, because both share one try block, but the
        // other fields are still read.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        try {
            result.a(dateFormat.parse(line.optString("starttime")));
            result.b(dateFormat.parse(line.optString("endtime")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        result.a(line.optString("name"));
        // Only the value 1 gives true, so an absent or any other number gives false.
        result.a(line.optInt("ismonticket") == 1);
        result.b(line.optString("uid"));

        List<BusLineResult.BusStep> steps = new ArrayList<BusLineResult.BusStep>();
        // Each inner point list from the decoded geometry becomes one step's way points. Steps are
        // set only when at least one exists.
        List<List<LatLng>> geoPoints = com.baidu.mapapi.model.a.d(line.optString("geo"));
        if(geoPoints != null){
            for(List<LatLng> geoPoint : geoPoints){
                BusLineResult.BusStep step = new BusLineResult.BusStep();
                step.setWayPoints(geoPoint);
                steps.add(step);
            }
        }
        if (steps.size() > 0)
            result.b(steps);

        JSONArray stations = line.optJSONArray("stations");
        if(stations != null){
            List<BusLineResult.BusStation> stationsList = new ArrayList<BusLineResult.BusStation>();
            for(int j = 0; j < stations.length(); j++){
                JSONObject station = stations.optJSONObject(j);
                // Non-object entries are skipped, and the list is set only when it is non-empty.
                if(station != null){
                    BusLineResult.BusStation stationObj = new BusLineResult.BusStation();
                    stationObj.setTitle(station.optString("name"));
                    stationObj.setLocation(com.baidu.mapapi.model.a.a(station.optString("geo")));
                    stationObj.setUid(station.optString("uid"));
                    stationsList.add(stationObj);
                }
            }
            if (stationsList.size() > 0) {
                result.a(stationsList);
            }
        }
        return result;
    }
}
