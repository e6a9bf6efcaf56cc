/*
 * Category record persisted by the xUtils ORM in table Category, keyed by category_id. The
 * channels list and langs map carry no @Column, so only the string fields schannels and slangs are
 * stored. Nothing in this class converts between the two forms, so callers must fill whichever
 * they need. index, lock, locked and local default to 0 or false.
 */
package com.dorravik.cherry.mvp.beanResult;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Category")
public class Category implements Serializable {

    /**
     * Marked isId, so this value is the row identity in the table.
     */
    @Column(name = "category_id", isId = true)
    private String category_id;
    private List<String> channels;
    @Column(name = "icon")
    private String icon;
    @Column(name = "index")
    private int index = 0;
    private Map<String, String> langs;
    /**
     * lock (int) and locked (boolean) are separate columns; no setter updates one from the other.
     */
    @Column(name = "lock")
    private int lock = 0;
    @Column(name = "name")
    private String name;
    @Column(name = "locked")
    private boolean locked = false;
    @Column(name = "local")
    private boolean local = false;

    /**
     * Sets only name, icon, index and id; channels, langs and the string columns stay null, and
     * the flags keep their defaults.
     */
    public Category(String name, String icon, int index, String category_id) {
        this.name = name;
        this.icon = icon;
        this.index = index;
        this.category_id = category_id;
    }

    public Category() {

    }

    public String getCategory_id() {
        return category_id;
    }

    public List<String> getChannels() {
        return channels;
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

    public int getLock() {
        return lock;
    }

    public String getName() {
        return name;
    }

    public String getSchannels() {
        return schannels;
    }

    public String getSlangs() {
        return slangs;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setChannels(List<String> channels) {
        this.channels = channels;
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

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSchannels(String schannels) {
        this.schannels = schannels;
    }

    public void setSlangs(String slangs) {
        this.slangs = slangs;
    }

    /**
     * Declared after the methods yet still annotated as columns, unlike langs and channels, which
     * are not stored.
     */
    @Column(name = "slangs")
    private String slangs;
    @Column(name = "schannels")
    private String schannels;
}
