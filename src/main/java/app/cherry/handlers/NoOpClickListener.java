/*
 * Gives a view a click listener whose onClick does nothing.
 */
package app.cherry.handlers;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // Intentionally empty.
    }
}
