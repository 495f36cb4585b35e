/*
 * Shows AdMob native express ads inside a caller's RelativeLayout, using two caches that the load
 * methods fill. loadAdmobNative and loadEcpmNative each request one ad and, on success, push it to
 * the head of nativeAds or ecpmNativeAds. showNativeAd hands out the eCPM head first, then the
 * plain head, and only when both are empty loads a live ad through fillNativeAd. When key 8 is "0"
 * or a live load fails, control returns to AdDispatcher with index + 1 so the next configured
 * source is tried.
 */
package com.meltavik.smart.libs.grhty.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.libs.libs.R;
import com.meltavik.smart.libs.grhty.grhty.AdUnitIds;
import com.meltavik.smart.libs.grhty.grhty.AppUtils;
import com.meltavik.smart.libs.grhty.grhty.EncodedKeys;
import com.meltavik.smart.libs.adlib.model.NativeAdItem;

import java.util.ArrayList;
import java.util.List;

public class NativeAdManager {
  private static NativeAdManager instance = null;
  /**
   * View most recently shown or built here; each show or live load overwrites it, so it only ever
   * refers to the latest one.
   */
  private NativeExpressAdView adView;
  /**
   * Controller of the latest view built by any method; each build replaces it.
   */
  private VideoController videoController;
  /**
   * Cache of loaded high-click ads, newest first. showNativeAd consumes index 0, and each
   * successful load reassigns the list to what AdListHelper returns, so code holding an old
   * reference may see a stale list.
   */
  public List<NativeAdItem> nativeAds = new ArrayList<>();
  /**
   * Same kind of cache for the high-eCPM unit; showNativeAd checks it before nativeAds.
   */
  public List<NativeAdItem> ecpmNativeAds = new ArrayList<>();

  public static NativeAdManager getInstance() {
    if (instance == null) {
      instance = new NativeAdManager();
    }
    return instance;
  }

