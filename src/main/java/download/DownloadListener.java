/*
 * Receives UpdateDownloader's reports: progress while bytes arrive, then one of onApkReady or
 * onApkError when the thread ends, if a listener is attached at that moment.
 */
package download;

import com.dorravik.cherry.mvp.bean.ApkInfoItem;

/**
 * Told about an update download; called on the download thread.
 */
public interface DownloadListener {
    void onApkReady(ApkInfoItem apkInfo);

    void onApkError(ApkInfoItem apkInfo);

    /** done = bytes written so far, total = length of the file. */
    void onProgress(long done, long total);
}
