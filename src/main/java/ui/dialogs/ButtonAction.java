/*
 * Single-method interface, so a button's action can be written as a lambda.
 */
package ui.dialogs;

/**
 * Action of one NetworkDialog button (setting or exit).
 */
public interface ButtonAction {
    void onCallback();
}
