/*
 * Keeps two in-memory caches of loaded Google Mobile Ads interstitials, one per ad unit id, and
 * shows the newest entry from them. Each preload method starts one load request, and only when the
 * SDK reports a load does its listener put an entry at the front of its list and pass the list
 * through AdListHelper. showInterstitial takes from the ecpm list first, then the click-rate list,
 * and otherwise hands the call to AdDispatcher with the next index. Both lists are plain
 * ArrayLists that are read and replaced without locking.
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

/**
 * 插页广告匹配显示
 */

public class InterstitialAdLoader {

    /**
     * Shared instance, created on the first getInstance call; both caches live on it.
     */
    private static InterstitialAdLoader instance = null;

    //点击率高的插屏
    private List<InterstitialAdEntry> clickRateAds = new ArrayList<>();

    //ecpm高的插屏
    private List<InterstitialAdEntry> ecpmAds = new ArrayList<>();

    public static InterstitialAdLoader getInstance() {
        if (instance == null) {
            instance = new InterstitialAdLoader();
        }
        return instance;
    }

    /**
     * 加载点击率高的adx插屏
     */
    public void preloadClickRateInterstitial(Context context){
        // The count is checked when a request starts, not when it finishes, so a sixth request can
        // start with 5 cached, and overlapping requests can push the list higher.
        if(!TextUtils.isEmpty(AdUnitIds.interstitialAdUnitId2) && clickRateAds.size() <= 5){
            Log.e("ad_in_adx","开始加载adx 点击率高的插屏,size: " + clickRateAds.size());
            InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(AdUnitIds.interstitialAdUnitId2);
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.e("ad_in_adx","adx 点击率高的插屏加载失败： " + i);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A cache entry is made only when isLoaded confirms the ad, so
                    // showInterstitial can call show on any entry without loading it.
                    if(interstitialAd != null && interstitialAd.isLoaded()){
                        InterstitialAdEntry entry = new InterstitialAdEntry();
                        entry.setLoadTime(System.currentTimeMillis());
                        entry.setShown(false);
                        entry.setInterstitialAd(interstitialAd);

                        // The newest ad goes to index 0, which is the entry showInterstitial
                        // picks.
                        clickRateAds.add(0,entry);

                        //清理不符合条件的
                        clickRateAds = AdListHelper.keepRecentInterstitial(clickRateAds);

                        //已经显示过的
                        clickRateAds = AdListHelper.dropShownInterstitial(clickRateAds);
                        Log.e("ad_in_adx","adx 点击率高的插屏加载成功,size: " + clickRateAds.size());
                    }
                }
            });
        }
    }

    public void showInterstitial(Context context,int index){

        // When getEncodedKey8 returns "0", nothing is shown and the call is not handed to the next
        // source either.
        if("0".equals(EncodedKeys.getEncodedKey8())){
            //不显示adx插屏
            return;
        }

        // Expired entries are dropped before one is picked, so a cache of only expired ads hands
        // on to the next source.
        ecpmAds = AdListHelper.keepRecentInterstitial(ecpmAds);
        clickRateAds = AdListHelper.keepRecentInterstitial(clickRateAds);
        // The ecpm cache takes priority, and the click-rate cache is used only when it is empty.
        if(ecpmAds != null && ecpmAds.size() > 0 && ecpmAds.get(0) != null){
            ecpmAds.get(0).getInterstitialAd().show();
            ecpmAds.get(0).setShown(true);
            // The entry is marked shown and removed, so the same ad cannot be picked twice.
            ecpmAds.remove(0);

            //记录时间
            SharedPreferences sp = context.getSharedPreferences("interstitialAd", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("show_time",System.currentTimeMillis());
            editor.apply();
        }else if(clickRateAds != null && clickRateAds.size() > 0 && clickRateAds.get(0) != null){
            clickRateAds.get(0).getInterstitialAd().show();
            clickRateAds.get(0).setShown(true);
            clickRateAds.remove(0);

            //记录时间
            SharedPreferences sp = context.getSharedPreferences("interstitialAd", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("show_time",System.currentTimeMillis());
            editor.apply();
        }else{
            //adx没有广告可以显示了 给下一家适配器
            if(index < EncodedKeys.getEncodedKey1().split(",").length - 1){
                //显示下一家
                AdDispatcher.getInstance().showInterstitial(context,index + 1);
            }
        }
    }

    /**
     * 加载ecpm高的插屏广告
     */
    public void preloadEcpmInterstitial(Context context){
        // Same flow as the click-rate preload, but it uses interstitialAdUnitId1 and fills
        // ecpmAds.
        if(!TextUtils.isEmpty(AdUnitIds.interstitialAdUnitId1) && ecpmAds.size() <= 5){
            Log.e("ad_in_adx","开始加载adx ecpm高的插屏,size: " + ecpmAds.size());
            InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(AdUnitIds.interstitialAdUnitId1);
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.e("ad_in_adx","adx ecpm高的插屏加载失败： " + i);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if(interstitialAd != null && interstitialAd.isLoaded()){
                        InterstitialAdEntry entry = new InterstitialAdEntry();
                        entry.setLoadTime(System.currentTimeMillis());
                        entry.setShown(false);
                        entry.setInterstitialAd(interstitialAd);

                        ecpmAds.add(0,entry);

                        //清理不符合条件的
                        ecpmAds = AdListHelper.keepRecentInterstitial(ecpmAds);

                        //已经显示过的
                        ecpmAds = AdListHelper.dropShownInterstitial(ecpmAds);
                        Log.e("ad_in_adx","adx ecpm高的插屏加载成功,size: " + ecpmAds.size());
                    }
                }
            });
        }
    }
}
