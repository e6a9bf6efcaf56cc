/*
 * Mutable result of service authentication: a status code and message, a token, auth timestamps
 * and two domain lists, with plain accessors that neither check the code nor copy the lists.
 */
package com.dorravik.cherry.mvp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 服务认证结果
 */

public class LoginResult implements Serializable {

    private String authBy;
    /**
     * authCreateAt and authEndTime are int while expireAt is long; nothing here converts between
     * them, so treat them as separate values.
     */
    private int authCreateAt;
    private int authEndTime;
    /**
     * An int that defaults to 0 when never set, so an unset code cannot be told apart from a
     * returned 0.
     */
    private int code;
    /**
     * Both domain lists are null until set and are returned as the stored references.
     */
    private List<String> epg_domains;
    private long expireAt;
    private String msg;
    private List<String> play_domains;
    private String token;

    public String getAuthBy() {
        return authBy;
    }

    public int getAuthCreateAt() {
        return authCreateAt;
    }

    public int getAuthEndTime() {
        return authEndTime;
    }

    public int getCode() {
        return code;
    }

    public List<String> getEpg_domains() {
        return epg_domains;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public String getMsg() {
        return msg;
    }

    public List<String> getPlay_domains() {
        return play_domains;
    }

    public String getToken() {
        return token;
    }

    public void setAuthBy(String authBy) {
        this.authBy = authBy;
    }

    public void setAuthCreateAt(int authCreateAt) {
        this.authCreateAt = authCreateAt;
    }

    public void setAuthEndTime(int authEndTime) {
        this.authEndTime = authEndTime;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setEpg_domains(List<String> epg_domains) {
        this.epg_domains = epg_domains;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPlay_domains(List<String> play_domains) {
        this.play_domains = play_domains;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
