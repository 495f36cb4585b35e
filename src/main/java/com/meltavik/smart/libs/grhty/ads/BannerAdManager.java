/*
 * Keeps two newest-first lists of loaded banner ads, one per ad unit, and places one in a layout
 * on request. loadPrimaryAd and loadSecondaryAd each start an asynchronous request, and the view
 * joins its list only when the load callback fires. showBannerAd takes the front entry of the
 * primary list, else of the secondary list, else hands the container to BannerAdManager2. Loads
 * must finish before a show can use them; each shown entry leaves its list, so new loads are
 * needed to refill it.
 */
package com.meltavik.smart.libs.grhty.ads;

import android.content.Context;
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

public class BannerAdManager {
    /**
     * Created on the first getInstance call and shared after that, so both lists persist across
     * callers.
     */
    private static BannerAdManager instance = null;
    private List<BannerAdEntry> secondaryAdCache = new ArrayList<>();
    private List<BannerAdEntry> primaryAdCache = new ArrayList<>();

    private AdView currentAdView;

    public static BannerAdManager getInstance(){
        if (instance == null){
            instance = new BannerAdManager();
        }
        return instance;
    }

    public void loadPrimaryAd(Context context){

        // Only finished loads are counted; requests still in flight are not, so repeated calls can
        // each start a load even near the limit.
        if (primaryAdCache.size() <= 10) {
            final AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AdUnitIds.bannerAdUnitId1);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    BannerAdEntry bannerAdEntry = new BannerAdEntry();
                    bannerAdEntry.setAdView(adView);
                    bannerAdEntry.setShown(false);
                    bannerAdEntry.setLoadTime(System.currentTimeMillis());
                    // Inserting at index 0 keeps the newest ad at the front, which is the entry
                    // showBannerAd reads. The helper results replace the field, so later reads see
                    // the filtered list.
                    primaryAdCache.add(0, bannerAdEntry);
                    primaryAdCache = AdListHelper.keepRecentBanner(primaryAdCache);
                    primaryAdCache = AdListHelper.dropShownBanner(primaryAdCache);
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        }
    }

    public void showBannerAd(Context context, RelativeLayout adContainer){
        if (adContainer!=null){
            // The container stays hidden unless a cached ad is placed; on the delegate branch it
            // is still GONE when handed over.
            adContainer.setVisibility(View.GONE);
            adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            if(primaryAdCache != null && primaryAdCache.size()>0){
                adContainer.setVisibility(View.VISIBLE);

                currentAdView = primaryAdCache.get(0).getAdView();

                // An AdView can have only one parent, so it is detached before addView.
                // removeAllViews clears every child of that old parent, not just this ad.
                ViewGroup parent = (ViewGroup) currentAdView.getParent();

                if (parent!=null){
                    parent.removeAllViews();
                }

                adContainer.removeAllViews();
                adContainer.addView(currentAdView);
                primaryAdCache.get(0).setShown(true);
                // The entry is marked shown and dropped, so the same view is not served from the
                // cache again.
                primaryAdCache.remove(0);

                // The show time goes to the "banner_ad" preferences under "show_banner_ad_time",
                // overwriting the previous value.
                context.getSharedPreferences("banner_ad", Context.MODE_PRIVATE).edit()
                        .putLong("show_banner_ad_time", System.currentTimeMillis()).apply();

            } else if (secondaryAdCache != null && secondaryAdCache.size() >0){
                adContainer.setVisibility(View.VISIBLE);

                currentAdView = secondaryAdCache.get(0).getAdView();

                ViewGroup parent = (ViewGroup) currentAdView.getParent();

                if (parent!=null){
                    parent.removeAllViews();
                }

                adContainer.removeAllViews();
                adContainer.addView(currentAdView);
                secondaryAdCache.get(0).setShown(true);
                secondaryAdCache.remove(0);

                context.getSharedPreferences("banner_ad", Context.MODE_PRIVATE).edit()
                        .putLong("show_banner_ad_time", System.currentTimeMillis()).apply();
            }else{
                // Reached only when both lists are empty or null.
                BannerAdManager2.getInstance().showBanner(context, adContainer);
            }
        }
    }

    /**
     * Mirrors loadPrimaryAd but uses bannerAdUnitId2 and fills the secondary list, which is used
     * only when the primary list is empty.
     */
    public void loadSecondaryAd(Context context){
        if (secondaryAdCache.size() <= 10){
            final AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AdUnitIds.bannerAdUnitId2);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    BannerAdEntry bannerAdEntry = new BannerAdEntry();
                    bannerAdEntry.setAdView(adView);
                    bannerAdEntry.setShown(false);
                    bannerAdEntry.setLoadTime(System.currentTimeMillis());
                    secondaryAdCache.add(0, bannerAdEntry);
                    secondaryAdCache = AdListHelper.keepRecentBanner(secondaryAdCache);
                    secondaryAdCache = AdListHelper.dropShownBanner(secondaryAdCache);
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }
}
