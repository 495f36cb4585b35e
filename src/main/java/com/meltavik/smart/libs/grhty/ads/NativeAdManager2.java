package com.meltavik.smart.libs.grhty.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.libs.libs.R;
import com.meltavik.smart.libs.grhty.grhty.AppUtils;
import com.meltavik.smart.libs.grhty.grhty.AdUnitIds;
import com.meltavik.smart.libs.grhty.grhty.EncodedKeys;
import com.meltavik.smart.libs.adlib.model.CachedAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Caches Audience Network native ads in two pools, fills a holder with one of them, and hands the
 * slot on to AdDispatcher when this source is off or has nothing to show.
 */
public class NativeAdManager2 {
    /**
     * Created on the first getInstance() call and reused afterwards.
     */
    private static NativeAdManager2 instance = null;
    /**
     * A load is skipped once AdListFilter.countRecent(primaryAds) reaches this value (40).
     */
    private int primaryMaxCount = 40;
    private long lastPrimaryError1001Time = 0;
    private long lastPrimaryError1002Time = 0;
    /**
     * Static and shared by every caller. Index 0 is always the most recently loaded ad, and both
     * show methods take index 0. Loads replace the list object, so read the field again each time
     * instead of keeping a reference to it.
     */
    public static List<CachedAd> primaryAds = new CopyOnWriteArrayList();
    private int secondaryMaxCount = 40;
    private long lastSecondaryError1001Time = 0;
    private long lastSecondaryError1002Time = 0;
    public static List<CachedAd> secondaryAds = new CopyOnWriteArrayList();

    private LinearLayout adContainer;
    private MediaView mediaView;
    private ImageView iconView;
    private TextView titleView;
    private TextView socialContextView;
    private TextView bodyView;
    private Button callToActionButton;

    /**
     * Null means no load has succeeded yet, and the 60 s gap does not apply. Only onAdsLoaded sets
     * it; errors never do.
     */
    private static Long lastPrimaryLoadTime = null;
    private static Long lastSecondaryLoadTime = null;

    public static NativeAdManager2 getInstance() {
        if (instance == null) {
            instance = new NativeAdManager2();
        }

        return instance;
    }

