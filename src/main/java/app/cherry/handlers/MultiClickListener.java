/*
 * Sends a click to one of several screens by the kind fixed at construction. Each case casts
 * target to the type that kind expects and calls its handler, some passing the clicked view on.
 * Kind and target must match: a wrong target type fails with ClassCastException only when the
 * click happens.
 */
package app.cherry.handlers;

import android.view.View;


import com.dorravik.cherry.ui.ActivatorActivity;
import com.dorravik.cherry.ui.MainActivity;

import ui.alert.AlertController;
import ui.dialogs.NetworkDialog;

/**
 * The app's click listeners merged into one class: kind chooses the body, and target is the object
 * that body works on.
 */
public final class MultiClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public MultiClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        // Only kinds 3 to 7 are handled; any other value throws at click time.
        switch (kind) {
            case 3:
                ((ActivatorActivity) target).submitCode();
                return;
            case 4:
                ((MainActivity) target).onPipMenuClick(v);
                return;
            case 5:
                ((WelcomeActionRunnable) target).onAuthExpiredConfirm();
                return;
            case 6:
                ((NetworkDialog) target).onButtonClick(v);
                return;
            case 7:
                ((AlertController) target).onButtonClick(v);
                return;
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