  public void showNativeAd(Context context, RelativeLayout container, int index, boolean isEcpm) {
    if (container == null) {
      return;
    }
    // Key 8 equal to "0" skips this source and moves to the next position, but only while index is
    // below the last position of key 2's list, for both chains. For example, with key 2 "3,1,2",
    // index 0 tries index 1, while index 2 stops. A null key 8 does not match and falls into the
    // show path.
    if ("0".equals(EncodedKeys.getEncodedKey8())) {
      if (index < EncodedKeys.getEncodedKey2().split(",").length - 1) {
        if (isEcpm) {
          AdDispatcher.getInstance().showNativeEcpm(context, container, index + 1);
        } else {
          AdDispatcher.getInstance().showNative(context, container, index + 1);
        }
      }
    } else {
      // The container stays hidden until an ad is actually placed: a cached ad makes it visible at
      // once, a live load only in onAdLoaded.
      container.setVisibility(View.GONE);
      LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      FrameLayout frameLayout = (FrameLayout) inflater
          .inflate(R.layout.adx_native_view, container, false);
      // The eCPM cache wins over the plain cache; its head is the newest load because the loaders
      // insert at index 0.
      if (ecpmNativeAds != null && ecpmNativeAds.size() > 0 && ecpmNativeAds.get(0) != null) {
        container.setVisibility(View.VISIBLE);
        frameLayout.removeAllViews();
        adView = ecpmNativeAds.get(0).getAdView();
        // A cached view may still be attached to an earlier frame, and a ViewGroup throws when
        // adding a view that already has a parent. The view is therefore detached first;
        // removeAllViews also clears that old frame's other children.
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
          parent.removeAllViews();
        }
        frameLayout.addView(adView);
        // Replacing the listener drops the loader's callback, so a later onAdLoaded of this view
        // no longer adds it back to the cache.
        adView.setAdListener(new AdListener() {
          @Override
          public void onAdOpened() {
            super.onAdOpened();
          }
        });
        container.removeAllViews();
        container.addView(frameLayout);
        // Marking the head shown and removing it means each cached ad is handed out once; the next
        // call gets the next-newest.
        ecpmNativeAds.get(0).setShown(true);
        ecpmNativeAds.remove(0);
        SharedPreferences sp = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("show_native_ad_time", System.currentTimeMillis());
        editor.apply();
      } else if (nativeAds != null && nativeAds.size() > 0 && nativeAds.get(0) != null) {
        container.setVisibility(View.VISIBLE);
        frameLayout.removeAllViews();
        adView = nativeAds.get(0).getAdView();
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
          parent.removeAllViews();
        }
        frameLayout.addView(adView);
        adView.setAdListener(new AdListener() {
          @Override
          public void onAdOpened() {
            super.onAdOpened();
          }
        });
        container.removeAllViews();
        container.addView(frameLayout);
        nativeAds.get(0).setShown(true);
        nativeAds.remove(0);
        SharedPreferences sp = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("show_native_ad_time", System.currentTimeMillis());
        editor.apply();
      } else {
        fillNativeAd(context, container, index, isEcpm, frameLayout);
      }
    }
  }

  /**
   * Builds a fresh view, starts its load and attaches it to the frame and container right away; a
   * failure hands the slot to the next position. It always uses the high-click unit id, whatever
   * isEcpm is.
   */
  private void fillNativeAd(Context context, RelativeLayout container, int index, boolean isEcpm,
                            FrameLayout frameLayout) {
    adView = new NativeExpressAdView(context);
    AdSize adSize;
    WindowManager wm = (WindowManager) context
        .getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    DisplayMetrics dm = new DisplayMetrics();
    display.getMetrics(dm);
    // Width in dp is the screen width minus 20, clamped to 280..1200. Height is width*159/320
    // minus 20 using integer division, clamped to 250..1200. For example, a 360 dp screen gives
    // 340 wide and 340*159/320-20 = 148, raised to 250, while 800 dp gives 780 by 367.
    int screenWidth = AppUtils.pxToDp(context, dm.widthPixels, 0);
    int adWidth = screenWidth - 20;
    if (adWidth < 280) {
      adWidth = 280;
    } else if (adWidth > 1200) {
      adWidth = 1200;
    }
    int adHeight = (adWidth * 159 / 320 - 20);
    if (adHeight < 250) {
      adHeight = 250;
    } else if (adHeight > 1200) {
      adHeight = 1200;
    }
    adSize = new AdSize(adWidth, adHeight);
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.setAdUnitId(AdUnitIds.highClickNativeUnitId);
    adView.setAdSize(adSize);
    VideoOptions videoOptions =
        new VideoOptions.Builder()
            .setStartMuted(true)
            .build();
    adView.setVideoOptions(videoOptions);
    videoController = adView.getVideoController();
    videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
      @Override
      public void onVideoEnd() {
        super.onVideoEnd();
      }
    });
    adView.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        super.onAdClosed();
      }

      @Override
      public void onAdFailedToLoad(int i) {
        // 原生广告加载失败时，尝试顺序中的下一个广告源
        super.onAdFailedToLoad(i);
        // The dispatcher call replaces this frame in the container with whatever the next source
        // places there.
        if (index < EncodedKeys.getEncodedKey2().split(",").length - 1) {
          if (isEcpm) {
            AdDispatcher.getInstance().showNativeEcpm(context, container, index + 1);
          } else {
            AdDispatcher.getInstance().showNative(context, container, index + 1);
          }
        }
      }

      @Override
      public void onAdLeftApplication() {
        super.onAdLeftApplication();
      }

      @Override
      public void onAdLoaded() {
        // 原生广告数据加载成功
        super.onAdLoaded();
        // The time is recorded only when the live load succeeds, so a failed attempt leaves the
        // previous value in place.
        container.setVisibility(View.VISIBLE);
        SharedPreferences sp = context.getSharedPreferences("native_ad",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("show_native_ad_time", System.currentTimeMillis());
        editor.apply();
      }

      @Override
      public void onAdOpened() {
        super.onAdOpened();
      }
    });
    // Loading is asynchronous, so the view is attached immediately but stays unseen inside the
    // hidden container until onAdLoaded.
    adView.loadAd(adRequest);
    frameLayout.removeAllViews();
    ViewGroup parent = (ViewGroup) adView.getParent();
    if (parent != null) {
      parent.removeAllViews();
    }
    frameLayout.addView(adView);
    container.removeAllViews();
    container.addView(frameLayout);
  }

  /**
   * Starts one request to the high-click unit when its id is non-empty and the cache holds at most
   * 5 items. The size only grows when a load finishes, so several quick calls can each pass the
   * check and start parallel requests. Failures are only logged; nothing here retries.
   */
  public void loadAdmobNative(Context context) {
    if (!TextUtils.isEmpty(AdUnitIds.highClickNativeUnitId) && nativeAds.size() <= 5) {
      Log.e("ad_native_admob", "开始加载admob 点击率高的原生,size: " + nativeAds.size());
      // This final local shadows the field, so each listener caches its own view rather than
      // whatever the field holds when the callback runs.
      final NativeExpressAdView adView = new NativeExpressAdView(context);
      AdSize adSize;
      WindowManager wm = (WindowManager) context
          .getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      DisplayMetrics dm = new DisplayMetrics();
      display.getMetrics(dm);
      int screenWidth = AppUtils.pxToDp(context, dm.widthPixels, 0);
      int adWidth = screenWidth - 20;
      if (adWidth < 280) {
        adWidth = 280;
      } else if (adWidth > 1200) {
        adWidth = 1200;
      }
      int adHeight = (adWidth * 159 / 320 - 20);
      if (adHeight < 250) {
        adHeight = 250;
      } else if (adHeight > 1200) {
        adHeight = 1200;
      }
      adSize = new AdSize(adWidth, adHeight);
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.setAdUnitId(AdUnitIds.highClickNativeUnitId);
      adView.setAdSize(adSize);
      VideoOptions videoOptions =
          new VideoOptions.Builder()
              .setStartMuted(true)
              .build();
      adView.setVideoOptions(videoOptions);
      videoController = adView.getVideoController();
      videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
        @Override
        public void onVideoEnd() {
          super.onVideoEnd();
        }
      });
      adView.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
          super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int i) {
          super.onAdFailedToLoad(i);
          Log.e("ad_native_admob", "admob 点击率高的原生加载失败： " + i);
        }

        @Override
        public void onAdLeftApplication() {
          super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
          // 原生广告数据加载成功，放入缓存列表
          super.onAdLoaded();
          NativeAdItem nativeAdItem = new NativeAdItem();
          nativeAdItem.setAdView(adView);
          nativeAdItem.setShown(false);
          nativeAdItem.setLoadTime(System.currentTimeMillis());
          // The newest item goes to index 0. The list is then passed through keepRecentNative and
          // dropShownNative, and the field is replaced by what they return.
          nativeAds.add(0, nativeAdItem);
          nativeAds = AdListHelper.keepRecentNative(nativeAds);
          nativeAds = AdListHelper.dropShownNative(nativeAds);
          Log.e("ad_native_admob", "admob 点击率高的原生加载成功,size: " + nativeAds.size());
        }

        @Override
        public void onAdOpened() {
          super.onAdOpened();
        }
      });
      adView.loadAd(adRequest);
    }
  }

  /**
   * Mirror of loadAdmobNative for the high-eCPM unit and ecpmNativeAds, with the same limit of at
   * most 5 cached items before a new request starts.
   */
  public void loadEcpmNative(Context context) {
    if (!TextUtils.isEmpty(AdUnitIds.highEcpmNativeUnitId) && ecpmNativeAds.size() <= 5) {
      Log.e("ad_native_admob", "开始加载admob ecpm高的原生,size: " + ecpmNativeAds.size());
      final NativeExpressAdView adView = new NativeExpressAdView(context);
      AdSize adSize;
      WindowManager wm = (WindowManager) context
          .getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      DisplayMetrics dm = new DisplayMetrics();
      display.getMetrics(dm);
      int screenWidth = AppUtils.pxToDp(context, dm.widthPixels, 0);
      int adWidth = screenWidth - 20;
      if (adWidth < 280) {
        adWidth = 280;
      } else if (adWidth > 1200) {
        adWidth = 1200;
      }
      int adHeight = (adWidth * 159 / 320 - 20);
      if (adHeight < 250) {
        adHeight = 250;
      } else if (adHeight > 1200) {
        adHeight = 1200;
      }
      adSize = new AdSize(adWidth, adHeight);
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.setAdUnitId(AdUnitIds.highEcpmNativeUnitId);
      adView.setAdSize(adSize);
      VideoOptions videoOptions =
          new VideoOptions.Builder()
              .setStartMuted(true)
              .build();
      adView.setVideoOptions(videoOptions);
      videoController = adView.getVideoController();
      videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
        @Override
        public void onVideoEnd() {
          super.onVideoEnd();
        }
      });
      adView.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
          super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int i) {
          super.onAdFailedToLoad(i);
          Log.e("ad_native_admob", "admob ecpm高的原生加载失败： " + i);
        }

        @Override
        public void onAdLeftApplication() {
          super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
          // 原生广告数据加载成功，放入缓存列表
          super.onAdLoaded();
          NativeAdItem nativeAdItem = new NativeAdItem();
          nativeAdItem.setAdView(adView);
          nativeAdItem.setShown(false);
          nativeAdItem.setLoadTime(System.currentTimeMillis());
          // Inserted at the head so showNativeAd, which reads index 0, hands out this newest eCPM
          // ad first.
          ecpmNativeAds.add(0, nativeAdItem);
          ecpmNativeAds = AdListHelper.keepRecentNative(ecpmNativeAds);
          ecpmNativeAds = AdListHelper.dropShownNative(ecpmNativeAds);
          Log.e("ad_native_admob", "admob ecpm高的原生加载成功,size: " + ecpmNativeAds.size());
        }

        @Override
        public void onAdOpened() {
          super.onAdOpened();
        }
      });
      adView.loadAd(adRequest);
    }
  }
}
