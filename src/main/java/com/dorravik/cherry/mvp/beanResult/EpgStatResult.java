/*
 * Plain holder for the EPG status answer, whose per-day etags are the same kind of value EpgQuery
 * carries in a request. Fields stay 0 or null until the setters fill them.
 */
package com.dorravik.cherry.mvp.beanResult;

import java.io.Serializable;
import java.util.Map;

/**
 * Answer of /epg/statistics: for each epg_id, the etag of each day (yyyyMMdd).
 */
public class EpgStatResult implements Serializable {

    private int code;
    private String msg;
    private Map<String, Map<String, String>> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, Map<String, String>> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(Map<String, Map<String, String>> data) {
        this.data = data;
    }
}
