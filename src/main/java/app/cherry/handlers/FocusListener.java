package app.cherry.handlers;

import android.view.View;

import com.dorravik.cherry.ui.MainActivity;

/**
 * No type acts on a focus change; the default branch only reads MainActivity.canHandleKeys.
 */
public final class FocusListener implements View.OnFocusChangeListener {
    public final int type;

    public FocusListener(int i) {
        this.type = i;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        switch (this.type) {
            default:
                boolean z2 = MainActivity.canHandleKeys;
                return;
            case 0:
                return;
        }
    }

    private void onFocusEvent(View view, boolean z) {
        switch (this.type) {
            case 0:
            default:
                return;
        }
    }
}
