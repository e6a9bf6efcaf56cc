/*
 * Sends text edits to the target by kind; only afterTextChanged does any work, so the target sees
 * the final text after each edit.
 */
package app.cherry.handlers;

import android.text.Editable;
import android.text.TextWatcher;

import com.dorravik.cherry.ui.ActivatorActivity;

/**
 * The app's text watchers merged into one class; kind 1 follows the activation code field.
 */
public final class MultiTextWatcher implements TextWatcher {
    public final Object target;
    public final int kind;

    /**
     * Argument order is (target, kind), the reverse of MultiClickListener and MultiRunnable.
     */
    public MultiTextWatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any kind other than 1 is ignored without error, unlike the other Multi classes, which
        // throw.
        if (kind == 1) {
            ((ActivatorActivity) target).onCodeChanged(s);
        }
    }
}
