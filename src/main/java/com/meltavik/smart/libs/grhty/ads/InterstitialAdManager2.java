/*
 * Keeps two process-wide caches of loaded AdMob interstitials and shows one on request. ecpmAds is
 * fed from AdUnitIds.interstitialAdUnitId3 and clickRateAds from AdUnitIds.interstitialAdUnitId4.
 * Each load method skips an empty unit id, starts a request, and on onAdLoaded stamps an entry
 * with the current time, pushes it to the front and prunes the list. showAd returns early when
 * EncodedKeys.getEncodedKey8() is "0"; otherwise it drops expired entries, shows the newest ecpm
 * entry or else the newest click-rate entry, records the time, and when both are empty passes the
 * call to AdDispatcher with the next index. State is shared through the single instance from
 * getInstance.
 */
package com.meltavik.smart.libs.grhty.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.meltavik.smart.libs.grhty.grhty.AdUnitIds;
import com.meltavik.smart.libs.grhty.grhty.EncodedKeys;
import com.meltavik.smart.libs.adlib.model.InterstitialAdEntry;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdManager2 {

    /**
     * Preferred cache, filled from AdUnitIds.interstitialAdUnitId3, newest entry at index 0.
     */
    private List<InterstitialAdEntry> ecpmAds = new ArrayList<>();
    /**
     * Fallback cache, filled from AdUnitIds.interstitialAdUnitId4, used by showAd only when
     * ecpmAds has no usable entry.
     */
    private List<InterstitialAdEntry> clickRateAds = new ArrayList<>();

    private static InterstitialAdManager2 instance = null;

    public static InterstitialAdManager2 getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager2();
        }
        return instance;
    }

    public void loadClickRateAd(Context context) {
        // With no unit id configured, no request is made and the cache stays as it is.
        if (TextUtils.isEmpty(AdUnitIds.interstitialAdUnitId4)) {
            return;
        }

        // Counts only ads already loaded, so with 5 cached a request still starts and the list can
        // grow to 6 before the next call is refused.
        if (clickRateAds.size() <= 5) {
            Log.e("ad_in_admob", "开始加载admob 点击率高的插屏,size: " + clickRateAds.size());
            final InterstitialAd interstitial = new InterstitialAd(context);
            interstitial.setAdUnitId(AdUnitIds.interstitialAdUnitId4);
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    super.onAdFailedToLoad(errorCode);
                    Log.e("ad_in_admob", "admob 点击率高的插屏加载失败： " + errorCode);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Only an ad the SDK reports as loaded is cached; a failed request only logs
                    // its error code and leaves the list unchanged.
                    if (interstitial != null && interstitial.isLoaded()) {
                        InterstitialAdEntry interstitialAd = new InterstitialAdEntry();
                        interstitialAd.setLoadTime(System.currentTimeMillis());
                        interstitialAd.setShown(false);
                        interstitialAd.setInterstitialAd(interstitial);
                        clickRateAds.add(0, interstitialAd);

                        // Each prune returns a new list, so the field must be reassigned. Already
                        // shown entries are dropped only here, when a new ad loads.
                        clickRateAds = AdListHelper.keepRecentInterstitial(clickRateAds);
                        clickRateAds = AdListHelper.dropShownInterstitial(clickRateAds);

                        Log.e("ad_in_admob", "admob 点击率高的插屏加载成功,size: " + clickRateAds.size());
                    }
                }
            });
        }
    }

    public void loadEcpmAd(Context context) {
        if (TextUtils.isEmpty(AdUnitIds.interstitialAdUnitId3)) {
            return;
        }
        // Same limit as loadClickRateAd: a request starts with up to 5 loaded entries, so the list
        // can reach 6.
        if (ecpmAds.size() <= 5) {
            Log.e("ad_in_admob", "开始加载admob ecpm高的插屏,size: " + ecpmAds.size());
            final InterstitialAd interstitial = new InterstitialAd(context);
            interstitial.setAdUnitId(AdUnitIds.interstitialAdUnitId3);

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    super.onAdFailedToLoad(errorCode);
                    Log.e("ad_in_admob", "admob ecpm高的插屏加载失败： " + errorCode);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (interstitial != null && interstitial.isLoaded()) {
                        InterstitialAdEntry interstitialAd = new InterstitialAdEntry();
                        interstitialAd.setLoadTime(System.currentTimeMillis());
                        interstitialAd.setShown(false);
                        interstitialAd.setInterstitialAd(interstitial);
                        ecpmAds.add(0, interstitialAd);

                        ecpmAds = AdListHelper.keepRecentInterstitial(ecpmAds);
                        ecpmAds = AdListHelper.dropShownInterstitial(ecpmAds);

                        Log.e("ad_in_admob", "admob ecpm高的插屏加载成功,size: " + ecpmAds.size());
                    }
                }
            });
        }
    }

    /**
     * index is the position, in the comma-separated list from EncodedKeys.getEncodedKey1(), of the
     * source now being tried; it is used only for the fallback at the end.
     */
    public void showAd(Context context, int index) {
        // When this key is "0", nothing is shown, no list is pruned and no other source is tried.
        if ("0".equals(EncodedKeys.getEncodedKey8())) {
            return;
        }

        // Expired entries are dropped before one is picked, so a cache of only expired ads hands
        // on to the next source.
        ecpmAds = AdListHelper.keepRecentInterstitial(ecpmAds);
        clickRateAds = AdListHelper.keepRecentInterstitial(clickRateAds);
        // The ecpm cache is used whenever it holds an entry; click-rate ads are shown only when it
        // is empty.
        if (ecpmAds != null && ecpmAds.size() > 0 && ecpmAds.get(0) != null) {
            ecpmAds.get(0).getInterstitialAd().show();
            // Marked and removed so the same InterstitialAd is not shown twice from this cache.
            ecpmAds.get(0).setShown(true);
            ecpmAds.remove(0);

            SharedPreferences sharedPreferences = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Both branches store the show time in milliseconds under this same key.
            editor.putLong("show_time", System.currentTimeMillis());
            editor.apply();
        } else if (clickRateAds != null && clickRateAds.size() > 0 && clickRateAds.get(0) != null) {
            clickRateAds.get(0).getInterstitialAd().show();
            clickRateAds.get(0).setShown(true);
            clickRateAds.remove(0);

            SharedPreferences sharedPreferences = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("show_time", System.currentTimeMillis());
            editor.apply();
        } else {
            // Nothing cached here: let the dispatcher try the next configured source.
            if (index < EncodedKeys.getEncodedKey1().split(",").length - 1) {
                AdDispatcher.getInstance().showInterstitial(context, index + 1);
            }
        }
    }
}
