/*
 * Mutable holder for set-top box authentication parameters: nine string fields, each read and
 * written through a plain getter and setter with no checks, defaults or derived values, so a field
 * stays null until set. It is Serializable without a declared serialVersionUID, so the JVM derives
 * one from the class shape, and changing its fields or public methods breaks reading older
 * serialized copies.
 */
package com.dorravik.cherry.mvp.bean;

import java.io.Serializable;

/**
 * 机顶盒认证参数
 */
public class ActiveParam implements Serializable {

    /**
     * The names keep their underscores because field names are part of the serialized form.
     */
    private String apk;
    private String apk_ver;
    private String code;
    private String device_id;
    private String mac_lan;
    private String mac_wifi;
    private String os;
    private String sn;
    private String term;


    public String getApk() {
        return apk;
    }

    public String getApk_ver() {
        return apk_ver;
    }

    public String getCode() {
        return code;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getMac_lan() {
        return mac_lan;
    }

    public String getMac_wifi() {
        return mac_wifi;
    }

    public String getOs() {
        return os;
    }

    public String getSn() {
        return sn;
    }

    public String getTerm() {
        return term;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    public void setApk_ver(String apk_ver) {
        this.apk_ver = apk_ver;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setMac_lan(String mac_lan) {
        this.mac_lan = mac_lan;
    }

    public void setMac_wifi(String mac_wifi) {
        this.mac_wifi = mac_wifi;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTerm(String term) {
        this.term = term;
    }
}
