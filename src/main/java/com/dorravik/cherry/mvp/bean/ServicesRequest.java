/*
 * Mutable request for service authentication carrying an action, a domain and a version.
 */
package com.dorravik.cherry.mvp.bean;

import java.io.Serializable;

/**
 * 服务认证参数
 */
public class ServicesRequest implements Serializable {

    private String action;
    private String domain;
    /**
     * Primitive int, so an unset version reads as 0.
     */
    private int version;


    public String getAction() {
        return action;
    }

    public String getDomain() {
        return domain;
    }

    public int getVersion() {
        return version;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
