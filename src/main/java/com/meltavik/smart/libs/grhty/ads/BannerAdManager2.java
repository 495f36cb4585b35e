/*
 * Keeps two process-wide caches of loaded AdMob banner views and places one of them into a
 * caller's container. The primary cache is filled from AdUnitIds.adUnitSlot7 and the secondary one
 * from AdUnitIds.adUnitSlot9. Each load call builds an AdView and requests an ad; only when the
 * SDK reports onAdLoaded is an entry stamped with the current time, pushed to the front of its
 * list, and the list pruned through AdListHelper. showBanner takes the newest primary entry, or
 * else the newest secondary one, removes it from its list and records the show time in shared
 * preferences. All state lives in the single instance from getInstance, so a load must finish
 * before a show has anything to place.
 */
package com.meltavik.smart.libs.grhty.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.meltavik.smart.libs.grhty.grhty.AdUnitIds;
import com.meltavik.smart.libs.adlib.model.BannerAdEntry;

import java.util.ArrayList;
import java.util.List;

public class BannerAdManager2 {
    /**
     * Fallback cache filled from AdUnitIds.adUnitSlot9, newest entry at index 0; showBanner reads
     * it only when primaryBanners is empty.
     */
    private List<BannerAdEntry> secondaryBanners = new ArrayList<>();
    /**
     * Main cache filled from AdUnitIds.adUnitSlot7, newest entry at index 0.
     */
    private List<BannerAdEntry> primaryBanners = new ArrayList<>();
    /**
     * Holds the view most recently placed by showBanner; each show overwrites it.
     */
    private AdView bannerView = null;

    private static BannerAdManager2 instance = null;

    /**
     * Created on the first call and then reused, so both caches persist across screens for the
     * life of the process.
     */
    public static BannerAdManager2 getInstance() {
        if (instance == null) {
            instance = new BannerAdManager2();
        }
        return instance;
    }

    public void loadPrimaryBanner(Context context) {
        // Counts only ads already loaded, not requests still waiting for onAdLoaded, so a call
        // with 10 cached entries still requests one more and the list can reach 11.
        if (primaryBanners.size() <= 10) {
            final AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AdUnitIds.adUnitSlot7);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    BannerAdEntry bannerAdEntry = new BannerAdEntry();
                    bannerAdEntry.setAdView(adView);
                    bannerAdEntry.setShown(false);
                    bannerAdEntry.setLoadTime(System.currentTimeMillis());
                    primaryBanners.add(0, bannerAdEntry);

                    // Each helper returns a new list, so the field is reassigned; expired primary
                    // entries leave the list only at this point.
                    primaryBanners = AdListHelper.keepRecentBanner(primaryBanners);
                    primaryBanners = AdListHelper.dropShownBanner(primaryBanners);
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    public void showBanner(Context context, RelativeLayout adContainerView) {
        if (adContainerView != null) {
            adContainerView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Hidden first so the container stays hidden when both caches are empty.
            adContainerView.setVisibility(View.GONE);

            if (primaryBanners != null && primaryBanners.size() > 0) {
                adContainerView.setVisibility(View.VISIBLE);
                bannerView = primaryBanners.get(0).getAdView();
                // A view can have only one parent, so it is detached before being added;
                // removeAllViews empties that previous parent of every child, not just this
                // banner.
                if (bannerView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) bannerView.getParent();
                    if (parent != null)
                        parent.removeAllViews();
                }

                adContainerView.removeAllViews();

                adContainerView.addView(bannerView);
                // Taken out of the list so the same view is not placed twice from this cache.
                primaryBanners.get(0).setShown(true);
                primaryBanners.remove(0);

                SharedPreferences sharedPreferences = context.getSharedPreferences("banner_ad", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Both branches write this same key with the show time in milliseconds.
                editor.putLong("show_banner_ad_time", System.currentTimeMillis());
                editor.apply();

            } else if (secondaryBanners != null && secondaryBanners.size() > 0) {
                adContainerView.setVisibility(View.VISIBLE);
                bannerView = secondaryBanners.get(0).getAdView();
                if (bannerView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) bannerView.getParent();
                    if (parent != null)
                        parent.removeAllViews();
                }

                adContainerView.removeAllViews();

                adContainerView.addView(bannerView);
                secondaryBanners.get(0).setShown(true);
                secondaryBanners.remove(0);

                SharedPreferences sharedPreferences = context.getSharedPreferences("banner_ad", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("show_banner_ad_time", System.currentTimeMillis());
                editor.apply();
            }
        }
    }

    /**
     * Mirrors loadPrimaryBanner with the same limit of 10 loaded entries, but requests from
     * AdUnitIds.adUnitSlot9 and fills secondaryBanners.
     */
    public void loadSecondaryBanner(Context context) {
        if (secondaryBanners.size() <= 10) {
            final AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AdUnitIds.adUnitSlot9);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    BannerAdEntry bannerAdEntry = new BannerAdEntry();
                    bannerAdEntry.setAdView(adView);
                    bannerAdEntry.setShown(false);
                    bannerAdEntry.setLoadTime(System.currentTimeMillis());
                    secondaryBanners.add(0, bannerAdEntry);

                    secondaryBanners = AdListHelper.keepRecentBanner(secondaryBanners);
                    secondaryBanners = AdListHelper.dropShownBanner(secondaryBanners);
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }
}
