// Stand-in for Audience Network's NativeAdsManager: a load answers on the main looper with as
// many loaded NativeAds as asked for when a placement id is set, otherwise an error with code
// 1001 (no fill).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class NativeAdsManager {
    private final String placementId;
    private final int adCount;
    private final List<NativeAd> ads = new ArrayList<>();
    private int nextIndex;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int adCount) {
        this.placementId = placementId;
        this.adCount = adCount;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the cache flag and fetches nothing; fill depends only on a non-blank placement id,
     * unlike Audience Network's network request.
     */
    public void loadAds(NativeAd.MediaCacheFlag mediaCacheFlag) {
        final boolean filled = placementId != null && !placementId.trim().isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ads.clear();
                nextIndex = 0;
                if (filled) {
                    for (int i = 1; i <= adCount; i++) {
                        ads.add(new NativeAd(placementId, i));
                    }
                }
                if (listener == null) {
                    return;
                }
                if (filled) {
                    listener.onAdsLoaded();
                } else {
                    listener.onAdError(new AdError(AdError.NO_FILL_ERROR_CODE));
                }
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        if (nextIndex >= ads.size()) {
            return null;
        }
        return ads.get(nextIndex++);
    }

    public interface Listener {

        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
