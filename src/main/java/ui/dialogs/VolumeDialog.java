/*
 * A dialog showing a volume level on a round progress bar, with a mute icon or a speaker icon.
 */
package ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dorravik.cherry.R;
import com.dorravik.cherry.view.RoundProgressBar;

public final class VolumeDialog extends Dialog
{
    public View contentView;
    public ImageView volumeIcon;
    public RoundProgressBar volumeBar;

    public VolumeDialog(Context context, int theme)
    {
        super(context, theme);
    }

    /**
     * The bar's maximum is fixed at 15, so the volume is read on a 0 to 15 scale, and 0 or below
     * shows the mute icon. volumeBar and volumeIcon must be assigned before the call.
     */
    public final void setVolume(int volume)
    {
        this.volumeBar.setMax(15);
        this.volumeBar.setProgress(volume);

        if (volume <= 0)
            this.volumeIcon.setImageResource(R.mipmap.mute_iocn);
        else
            this.volumeIcon.setImageResource(R.mipmap.voice_icon);
    }
}
