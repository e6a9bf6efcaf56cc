/*
 * Runs the whole app end to end. It starts TestSupport's local server, builds the launcher screen,
 * fires the splash video's completion, then repeatedly waits for the next started activity, builds
 * it from that intent and prints what it shows. It follows at most five screens and stops at the
 * first one that is neither SplashActivity nor WelcomeActivity. It prints to standard output and
 * makes no assertions of its own.
 */
package com.dorravik.cherry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorravik.cherry.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: the stand-in backend on this machine and the app from its launcher
 * activity under Robolectric, following the screens it opens and printing what each one shows.
 * Not a test (Surefire runs it only when asked for by name).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() {
        TestSupport.server();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(screen);
        System.out.println("(the splash video plays to its end)");
        // Calls the listener the activity registered on its VideoView, as the player would at the
        // end of the video; that is what makes the splash move on.
        shadowOf((VideoView) screen.findViewById(R.id.splash_video)).getOnCompletionListener()
                .onCompletion(null);
        for (int i = 0; i < 5; i++) {
            // A fresh, effectively final copy for the lambda, because screen is reassigned in each
            // round.
            Activity from = screen;
            TestSupport.waitUntil("the next screen",
                    () -> shadowOf(from).peekNextStartedActivity() != null);
            Intent next = shadowOf(from).getNextStartedActivity();
            // The intent is passed on so the new activity receives its extras; the class is loaded
            // from the intent's component name.
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            show(screen);
            // The five-round cap ends the run even if the login and start screens keep opening one
            // another.
            if (!isLoginOrStart(screen)) {
                break;
            }
        }
    }

    private static boolean isLoginOrStart(Activity screen) {
        String name = screen.getClass().getSimpleName();
        return name.equals("SplashActivity") || name.equals("WelcomeActivity");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // An intent without a component would fail here, so only explicit intents can be
            // followed.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity screen) {
        // Advances the clock 500 ms first so the screen's delayed work has run before it is
        // printed.
        TestSupport.advance(500);
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "   ");
        // Only the most recent dialog is printed, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog " + dialog.getClass().getSimpleName() + ":");
            print(dialog.getWindow().getDecorView(), "      ");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view, String indent) {
        // Returning before the recursion hides an invisible or gone view's whole subtree, not just
        // the view itself.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their text is printed; empty text prints
        // nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": "
                    + ((TextView) view).getText() + (view.isFocused() ? "  (focused)" : ""));
        } else if (view instanceof VideoView) {
            System.out.println(indent + "video");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children get the same indent, so the output is a flat list in view-tree order,
                // not a nested tree.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
