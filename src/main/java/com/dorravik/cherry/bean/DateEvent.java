/*
 * Serializable holder pairing a date and an etag with the list of Event entries for one epg_id;
 * epg_id starts as an empty string, while date, etag and events stay null until set.
 */
package com.dorravik.cherry.bean;

import java.io.Serializable;
import java.util.List;

public class DateEvent implements Serializable {

    private String date;
    private String etag;
    private List<Event> events;
    private String epg_id = "";

    public String getDate() {
        return date;
    }

    public String getEpg_id() {
        return epg_id;
    }

    public String getEtag() {
        return etag;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEpg_id(String epg_id) {
        this.epg_id = epg_id;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

}
