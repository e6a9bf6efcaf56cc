/*
 * Listens for key events. Type 0 consumes every key by returning true. Any other type posts empty
 * message 41 to the application Handler for each event, down and up alike, and returns false so
 * the view keeps handling the key.
 */
package app.cherry.handlers;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.dorravik.cherry.app.StartApplication;

public final class KeyConsumer implements View.OnKeyListener {

    public final int type;

    public KeyConsumer(int type) {
        this.type = type;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (this.type) {
            default:
                Handler handler = StartApplication.getInstance().handler;
                if (handler != null) {
                    handler.sendEmptyMessage(41);
                }
                return false;
            case 0:
                return true;
        }
    }
}
