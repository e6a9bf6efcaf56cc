/*
 * Response wrapper for a category list with a code, message, version and the Category list.
 */
package com.dorravik.cherry.mvp.beanResult;

import java.io.Serializable;
import java.util.List;

/**
 * 获取栏目列表结果
 */
public class GetColumnsResult implements Serializable {

    private int code;
    private List<Category> data;
    private String msg;
    private int ver;

    public int getCode() {
        return code;
    }

    public List<Category> getData() {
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

    public void setData(List<Category> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    /**
     * Prints only data, omitting code, msg and ver. Category has no toString of its own, so each
     * element prints as Object's default class name and hash, and a null list prints as null.
     */
    @Override
    public String toString() {
        return "GetColumnsResult{ data=" + data + '}';
    }
}
