package com.meltavik.smart.libs.grhty.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.meltavik.smart.libs.activitysupers.MAccelerateResultSuperActivity;
import com.meltavik.smart.libs.activitysupers.QCleanResultSuperActivity;
import com.meltavik.smart.libs.activitysupers.TPhoneStateSuperActivity;
import com.meltavik.smart.libs.grhty.grhty.AppUtils;
import com.meltavik.smart.libs.grhty.grhty.AdUnitIds;
import com.meltavik.smart.libs.grhty.grhty.EncodedKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two queues of loaded Audience Network interstitials, shows the head of one, and otherwise
 * passes to the next source in AdDispatcher's interstitial order.
 */
public class InterstitialAdManager {
    private static InterstitialAdManager instance = null;
    /**
     * Bound to the Looper of the thread that first calls getInstance(). That thread must have a
     * Looper, or construction throws.
     */
    private Handler handler = new Handler();

    //等待被展示   全屏广告1
    private List<InterstitialAd> secondaryInterstitials = new ArrayList<>();
    //等待被展示   全屏广告
    private List<InterstitialAd> primaryInterstitials = new ArrayList<>();

    /**
     * Created on the first call and reused afterwards.
     */
    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }

        return instance;
    }

    /**
     * Starts one load on adUnitSlot5 when isSocialAppInstalled(context, 0) is true and the id is
     * set. Exceptions are swallowed.
     */
    public void loadPrimaryInterstitial(final Context context) {
        try {
            if(AppUtils.isSocialAppInstalled(context, 0)) {
                if (!TextUtils.isEmpty(AdUnitIds.adUnitSlot5)) {
                    // The size is checked when the request starts, and the add happens later. With
                    // 10 queued, a request still starts and the queue grows to 11, and loads still
                    // in flight can push it further.
                    if (primaryInterstitials.size() <= 10) {
                        final InterstitialAd interstitialAd = new InterstitialAd(context, AdUnitIds.adUnitSlot5);
                        // Create listeners for the Interstitial Ad
                        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                            }

                            // Only successful loads enter the queue. Errors are ignored and leave
                            // no backoff, so each call may request again.
                            @Override
                            public void onAdLoaded(Ad ad) {
                                if (interstitialAd != null) {
                                    // Head insertion puts the newest ad at index 0, which is the
                                    // one shown.
                                    primaryInterstitials.add(0, interstitialAd);
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        };

                        interstitialAd.setAdListener(interstitialAdListener);

                        interstitialAd.loadAd();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * index is a position in the comma-separated getEncodedKey1() list. When this
     * source cannot serve, showInterstitial(context, index + 1) is tried.
     */
    public void showInterstitial(final Context context, final int index) {
        if(!AppUtils.isSocialAppInstalled(context, 0)) {
            // For example, "a,b" gives a last index of 1, so index 0 forwards and index 1 stops.
            int lastIndex = EncodedKeys.getEncodedKey1().split(",").length - 1;
            if (index != lastIndex) {
                AdDispatcher.getInstance().showInterstitial(context, index + 1);
            }
        } else {
            final String audienceNetworkSwitch = EncodedKeys.getEncodedKey9();
            // When getEncodedKey9() returns "0", this source is skipped entirely.
            if ("0".equals(audienceNetworkSwitch)) {
                int lastIndex = EncodedKeys.getEncodedKey1().split(",").length - 1;
                if (index != lastIndex) {
                    AdDispatcher.getInstance().showInterstitial(context, index + 1);
                }
            } else {
                // Primary queue first, then secondary: the reverse of the native pool order.
                if (primaryInterstitials != null && primaryInterstitials.size() > 0) {
                    // A null head ends the call without falling back to another source.
                    if (primaryInterstitials.get(0) != null) {
                        primaryInterstitials.get(0).show();
                        // Removed right after show(), so an ad leaves the queue whether or not it
                        // is actually displayed.
                        primaryInterstitials.remove(0);

                        // Stores the show time under "interstitialAd"/"show_time". The write is
                        // asynchronous.
                        SharedPreferences preferences = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("show_time", System.currentTimeMillis());
                        editor.apply();

                        // Only when getEncodedKey11() returns "1": 2500 ms later, a new instance
                        // of the current result activity is started in a new task. Contexts of any
                        // other type start nothing.
                        if ("1".equals(EncodedKeys.getEncodedKey11())) {
                            // The Runnable holds the context for the 2500 ms delay and runs on the
                            // handler's Looper thread.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 返回
                                    if (context instanceof MAccelerateResultSuperActivity) {
                                        Intent intent = new Intent(context, MAccelerateResultSuperActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    } else if (context instanceof QCleanResultSuperActivity) {
                                        Intent intent = new Intent(context, QCleanResultSuperActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    } else if (context instanceof TPhoneStateSuperActivity) {
                                        Intent intent = new Intent(context, TPhoneStateSuperActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                }
                            }, 2500);
                        }
                    }
                } else {
                    if (secondaryInterstitials != null && secondaryInterstitials.size() > 0) {
                        if (secondaryInterstitials.get(0) != null) {
                            secondaryInterstitials.get(0).show();
                            secondaryInterstitials.remove(0);

                            SharedPreferences preferences = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putLong("show_time", System.currentTimeMillis());
                            editor.apply();

                            if ("1".equals(EncodedKeys.getEncodedKey11())) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 返回
                                        if (context instanceof MAccelerateResultSuperActivity) {
                                            Intent intent = new Intent(context, MAccelerateResultSuperActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                        } else if (context instanceof QCleanResultSuperActivity) {
                                            Intent intent = new Intent(context, QCleanResultSuperActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                        } else if (context instanceof TPhoneStateSuperActivity) {
                                            Intent intent = new Intent(context, TPhoneStateSuperActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                        }
                                    }
                                }, 2500);
                            }
                        }
                    } else {
                        // Uses < here but != above. An index past the end forwards in the earlier
                        // branches but not here.
                        int lastIndex = EncodedKeys.getEncodedKey1().split(",").length - 1;
                        if (index < lastIndex) {
                            AdDispatcher.getInstance().showInterstitial(context, index + 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as loadPrimaryInterstitial but for adUnitSlot3 and secondaryInterstitials, with the
     * same size check of at most 10 at request time.
     */
    public void loadSecondaryInterstitial(final Context context) {
        try {
            if(AppUtils.isSocialAppInstalled(context, 0)) {
                if (!TextUtils.isEmpty(AdUnitIds.adUnitSlot3)) {
                    if (secondaryInterstitials.size() <= 10) {
                        final InterstitialAd interstitialAd = new InterstitialAd(context, AdUnitIds.adUnitSlot3);
                        // Create listeners for the Interstitial Ad
                        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                if (interstitialAd != null) {
                                    // Newest at index 0, matching the primary queue.
                                    secondaryInterstitials.add(0, interstitialAd);
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        };

                        interstitialAd.setAdListener(interstitialAdListener);

                        interstitialAd.loadAd();
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
