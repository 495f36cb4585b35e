/*
 * Shows Google Mobile Ads native express views in a caller's RelativeLayout, taking a preloaded
 * view from one of two caches or loading one on demand. Two preload methods each build a
 * screen-sized NativeExpressAdView for one ad unit id and, when it loads, put it at the front of
 * their list and pass the list through AdListHelper. showNativeAd hands off to AdDispatcher when
 * getEncodedKey8 returns "0". Otherwise it shows the front ecpm entry, then the front click-rate
 * entry, and with both empty it calls loadNativeAdInto. That method tries nativeAdUnitId1, retries
 * once with nativeAdUnitId2 on failure, and on a second failure passes to the next index through
 * AdDispatcher.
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

/**
 * 匹配并显示LOGO、文案、图片和视频广告
 */

public class NativeAdLoader {

    /**
     * Shared instance, created on the first getInstance call; both caches and the view fields live
     * on it.
     */
    private static NativeAdLoader instance = null;


    //点击率高的原生
    public List<NativeAdItem> nativeAds = new ArrayList<>();

    //ecpm 高的原生
    public List<NativeAdItem> ecpmNativeAds = new ArrayList<>();


    //-----------视频生命周期-------------------------///
    private VideoController videoController;
    /**
     * Holds the view last shown from a cache or loaded by loadNativeAdInto; the preload methods
     * use a local of the same name instead.
     */
    private NativeExpressAdView adView;

    public static NativeAdLoader getInstance() {
        if (instance == null) {
            instance = new NativeAdLoader();
        }
        return instance;
    }

