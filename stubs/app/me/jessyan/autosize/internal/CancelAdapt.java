// Stand-in of the screen-adaptation library's marker interface (not served by any registry here):
// a screen that implements it asks not to be adapted.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
