/*
 * A progress dialog whose updateProgress writes new counts and percent text into its
 * DownloadProgress, then sends the handler an empty message with what 5.
 */
package ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cherry.handlers.DispatchHandler;

import java.text.NumberFormat;

public final class DownloadProgressDialog extends Dialog
{
    public DispatchHandler handler;
    public View contentView;
    public TextView percentText;
    public ProgressBar progressBar;

    public DownloadProgress progress;

    public NumberFormat percentFormat;

    public DownloadProgressDialog(Context context, int theme)
    {
        super(context, theme);
    }

    /**
     * progress, percentFormat and handler must all be set before the first call. Counts are
     * narrowed to int, so values above Integer.MAX_VALUE wrap.
     */
    public final void updateProgress(long current, long total)
    {
        this.progress.current = (int)current;
        this.progress.total = (int)total;
        // Float division: current 50 and total 200 give 25. A total of 0 yields infinity
        // or NaN.
        this.progress.percent = percentFormat.format((float)current / total * 100);

        handler.sendEmptyMessage(5);
    }
}
