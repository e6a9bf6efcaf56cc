// Stand-in of AndroidX font loading's callback holder: the callback DeferredActionRunnable's default branch reads.
package holders;

public class CallbackHolder {
    public Object callback;
}
