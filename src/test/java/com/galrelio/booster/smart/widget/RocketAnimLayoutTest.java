/*
 * Runs RocketAnimLayout in a plain activity with frames paused. Once it is laid out, it adds one
 * ImageView with the given rocket drawable, hovers it, and fires its end callback between 3950 ms
 * and 4150 ms.
 */
package com.galrelio.booster.smart.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.galrelio.booster.smart.Host;
import com.galrelio.booster.smart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class RocketAnimLayoutTest {

  @Test public void launchesItsRocketOnceSizedAndEndsASecondAfterItsExit() {
    ShadowChoreographer.setPaused(true);
    ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
    final RocketAnimLayout layout = new RocketAnimLayout(host.get());
    final boolean[] ended = {false};
    layout.setRocketId(R.drawable.ic_booster_rocket);
    layout.setEndCallback(() -> ended[0] = true);
    host.get().setContentView(layout);
    // 50 ms is enough for the layout to be measured and for its first frame to add the rocket.
    Host.advance(50);
    assertEquals(1, layout.getChildCount());
    ImageView rocket = (ImageView) layout.getChildAt(0);
    assertEquals(R.drawable.ic_booster_rocket,
        shadowOf(rocket.getDrawable()).getCreatedFromResId());
    // enter 1000 ms to half the height, hover 1500 ms, exit 500 ms, then 1000 ms to the end
    Host.advance(1050);
    // At 1100 ms the 1000 ms entry is over, so translationY must be at least half the height and
    // less than half the height plus 64 dp; density turns dp into pixels, for example 64 × 2.0 =
    // 128 px.
    float hover = 64 * layout.getResources().getDisplayMetrics().density;
    assertTrue(rocket.getTranslationY() >= layout.getHeight() / 2f);
    assertTrue(rocket.getTranslationY() < layout.getHeight() / 2f + hover);
    // At 3950 ms the 1000 + 1500 + 500 + 1000 = 4000 ms sequence, counted from the rocket's start,
    // hasn't ended; by 4150 ms it has.
    Host.advance(2850);
    assertFalse(ended[0]);
    Host.advance(200);
    assertTrue(ended[0]);
    host.destroy();
  }
}
