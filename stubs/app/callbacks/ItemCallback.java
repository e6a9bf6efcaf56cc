// Stand-in of AndroidX's font retrieval callback: the failure report DeferredActionRunnable's default branch makes.
package callbacks;

public interface ItemCallback {
    void dispatch(int reason);
}
