/*
 * Plain holder for the status code and message. An instance that was never filled keeps code 0,
 * the success value.
 */
package com.dorravik.cherry.mvp.bean;

import java.io.Serializable;

/**
 * Answer of an activation or trial request: code 0 is success.
 */
public class ActiveResult implements Serializable {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
