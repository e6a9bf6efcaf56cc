/*
 * Drives the start-up screens under Robolectric, from the splash video through login, free trial
 * or code activation, to setting or entering the password. Each test checks which activity is
 * started, which toast or dialog appears, and what lands in StartApplication.preferences.
 * Network-bound tests share TestSupport's server and count its logged requests with hits. They
 * take a count before acting, so requests from earlier tests don't matter. next consumes the
 * started intent it reads, so each later call sees only intents started after it. Toasts and
 * dialogs are read as the latest shown, so each check must directly follow the action that
 * produced it.
 */
package com.dorravik.cherry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import app.api.ResponseHandler;

import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.mvp.bean.ActiveParam;
import com.dorravik.cherry.mvp.bean.ActiveResult;
import com.dorravik.cherry.mvp.bean.LoginResult;
import com.dorravik.cherry.ui.ActivatorActivity;
import com.dorravik.cherry.ui.InputPasswordActivity;
import com.dorravik.cherry.ui.MainActivity;
import com.dorravik.cherry.ui.SelectActivity;
import com.dorravik.cherry.ui.SettingPasswordActivity;
import com.dorravik.cherry.ui.SplashActivity;
import com.dorravik.cherry.ui.WelcomeActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ui.dialogs.ErrorDialog;
import ui.dialogs.LiveLoadingDialog;
import ui.dialogs.NetworkDialog;

