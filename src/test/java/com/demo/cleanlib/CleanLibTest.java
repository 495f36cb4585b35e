/*
 * Runs the clean library's scanners on a Robolectric device set up through Host. Each test checks
 * what reaches the callbacks: the item count, each item's size with its running figure, and the
 * final list and total. The install and cache scans use the sizes given to Host.install and
 * Host.sizeThisApp. The process scan uses a real process on the machine and a shadowed
 * ActivityManager for memory. A last test checks sampled bitmap decoding.
 */
package com.demo.cleanlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Debug;
import android.os.Looper;

import com.demo.cleanlib.bean.AppCacheBean;
import com.demo.cleanlib.bean.AppInstallBean;
import com.demo.cleanlib.bean.AppProcessBean;
import com.demo.cleanlib.scan.CacheSizeScanner;
import com.demo.cleanlib.scan.InstallScanner;
import com.demo.cleanlib.scan.ProcessScanner;
import com.demo.cleanlib.utils.BitmapUtils;
import com.galrelio.booster.smart.Host;
import com.galrelio.booster.smart.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@RunWith(RobolectricTestRunner.class)
public class CleanLibTest {

  /** What a scan handed its callback: the count, each item's size and running figure, the end. */
  private static final class Scan {
    /**
     * -1 marks that onCount never arrived.
     */
    int count = -1;
    final List<Long> sizes = new ArrayList<>();
    final List<Long> runningTotals = new ArrayList<>();
    /**
     * Set by onScanCompleted, and await waits until it is non-null. The completion callbacks
     * therefore set total before list.
     */
    List<?> list;
    long total;
    /**
     * Counts completion calls, so a scan that finishes twice is caught.
     */
    int completions;

    void item(long size, long scannedSize) {
      sizes.add(size);
      runningTotals.add(scannedSize);
    }

    void await() throws InterruptedException {
      Host.idleUntil(() -> list != null);
    }
  }

  private static Context context() {
    return RuntimeEnvironment.getApplication();
  }

  @Test public void installScanCountsEachAppWithARunningTotalThatIncludesIt() throws Exception {
    // Two apps are sized, this one and alpha, so the scan counts 2. The expected sum 123 + 25000
    // adds the three figures given to each app.
    Host.sizeThisApp(100, 20, 3);
    Host.install("com.example.alpha", "Alpha", 4000, 1000, 20000);
    final Scan scan = new Scan();
    Host.provideCleanService().start(new InstallScanner.InstallScanCallback() {
      @Override public void onCount(int count) {
        scan.count = count;
      }

      @Override public void onItemScanned(AppInstallBean bean, int position, long size,
          long scannedSize) {
        // The size passed with each item must match the size the bean carries.
        assertEquals(size, bean.getSize());
        scan.item(size, scannedSize);
      }

      @Override public void onScanCompleted(List<AppInstallBean> list) {
        scan.list = list;
      }
    }, 0L);
    scan.await();
    assertEquals(2, scan.count);
    assertEquals(2, scan.list.size());
    long running = 0;
    // Each running total includes the current item: with alpha first, the figures are 25000, then
    // 25123.
    for (int i = 0; i < scan.sizes.size(); i++) {
      running += scan.sizes.get(i);
      assertEquals(running, (long) scan.runningTotals.get(i));
    }
    assertEquals(123 + 25000, running);
  }

  @Test public void cacheScanReportsEachCacheWithTheTotalBeforeItThenTheTotal() throws Exception {
    Host.sizeThisApp(100, 20, 3);
    Host.install("com.example.alpha", "Alpha", 4000, 1000, 20000);
    final Scan scan = new Scan();
    new CacheSizeScanner().start(context(), new CacheSizeScanner.ScanCallback() {
      @Override public void onCount(int count) {
        scan.count = count;
      }

      @Override public void onItemScanned(AppCacheBean bean, int position, long size,
          long scannedSize) {
        scan.item(size, scannedSize);
      }

      @Override public void onScanCompleted(List<AppCacheBean> list, long totalSize) {
        scan.total = totalSize;
        scan.list = list;
      }
    });
    scan.await();
    assertEquals(2, scan.count);
    assertEquals(2, scan.list.size());
    // Here the running figure is the total before the item: with alpha first, 0, then 1000. The
    // end total 1020 is the sum of each app's second figure, 20 + 1000.
    long before = 0;
    for (int i = 0; i < scan.sizes.size(); i++) {
      assertEquals(before, (long) scan.runningTotals.get(i));
      before += scan.sizes.get(i);
    }
    assertEquals(1020, scan.total);
  }

