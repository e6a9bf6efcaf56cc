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

    public final void updateProgress(long total, long compressed)
    {
        // The first argument is the amount done so far, the second the whole amount.
        // Values above Integer.MAX_VALUE wrap when cast.
        this.progress.current = (int)total;
        this.progress.total = (int)compressed;
        // Float division: total 50 and compressed 200 give 25. A compressed of 0 yields infinity
        // or NaN.
        this.progress.percent = percentFormat.format((float)total / compressed * 100);

        // All fields are written before message 5 is sent.
        handler.sendEmptyMessage(5);
    }
}