/** Issue 4: splash, login, free trial, activation code, set and enter the password. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Test
    public void splashOpensWelcomeWhenTheVideoEndsOrFails() {
        // setup() takes the activity through create, start and resume, so the VideoView is already
        // configured and its listeners are set.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        VideoView video = splash.findViewById(R.id.splash_video);
        // The expected URI is built from the package name and the raw resource id, so it follows
        // R.raw.splash if the resource changes.
        assertEquals("android.resource://com.dorravik.cherry/" + R.raw.splash,
                shadowOf(video).getVideoURIString());
        // Calling the completion listener directly acts as the video ending; null is passed for
        // the player, so the listener must not use it.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(WelcomeActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());

        // A fresh activity is needed because the first one is already finishing.
        SplashActivity failing = Robolectric.buildActivity(SplashActivity.class).setup().get();
        VideoView video2 = failing.findViewById(R.id.splash_video);
        // onError must return true, which marks the error as handled, and it still moves on to
        // Welcome.
        assertTrue(shadowOf(video2).getOnErrorListener().onError(null, 1, 0));
        assertEquals(WelcomeActivity.class.getName(), next(failing));
        assertTrue(failing.isFinishing());
    }

    @Test
    public void welcomeLogsInAtTheStandInAndItsRefusalOpensSelect() {
        // Counted before welcome(), because building the screen is what sends the login.
        long before = hits("POST /aaa/login");
        WelcomeActivity welcome = welcome();
        ActiveParam param = welcome.activeParam;
        assertEquals("com.dorravik.cherry", param.getApk());
        assertEquals("1.0", param.getApk_ver());
        assertEquals("15", param.getOs());
        assertEquals(Build.PRODUCT, param.getTerm());
        // These identifiers differ per device, so only their presence is checked.
        for (String value : Arrays.asList(param.getDevice_id(), param.getMac_lan(), param.getMac_wifi(), param.getSn())) {
            assertNotNull(value);
        }
        // A plain login carries no activation code.
        assertNull(param.getCode());
        // Index 0: the loading dialog is the first dialog shown by a fresh Welcome.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof LiveLoadingDialog);
        assertEquals(before + 1, hits("POST /aaa/login"));
        assertEquals(SelectActivity.class.getName(), next(welcome));
        assertTrue(welcome.isFinishing());
        // Runs the pending main-thread work, such as the dismissal, before checking that the
        // loading dialog is gone; a dialog that was never created also passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(welcome.loadingDialog != null && welcome.loadingDialog.isShowing());
    }

    @Test
    public void loginAnswersOpenTheirScreenOrDialog() {
        WelcomeActivity welcome = welcome();
        // Consumes the Select intent from the refused login, so the next calls below see only
        // intents started by these handler calls.
        next(welcome);
        // The handler is called directly, so each answer code can be fed in without a network
        // exchange.
        ResponseHandler handler = new ResponseHandler(5, welcome);

        // Code 0 is success: the token goes to app.tag, the auth values go to preferences, and
        // each domain string is split, so "epg.example:6666" gives domain "epg.example" and
        // "play.example:7777" gives port "7777".
        LoginResult ok = login(0);
        ok.setToken("tok");
        ok.setAuthBy("trial");
        ok.setAuthCreateAt(100);
        ok.setAuthEndTime(200);
        ok.setEpg_domains(Collections.singletonList("epg.example:6666"));
        ok.setPlay_domains(Collections.singletonList("play.example:7777"));
        handler.handleResult(ok);
        StartApplication app = StartApplication.getInstance();
        assertEquals("tok", app.tag);
        assertEquals("trial", StartApplication.preferences.getString("authBy", null));
        assertEquals(100, StartApplication.preferences.getInt("authStart", 0));
        assertEquals(200, StartApplication.preferences.getInt("authEnd", 0));
        assertEquals("epg.example", app.getMainDomainManager().getCurrentDomain().domain);
        assertEquals("7777", app.getBackupDomainManager().getCurrentDomain().port);
        assertEquals(welcome.getString(R.string.activate_login), toast());
        // With no saved password, success opens SettingPasswordActivity; once "1234" is saved, the
        // same answer opens InputPasswordActivity instead.
        assertEquals(SettingPasswordActivity.class.getName(), next(welcome));
        StartApplication.preferences.edit().putString("password", "1234").commit();
        handler.handleResult(ok);
        assertEquals(InputPasswordActivity.class.getName(), next(welcome));

        // 20005 opens Select, like the refusal in welcome().
        handler.handleResult(login(20005));
        assertEquals(SelectActivity.class.getName(), next(welcome));

        // 20002 shows auth_expire in exitDialog; its OK button closes the dialog and opens
        // Activator.
        handler.handleResult(login(20002));
        ErrorDialog expired = welcome.exitDialog;
        assertEquals(welcome.getString(R.string.auth_expire), dialogText(expired));
        assertEquals(View.VISIBLE, expired.okButton.getVisibility());
        expired.okButton.performClick();
        assertFalse(expired.isShowing());
        assertEquals(ActivatorActivity.class.getName(), next(welcome));

        // Any other code shows login_fail followed by the code, and a null answer is reported as
        // 20000.
        handler.handleResult(login(30000));
        assertEquals(welcome.getString(R.string.login_fail) + "30000", dialogText(welcome.exitDialog));
        handler.handleResult(null);
        assertEquals(welcome.getString(R.string.login_fail) + "20000", dialogText(welcome.exitDialog));

        // a failed exchange retries the domain once, then there is no next domain: 20007
        long before = hits("POST /aaa/login");
        handler.handleError(new IOException("no answer"));
        // peek leaves the intent queued, so next() below can still read it; the retried request
        // was refused, which opens Select.
        TestSupport.waitUntil("the retry's answer", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(before + 1, hits("POST /aaa/login"));
        assertEquals(SelectActivity.class.getName(), next(welcome));
        // The second failure has no domain left to retry, so it shows code 20007.
        handler.handleError(new IOException("no answer"));
        assertEquals(welcome.getString(R.string.login_fail) + "20007", dialogText(welcome.exitDialog));
    }

    @Test
    public void freeTrialSendsTheTrialCodeAndAUsedTrialLeavesTheCodeChoice() {
        // Starts the server before counting, so the count is read from the same request log.
        TestSupport.server();
        long before = hits("POST /aaa/active");
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class).setup().get();
        // The trial option has focus from the start.
        assertTrue(select.trialPeriodView.isFocused());
        select.trialPeriodView.performClick();
        assertTrue(select.liveLoadingDialog.isShowing());
        // The trial-used answer hides the trial option, moves focus to the code option, closes the
        // loading dialog and shows had_trial.
        TestSupport.waitUntil("the trial-used answer", () -> select.trialPeriodView.getVisibility() == View.GONE);
        assertEquals(before + 1, hits("POST /aaa/active"));
        assertTrue(select.activePlanView.isFocused());
        assertFalse(select.liveLoadingDialog.isShowing());
        assertEquals(select.getString(R.string.had_trial), toast());
    }

    @Test
    public void selectShowsErrorsAndOpensWelcomeOrTheCodeScreen() {
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class).setup().get();
        // Errors show activate_fail, a colon and the code; a null result counts as 20000.
        select.onActiveResult(active(10002));
        assertEquals(select.getString(R.string.activate_fail) + ":10002", latestDialogText());
        select.onActiveResult(null);
        assertEquals(select.getString(R.string.activate_fail) + ":20000", latestDialogText());
        select.activePlanView.performClick();
        assertEquals(ActivatorActivity.class.getName(), next(select));
        // Code 0 sets the "active" flag, shows activate_login and returns to Welcome for a new
        // login.
        select.onActiveResult(active(0));
        assertTrue(StartApplication.preferences.getBoolean("active", false));
        assertEquals(select.getString(R.string.activate_login), toast());
        assertEquals(WelcomeActivity.class.getName(), next(select));
    }

    @Test
    public void activationCodeIsPostedAndTheStandInRefusalShowsInvalidCode() {
        TestSupport.server();
        long before = hits("POST /aaa/active");
        ActivatorActivity activator = Robolectric.buildActivity(ActivatorActivity.class).setup().get();
        // A 12-digit code, so the request is actually sent.
        activator.codeInput.setText("123456789012");
        assertTrue(activator.activateButton.isFocused());
        activator.activateButton.performClick();
        assertTrue(activator.loadingDialog.isShowing());
        // The loading dialog closes once the answer arrives; the refusal is shown as the
        // invalid_code toast.
        TestSupport.waitUntil("the stand-in's answer", () -> !activator.loadingDialog.isShowing());
        assertEquals(before + 1, hits("POST /aaa/active"));
        assertEquals(activator.getString(R.string.invalid_code), toast());
    }

    @Test
    public void activationAnswersShowTheirToastOrDialogAndAnEmptyCodeIsRefused() {
        TestSupport.server();
        long before = hits("POST /aaa/active");
        ActivatorActivity activator = Robolectric.buildActivity(ActivatorActivity.class).setup().get();
        // With an empty code the screen only shows a toast: no loading dialog is ever created.
        activator.activateButton.performClick();
        assertEquals(activator.getString(R.string.invalid_code), toast());
        assertNull(activator.loadingDialog);
        // Running 200 ms of posted work shows that no delayed request follows.
        TestSupport.advance(200);
        assertEquals(before, hits("POST /aaa/active"));

        // 10003 and 10001 get their own toasts; other codes get the activate_fail dialog, as on
        // Select.
        activator.onActiveResult(active(10003));
        assertEquals(activator.getString(R.string.activate_fail) + ",pls try again", toast());
        activator.onActiveResult(active(10001));
        assertEquals(activator.getString(R.string.code_used), toast());
        activator.onActiveResult(active(10002));
        assertEquals(activator.getString(R.string.activate_fail) + ":10002", latestDialogText());
        activator.onActiveResult(null);
        assertEquals(activator.getString(R.string.activate_fail) + ":20000", latestDialogText());
        activator.onActiveResult(active(0));
        assertTrue(StartApplication.preferences.getBoolean("active", false));
        assertEquals(activator.getString(R.string.activate_login), toast());
        assertEquals(WelcomeActivity.class.getName(), next(activator));
    }

    @Test
    public void activationKeysMoveFocusAndBackLeaves() {
        ActivatorActivity activator = Robolectric.buildActivity(ActivatorActivity.class).setup().get();
        // Focus is set first, and key() copies it into the shadow, so the D-pad handling sees the
        // right view.
        activator.codeInput.requestFocus();
        key(activator, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(activator.activateButton.isFocused());
        key(activator, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(activator.codeInput.isFocused());
        assertFalse(activator.isFinishing());
        // Back finishes the screen.
        key(activator, KeyEvent.KEYCODE_BACK);
        assertTrue(activator.isFinishing());
    }

    @Test
    public void setPasswordRefusesEmptyOrDifferentEntriesAndSavesEqualOnes() {
        SettingPasswordActivity screen = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
        // Both inputs are empty here.
        screen.okButton.performClick();
        assertEquals(screen.getString(R.string.set_password_empty), toast());
        screen.passwordInput.setText("1234");
        screen.confirmInput.setText("4321");
        // Entries that differ are refused and the screen stays open.
        screen.okButton.performClick();
        assertEquals(screen.getString(R.string.set_password_diff), toast());
        assertFalse(screen.isFinishing());
        screen.confirmInput.setText("1234");
        // Equal entries are saved under "password", then Main opens and this screen finishes.
        screen.okButton.performClick();
        assertEquals("1234", StartApplication.preferences.getString("password", null));
        assertEquals(MainActivity.class.getName(), next(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void enterPasswordRefusesAWrongOneAndOpensMainWithTheRightOne() {
        // The password is saved before the screen is built.
        StartApplication.preferences.edit().putString("password", "1234").commit();
        InputPasswordActivity screen = Robolectric.buildActivity(InputPasswordActivity.class).setup().get();
        screen.passwordInput.setText("0000");
        screen.okButton.performClick();
        assertEquals(screen.getString(R.string.password_err), toast());
        // A wrong entry clears the input, focuses it again and starts nothing.
        assertEquals("", screen.passwordInput.getText().toString());
        assertTrue(screen.passwordInput.isFocused());
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.passwordInput.setText("1234");
        screen.okButton.performClick();
        assertEquals(MainActivity.class.getName(), next(screen));
    }

    @Test
    public void connectivityLostOnWelcomeShowsTheNetworkDialogWithWorkingButtons() {
        WelcomeActivity welcome = welcome();
        // The login already started Select and finished Welcome, so the intent is consumed and the
        // finishing flag reset; later checks then reflect only the dialog's buttons.
        next(welcome);
        shadowOf(welcome).resetIsFinishing();
        // With no active network, the connectivity broadcast reads as a lost connection.
        shadowOf(welcome.getApplicationContext().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        NetworkDialog dialog = loseNetwork(welcome);
        dialog.settingButton.performClick();
        // The settings button opens the system Settings screen and closes the dialog, but Welcome
        // stays.
        assertEquals("com.android.settings.Settings", shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
        assertFalse(welcome.isFinishing());

        // A second loss shows a new dialog; its exit button finishes Welcome.
        NetworkDialog again = loseNetwork(welcome);
        again.exitButton.performClick();
        assertFalse(again.isShowing());
        assertTrue(welcome.isFinishing());
    }

    // ---- helpers ----

    /** A welcome screen whose login the stand-in has answered (refused). */
    private static WelcomeActivity welcome() {
        // The server is started first, so the login is sent to it.
        TestSupport.server();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // the answer arrives on an OkHttp thread, which starts the next screen, then finishes this one
        TestSupport.waitUntil("the login answer", () -> shadowOf(welcome).peekNextStartedActivity() != null
                && welcome.isFinishing());
        return welcome;
    }

    /** A key press; Robolectric's getCurrentFocus() only knows what the test tells it. */
    private static void key(Activity activity, int keyCode) {
        // Copies the real focused view into the shadow before dispatching the key.
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private static NetworkDialog loseNetwork(WelcomeActivity welcome) {
        // Idling the main looper lets the receiver run and show its dialog before it is read.
        welcome.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NetworkDialog && dialog.isShowing());
        return (NetworkDialog) dialog;
    }

    private static LoginResult login(int code) {
        LoginResult result = new LoginResult();
        result.setCode(code);
        return result;
    }

    private static ActiveResult active(int code) {
        ActiveResult result = new ActiveResult();
        result.setCode(code);
        return result;
    }

    private static long hits(String request) {
        // Log entries are "METHOD path" strings, so hits("POST /aaa/login") counts only exact
        // matches.
        return TestSupport.server().requests().stream().filter(request::equals).count();
    }

    private static String next(Activity activity) {
        // Removes the intent from the queue; this throws if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        // Toasts with a custom view have no plain text, so the text is read from their toast_msg
        // view.
        return text != null ? text
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts.
        assertTrue(dialog.isShowing());
        return dialogText(dialog);
    }

    private static String dialogText(Dialog dialog) {
        // Works for any dialog whose layout has dialog_error_text, such as ErrorDialog.
        return ((TextView) dialog.findViewById(R.id.dialog_error_text)).getText().toString();
    }
}
