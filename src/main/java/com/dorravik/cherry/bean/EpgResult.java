/*
 * Plain holder for the EPG answer: a status code, a message and a list of DateEvent entries. It
 * checks nothing, and its fields stay 0 or null until the setters fill them.
 */
package com.dorravik.cherry.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of /epg/request: the events of the asked days of one epg_id.
 */
public class EpgResult implements Serializable {

    private int code;
    private String msg;
    private List<DateEvent> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DateEvent> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<DateEvent> data) {
        this.data = data;
    }
}
