/*
 * Holds an update's download URL and version code, storing the code as text and parsing it on
 * read.
 */
package com.dorravik.cherry.mvp.bean;

import java.io.Serializable;

/**
 * 获取到的升级信息
 */
public class UpdateInfo implements Serializable {
    private String url;
    private String versioncode;

    public String getUrl() {
        return url;
    }

    /**
     * null or "" gives 0; otherwise Integer.valueOf parses it, so "12" gives 12, while " 12" or
     * "1.2" throws NumberFormatException.
     */
    public int getVersioncode() {
        if (versioncode == null || versioncode.equals(""))
            return 0;
        return Integer.valueOf(versioncode);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }
}
