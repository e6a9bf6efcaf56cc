package com.dorravik.cherry.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The index created with the table is unique over epg_id and date, so the database rejects a
 * second row with the same pair.
 */
@Table(name = "EpgDate", onCreated = "CREATE UNIQUE INDEX ed_ed ON EpgDate(epg_id,date)")
public class EpgDate implements Serializable {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "date")
    private String date;
    @Column(name = "epg_id")
    private String epg_id;
    @Column(name = "etag")
    private String etag;

    public String getDate() {
        return date;
    }

    public String getEpg_id() {
        return epg_id;
    }

    public String getEtag() {
        return etag;
    }

    public int getId() {
        return id;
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

    public void setId(int id) {
        this.id = id;
    }

}
