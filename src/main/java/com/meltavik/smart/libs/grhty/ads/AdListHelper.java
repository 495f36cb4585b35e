/*
 * Prunes cached native, banner and interstitial ad lists, with one pair of methods for each entry
 * type. The keepRecent methods keep entries whose load time lies within AdListFilter.AD_TTL_MS of
 * now, and the dropShown methods keep entries whose shown flag is false. Each method returns its
 * argument unchanged when it is null or empty, and otherwise a new ArrayList holding the kept
 * entries in their original order, so callers must store the result. BannerAdManager2 and
 * InterstitialAdManager2 run them recency first after every successful load.
 */
package com.meltavik.smart.libs.grhty.ads;

import com.meltavik.smart.libs.adlib.model.BannerAdEntry;
import com.meltavik.smart.libs.adlib.model.InterstitialAdEntry;
import com.meltavik.smart.libs.adlib.model.NativeAdItem;

import java.util.ArrayList;
import java.util.List;

public class AdListHelper {

    public static List<NativeAdItem> keepRecentNative(List<NativeAdItem> nativeAdItemList) {
        if (nativeAdItemList != null && nativeAdItemList.size() > 0) {
            List<NativeAdItem> recentAds = new ArrayList<>();
            for (NativeAdItem nativeAdItem : nativeAdItemList) {
                // AD_TTL_MS is 30 minutes, and an age of exactly 30 minutes is kept. Math.abs
                // also keeps entries whose load time is up to 30 minutes ahead of the clock.
                if (Math.abs(System.currentTimeMillis() - nativeAdItem.getLoadTime()) <= AdListFilter.AD_TTL_MS) {
                    recentAds.add(nativeAdItem);
                }
            }
            // Only the local parameter is rebound; the caller's list is left as it was and still
            // holds the dropped entries until the caller assigns the returned list.
            nativeAdItemList = recentAds;
        }

        return nativeAdItemList;
    }

    /**
     * Filters on the shown flag alone, so an expired entry that was never shown survives here;
     * pair it with keepRecentNative to remove both kinds.
     */
    public static List<NativeAdItem> dropShownNative(List<NativeAdItem> nativeAdItemList) {
        if (nativeAdItemList != null && nativeAdItemList.size() > 0) {
            List<NativeAdItem> notShownAds = new ArrayList<>();
            for (NativeAdItem nativeAdItem : nativeAdItemList) {
                if (!nativeAdItem.isShown()) {
                    notShownAds.add(nativeAdItem);
                }
            }
            nativeAdItemList = notShownAds;
        }

        return nativeAdItemList;
    }

    /**
     * Same window as keepRecentNative. The clock is read again for every entry, and the test uses
     * <= where AdListFilter.countRecent uses <, so an entry aged exactly 1,800,000 ms is kept here
     * but not counted there.
     */
    public static List<BannerAdEntry> keepRecentBanner(List<BannerAdEntry> bannerAdEntryList) {
        if (bannerAdEntryList != null && bannerAdEntryList.size() > 0) {
            List<BannerAdEntry> recentAds = new ArrayList<>();
            for (BannerAdEntry bannerAd : bannerAdEntryList) {
                if (Math.abs(System.currentTimeMillis() - bannerAd.getLoadTime()) <= AdListFilter.AD_TTL_MS) {
                    recentAds.add(bannerAd);
                }
            }
            bannerAdEntryList = recentAds;
        }

        return bannerAdEntryList;
    }

    public static List<BannerAdEntry> dropShownBanner(List<BannerAdEntry> bannerAdEntryList) {
        if (bannerAdEntryList != null && bannerAdEntryList.size() > 0) {
            List<BannerAdEntry> notShownAds = new ArrayList<>();
            for (BannerAdEntry bannerAdEntry : bannerAdEntryList) {
                if (!bannerAdEntry.isShown()) {
                    notShownAds.add(bannerAdEntry);
                }
            }
            bannerAdEntryList = notShownAds;
        }
        return bannerAdEntryList;
    }

    /**
     * InterstitialAdManager2.showAd calls this on both of its lists before picking one, so an
     * entry older than the window is not chosen there.
     */
    public static List<InterstitialAdEntry> keepRecentInterstitial(List<InterstitialAdEntry> interstitialAdEntryList) {
        if (interstitialAdEntryList != null && interstitialAdEntryList.size() > 0) {
            List<InterstitialAdEntry> recentAds = new ArrayList<>();
            for (InterstitialAdEntry interstitialAdEntry : interstitialAdEntryList) {
                if (Math.abs(System.currentTimeMillis() - interstitialAdEntry.getLoadTime()) <= AdListFilter.AD_TTL_MS) {
                    recentAds.add(interstitialAdEntry);
                }
            }
            interstitialAdEntryList = recentAds;
        }

        return interstitialAdEntryList;
    }

    /**
     * Entries keep their relative order, so the newest loaded ad stays at index 0 for the managers
     * that read it.
     */
    public static List<InterstitialAdEntry> dropShownInterstitial(List<InterstitialAdEntry> interstitialAdEntryList) {
        if (interstitialAdEntryList != null && interstitialAdEntryList.size() > 0) {
            List<InterstitialAdEntry> notShownAds = new ArrayList<>();
            for (InterstitialAdEntry interstitialAdEntry : interstitialAdEntryList) {
                if (!interstitialAdEntry.isShown()) {
                    notShownAds.add(interstitialAdEntry);
                }
            }
            interstitialAdEntryList = notShownAds;
        }
        return interstitialAdEntryList;
    }
}