  /** A platform without the hidden size query: asking for a package's sizes throws. */
  @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
  public static class NoSizeQuery extends ShadowApplicationPackageManager {
    /**
     * isInAndroidSdk is false because ApplicationPackageManager is not public API. This replaces
     * the hidden size query so that every size request throws.
     */
    @Implementation
    protected void getPackageSizeInfoAsUser(String packageName, int userId, Object observer) {
      throw new UnsupportedOperationException("no size query");
    }
  }

  @Config(shadows = NoSizeQuery.class)
  @Test public void scansFinishWithEmptySizesWhereThePlatformHasNoSizeQuery() throws Exception {
    // Without sizes, both scans still finish and list both apps, and the cache total stays 0.
    Host.install("com.example.alpha", "Alpha", 4000, 1000, 20000);
    final Scan caches = new Scan();
    new CacheSizeScanner().start(context(), new CacheSizeScanner.CacheScanAdapter() {
      @Override public void onScanCompleted(List<AppCacheBean> list, long totalSize) {
        caches.total = totalSize;
        caches.list = list;
      }
    });
    caches.await();
    assertEquals(2, caches.list.size());
    assertEquals(0, caches.total);
    final Scan installs = new Scan();
    Host.provideCleanService().start(new InstallScanner.InstallScanAdapter() {
      @Override public void onScanCompleted(List<AppInstallBean> list) {
        installs.list = list;
      }
    }, 0L);
    installs.await();
    assertEquals(2, installs.list.size());
  }

  /**
   * The device's answer for a process's memory: 2048 kB of private dirty pages each. While slow is
   * set, the next call waits for it to open, as on a busy device.
   */
  @Implements(ActivityManager.class)
  public static class DeviceMemory extends ShadowActivityManager {
    /**
     * Volatile because the test thread sets it while a scan worker reads it.
     */
    static volatile CountDownLatch slow;
    static final CountDownLatch slowCallEntered = new CountDownLatch(1);

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws InterruptedException {
      // Read once and then cleared, so only the first call after it is set blocks. Later calls,
      // such as the restarted scan's, return at once.
      CountDownLatch wait = slow;
      if (wait != null) {
        slow = null;
        slowCallEntered.countDown();
        wait.await();
      }
      Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
      for (int i = 0; i < pids.length; i++) {
        infos[i] = new Debug.MemoryInfo();
        // 2048 kB, which the scan reports as 2048 × 1024 = 2,097,152 bytes.
        infos[i].dalvikPrivateDirty = 2048;
      }
      return infos;
    }
  }

