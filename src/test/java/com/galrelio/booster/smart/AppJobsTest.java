/*
 * Drives the app's pages through simulated time. Frames are paused, so the choreographer fires
 * only as Host.advance moves the main looper clock one millisecond at a time, and each test
 * samples rotation, scale and counters at exact offsets from the frame that attaches the window.
 * show() launches a page and waits for that attach. follow() checks which page an activity started
 * and builds it from the captured intent, and resultMessage() reads the text the result page
 * shows. The job tests register the clean service first, so a bind to it receives a binder.
 */
package com.galrelio.booster.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrelio.booster.smart.activity.AppManagerActivity;
import com.galrelio.booster.smart.activity.CpuCoolingActivity;
import com.galrelio.booster.smart.activity.JunkCleanActivity;
import com.galrelio.booster.smart.activity.MemoryBoosterActivity;
import com.galrelio.booster.smart.activity.ResultActivity;
import com.meltavik.smart.libs.grhty.ads.NativeAdLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

  /** An animation starts, and its end is seen, at the next frame. */
  private static final int FRAME = 16;

  /** Frames run only as the test's clock advances: the snow falls until its page is gone. */
  @Before public void pauseFrames() {
    ShadowChoreographer.setPaused(true);
  }

  /** Shows the page; its timers and animations count from the frame that attaches its window. */
  private static <T extends Activity> T show(Class<T> page) {
    T activity = Robolectric.buildActivity(page).setup().get();
    // Stops after 100 one-millisecond steps even if the window never attaches, so this loop always
    // ends.
    for (int i = 0; i < 100 && !activity.getWindow().getDecorView().isAttachedToWindow(); i++) {
      Host.advance(1);
    }
    return activity;
  }

  /** The page that activity started, checked by class, then shown as the host would show it. */
  private static <T extends Activity> T follow(Activity activity, Class<T> page) {
    // getNextStartedActivity consumes the intent, so each started page can be followed only once;
    // if nothing was started it returns null and getComponent throws.
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(page.getName(), started.getComponent().getClassName());
    // Building from the captured intent hands the new page whatever extras the starting page put
    // there.
    return Robolectric.buildActivity(page, started).setup().get();
  }

  private static String resultMessage(Activity activity) {
    ResultActivity result = follow(activity, ResultActivity.class);
    return ((TextView) result.findViewById(R.id.tv_result)).getText().toString();
  }

  @Test public void splashShowsItsDrawableThenOpensTheMenuAfter2000ms() {
    SplashActivity splash = show(SplashActivity.class);
    assertEquals(R.drawable.splash,
        shadowOf(splash.findViewById(R.id.cl_content).getBackground()).getCreatedFromResId());
    // Nothing is started in the first 1999 ms, and the next millisecond opens the menu, which pins
    // the delay at exactly 2000 ms after attach.
    Host.advance(1999);
    assertNull(shadowOf(splash).getNextStartedActivity());
    Host.advance(1);
    follow(splash, MainActivity.class);
    assertTrue(splash.isFinishing());
  }

  @Test public void menuEntriesAreLabelledAndOpenTheirPagesAndAdsStartLoading() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    int[] ids = {R.id.btn_cpu_cooling, R.id.btn_app_manager, R.id.btn_memory_booster,
        R.id.btn_junk_clean};
    String[] labels = {"CPU Cooling", "App Manager", "Memory Booster", "Junk Clean"};
    Class<?>[] pages = {CpuCoolingActivity.class, AppManagerActivity.class,
        MemoryBoosterActivity.class, JunkCleanActivity.class};
    for (int i = 0; i < ids.length; i++) {
      Button entry = (Button) main.findViewById(ids[i]);
      assertEquals(labels[i], entry.getText().toString());
      entry.performClick();
      assertEquals(pages[i].getName(),
          shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
    // Idling lets the ad loads posted to the main looper complete, so the native cache is no
    // longer empty.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(NativeAdLoader.getInstance().nativeAds.isEmpty());
  }

  @Test public void cpuCoolingTurnsWithSnowThenShowsTheColdMessage() {
    Host.provideCleanService();
    CpuCoolingActivity cpu = show(CpuCoolingActivity.class);
    ImageView rotate = (ImageView) cpu.findViewById(R.id.iv_cpu_rotate);
    ViewGroup content = (ViewGroup) cpu.findViewById(R.id.cl_content);
    int views = content.getChildCount();
    // 425 ms is half of an 850 ms turn, so the rotation is expected near 180° (±10 for frame
    // rounding); 425 + 850 = 1275 ms lands in the middle of the next turn again.
    Host.advance(425);
    assertEquals(180f, rotate.getRotation(), 10f);
    Host.advance(850);
    // the second of the repeated 850 ms turns
    assertEquals(180f, rotate.getRotation(), 10f);
    // Snow views are added to the content while it turns, so it has more children than at start.
    assertTrue(content.getChildCount() > views);
    // 3200 − 1275 − 1 = 1924 ms more brings the clock to 3199 ms with nothing started; the last
    // millisecond reaches 3200 ms, when the result page must open.
    Host.advance(3200 - 1275 - 1);
    assertNull(shadowOf(cpu).getNextStartedActivity());
    Host.advance(1);
    assertEquals("Your phone is cold.", resultMessage(cpu));
  }

  @Test public void junkCleanCountsOnceToHundredThenShowsTheCleanMessage() {
    Host.provideCleanService();
    JunkCleanActivity junk = show(JunkCleanActivity.class);
    TextView percent = (TextView) junk.findViewById(R.id.tv_junk_pro);
    int last = -1;
    // Samples the percent every 100 ms for 2800 ms, and it must never go down, so the count runs
    // once without restarting.
    for (int elapsed = 0; elapsed < 2800; elapsed += 100) {
      Host.advance(100);
      int now = Integer.parseInt(percent.getText().toString().replace("%", ""));
      assertTrue(now >= last);
      last = now;
    }
    // Two 16 ms frames let the last animation frame land; the counter then reads 100% and the
    // rotate view rests at 1800°, five full turns.
    Host.advance(2 * FRAME);
    assertEquals("100%", percent.getText().toString());
    assertEquals(1800f, junk.findViewById(R.id.iv_junk_rotate).getRotation(), 0.01f);
    Host.advance(500);
    assertEquals("Your phone is very clean.", resultMessage(junk));
  }

  @Test public void memoryBoosterSpinsShrinksLaunchesTheRocketThenShowsTheFastMessage() {
    Host.provideCleanService();
    MemoryBoosterActivity booster = show(MemoryBoosterActivity.class);
    ImageView rotate = (ImageView) booster.findViewById(R.id.iv_booster_rotate);
    ImageView rocket = (ImageView) booster.findViewById(R.id.iv_booster_rocket);
    // At 1250 ms the spin has finished at 1800°; 550 ms later, at 1800 ms, the rotate and
    // background views have both scaled to 0.
    Host.advance(1250);
    assertEquals(1800f, rotate.getRotation(), 0.01f);
    Host.advance(550);
    assertEquals(0f, rotate.getScaleX(), 0.01f);
    assertEquals(0f, booster.findViewById(R.id.iv_booster_bg).getScaleY(), 0.01f);
    // At 2150 ms the rocket is laid out and moved up by its own bottom, so it sits just above the
    // top edge.
    Host.advance(350);
    assertTrue(rocket.getBottom() > 0);
    assertEquals(-rocket.getBottom(), rocket.getTranslationY(), 0.01f);
    // 300 ms later, at 2450 ms, the result page is open.
    Host.advance(300);
    assertEquals("Your phone is fast.", resultMessage(booster));
  }
}
