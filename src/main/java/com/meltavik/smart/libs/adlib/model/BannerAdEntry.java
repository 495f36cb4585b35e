/*
 * Adds the banner's AdView to the shared load time and shown flag; it is null until setAdView.
 */
package com.meltavik.smart.libs.adlib.model;

import com.google.android.gms.ads.AdView;

/**
 * A loaded Google Mobile Ads banner.
 */
public class BannerAdEntry extends AdEntry {
    private AdView adView;

    public AdView getAdView() {
        return adView;
    }

    public void setAdView(AdView adView) {
        this.adView = adView;
    }
}
