/* Stand-in for the Baidu map SDK's BusLineResult: a bus line with its steps and stations. */
package com.baidu.mapapi.search.busline;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Date;
import java.util.List;

public class BusLineResult extends SearchResult {
    private Date startTime;
    private Date endTime;
    private String busLineName;
    private String uid;
    private boolean monthTicket;
    private List<BusStep> steps;
    private List<BusStation> stations;

    public BusLineResult() {
    }

    void a(Date startTime) {
        this.startTime = startTime;
    }

    void b(Date endTime) {
        this.endTime = endTime;
    }

    void a(String busLineName) {
        this.busLineName = busLineName;
    }

    void b(String uid) {
        this.uid = uid;
    }

    void a(boolean monthTicket) {
        this.monthTicket = monthTicket;
    }

    void b(List<BusStep> steps) {
        this.steps = steps;
    }

    void a(List<BusStation> stations) {
        this.stations = stations;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getBusLineName() {
        return busLineName;
    }

    public String getUid() {
        return uid;
    }

    public boolean isMonthTicket() {
        return monthTicket;
    }

    public List<BusStep> getSteps() {
        return steps;
    }

    public List<BusStation> getStations() {
        return stations;
    }

    public static class BusStep {
        private List<LatLng> wayPoints;

        public void setWayPoints(List<LatLng> wayPoints) {
            this.wayPoints = wayPoints;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }
    }

    public static class BusStation {
        private String title;
        private LatLng location;
        private String uid;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setLocation(LatLng location) {
            this.location = location;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getTitle() {
            return title;
        }

        public LatLng getLocation() {
            return location;
        }

        public String getUid() {
            return uid;
        }
    }
}
