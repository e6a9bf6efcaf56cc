/*
 * Plays the bundled raw splash video once. Its completion is handed to SplashCompletionListener.
 */
package com.dorravik.cherry.ui;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.cherry.handlers.SplashCompletionListener;

import com.dorravik.cherry.R;

public class SplashActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        VideoView videoView = (VideoView) findViewById(R.id.splash_video);
        videoView.setOnCompletionListener(new SplashCompletionListener(this));
        // A video that cannot be played goes on to the welcome screen, as its end does.
        videoView.setOnErrorListener((mp, what, extra) -> {
            new SplashCompletionListener(this).onCompletion(mp);
            return true;
        });
        // Both listeners are set before start(), so an early end or error is still handled; the
        // URI points at the raw resource inside this package.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash));
        videoView.start();
        videoView.requestFocus();
    }
}
