/*
 * Listener with a success path that carries the parsed ActiveResult and a failure path that
 * carries nothing.
 */
package views;

import com.dorravik.cherry.mvp.bean.ActiveResult;

/**
 * Receives the answer of an activation or trial request; onActiveFailed is called on a network or
 * parse error so the screen can try the next server.
 */
public interface ActiveCallback {
    void onActiveResult(ActiveResult r);

    void onActiveFailed();
}
