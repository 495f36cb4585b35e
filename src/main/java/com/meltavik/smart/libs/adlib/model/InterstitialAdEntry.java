/*
 * Adds the InterstitialAd object to the shared load time and shown flag; it is null until
 * setInterstitialAd is called.
 */
package com.meltavik.smart.libs.adlib.model;

import com.google.android.gms.ads.InterstitialAd;

/**
 * A loaded Google Mobile Ads interstitial (adx or AdMob).
 */
public class InterstitialAdEntry extends AdEntry {
    private InterstitialAd interstitialAd;

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }
}