    /**
     * Requests up to 3 native ads for adUnitSlot2, but only when isSocialAppInstalled(context, 0)
     * is true, the unit id is not empty, and the count and time gates below all pass. Any
     * exception is swallowed, so a failed attempt ends silently with no retry.
     */
    public void loadPrimaryAds(final Context context) {
        try {
            if(AppUtils.isSocialAppInstalled(context, 0)) {
                // All three must hold: the unit id is set, countRecent is below 40, and
                // countAvailable is at most 5. For example, with 6 available ads nothing is
                // requested.
                if (!TextUtils.isEmpty(AdUnitIds.adUnitSlot2) &&
                        AdListFilter.countRecent(primaryAds) < primaryMaxCount &&
                        AdListFilter.countAvailable(primaryAds) <= 5) {
                    long currentTimestamp = System.currentTimeMillis();
                    // Gaps are measured in milliseconds: 60000 since the last successful load,
                    // 3600000 since the last 1002 error, and 600000 since the last 1001 error. For
                    // example, a 1001 error at t=1000000 blocks loads until after t=1600000. The
                    // error fields start at 0, so they do not block the first load. Math.abs makes
                    // a timestamp in the future count by its distance too.
                    if ((lastPrimaryLoadTime == null || Math.abs(currentTimestamp - lastPrimaryLoadTime) > 1000 * 60) &&
                            Math.abs(currentTimestamp - lastPrimaryError1002Time) > 1000 * 60 * 60 &&
                            Math.abs(currentTimestamp - lastPrimaryError1001Time) > 1000 * 60 * 10) {
                        // The 3 is the number of ads requested from the manager in one load.
                        final NativeAdsManager adsManager = new NativeAdsManager(context, AdUnitIds.adUnitSlot2, 3);
                        adsManager.setListener(new NativeAdsManager.Listener() {
                            @Override
                            public void onAdsLoaded() {
                                // Ads that come back null or not loaded are dropped. Every ad that
                                // passes gets a fresh load time and shown=false.
                                int count = adsManager.getUniqueNativeAdCount();
                                for (int i = 0; i < count; i++) {
                                    NativeAd nativeAd = adsManager.nextNativeAd();
                                    if (nativeAd != null && nativeAd.isAdLoaded()) {
                                        CachedAd ad = new CachedAd();
                                        ad.setNativeAd(nativeAd);
                                        ad.setLoadTime(System.currentTimeMillis());
                                        ad.setShown(false);
                                        // Inserting at the head keeps the newest ad where the show
                                        // methods take from.
                                        primaryAds.add(0, ad);
                                    }
                                }

                                // Each filter returns a list that is assigned back to the static
                                // field. Any reference to the old list taken before this point
                                // will not see the result.
                                primaryAds = AdListFilter.keepRecentNative(primaryAds);
                                primaryAds = AdListFilter.dropShownNative(primaryAds);

                                // Starts the 60 s gap only after ads are actually stored.
                                lastPrimaryLoadTime = System.currentTimeMillis();
                            }

                            @Override
                            public void onAdError(AdError adError) {
                                // Only codes 1002 and 1001 are recorded, and they start 1 h and 10
                                // min backoffs. Any other code leaves the time gates untouched.
                                if (adError.getErrorCode() == 1002) {
                                    lastPrimaryError1002Time = System.currentTimeMillis();
                                }

                                if (adError.getErrorCode() == 1001) {
                                    lastPrimaryError1001Time = System.currentTimeMillis();
                                }
                            }
                        });
                        adsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills holderView with a small layout showing title, icon and call-to-action from the head of
     * secondaryAds, or if that list is empty, from the head of primaryAds. Falls back to a banner
     * only when both lists are empty.
     */
    public void showSmallNativeAd(final Context context, final RelativeLayout holderView) {
        if(AppUtils.isSocialAppInstalled(context, 0)) {
            String audienceNetworkSwitch = EncodedKeys.getEncodedKey9();
            // When getEncodedKey9() returns "0", nothing is done at all and holderView keeps
            // whatever it showed before.
            if ("0".equals(audienceNetworkSwitch)) {
            } else {
                // The layout is inflated without attaching, then swapped in after the old children
                // are cleared, so the holder has exactly one child.
                adContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_small_facebook, holderView, false);
                holderView.removeAllViews();
                holderView.addView(adContainer);
                iconView = (ImageView) adContainer.findViewById(R.id.native_ad_icon);
                titleView = (TextView) adContainer.findViewById(R.id.native_ad_title);
                callToActionButton = (Button) adContainer.findViewById(R.id.native_ad_call_to_action);
                // The holder stays hidden unless an ad is bound. If the head entry has no
                // NativeAd, the call ends with the holder GONE and no fallback.
                holderView.setVisibility(View.GONE);
                // Secondary ads take priority over primary ones.
                if (secondaryAds != null && secondaryAds.size() > 0) {
                    if (secondaryAds.get(0).getNativeAd() != null) {
                        holderView.setVisibility(View.VISIBLE);
                        // Clears any earlier binding of this ad before it is registered on
                        // holderView.
                        secondaryAds.get(0).getNativeAd().unregisterView();
                        secondaryAds.get(0).setShown(true);
                        titleView.setText(secondaryAds.get(0).getNativeAd().getAdTitle());
                        callToActionButton.setText(secondaryAds.get(0).getNativeAd().getAdCallToAction());
                        NativeAd.downloadAndDisplayImage(secondaryAds.get(0).getNativeAd().getAdIcon(), iconView);
                        LinearLayout adChoicesContainer = (LinearLayout) adContainer.findViewById(R.id.ad_choices_container);
                        AdChoicesView adChoicesView = new AdChoicesView(context, secondaryAds.get(0).getNativeAd(), true);
                        adChoicesContainer.addView(adChoicesView);
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(titleView);
                        clickableViews.add(callToActionButton);
                        clickableViews.add(iconView);
                        clickableViews.add(titleView);
                        clickableViews.add(callToActionButton);
                        secondaryAds.get(0).getNativeAd().registerViewForInteraction(holderView, clickableViews);
                        // Removed only after registration, so every ad shown here leaves its pool
                        // and is never shown twice by this class.
                        secondaryAds.remove(0);
                        // Stores the show time under "native_ad"/"show_native_ad_time". The write
                        // is asynchronous.
                        SharedPreferences preferences = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("show_native_ad_time", System.currentTimeMillis());
                        editor.apply();
                    }
                } else {
                    if (primaryAds != null && primaryAds.size() > 0) {
                        if (primaryAds.get(0).getNativeAd() != null) {
                            holderView.setVisibility(View.VISIBLE);
                            primaryAds.get(0).getNativeAd().unregisterView();
                            primaryAds.get(0).setShown(true);
                            titleView.setText(primaryAds.get(0).getNativeAd().getAdTitle());
                            callToActionButton.setText(primaryAds.get(0).getNativeAd().getAdCallToAction());
                            NativeAd.downloadAndDisplayImage(primaryAds.get(0).getNativeAd().getAdIcon(), iconView);
                            LinearLayout adChoicesContainer = (LinearLayout) adContainer.findViewById(R.id.ad_choices_container);
                            AdChoicesView adChoicesView = new AdChoicesView(context, primaryAds.get(0).getNativeAd(), true);
                            adChoicesContainer.addView(adChoicesView);
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(titleView);
                            clickableViews.add(callToActionButton);
                            clickableViews.add(iconView);
                            clickableViews.add(titleView);
                            clickableViews.add(callToActionButton);
                            primaryAds.get(0).getNativeAd().registerViewForInteraction(holderView, clickableViews);
                            primaryAds.remove(0);
                            SharedPreferences preferences = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putLong("show_native_ad_time", System.currentTimeMillis());
                            editor.apply();
                        }
                    } else {
                        // Reached only when both pools are empty.
                        BannerAdManager.getInstance().showBannerAd(context, holderView);
                    }
                }
            }
        }
    }

    /**
     * One step of a waterfall. adSlot is an index into the comma-separated list from
     * getEncodedKey1(). When this source cannot serve, the same holder is passed to AdDispatcher
     * with adSlot + 1. isEcpm picks showNativeEcpm or showNative.
     */
    public void showNativeAd(final Context context, final RelativeLayout holderView, final int adSlot, final boolean isEcpm) {
        if(!AppUtils.isSocialAppInstalled(context, 0)) {
            // Last index of the list. For example, "a,b,c" gives 2, so slots 0 and 1 forward and
            // slot 2 ends the chain.
            int lastIndex = EncodedKeys.getEncodedKey1().split(",").length - 1;
            // Uses != rather than <. A slot past the end, such as 5 with a last index of 2, still
            // forwards here, while the branches further down stop it.
            if (adSlot != lastIndex) {
                if (isEcpm) {
                    AdDispatcher.getInstance().showNativeEcpm(context, holderView, adSlot + 1);
                } else {
                    AdDispatcher.getInstance().showNative(context, holderView, adSlot + 1);
                }
            }
        } else {
            final String audienceNetworkSwitch = EncodedKeys.getEncodedKey9();
            if ("0".equals(audienceNetworkSwitch)) {
                int lastIndex = EncodedKeys.getEncodedKey1().split(",").length - 1;
                if (adSlot != lastIndex) {
                    if(isEcpm) {
                        AdDispatcher.getInstance().showNativeEcpm(context, holderView, adSlot + 1);
                    } else {
                        AdDispatcher.getInstance().showNative(context, holderView, adSlot + 1);
                    }
                }
            } else {
                // Full layout: it adds media, social context and body to the fields used by the
                // small one.
                adContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.native_ad_layout, holderView, false);
                holderView.removeAllViews();
                holderView.addView(adContainer);
                iconView = (ImageView) adContainer.findViewById(R.id.native_ad_icon);
                titleView = (TextView) adContainer.findViewById(R.id.native_ad_title);
                mediaView = (MediaView) adContainer.findViewById(R.id.native_ad_media_xc);
                socialContextView = (TextView) adContainer.findViewById(R.id.native_ad_social_context);
                bodyView = (TextView) adContainer.findViewById(R.id.native_ad_body);
                callToActionButton = (Button) adContainer.findViewById(R.id.native_ad_call_to_action);
                // Hidden until an ad is bound. On every fallback path below it stays GONE while
                // the next slot takes over the same holder.
                holderView.setVisibility(View.GONE);
                // Secondary first. If its head has no NativeAd, the call goes to the next slot
                // without trying primaryAds.
                if (secondaryAds != null && secondaryAds.size() > 0) {
                    if (secondaryAds.get(0).getNativeAd() != null) {
                        holderView.setVisibility(View.VISIBLE);
                        secondaryAds.get(0).getNativeAd().unregisterView();
                        secondaryAds.get(0).setShown(true);
                        titleView.setText(secondaryAds.get(0).getNativeAd().getAdTitle());
                        socialContextView.setText(secondaryAds.get(0).getNativeAd().getAdSocialContext());
                        bodyView.setText(secondaryAds.get(0).getNativeAd().getAdBody());
                        callToActionButton.setText(secondaryAds.get(0).getNativeAd().getAdCallToAction());
                        NativeAd.downloadAndDisplayImage(secondaryAds.get(0).getNativeAd().getAdIcon(), iconView);

                        // Media is bound to the same NativeAd that is registered for clicks below.
                        mediaView.setNativeAd(secondaryAds.get(0).getNativeAd());
                        LinearLayout adChoicesContainer = (LinearLayout) adContainer.findViewById(R.id.ad_choices_container);
                        AdChoicesView adChoicesView = new AdChoicesView(context, secondaryAds.get(0).getNativeAd(), true);
                        adChoicesContainer.addView(adChoicesView);
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(titleView);
                        clickableViews.add(callToActionButton);
                        clickableViews.add(iconView);
                        clickableViews.add(titleView);
                        clickableViews.add(mediaView);
                        clickableViews.add(socialContextView);
                        clickableViews.add(bodyView);
                        clickableViews.add(callToActionButton);
                        secondaryAds.get(0).getNativeAd().registerViewForInteraction(holderView, clickableViews);
                        // Removed from the pool so the ad is shown at most once.
                        secondaryAds.remove(0);
                        SharedPreferences preferences = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("show_native_ad_time", System.currentTimeMillis());
                        editor.apply();
                    } else {
                        // Uses <, so only slots below the last index move on. For example, slot 5
                        // with a last index of 2 stops here.
                        int lastIndex = EncodedKeys.getEncodedKey1().split(",").length - 1;
                        if (adSlot < lastIndex) {
                            if(isEcpm) {
                                AdDispatcher.getInstance().showNativeEcpm(context, holderView, adSlot + 1);
                            } else {
                                AdDispatcher.getInstance().showNative(context, holderView, adSlot + 1);
                            }
                        }
                    }
                } else if (primaryAds != null && primaryAds.size() > 0) {
                    if (primaryAds.get(0).getNativeAd() != null) {
                        holderView.setVisibility(View.VISIBLE);
                        primaryAds.get(0).getNativeAd().unregisterView();
                        primaryAds.get(0).setShown(true);
                        titleView.setText(primaryAds.get(0).getNativeAd().getAdTitle());
                        socialContextView.setText(primaryAds.get(0).getNativeAd().getAdSocialContext());
                        bodyView.setText(primaryAds.get(0).getNativeAd().getAdBody());
                        callToActionButton.setText(primaryAds.get(0).getNativeAd().getAdCallToAction());
                        NativeAd.downloadAndDisplayImage(primaryAds.get(0).getNativeAd().getAdIcon(), iconView);

                        mediaView.setNativeAd(primaryAds.get(0).getNativeAd());
                        LinearLayout adChoicesContainer = (LinearLayout) adContainer.findViewById(R.id.ad_choices_container);
                        AdChoicesView adChoicesView = new AdChoicesView(context, primaryAds.get(0).getNativeAd(), true);
                        adChoicesContainer.addView(adChoicesView);
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(titleView);
                        clickableViews.add(callToActionButton);
                        clickableViews.add(iconView);
                        clickableViews.add(titleView);
                        clickableViews.add(mediaView);
                        clickableViews.add(socialContextView);
                        clickableViews.add(bodyView);
                        clickableViews.add(callToActionButton);
                        primaryAds.get(0).getNativeAd().registerViewForInteraction(holderView, clickableViews);
                        primaryAds.remove(0);
                        SharedPreferences preferences = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("show_native_ad_time", System.currentTimeMillis());
                        editor.apply();
                    } else {
                        int lastIndex = EncodedKeys.getEncodedKey1().split(",").length - 1;
                        if (adSlot < lastIndex) {
                            if(isEcpm) {
                                AdDispatcher.getInstance().showNativeEcpm(context, holderView, adSlot + 1);
                            } else {
                                AdDispatcher.getInstance().showNative(context, holderView, adSlot + 1);
                            }
                        }
                    }
                } else {
                    int lastIndex = EncodedKeys.getEncodedKey1().split(",").length - 1;
                    if (adSlot < lastIndex) {
                        if(isEcpm) {
                            AdDispatcher.getInstance().showNativeEcpm(context, holderView, adSlot + 1);
                        } else {
                            AdDispatcher.getInstance().showNative(context, holderView, adSlot + 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as loadPrimaryAds, but for adUnitSlot4 and secondaryAds, with its own cap, load
     * time and error backoffs. The two pools never throttle each other.
     */
    public void loadSecondaryAds(final Context context) {
        try {
            if(AppUtils.isSocialAppInstalled(context, 0)) {
                if (!TextUtils.isEmpty(AdUnitIds.adUnitSlot4) &&
                        AdListFilter.countRecent(secondaryAds) < secondaryMaxCount &&
                        AdListFilter.countAvailable(secondaryAds) <= 5) {
                    long currentTimestamp = System.currentTimeMillis();
                    if ((lastSecondaryLoadTime == null || Math.abs(currentTimestamp - lastSecondaryLoadTime) > 1000 * 60) &&
                            Math.abs(currentTimestamp - lastSecondaryError1002Time) > 1000 * 60 * 60 &&
                            Math.abs(currentTimestamp - lastSecondaryError1001Time) > 1000 * 60 * 10) {
                        // Up to 3 ads per request, as in the primary load.
                        final NativeAdsManager adsManager = new NativeAdsManager(context, AdUnitIds.adUnitSlot4, 3);

                        adsManager.setListener(new NativeAdsManager.Listener() {
                            @Override
                            public void onAdsLoaded() {
                                int count = adsManager.getUniqueNativeAdCount();
                                for (int i = 0; i < count; i++) {
                                    NativeAd nativeAd = adsManager.nextNativeAd();
                                    if (nativeAd != null && nativeAd.isAdLoaded()) {
                                        CachedAd ad = new CachedAd();
                                        ad.setNativeAd(nativeAd);
                                        ad.setLoadTime(System.currentTimeMillis());
                                        ad.setShown(false);
                                        secondaryAds.add(0, ad);
                                    }
                                }

                                // Assigned back to the static field, as in the primary load.
                                secondaryAds = AdListFilter.keepRecentNative(secondaryAds);
                                secondaryAds = AdListFilter.dropShownNative(secondaryAds);

                                lastSecondaryLoadTime = System.currentTimeMillis();
                            }

                            @Override
                            public void onAdError(AdError adError) {
                                if (adError.getErrorCode() == 1002) {
                                    lastSecondaryError1002Time = System.currentTimeMillis();
                                }

                                if (adError.getErrorCode() == 1001) {
                                    lastSecondaryError1001Time = System.currentTimeMillis();
                                }
                            }
                        });
                        adsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