    /**
     * Builds and loads a view into flNativeView, then puts flNativeView into nativeRl. index and
     * ecpmAd are used only to pick the next source if both ad unit ids fail.
     */
    private void loadNativeAdInto(Context context,RelativeLayout nativeRl,int index,boolean ecpmAd,FrameLayout flNativeView) {
        adView = new NativeExpressAdView(context);
        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));

        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();

        display.getMetrics(outMetrics);

        int screenDp = AppUtils.pxToDp(context, outMetrics.widthPixels, 0);
        // Width is the AppUtils.pxToDp result minus 20, kept within 280..1200. A result of 360
        // gives 340.
        int wdp = screenDp - 20;
        if (wdp < 280) {
            wdp = 280;
        } else if (wdp > 1200) {
            wdp = 1200;
        }
        // Integer math: a width of 340 gives 159*340/320 = 168, minus 20 is 148, which is raised
        // to 250. The height leaves 250 only for widths of 544 and up, and at the 1200 width cap
        // it is 576.
        int hdp = 159 * wdp / 320 - 20;
        if (hdp < 250) {
            hdp = 250;
        } else if (hdp > 1200) {
            hdp = 1200;
        }

        AdSize adSize = new AdSize(wdp, hdp);

        AdRequest adRequest = new AdRequest.Builder().build();
        // The first on-demand attempt uses nativeAdUnitId1; the retry in onAdFailedToLoad uses
        // nativeAdUnitId2.
        adView.setAdUnitId(AdUnitIds.nativeAdUnitId1);
        adView.setAdSize(adSize);
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        adView.setVideoOptions(videoOptions);
        // The field is overwritten by every load, so it refers to the most recently built view
        // only.
        videoController = adView.getVideoController();
        videoController
                .setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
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
                // On failure, a second view with the same sizing and nativeAdUnitId2 replaces the
                // adView field. The failed view stays in flNativeView until it is cleared below.
                adView = new NativeExpressAdView(context);
                WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));

                Display display = windowManager.getDefaultDisplay();

                DisplayMetrics outMetrics = new DisplayMetrics();

                display.getMetrics(outMetrics);
                int screenDp = AppUtils.pxToDp(context, outMetrics.widthPixels, 0);
                int wdp = screenDp - 20;
                if (wdp < 280) {
                    wdp = 280;
                } else if (wdp > 1200) {
                    wdp = 1200;
                }
                int hdp = 159 * wdp / 320 - 20;
                if (hdp < 250) {
                    hdp = 250;
                } else if (hdp > 1200) {
                    hdp = 1200;
                }

                AdSize adSize = new AdSize(wdp, hdp);

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.setAdUnitId(AdUnitIds.nativeAdUnitId2);
                adView.setAdSize(adSize);
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                adView.setVideoOptions(videoOptions);
                videoController = adView.getVideoController();
                videoController
                        .setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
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
                        // A second failure passes the call on unless index is the last
                        // comma-separated entry of getEncodedKey2. ecpmAd decides which
                        // AdDispatcher method receives it.
                        if(index < EncodedKeys.getEncodedKey2().split(",").length - 1){
                            //执行下一家
                            if(ecpmAd){
                                AdDispatcher.getInstance().showNativeEcpm(context,nativeRl,index + 1);
                            }else{
                                AdDispatcher.getInstance().showNative(context,nativeRl,index + 1);
                            }
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // showNativeAd hides the container before calling here, so it becomes
                        // visible only once the retry view loads.
                        nativeRl.setVisibility(View.VISIBLE);
                        //记录时间
                        SharedPreferences sp = context.getSharedPreferences("native_ad", 0);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putLong("show_native_ad_time",System.currentTimeMillis());
                        editor.apply();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });
                adView.loadAd(adRequest);
                // A View can have only one parent, and addView throws if it already has one. Note
                // that removeAllViews on that parent also clears its other children.
                flNativeView.removeAllViews();
                ViewGroup parent = (ViewGroup) adView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                flNativeView.addView(adView);
                // nativeRl ends up holding only flNativeView, which wraps the retry view.
                nativeRl.removeAllViews();
                nativeRl.addView(flNativeView);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // This is the success path for the first ad unit id: the hidden container is
                // revealed and the show time is stored in "native_ad".
                nativeRl.setVisibility(View.VISIBLE);
                //记录时间
                SharedPreferences sp = context.getSharedPreferences("native_ad", 0);
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("show_native_ad_time",System.currentTimeMillis());
                editor.apply();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        // The view is loaded and attached at once, but stays invisible inside the hidden container
        // until onAdLoaded runs.
        adView.loadAd(adRequest);
        flNativeView.removeAllViews();
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        flNativeView.addView(adView);
        nativeRl.removeAllViews();
        nativeRl.addView(flNativeView);
    }

    public void preloadAdxNativeAd(Context context){
        // The count is checked when a request starts, so up to 6 entries or more can end up cached
        // when requests overlap.
        if(!TextUtils.isEmpty(AdUnitIds.nativeAdUnitId2) && nativeAds.size() <= 5){
            Log.e("ad_native_adx","开始加载adx 点击率高的原生,size: " + nativeAds.size());
            // The local view is captured by the listener below, so each request caches its own
            // view even if this method runs again before it loads.
            NativeExpressAdView adView = new NativeExpressAdView(context);
            WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));

            Display display = windowManager.getDefaultDisplay();

            DisplayMetrics outMetrics = new DisplayMetrics();

            display.getMetrics(outMetrics);

            int screenDp = AppUtils.pxToDp(context, outMetrics.widthPixels, 0);
            int wdp = screenDp - 20;
            if (wdp < 280) {
                wdp = 280;
            } else if (wdp > 1200) {
                wdp = 1200;
            }
            int hdp = 159 * wdp / 320 - 20;
            if (hdp < 250) {
                hdp = 250;
            } else if (hdp > 1200) {
                hdp = 1200;
            }
            AdSize adSize = new AdSize(wdp, hdp);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdUnitId(AdUnitIds.nativeAdUnitId2);
            adView.setAdSize(adSize);
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            adView.setVideoOptions(videoOptions);
            // Only the shared videoController field is overwritten here; the adView field is left
            // unchanged.
            videoController = adView.getVideoController();
            videoController
                    .setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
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
                    Log.e("ad_native_adx","adx 点击率高的原生加载失败： " + i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Unlike the interstitial loader, there is no isLoaded check; the view is
                    // cached as soon as onAdLoaded fires.
                    NativeAdItem item = new NativeAdItem();
                    item.setAdView(adView);
                    item.setShown(false);
                    item.setLoadTime(System.currentTimeMillis());
                    // The newest view goes to index 0, which is the entry showNativeAd picks.
                    nativeAds.add(0,item);

                    // The helpers return new lists, so the field must be reassigned each time.
                    nativeAds = AdListHelper.keepRecentNative(nativeAds);

                    nativeAds = AdListHelper.dropShownNative(nativeAds);

                    Log.e("ad_native_adx","adx 点击率高的原生加载成功,size: " + nativeAds.size());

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
     * 显示缓存的adx原生，没有缓存时直接加载
     *
     * @param ecpmAd 交给下一家时调用ecpm高的原生还是普通原生
     */
    public void showNativeAd(Context context,RelativeLayout view,int index,boolean ecpmAd) {
        // A null container returns without handing the call to the next source.
        if (view == null) {
            return;
        }
        // When getEncodedKey8 returns "0", this source is skipped entirely and the call goes to
        // the next index unless this is the last one; either way nothing is shown here.
        if("0".equals(EncodedKeys.getEncodedKey8())){
            //没有adx
            if(index < EncodedKeys.getEncodedKey2().split(",").length - 1){
                //执行下一家
                if(ecpmAd){
                    AdDispatcher.getInstance().showNativeEcpm(context,view,index + 1);
                }else{
                    AdDispatcher.getInstance().showNative(context,view,index + 1);
                }
            }
            return;
        }
        // The container is hidden before a source is chosen. Each branch shows it again:
        // immediately for a cached view, or on load for a fresh one.
        view.setVisibility(View.GONE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot false, the inflated frame takes its layout params from view but is not
        // added until a branch adds it.
        FrameLayout flNativeView = (FrameLayout) inflater.inflate(R.layout.adx_native_view,view,false);

        if(ecpmNativeAds != null && ecpmNativeAds.size() > 0 && ecpmNativeAds.get(0) != null){
            view.setVisibility(View.VISIBLE);

            flNativeView.removeAllViews();
            // Taking a cached view also sets the adView field, so it tracks what is currently
            // shown.
            this.adView = ecpmNativeAds.get(0).getAdView();
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            flNativeView.addView(adView);

            // This replaces the preload listener, so that listener's logging and caching callbacks
            // stop for this view once it is shown.
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            view.removeAllViews();
            view.addView(flNativeView);

            // The entry is marked shown and removed, so a view is placed in only one container.
            ecpmNativeAds.get(0).setShown(true);
            ecpmNativeAds.remove(0);
            //记录时间
            SharedPreferences sp = context.getSharedPreferences("native_ad", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("show_native_ad_time",System.currentTimeMillis());
            editor.apply();
            return;
        }else if(nativeAds != null && nativeAds.size() > 0 && nativeAds.get(0) != null){
            view.setVisibility(View.VISIBLE);

            flNativeView.removeAllViews();
            this.adView = nativeAds.get(0).getAdView();
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            flNativeView.addView(adView);

            adView.setAdListener(new AdListener(){
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            view.removeAllViews();
            view.addView(flNativeView);

            nativeAds.get(0).setShown(true);
            nativeAds.remove(0);

            //记录时间
            SharedPreferences sp = context.getSharedPreferences("native_ad", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("show_native_ad_time",System.currentTimeMillis());
            editor.apply();
            return;
        }

        // With both caches empty, a fresh load starts into the hidden container, which
        // loadNativeAdInto reveals on success.
        loadNativeAdInto(context, view,index,ecpmAd,flNativeView);
    }


    public void preloadEcpmNativeAd(Context context){
        // Same flow as preloadAdxNativeAd, but it uses nativeAdUnitId1 and fills ecpmNativeAds.
        if(!TextUtils.isEmpty(AdUnitIds.nativeAdUnitId1) && ecpmNativeAds.size() <= 5){
            Log.e("ad_native_adx","开始加载adx ecpm高的原生,size: " + ecpmNativeAds.size());
            NativeExpressAdView adView = new NativeExpressAdView(context);
            WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));

            Display display = windowManager.getDefaultDisplay();

            DisplayMetrics outMetrics = new DisplayMetrics();

            display.getMetrics(outMetrics);

            int screenDp = AppUtils.pxToDp(context, outMetrics.widthPixels, 0);
            int wdp = screenDp - 20;
            if (wdp < 280) {
                wdp = 280;
            } else if (wdp > 1200) {
                wdp = 1200;
            }
            int hdp = 159 * wdp / 320 - 20;
            if (hdp < 250) {
                hdp = 250;
            } else if (hdp > 1200) {
                hdp = 1200;
            }

            AdSize adSize = new AdSize(wdp, hdp);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdUnitId(AdUnitIds.nativeAdUnitId1);
            adView.setAdSize(adSize);
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            adView.setVideoOptions(videoOptions);
            videoController = adView.getVideoController();
            videoController
                    .setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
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
                    Log.e("ad_native_adx","adx ecpm高的原生加载失败： " + i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    NativeAdItem item = new NativeAdItem();
                    item.setAdView(adView);
                    item.setShown(false);
                    item.setLoadTime(System.currentTimeMillis());
                    // Front insertion keeps the newest ecpm view first for showNativeAd.
                    ecpmNativeAds.add(0,item);

                    ecpmNativeAds = AdListHelper.keepRecentNative(ecpmNativeAds);

                    ecpmNativeAds = AdListHelper.dropShownNative(ecpmNativeAds);

                    Log.e("ad_native_adx","adx ecpm高的原生加载成功,size: " + ecpmNativeAds.size());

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
