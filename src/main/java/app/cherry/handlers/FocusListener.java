/*
 * Stores a type chosen at construction and switches on it in both the listener callback and a
 * private helper. Each branch of each switch returns straight away.
 */
package app.cherry.handlers;

import android.view.View;

/**
 * No type acts on a focus change.
 */
public final class FocusListener implements View.OnFocusChangeListener {
    /**
     * The value does not change the outcome; 0 and any other value reach an immediate return.
     */
    public final int type;

    public FocusListener(int type) {
        this.type = type;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.type) {
            default:
                return;
            case 0:
                return;
        }
    }

    private void onFocusEvent(View view, boolean hasFocus) {
        switch (this.type) {
            case 0:
            default:
                return;
        }
    }
}
