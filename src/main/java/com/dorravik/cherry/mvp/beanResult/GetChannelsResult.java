/*
 * Response wrapper for a channel list: a status code, message, version number and the Channel
 * list, each null or 0 until set.
 */
package com.dorravik.cherry.mvp.beanResult;

import java.io.Serializable;
import java.util.List;

/**
 * 获取频道列表返回参数
 */
public class GetChannelsResult implements Serializable {

    private int code;
    /**
     * Stored and returned by reference; entries that share a channel_id are not removed here.
     */
    private List<Channel> data;
    private String msg;
    private int ver;

    public int getCode() {
        return code;
    }

    public List<Channel> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getVer() {
        return ver;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<Channel> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }
}
