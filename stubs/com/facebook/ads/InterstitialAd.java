// Stand-in for Audience Network's InterstitialAd: shows nothing. A load answers on the main
// looper: loaded when a placement id is set, otherwise an error with code 1001 (no fill). show()
// uses the ad up.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        final boolean filled = placementId != null && !placementId.trim().isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = filled;
                if (adListener == null) {
                    return;
                }
                if (filled) {
                    adListener.onAdLoaded(InterstitialAd.this);
                } else {
                    adListener.onError(InterstitialAd.this, new AdError(AdError.NO_FILL_ERROR_CODE));
                }
            }
        });
    }

    /**
     * Displays nothing and fires no display or dismiss callbacks, unlike Audience Network, which
     * shows the ad full screen.
     */
    public boolean show() {
        boolean shown = loaded;
        loaded = false;
        return shown;
    }
}
