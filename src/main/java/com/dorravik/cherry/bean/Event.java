package com.dorravik.cherry.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The unique index on epg_id and start is created with the table, so the database rejects a second
 * row with the same pair.
 */
@Table(name = "Event", onCreated = "CREATE UNIQUE INDEX ev_es ON Event(epg_id,start)")
public class Event implements Serializable {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "start")
    private long start;
    @Column(name = "end")
    private long end;
    @Column(name = "title")
    private String title;
    @Column(name = "desc")
    private String desc;
    @Column(name = "epg_id")
    private String epg_id;
    /**
     * date is stored with epg_id, the same pair of columns that EpgDate keys its rows by.
     */
    @Column(name = "date")
    private String date;

    public String getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public long getEnd() {
        return end;
    }

    public String getEpg_id() {
        return epg_id;
    }

    public int getId() {
        return id;
    }

    public long getStart() {
        return start;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setEpg_id(String epg_id) {
        this.epg_id = epg_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
