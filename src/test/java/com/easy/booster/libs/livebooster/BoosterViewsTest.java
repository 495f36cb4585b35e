/*
 * Checks two custom views: the battery view turns a percentage into its level drawable's level,
 * and the lock-screen text view measures 200 px by default, lets its specs override that, and gets
 * a LinearGradient shader only once layout gives it a size.
 */
package com.easy.booster.libs.livebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.LinearGradient;
import android.view.View.MeasureSpec;

import com.easy.booster.libs.livebooster.batterybooster.BoosterBatteryView;
import com.easy.booster.libs.livebooster.lockscreenpkg.BoosterLockTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoosterViewsTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Test public void batteryShowsItsPercentAsTheClipLevel() {
    BoosterBatteryView battery = new BoosterBatteryView(context, null);
    battery.setLevel(37);
    // Drawable levels run from 0 to 10000, so 37 percent is expected as 37 × 100 = 3700.
    assertEquals(3700, battery.levelDrawable.getLevel());
  }

  @Test public void lockTextMeasures200WithinItsSpecsAndSweepsAGradientOnceSized() {
    BoosterLockTextView text = new BoosterLockTextView(context, null);
    text.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    assertEquals(200, text.getMeasuredWidth());
    assertEquals(200, text.getMeasuredHeight());
    // AT_MOST 150 caps the 200 default down to 150, while EXACTLY 300 replaces it with 300.
    text.measure(MeasureSpec.makeMeasureSpec(150, MeasureSpec.AT_MOST),
        MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
    assertEquals(150, text.getMeasuredWidth());
    assertEquals(300, text.getMeasuredHeight());
    // Measuring alone sets no shader; the gradient is expected only after layout assigns the 150 ×
    // 300 bounds.
    assertNull(text.getPaint().getShader());
    text.layout(0, 0, 150, 300);
    assertTrue(text.getPaint().getShader() instanceof LinearGradient);
  }
}
