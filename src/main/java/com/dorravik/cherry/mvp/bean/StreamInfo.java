/*
 * Describes one program stream through a media code, runtime, sequence, subtitle and definition,
 * each behind a plain getter and setter.
 */
package com.dorravik.cherry.mvp.bean;

import java.io.Serializable;

/**
 * 节目流信息
 */
public class StreamInfo implements Serializable {


    private String media_code;
    /**
     * runtime and sequence are primitive ints defaulting to 0, so an unset value looks the same as
     * an explicit 0; no unit or range is enforced.
     */
    private int runtime;
    private int sequence;
    private String subtitle;
    /**
     * The field keeps its spelling as it stands, since renaming it changes the serialized form.
     */
    private String vedio_definition;

    public String getMedia_code() {
        return media_code;
    }

    public int getRuntime() {
        return runtime;
    }

    public int getSequence() {
        return sequence;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getVedio_definition() {
        return vedio_definition;
    }

    public void setMedia_code(String media_code) {
        this.media_code = media_code;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setVedio_definition(String vedio_definition) {
        this.vedio_definition = vedio_definition;
    }
}
