/*
 * xUtils table SubBean with one row per epg_id, storing a channel id, start, end and name.
 */
package com.dorravik.cherry.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "SubBean")
public class SubscribeItem implements Serializable {
    @Column(isId = true, name = "epg_id")
    private String epg_id;
    @Column(name = "ch_id")
    private String ch_id;
    @Column(name = "start")
    private long start;
    @Column(name = "end")
    private long end;
    @Column(name = "name")
    private String name;
    private boolean enable;

    public String getCh_id() {
        return ch_id;
    }

    public long getEnd() {
        return end;
    }

    public String getEpg_id() {
        return epg_id;
    }

    public String getName() {
        return name;
    }

    public long getStart() {
        return start;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setCh_id(String ch_id) {
        this.ch_id = ch_id;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setEpg_id(String epg_id) {
        this.epg_id = epg_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStart(long start) {
        this.start = start;
    }


}
