/*
 * Forwards every editor action to the application Handler as empty message 41. It returns false on
 * both paths, so the TextView still runs its own handling of the action.
 */
package app.cherry.handlers;

import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dorravik.cherry.app.StartApplication;

import java.util.Objects;

public final class EditorActionListener implements TextView.OnEditorActionListener {

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        Objects.toString(keyEvent);
        Handler handler = StartApplication.getInstance().handler;
        if (handler != null) {
            handler.sendEmptyMessage(41);
            return false;
        }
        return false;
    }
}
