/*
 * Channel record persisted by the xUtils ORM in table Channel, keyed by channel_id, with equality
 * based on that id alone. playUrl and the langs map carry no @Column, so they live only in memory,
 * while slangs is stored. epg_id and full_name start as empty strings and state as 0 rather than
 * null.
 */
package com.dorravik.cherry.mvp.beanResult;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Channel")
public class Channel implements Serializable {

    @Column(name = "channel_id", isId = true)
    private String channel_id;
    @Column(name = "icon")
    private String icon;
    @Column(name = "index")
    private int index;
    @Column(name = "name")
    private String name;
    @Column(name = "number")
    private String number;
    @Column(name = "playback")
    private int playback;
    private Map<String, String> langs;
    @Column(name = "slangs")
    private String slangs;
    @Column(name = "timeshift")
    private int timeshift;
    /**
     * The blank line does not detach the annotation; it still maps url to column url.
     */
    @Column(name = "url")

    private String url;

    @Column(name = "epg_id")
    private String epg_id = "";
    /**
     * Stored under the column name fname, not full_name.
     */
    @Column(name = "fname")
    private String full_name = "";
    @Column(name = "state")
    private int state = 0;

    /**
     * Not a column, so a Channel read back from the table has it null until set again.
     */
    private String playUrl;//频道播放链接

    /**
     * Compares only channel_id: two channels with the same id but different names or URLs are
     * equal. Two channels with null ids are also equal, since Objects.equals(null, null) is true.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Channel that = (Channel) o;

        return Objects.equals(channel_id, that.channel_id);
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getEpg_id() {
        return epg_id;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getIcon() {
        return icon;
    }


    public int getIndex() {
        return index;
    }

    public Map<String, String> getLangs() {
        return langs;
    }


    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public int getPlayback() {
        return playback;
    }

    public String getSlangs() {
        return slangs;
    }

    public int getState() {
        return state;
    }

    public int getTimeshift() {
        return timeshift;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Hashes the same single field as equals, keeping the two consistent, so in a HashSet channels
     * sharing an id collapse to one entry. Changing channel_id while the object sits in a hash set
     * or map makes it unfindable.
     */
    @Override
    public int hashCode() {

        return Objects.hash(channel_id);
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setEpg_id(String epg_id) {
        this.epg_id = epg_id;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLangs(Map<String, String> langs) {
        this.langs = langs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setPlayback(int playback) {
        this.playback = playback;
    }

    public void setSlangs(String slangs) {
        this.slangs = slangs;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTimeshift(int timeshift) {
        this.timeshift = timeshift;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
