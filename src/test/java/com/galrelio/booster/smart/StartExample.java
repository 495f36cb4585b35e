/*
 * Prints to standard output and asserts nothing, so it fails only if launching throws; the output
 * is MainActivity's title and then the text of each TextView in its content tree.
 */
package com.galrelio.booster.smart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a device would, with Robolectric as the host: launches SplashActivity, lets
 * its 2000 ms pass, follows the activity it started, and prints what MainActivity shows.
 * Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

  @Test public void start() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // One 2000 ms idle runs every task due by then, which covers the splash's delayed start;
    // unlike Host.advance, it does not step through each frame.
    ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
    Intent started = shadowOf(splash).getNextStartedActivity();
    MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
    System.out.println(main.getTitle());
    print(main.findViewById(android.R.id.content));
  }

  private static void print(View view) {
    // Buttons extend TextView, so menu labels print here; other leaf views print nothing.
    if (view instanceof TextView) {
      System.out.println("  " + ((TextView) view).getText());
    } else if (view instanceof ViewGroup) {
      // Children are visited in index order, depth first.
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        print(group.getChildAt(i));
      }
    }
  }
}
