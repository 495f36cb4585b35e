// Stand-in for Google Mobile Ads' VideoController: holds the lifecycle callbacks; no video plays.
package com.google.android.gms.ads;

public final class VideoController {
    private VideoLifecycleCallbacks callbacks;

    VideoController() {
    }

    /**
     * Stored only; onVideoEnd is never called here.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
