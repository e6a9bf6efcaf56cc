// Stand-in of AndroidX font loading's callback holder: the callback ActionRunnable kind 4 reads.
package fontload;

public class CallbackHolder {
    public Object callback;
}
