/*
 * Exercises the ad managers and AdDispatcher. Before each test, singletons and static caches are
 * reset through reflection, and AdUnitIds' public static fields are saved; afterward they are
 * restored, so ids one test sets don't carry into the next. Tests then set ids, start loads, idle
 * the main looper so the loads finish, and check what each slot shows. They also check how
 * interstitials record their show time in the "interstitialAd" preferences and how the caches
 * filter, cap and back off.
 */
package com.meltavik.smart.libs.grhty.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrelio.booster.smart.Host;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.meltavik.smart.libs.grhty.grhty.AdUnitIds;

import com.meltavik.smart.libs.adlib.model.AdEntry;
import com.meltavik.smart.libs.adlib.model.BannerAdEntry;
import com.meltavik.smart.libs.adlib.model.CachedAd;
import com.meltavik.smart.libs.adlib.model.InterstitialAdEntry;
import com.meltavik.smart.libs.adlib.model.NativeAdItem;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Holds each AdUnitIds public field and its value from before the test, to be written back after
   * it.
   */
  private final Map<Field, Object> unitIds = new HashMap<>();

  /** The managers keep their caches in statics, which outlive a test: each starts empty. */
  @Before public void emptyManagers() throws Exception {
    for (Class<?> manager : new Class<?>[] {AdDispatcher.class, BannerAdManager.class,
        BannerAdManager2.class, InterstitialAdLoader.class, InterstitialAdManager.class,
        InterstitialAdManager2.class, NativeAdLoader.class, NativeAdManager.class,
        NativeAdManager2.class}) {
      // Each listed class must declare a static field named instance; otherwise getDeclaredField
      // throws and every test fails.
      setStatic(manager, "instance", null);
    }
    // The two lists are replaced directly, and the load timestamps are reset by name, so no
    // back-off window is left open from an earlier test.
    NativeAdManager2.primaryAds = new CopyOnWriteArrayList<>();
    NativeAdManager2.secondaryAds = new CopyOnWriteArrayList<>();
    setStatic(NativeAdManager2.class, "lastPrimaryLoadTime", null);
    setStatic(NativeAdManager2.class, "lastSecondaryLoadTime", null);
    // getFields returns only public fields, which are the ones tests assign.
    for (Field id : AdUnitIds.class.getFields()) {
      unitIds.put(id, id.get(null));
    }
  }

  @After public void restoreUnitIds() throws Exception {
    for (Map.Entry<Field, Object> id : unitIds.entrySet()) {
      // @After runs even when a test fails, so ids are always written back.
      id.getKey().set(null, id.getValue());
    }
  }

  private static void setStatic(Class<?> type, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void installSocialApp() {
    // All sizes are zero; only the presence of the package matters to the paths that require a
    // social app.
    Host.install("com.whatsapp", "WhatsApp", 0, 0, 0);
  }

  private SharedPreferences interstitialPrefs() {
    return context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE);
  }

  /** Whether the action showed an interstitial, as told by the "show_time" it records. */
  private boolean showsInterstitial(Runnable action) {
    // Clearing first means a show_time above 0 can only come from this action; commit writes
    // synchronously, so the action sees the cleared state.
    interstitialPrefs().edit().clear().commit();
    action.run();
    return interstitialPrefs().getLong("show_time", 0) > 0;
  }

  /** The ad a slot shows: its only child, or the only child of the frame that holds it. */
  private static View onlyAd(RelativeLayout slot) {
    assertEquals(View.VISIBLE, slot.getVisibility());
    assertEquals(1, slot.getChildCount());
    View shown = slot.getChildAt(0);
    return shown instanceof FrameLayout ? ((FrameLayout) shown).getChildAt(0) : shown;
  }

  @Test public void initAdsPreloadsEveryNetworkItsSwitchesTurnOn() {
    // Sets ids for both Audience Network native and interstitial slots and for both banner and
    // native ad slots.
    AdUnitIds.adUnitSlot2 = "fan-native-1";
    AdUnitIds.adUnitSlot3 = "fan-interstitial-1";
    AdUnitIds.adUnitSlot4 = "fan-native-2";
    AdUnitIds.adUnitSlot5 = "fan-interstitial-2";
    AdUnitIds.adUnitSlot7 = "admob-banner-1";
    AdUnitIds.adUnitSlot9 = "admob-banner-2";
    AdUnitIds.highClickNativeUnitId = "admob-native-1";
    AdUnitIds.highEcpmNativeUnitId = "admob-native-2";
    installSocialApp();
    AdDispatcher.getInstance().initAds(context);
    idle();
    // Three ads are expected in each Audience Network list and one in each of the two caches held
    // by NativeAdLoader and NativeAdManager.
    assertEquals(3, NativeAdManager2.primaryAds.size());
    assertEquals(3, NativeAdManager2.secondaryAds.size());
    assertEquals(1, NativeAdLoader.getInstance().nativeAds.size());
    assertEquals(1, NativeAdLoader.getInstance().ecpmNativeAds.size());
    assertEquals(1, NativeAdManager.getInstance().nativeAds.size());
    assertEquals(1, NativeAdManager.getInstance().ecpmNativeAds.size());
    // Each banner manager must fill two slots in a row.
    for (int i = 0; i < 2; i++) {
      RelativeLayout slot = new RelativeLayout(context);
      BannerAdManager.getInstance().showBannerAd(context, slot);
      assertTrue(onlyAd(slot) instanceof AdView);
    }
    for (int i = 0; i < 2; i++) {
      RelativeLayout slot = new RelativeLayout(context);
      BannerAdManager2.getInstance().showBanner(context, slot);
      assertTrue(onlyAd(slot) instanceof AdView);
    }
    // showsInterstitial clears show_time each time, so the interval check never blocks the second
    // round.
    for (int i = 0; i < 2; i++) {
      assertTrue(showsInterstitial(() -> InterstitialAdManager.getInstance().showInterstitial(context, 0)));
      assertTrue(showsInterstitial(() -> InterstitialAdLoader.getInstance().showInterstitial(context, 0)));
      assertTrue(showsInterstitial(() -> InterstitialAdManager2.getInstance().showAd(context, 0)));
    }
  }

  @Test public void smallNativeSlotShowsAnAudienceNetworkAdElseTheBanners() {
    installSocialApp();
    AdDispatcher.getInstance().initAds(context);
    idle();
    RelativeLayout slot = new RelativeLayout(context);
    // No Audience Network ad has been loaded into primaryAds yet, so this slot is expected to show
    // a banner instead.
    NativeAdManager2.getInstance().showSmallNativeAd(context, slot);
    assertTrue(onlyAd(slot) instanceof AdView);

    AdUnitIds.adUnitSlot2 = "fan-native-1";
    NativeAdManager2.getInstance().loadPrimaryAds(context);
    idle();
    // The first cached ad's title, to match against the text the slot renders.
    String title = NativeAdManager2.primaryAds.get(0).getNativeAd().getAdTitle();
    slot = new RelativeLayout(context);
    NativeAdManager2.getInstance().showSmallNativeAd(context, slot);
    assertEquals(View.VISIBLE, slot.getVisibility());
    assertEquals(title, ((TextView) slot.findViewById(com.libs.libs.R.id.native_ad_title))
        .getText().toString());
    // loadPrimaryAds fills three ads, as audienceNetworkLoadsBackOffAfterALoadAndAfterNoFill also
    // expects, so the one show leaves two.
    assertEquals(2, NativeAdManager2.primaryAds.size());

    // With primaryAds empty, every later call has to fall back to a banner.
    NativeAdManager2.primaryAds.clear();
    // the last of BannerAdManager's two banners
    BannerAdManager.getInstance().showBannerAd(context, new RelativeLayout(context));
    AdUnitIds.adUnitSlot7 = "admob-banner-1";
    BannerAdManager2.getInstance().loadPrimaryBanner(context);
    idle();
    slot = new RelativeLayout(context);
    NativeAdManager2.getInstance().showSmallNativeAd(context, slot);
    // With BannerAdManager's banners used up, the fallback shows the banner BannerAdManager2 just
    // loaded; once that is used too, the next slot is set to GONE.
    assertTrue(onlyAd(slot) instanceof AdView);
    slot = new RelativeLayout(context);
    NativeAdManager2.getInstance().showSmallNativeAd(context, slot);
    assertEquals(View.GONE, slot.getVisibility());
  }

  @Test public void interstitialsWaitOutTheIntervalAndRecordTheirShowTime() {
    InterstitialAdLoader.getInstance().preloadEcpmInterstitial(context);
    idle();
    // A show_time from one second ago is still inside the interval, so nothing is shown and
    // show_time stays unchanged.
    long recent = System.currentTimeMillis() - 1000;
    interstitialPrefs().edit().putLong("show_time", recent).commit();
    AdDispatcher.getInstance().showInterstitial(context, 0);
    assertEquals(recent, interstitialPrefs().getLong("show_time", 0));
    long before = System.currentTimeMillis();
    // Six seconds ago is past the interval, which therefore lies between 1 and 6 seconds, so the
    // show writes a new show_time that is at least before.
    interstitialPrefs().edit().putLong("show_time", before - 6000).commit();
    AdDispatcher.getInstance().showInterstitial(context, 0);
    assertTrue(interstitialPrefs().getLong("show_time", 0) >= before);
  }

  @Test public void anEmptySourceHandsOnToTheNextUntilTheOrderEnds() {
    // Only InterstitialAdManager2 has a loaded ad, so the dispatch has to walk the order until it
    // reaches that source.
    InterstitialAdManager2.getInstance().loadEcpmAd(context);
    idle();
    // the first two sources in the interstitial order have nothing to show, the last one has
    assertTrue(showsInterstitial(() -> AdDispatcher.getInstance().showInterstitial(context, 0)));
    // The single ad was used by the first show, so this dispatch reaches the end of the order and
    // shows nothing.
    assertFalse(showsInterstitial(() -> AdDispatcher.getInstance().showInterstitial(context, 0)));
  }

  @Test public void nativeSlotsPlaceACachedAdElseLoadLiveElseHandOn() {
    NativeAdLoader.getInstance().preloadAdxNativeAd(context);
    NativeAdLoader.getInstance().preloadEcpmNativeAd(context);
    idle();
    // showNative with index 0 is expected to place NativeAdLoader's first ecpm ad, and
    // showNativeEcpm its first regular ad, as the very same view object.
    NativeExpressAdView cached = NativeAdLoader.getInstance().ecpmNativeAds.get(0).getAdView();
    RelativeLayout slot = new RelativeLayout(context);
    // Audience Network, first in the native order, needs a social app: the adx loader serves
    AdDispatcher.getInstance().showNative(context, slot, 0);
    assertSame(cached, onlyAd(slot));
    cached = NativeAdLoader.getInstance().nativeAds.get(0).getAdView();
    slot = new RelativeLayout(context);
    AdDispatcher.getInstance().showNativeEcpm(context, slot, 0);
    assertSame(cached, onlyAd(slot));

    slot = new RelativeLayout(context);
    // Nothing is cached for index 1, so the slot stays GONE until a live load finishes on the next
    // idle and places a NativeExpressAdView.
    AdDispatcher.getInstance().showNative(context, slot, 1);
    assertEquals(View.GONE, slot.getVisibility());
    idle();
    assertTrue(onlyAd(slot) instanceof NativeExpressAdView);

    // With the two native ids blank, a dispatch for index 1 is expected to place the ad
    // NativeAdManager has already cached.
    AdUnitIds.nativeAdUnitId1 = "";
    AdUnitIds.nativeAdUnitId2 = "";
    AdUnitIds.highClickNativeUnitId = "admob-native-1";
    NativeAdManager.getInstance().loadAdmobNative(context);
    idle();
    cached = NativeAdManager.getInstance().nativeAds.get(0).getAdView();
    slot = new RelativeLayout(context);
    AdDispatcher.getInstance().showNative(context, slot, 1);
    idle();
    assertSame(cached, onlyAd(slot));
  }

  private static <T extends AdEntry> T entry(T entry, long age, boolean shown) {
    // Moves the load time back by age ms; an age of 31 × 60000 puts the entry past the 30-minute
    // window.
    entry.setLoadTime(System.currentTimeMillis() - age);
    entry.setShown(shown);
    return entry;
  }

  @Test public void cachesKeepThirtyMinutesOfAdsAndDropShownOnes() {
    long minute = 60 * 1000L;
    CachedAd fresh = entry(new CachedAd(), 0, false);
    CachedAd old = entry(new CachedAd(), 31 * minute, false);
    CachedAd shown = entry(new CachedAd(), 29 * minute, true);
    List<CachedAd> cached = Arrays.asList(fresh, old, shown);
    // keepRecentNative keeps fresh (0 min) and shown (29 min) and drops old (31 min), while
    // dropShownNative removes only shown; countRecent is therefore 2, and countAvailable is 1
    // because only fresh is both recent and unshown.
    assertEquals(Arrays.asList(fresh, shown), AdListFilter.keepRecentNative(cached));
    assertEquals(Arrays.asList(fresh, old), AdListFilter.dropShownNative(cached));
    assertEquals(2, AdListFilter.countRecent(cached));
    assertEquals(1, AdListFilter.countAvailable(cached));

    NativeAdItem freshItem = entry(new NativeAdItem(), 0, true);
    NativeAdItem oldItem = entry(new NativeAdItem(), 31 * minute, false);
    List<NativeAdItem> items = Arrays.asList(freshItem, oldItem);
    // The AdListHelper versions apply the same age and shown rules to each entry type.
    assertEquals(Arrays.asList(freshItem), AdListHelper.keepRecentNative(items));
    assertEquals(Arrays.asList(oldItem), AdListHelper.dropShownNative(items));
    BannerAdEntry freshBanner = entry(new BannerAdEntry(), 0, true);
    BannerAdEntry oldBanner = entry(new BannerAdEntry(), 31 * minute, false);
    List<BannerAdEntry> banners = Arrays.asList(freshBanner, oldBanner);
    assertEquals(Arrays.asList(freshBanner), AdListHelper.keepRecentBanner(banners));
    assertEquals(Arrays.asList(oldBanner), AdListHelper.dropShownBanner(banners));
    InterstitialAdEntry freshAd = entry(new InterstitialAdEntry(), 0, true);
    InterstitialAdEntry oldAd = entry(new InterstitialAdEntry(), 31 * minute, false);
    List<InterstitialAdEntry> ads = Arrays.asList(freshAd, oldAd);
    assertEquals(Arrays.asList(freshAd), AdListHelper.keepRecentInterstitial(ads));
    assertEquals(Arrays.asList(oldAd), AdListHelper.dropShownInterstitial(ads));
  }

  @Test public void loadsStopOnceSixAdsAreCached() {
    // Eight load rounds, each idled until it finishes, stop at six cached ads.
    for (int i = 0; i < 8; i++) {
      NativeAdLoader.getInstance().preloadAdxNativeAd(context);
      idle();
    }
    assertEquals(6, NativeAdLoader.getInstance().nativeAds.size());
  }

  @Test public void audienceNetworkLoadsBackOffAfterALoadAndAfterNoFill() {
    installSocialApp();
    AdUnitIds.adUnitSlot2 = "fan-native-1";
    NativeAdManager2.getInstance().loadPrimaryAds(context);
    idle();
    // This second load comes within a minute of the first, so it is skipped.
    NativeAdManager2.getInstance().loadPrimaryAds(context);
    idle();
    // a minute must pass after a load
    assertEquals(3, NativeAdManager2.primaryAds.size());

    // A load with a single-space id is expected to come back with no fill, which starts the longer
    // wait, so the load with a real id right after adds nothing.
    AdUnitIds.adUnitSlot4 = " ";
    NativeAdManager2.getInstance().loadSecondaryAds(context);
    idle();
    AdUnitIds.adUnitSlot4 = "fan-native-2";
    NativeAdManager2.getInstance().loadSecondaryAds(context);
    idle();
    // ten minutes must pass after no fill (1001)
    assertEquals(0, NativeAdManager2.secondaryAds.size());
  }
}
