// Stand-in of AndroidX font loading's callback holder: the callback that ActionRunnable kind 4 and
// DeferredActionRunnable's default branch read.
package fontload;

public class CallbackHolder {
    public Object callback;
}
