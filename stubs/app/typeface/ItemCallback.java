// Stand-in of AndroidX's font retrieval callback: the success report ActionRunnable kind 4 makes.
package typeface;

import android.graphics.Typeface;

public interface ItemCallback {
    void onLoaded(Typeface typeface);
}
