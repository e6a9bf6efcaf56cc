/*
 * Runs one of two deferred actions on an EpgPlayActivity, chosen by kind: hiding the playback
 * controls, or fading out the play icon.
 */
package app.cherry.handlers;

import android.view.View;

import com.dorravik.cherry.R;
import com.dorravik.cherry.ui.EpgPlayActivity;

public final class EpgPlayRunnable implements Runnable {
    public final EpgPlayActivity activity;
    public final int kind; // 0: hideControls, other: fade out seekOverlay

    public EpgPlayRunnable(EpgPlayActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                activity.hideControls();
                break;
            }
            default: {
                EpgPlayActivity epgPlayActivity = this.activity;
                // The fade lasts 500 ms. Only when it ends is the icon set GONE and its background
                // cleared, so it stays laid out while it fades.
                epgPlayActivity.playIcon.animate().alpha(0.0F).setDuration(500L).withEndAction(() -> {
                    epgPlayActivity.playIcon.setVisibility(View.GONE);
                    epgPlayActivity.playIcon.setBackgroundResource(R.color.transparent);
                }).start();
                break;
            }
        }

    }
}