  /**
   * The processes come from the machine's /proc through android-processes: the host runs one
   * process under an installed app's name and gives that app its data folder, as a device would.
   */
  @Config(shadows = DeviceMemory.class)
  @Test public void processScanReportsRunningAppsWithTheirPrivateDirtyBytes() throws Exception {
    String app = "com.example.runner";
    Host.install(app, "Runner", 0, 0, 0);
    File data = new File("/data/data/" + app);
    // Walks up to the outermost folder that does not exist yet, so cleanup removes only what this
    // test makes. If /data is missing, created ends up as /data.
    File created = data;
    while (!created.getParentFile().exists()) {
      created = created.getParentFile();
    }
    data.mkdirs();
    assertTrue(data.isDirectory());
    // exec -a gives the process the app's package name, and cat waits on its open stdin, so the
    // process stays alive until destroy.
    Process process = new ProcessBuilder("bash", "-c", "exec -a " + app + " cat").start();
    try {
      // The scan reads /proc, so the test waits until the process shows up there.
      waitForProcessNamed(app);
      final Scan scan = new Scan();
      new ProcessScanner().start(context(), processCallback(scan));
      scan.await();
      assertEquals(1, scan.count);
      assertEquals(1, scan.list.size());
      // One running app at 2048 kB of private dirty memory, so its item and the total are both
      // 2,097,152 bytes.
      assertEquals(2048L * 1024, (long) scan.sizes.get(0));
      assertEquals(2048L * 1024, scan.total);

      // Stopped while a slow call holds its worker, then started again: only the new scan ends.
      ProcessScanner scanner = new ProcessScanner();
      CountDownLatch slow = new CountDownLatch(1);
      DeviceMemory.slow = slow;
      scanner.start(context(), processCallback(new Scan()));
      // Waits until the first scan's worker is blocked inside the memory call before stopping the
      // scan.
      assertTrue(DeviceMemory.slowCallEntered.await(5, TimeUnit.SECONDS));
      scanner.stop();
      final Scan again = new Scan();
      scanner.start(context(), processCallback(again));
      again.await();
      // The blocked call is released only after the new scan has finished, so any late result from
      // the stopped scan would come after it.
      slow.countDown();
      // Reads the private executor by reflection to wait until no worker is still busy.
      Field executor = ProcessScanner.class.getDeclaredField("executor");
      executor.setAccessible(true);
      final ThreadPoolExecutor workers = (ThreadPoolExecutor) executor.get(scanner);
      Host.idleUntil(() -> workers.getActiveCount() == 0);
      // Runs anything the stale worker posted to the main thread before completions are counted.
      shadowOf(Looper.getMainLooper()).idle();
      // Exactly one completion and one item show that the stopped scan delivered nothing to the
      // new callback.
      assertEquals(1, again.completions);
      assertEquals(1, again.list.size());
    } finally {
      process.destroy();
      // Deletes from the app folder upward and stops after created, or at the first folder that
      // cannot be removed.
      for (File f = data; f.delete() && !f.equals(created); f = f.getParentFile()) {
        // removes the folders this test made, innermost first
      }
    }
  }

  /**
   * Adapts a ProcessScanCallback onto a Scan; each completion also increments completions.
   */
  private static ProcessScanner.ProcessScanCallback processCallback(final Scan scan) {
    return new ProcessScanner.ProcessScanCallback() {
      @Override public void onCount(int count) {
        scan.count = count;
      }

      @Override public void onItemScanned(AppProcessBean bean, int position, long amount,
          long scannedAmount) {
        scan.item(amount, scannedAmount);
      }

      @Override public void onScanCompleted(List<AppProcessBean> list, long amount) {
        scan.total = amount;
        scan.list = list;
        scan.completions++;
      }
    };
  }

  private static void waitForProcessNamed(String name) throws Exception {
    // Up to 200 tries 10 ms apart, about two seconds in all.
    for (int i = 0; i < 200; i++) {
      for (File proc : new File("/proc").listFiles()) {
        File cmdline = new File(proc, "cmdline");
        try {
          // Only numeric /proc entries are processes, and cmdline ends with a NUL byte after the
          // name.
          if (proc.getName().matches("\\d+") && new String(Files.readAllBytes(cmdline.toPath()),
              StandardCharsets.UTF_8).equals(name + '\0')) {
            return;
          }
        } catch (java.io.IOException gone) {
          // the process ended while it was read
        }
      }
      Thread.sleep(10);
    }
    throw new AssertionError("no process named " + name);
  }

  @Test public void bitmapsDecodeAtTheLargestSampleThatKeepsTheRequestedSize() {
    // splash is 240 x 400
    Bitmap sampled = BitmapUtils.decodeSampledBitmap(context().getResources(), R.drawable.splash,
        60, 100);
    // 240 / 4 = 60 and 400 / 4 = 100, so a sample of 4 gives the requested size exactly.
    assertEquals(60, sampled.getWidth());
    assertEquals(100, sampled.getHeight());
    Bitmap whole = BitmapUtils.decodeSampledBitmap(context().getResources(), R.drawable.splash,
        300, 500);
    // A request larger than the image leaves it unsampled, at its own width of 240.
    assertEquals(240, whole.getWidth());
  }
}
