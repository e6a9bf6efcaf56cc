/*
 * Wraps one list of EPG ids; the setter keeps the caller's list itself, and the package-private
 * field can be reached directly from code in the same package.
 */
package com.dorravik.cherry.mvp.bean;

import java.io.Serializable;
import java.util.List;

public class EpgStatRequest implements Serializable {
    List<String> epgids;

    public List<String> getEpgids() {
        return epgids;
    }

    public void setEpgids(List<String> epgids) {
        this.epgids = epgids;
    }
}
