package com.meltavik.smart.libs.grhty.ads;

import com.meltavik.smart.libs.adlib.model.CachedAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers that filter/prune ad lists based on recency and display state.
 */
public class AdListFilter {

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the window AdListHelper uses too.
     */
    static final long AD_TTL_MS = 30 * 60 * 1000L; // 30 minutes

    // --- CachedAd variants ---

    /** Keep only ads loaded within TTL. */
    public static List<CachedAd> keepRecentNative(List<CachedAd> ads) {
        // A null or empty input is returned as is, not copied. Any other input gives a new list
        // and leaves the input unchanged.
        if (ads == null || ads.size() <= 0) {
            return ads;
        }
        List<CachedAd> recent = new ArrayList<>();
        for (CachedAd ad : ads) {
            // Math.abs treats a load time ahead of the clock like one behind it. Either way the ad
            // is kept only within 30 minutes, and an age of exactly 30 minutes is kept.
            if (Math.abs(System.currentTimeMillis() - ad.getLoadTime()) <= AD_TTL_MS) {
                recent.add(ad);
            }
        }
        return recent;
    }

    /** Drop ads that have already been shown. */
    public static List<CachedAd> dropShownNative(List<CachedAd> ads) {
        if (ads == null || ads.size() <= 0) {
            return ads;
        }
        List<CachedAd> remaining = new ArrayList<>();
        for (CachedAd ad : ads) {
            if (!ad.isShown()) {
                remaining.add(ad);
            }
        }
        return remaining;
    }

    /** Count ads still within the TTL window. */
    public static int countRecent(List<CachedAd> ads) {
        // Unlike the filters, a null list throws a NullPointerException here.
        int count = 0;
        long now = System.currentTimeMillis();
        for (CachedAd ad : ads) {
            // The check is strict: an ad exactly 30 minutes old is kept by keepRecentNative but
            // not counted here.
            if (Math.abs(now - ad.getLoadTime()) < AD_TTL_MS) {
                count++;
            }
        }
        return count;
    }

    /** Count ads that are neither shown nor expired. */
    public static int countAvailable(List<CachedAd> ads) {
        int count = 0;
        for (CachedAd ad : ads) {
            if (ad.isShown()) {
                continue;
            }
            if (Math.abs(System.currentTimeMillis() - ad.getLoadTime()) < AD_TTL_MS) {
                count++;
            }
        }
        return count;
    }
}
