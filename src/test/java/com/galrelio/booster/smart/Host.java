/*
 * Provides the device side for the tests. Packages go into the shadow package manager with
 * PackageStats sizes. The clean service is created and its binder registered for bindService. Time
 * moves on the main looper either one millisecond at a time (advance) or by repeated idling with
 * short real sleeps while background threads post results (idleUntil). Tests register packages and
 * the service before they build the page that reads them.
 */
package com.galrelio.booster.smart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Looper;

import com.demo.cleanlib.service.CleanService;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part in the tests, as a device would do it: installed packages with their sizes, the
 * declared clean service's binder, and time passing on the main looper.
 */
public final class Host {

  /**
   * Lets tests pass a lambda; idleUntil checks it before each idling round and once more at the
   * end.
   */
  public interface Condition {
    boolean holds();
  }

  /** Hands bindService the clean service's binder, as the system would. */
  public static CleanService provideCleanService() {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = new Intent(app, CleanService.class);
    // setupService creates the service, and its onBind result is the binder that bindService
    // callers get for the matching ComponentName.
    CleanService service = Robolectric.setupService(CleanService.class);
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, CleanService.class), service.onBind(intent));
    return service;
  }

  /** Installs a package with the given label and sizes. */
  public static void install(String packageName, String label, long data, long cache, long code) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    info.applicationInfo.nonLocalizedLabel = label;
    info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
    sizes(info, data, cache, code);
  }

  /** Gives this app, installed from its manifest, its sizes. */
  public static void sizeThisApp(long data, long cache, long code) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Uses this app's existing PackageInfo, so the sizes attach to the manifest's package and not
    // to a new one.
    sizes(app.getPackageManager().getPackageInfo(app.getPackageName(),
        PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES), data, cache, code);
  }

  private static void sizes(PackageInfo info, long data, long cache, long code) {
    // The three sizes are kept apart; AppManagerTest expects the page to show their sum.
    PackageStats stats = new PackageStats(info.packageName);
    stats.dataSize = data;
    stats.cacheSize = cache;
    stats.codeSize = code;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
  }

  /** Lets time pass a millisecond at a time, so that every frame on the way is drawn. */
  public static void advance(long ms) {
    // The cost grows with the time covered: advance(3200) runs 3200 separate looper idles.
    for (long i = 0; i < ms; i++) {
      ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
    }
  }

  /** Runs the main looper while background work posts to it, until the condition holds. */
  public static void idleUntil(Condition condition) throws InterruptedException {
    // Up to 500 rounds of idling plus a 10 ms sleep, about five seconds of real time, give
    // background threads time to post; if the condition still fails, the assert ends the test with
    // "condition not reached".
    for (int i = 0; i < 500 && !condition.holds(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue("condition not reached", condition.holds());
  }
}
