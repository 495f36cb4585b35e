// Stand-in for Google Mobile Ads' NativeExpressAdView: a native ad shown as a solid blue box (see
// BaseAdView). No video plays.
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends BaseAdView {
    private final VideoController videoController = new VideoController();
    private VideoOptions videoOptions;

    public NativeExpressAdView(Context context) {
        super(context, 0xFF1E88E5);
    }

    /**
     * Only stored; no video plays, so these options change nothing.
     */
    public void setVideoOptions(VideoOptions videoOptions) {
        this.videoOptions = videoOptions;
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
