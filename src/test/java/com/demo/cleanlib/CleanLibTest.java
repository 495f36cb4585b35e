package com.demo.cleanlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Debug;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@RunWith(RobolectricTestRunner.class)
public class CleanLibTest {

  /** What a scan handed its callback: the count, each item's size and running figure, the end. */
  private static final class Scan {
    int count = -1;
    final List<Long> sizes = new ArrayList<>();
    final List<Long> runningTotals = new ArrayList<>();
    List<?> list;
    long total;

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
    Host.sizeThisApp(100, 20, 3);
    Host.install("com.example.alpha", "Alpha", 4000, 1000, 20000);
    final Scan scan = new Scan();
    Host.provideCleanService().start(new InstallScanner.InstallScanCallback() {
      @Override public void onCount(int count) {
        scan.count = count;
      }

      @Override public void onItemScanned(AppInstallBean bean, int position, long size,
          long scannedSize) {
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
    long before = 0;
    for (int i = 0; i < scan.sizes.size(); i++) {
      assertEquals(before, (long) scan.runningTotals.get(i));
      before += scan.sizes.get(i);
    }
    assertEquals(1020, scan.total);
  }

  /** The device's answer for a process's memory: 2048 kB of private dirty pages each. */
  @Implements(ActivityManager.class)
  public static class DeviceMemory extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
      Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
      for (int i = 0; i < pids.length; i++) {
        infos[i] = new Debug.MemoryInfo();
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
    File created = data;
    while (!created.getParentFile().exists()) {
      created = created.getParentFile();
    }
    data.mkdirs();
    assertTrue(data.isDirectory());
    Process process = new ProcessBuilder("bash", "-c", "exec -a " + app + " cat").start();
    try {
      waitForProcessNamed(app);
      final Scan scan = new Scan();
      new ProcessScanner().start(context(), new ProcessScanner.ProcessScanCallback() {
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
        }
      });
      scan.await();
      assertEquals(1, scan.count);
      assertEquals(1, scan.list.size());
      assertEquals(2048L * 1024, (long) scan.sizes.get(0));
      assertEquals(2048L * 1024, scan.total);
    } finally {
      process.destroy();
      for (File f = data; f.delete() && !f.equals(created); f = f.getParentFile()) {
        // removes the folders this test made, innermost first
      }
    }
  }

  private static void waitForProcessNamed(String name) throws Exception {
    for (int i = 0; i < 200; i++) {
      for (File proc : new File("/proc").listFiles()) {
        File cmdline = new File(proc, "cmdline");
        try {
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
    assertEquals(60, sampled.getWidth());
    assertEquals(100, sampled.getHeight());
    Bitmap whole = BitmapUtils.decodeSampledBitmap(context().getResources(), R.drawable.splash,
        300, 500);
    assertEquals(240, whole.getWidth());
  }
}
