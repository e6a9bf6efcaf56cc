/*
 * Serializable record passed to UpdateDownloader, which uses apk_path as the download URL and file
 * as the output path. Both must be set before the download thread starts.
 */
package com.dorravik.cherry.mvp.bean;

import java.io.Serializable;

/**
 * Update information: versioncode and apk_path come from the server; packageName and file (the
 * local path the APK is downloaded to) are set by the app.
 */
public class ApkInfoItem implements Serializable {

    /**
     * Stored as text, so comparing it with an installed version needs parsing by the caller.
     */
    private String versioncode;
    private String apk_path;
    private String packageName;
    /**
     * UpdateDownloader builds a File from this path, writes the APK there and deletes it when the
     * download does not complete.
     */
    private String file;

    public String getVersioncode() {
        return versioncode;
    }

    public String getApk_path() {
        return apk_path;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFile() {
        return file;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }

    public void setApk_path(String apk_path) {
        this.apk_path = apk_path;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
