/*
 * Runs one of many small jobs chosen by kind: a timer tick, a retry, a channel restore or a
 * deferred action on the target. This lets one class be posted to Handlers for all of them. The
 * kinds are sparse (8 to 10, 12, 13, 23 to 27), and any other value throws
 * IllegalArgumentException. A target of the wrong type fails with ClassCastException when the
 * runnable runs, not when it is posted.
 */
package app.cherry.handlers;

import com.dorravik.cherry.ui.MainActivity;
import com.dorravik.cherry.view.DigitalClockDate;
import com.dorravik.cherry.view.DigitalClockEx;
import com.dorravik.cherry.view.DigitalClockWeek;
import com.dorravik.cherry.view.NetSpeedTextView;

import ui.dialogs.LiveLoadingDialog;

/**
 * The app's small Runnables merged into one class: kind chooses the body, and target is the object
 * that body works on.
 */
public final class MultiRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public MultiRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 8:
                ((DeferredActionRunnable) target).run();
                return;
            case 9:
                ((MessageCallback) target).reloadAfterError();
                return;
            case 10:
                // Here target is a MainActivityTask; its activity field is passed to
                // MainActivity's static restore.
                MainActivity.restoreLastChannel(((MainActivityTask) target).activity);
                return;
            case 12:
                ((VideoPlayerController) target).onProgressTick();
                return;
            case 13:
                // Does not run the target itself: it builds a new WelcomeActionRunnable for the
                // target's activity with argument 0 and runs it at once on this thread.
                new WelcomeActionRunnable(((WelcomeActionRunnable) target).activity, 0).run();
                return;
            case 23:
                ((DigitalClockDate) target).onTick();
                return;
            case 24:
                ((DigitalClockEx) target).onTick();
                return;
            case 25:
                ((DigitalClockWeek) target).onTick();
                return;
            case 26:
                ((LiveLoadingDialog) target).onAnimationFrame();
                return;
            case 27:
                ((NetSpeedTextView) target).onRefresh();
                return;
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
