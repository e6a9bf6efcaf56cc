/*
 * When the splash media finishes playing, opens WelcomeActivity and finishes the splash activity,
 * so it is not left in the back stack behind the welcome screen.
 */
package app.cherry.handlers;

import android.content.Intent;
import android.media.MediaPlayer;

import com.dorravik.cherry.ui.SplashActivity;
import com.dorravik.cherry.ui.WelcomeActivity;

public final class SplashCompletionListener implements MediaPlayer.OnCompletionListener {
    public final SplashActivity activity;

    public SplashCompletionListener(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        SplashActivity splashActivity = this.activity;
        splashActivity.startActivity(new Intent(splashActivity, WelcomeActivity.class));
        splashActivity.finish();
    }
}
