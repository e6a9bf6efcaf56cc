/*
 * Runs one OkHttp GET on this thread and streams the body to the target file in 8 KB chunks,
 * reporting progress only when the whole percentage changes. Success needs a 2xx reply, no
 * cancellation, and either an unknown length or every byte received; any other outcome deletes the
 * partial file. Afterwards it clears the application's downloadTask slot if that slot still points
 * here. It then reports the outcome to whichever listener is attached at that moment.
 */
package download;

import android.content.Context;

import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.db.VodDao;
import com.dorravik.cherry.mvp.bean.ApkInfoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the new APK (apkInfo.getApk_path()) into apkInfo.getFile() on its own thread,
 * reporting progress to the listener, which the screens attach and detach under this object's
 * lock. Stops when cancelled is set. The file is made readable for the installer and the
 * listener gets onApkReady, or onApkError on any failure.
 */
public class UpdateDownloader extends Thread {
    public Context context;
    public ApkInfoItem apkInfo;
    public DownloadListener listener;
    /**
     * Volatile so a cancel from another thread is seen by the loop, which checks it before each
     * read; the chunk already read is still written.
     */
    public volatile boolean cancelled;

    @Override
    public void run() {
        boolean ready = false;
        File file = new File(apkInfo.getFile());
        // try-with-resources closes the response whether the copy ends normally or with an
        // exception.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(apkInfo.getApk_path()).build()).execute()) {
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                long total = body.contentLength();
                long done = 0;
                int lastPercent = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while (!cancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // E.g. 4,096,000 of 8,192,000 bytes gives 50. With an unknown length
                        // (contentLength -1) or a length of 0, percent stays -1, equal to the
                        // starting lastPercent, so onProgress is never called.
                        int percent = total > 0 ? (int) (done * 100 / total) : -1;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            // The listener is read under this object's lock, the same lock the
                            // screens hold while attaching or detaching it.
                            synchronized (this) {
                                if (listener != null) {
                                    listener.onProgress(done, total);
                                }
                            }
                        }
                    }
                }
                // An unknown length counts as complete once the stream ends; a short body (done <
                // total) or a cancel counts as failure.
                ready = !cancelled && (total < 0 || done == total);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        if (ready) {
            VodDao.chmodPath(file.getAbsolutePath());
        } else {
            file.delete();
        }
        StartApplication application = StartApplication.instance;
        // Compared by identity, so a newer downloader already stored in the slot is left alone.
        if (application != null && application.downloadTask == this) {
            application.downloadTask = null;
        }
        // The outcome goes to whatever listener is attached now, which may differ from the one
        // that saw the progress.
        synchronized (this) {
            if (listener != null) {
                if (ready) {
                    listener.onApkReady(apkInfo);
                } else {
                    listener.onApkError(apkInfo);
                }
            }
        }
    }
}
