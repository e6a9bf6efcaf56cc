// Stand-in of Glide's GIF frame loader, which Glide keeps package-private: the members MessageCallback kind 1 calls.
package gif;

import com.bumptech.glide.RequestManager;

public class FrameLoader {
    public RequestManager requests;
    public FrameTarget current;

    /**
     * Only records the frame; Glide's loader also notifies its callbacks and goes on to load the
     * next frame.
     */
    public void onFrameReady(FrameTarget target) {
        current = target;
    }
}
