/*
 * Checks that a DrawableLoader builder turns drawable names into resource ids and delivers them
 * only once: calling into again on the same builder adds nothing. A lone unknown name delivers
 * nothing, while an unknown name inside namedAll keeps its slot as 0.
 */
package com.galrelio.booster.smart.resources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galrelio.booster.smart.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableLoaderTest {

  @Test public void deliversEachLookupOnceAndUnknownNamesAsZero() {
    Context context = RuntimeEnvironment.getApplication();
    List<Integer> ids = new ArrayList<>();
    DrawableLoader.DrawableBuilder one = DrawableLoader.forContext(context).named("splash");
    one.into(ids::add);
    one.into(ids::add);
    DrawableLoader.forContext(context).named("no_such_drawable").into(ids::add);
    // Only splash's id appears, once: the second into added nothing, and the unknown name added
    // nothing.
    assertEquals(Collections.singletonList(R.drawable.splash), ids);

    List<int[]> sets = new ArrayList<>();
    DrawableLoader.DrawableBuilder all =
        DrawableLoader.forContext(context).namedAll("ic_cpu_snow", "no_such_drawable");
    all.intoAll(sets::add);
    all.intoAll(sets::add);
    assertEquals(1, sets.size());
    // The array follows the order of the names given.
    assertArrayEquals(new int[] {R.drawable.ic_cpu_snow, 0}, sets.get(0));
  }
}
