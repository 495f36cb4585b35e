/*
 * Adds the NativeExpressAdView to the shared load time and shown flag; it is null until setAdView
 * is called.
 */
package com.meltavik.smart.libs.adlib.model;

import com.google.android.gms.ads.NativeExpressAdView;

/**
 * A loaded Google Mobile Ads native express view (adx or AdMob).
 */
public class NativeAdItem extends AdEntry {
    private NativeExpressAdView adView;

    public NativeExpressAdView getAdView() {
        return adView;
    }

    public void setAdView(NativeExpressAdView adView) {
        this.adView = adView;
    }
}
