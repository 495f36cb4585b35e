/*
 * Adds the NativeAd object to the shared load time and shown flag; it is null until setNativeAd.
 */
package com.meltavik.smart.libs.adlib.model;

import com.facebook.ads.NativeAd;

/**
 * A loaded Audience Network native ad.
 */
public class CachedAd extends AdEntry {
    private NativeAd nativeAd;

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
