/*
 * Picks which ad manager serves each request, driven by config strings from EncodedKeys: initAds
 * starts preloads in every manager group whose flag is "1", and each show method reads a
 * comma-separated list and uses the entry at the given index. Callers and managers walk a
 * waterfall by retrying with index + 1. Every show method swallows all exceptions, so bad config
 * or a bad index just shows nothing.
 */
package com.meltavik.smart.libs.grhty.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.meltavik.smart.libs.grhty.grhty.EncodedKeys;

public class AdDispatcher {
  private static AdDispatcher instance = null;

  public static AdDispatcher getInstance() {
    if (instance == null) {
      instance = new AdDispatcher();
    }
    return instance;
  }

  /**
   * Key 9 and key 8 each gate one group of preloads. Both are compared to the literal "1", so null
   * or any other value skips that group.
   */
  public void initAds(Context context) {
    if ("1".equals(EncodedKeys.getEncodedKey9())) {
      NativeAdManager2.getInstance().loadPrimaryAds(context);
      NativeAdManager2.getInstance().loadSecondaryAds(context);
      InterstitialAdManager.getInstance().loadSecondaryInterstitial(context);
      InterstitialAdManager.getInstance().loadPrimaryInterstitial(context);
    }
    if ("1".equals(EncodedKeys.getEncodedKey8())) {
      NativeAdLoader.getInstance().preloadAdxNativeAd(context);
      NativeAdLoader.getInstance().preloadEcpmNativeAd(context);
      BannerAdManager.getInstance().loadSecondaryAd(context);
      BannerAdManager.getInstance().loadPrimaryAd(context);
      InterstitialAdLoader.getInstance().preloadClickRateInterstitial(context);
      InterstitialAdLoader.getInstance().preloadEcpmInterstitial(context);
      BannerAdManager2.getInstance().loadPrimaryBanner(context);
      BannerAdManager2.getInstance().loadSecondaryBanner(context);
      InterstitialAdManager2.getInstance().loadClickRateAd(context);
      InterstitialAdManager2.getInstance().loadEcpmAd(context);
      NativeAdManager.getInstance().loadAdmobNative(context);
      NativeAdManager.getInstance().loadEcpmNative(context);
    }
  }

  public void showInterstitial(Context context, int index) {
    try {
      SharedPreferences sp = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE);
      Long showTime = sp.getLong("show_time", 0);
      // Frequency cap: this continues only if more than key 3 seconds have passed since show_time,
      // e.g. key 3 "30" needs over 30000 ms. A missing time reads as 0, so the first call passes,
      // and a non-numeric key 3 throws and is swallowed below.
      if (Math.abs(System.currentTimeMillis() - showTime) >
          (Integer.valueOf(EncodedKeys.getEncodedKey3()) * 1000)) {
        // The entry at index chooses the source, e.g. "1, 3,4" with index 1 trims to "3" and goes
        // to InterstitialAdManager2. "4" or an unknown code does nothing, an index past the end is
        // skipped, and a negative index throws and is caught.
        String[] inter_list = EncodedKeys.getEncodedKey1().split(",");
        if (index < inter_list.length) {
          Log.e("show_ad_all", "插屏广告 case: " + inter_list[index].trim());
          switch (inter_list[index].trim()) {
            case "1":
              InterstitialAdManager.getInstance().showInterstitial(context, index);
              break;
            case "2":
              InterstitialAdLoader.getInstance().showInterstitial(context, index);
              break;
            case "3":
              InterstitialAdManager2.getInstance().showAd(context, index);
              break;
            case "4":
              break;
          }
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Same positional lookup on key 2 but without a frequency cap; isEcpm=false makes a manager's
   * fallback continue through showNative.
   */
  public void showNative(Context context, RelativeLayout container, int index) {
    try {
      String[] native_list = EncodedKeys.getEncodedKey2().split(",");
      if (index < native_list.length) {
        Log.e("show_ad_all", "原生广告 case: " + native_list[index].trim());
        switch (native_list[index].trim()) {
          case "1":
            NativeAdManager2.getInstance().showNativeAd(context, container, index, false);
            break;
          case "2":
            NativeAdLoader.getInstance().showNativeAd(context, container, index,
                false);
            break;
          case "3":
            NativeAdManager.getInstance().showNativeAd(context, container, index, false);
            break;
          case "4":
            break;
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * eCPM chain driven by key 7: an empty or null key 7 ends the call, and isEcpm=true routes a
   * manager's fallback back into this method.
   */
  public void showNativeEcpm(Context context, RelativeLayout container, int index) {
    try {
      if (!TextUtils.isEmpty(EncodedKeys.getEncodedKey7())) {
        String[] native_list = EncodedKeys.getEncodedKey7().split(",");
        if (index < native_list.length) {
          switch (native_list[index].trim()) {
            case "1":
              NativeAdManager2.getInstance().showNativeAd(context, container, index, true);
              break;
            case "2":
              NativeAdLoader.getInstance().showNativeAd(context, container, index, true);
              break;
            case "3":
              NativeAdManager.getInstance().showNativeAd(context, container, index, true);
              break;
            case "4":
              break;
          }
        }
      }
    } catch (Exception e) {
    }
  }
}
