/*
 * Measures the cache size of every installed app, one package at a time, and reports each result
 * and the final total to a callback on the main thread. start() reads the installed list and
 * reports the count on the calling thread, then hands the loop to a pooled worker. For each
 * package the worker asks the package manager for sizes and blocks on a latch until the stats
 * observer answers on another thread. The observer builds the bean, adds it to the shared list and
 * running total, and posts it through the main-thread handler. When the loop ends, the worker
 * posts the whole list with the total.
 */
package com.demo.cleanlib.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.demo.cleanlib.bean.AppBean;
import com.demo.cleanlib.bean.AppCacheBean;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("unchecked")
public final class CacheSizeScanner {
    /**
     * Filled on the first size request and reused by every later one, so the reflective lookup
     * runs only once per scanner.
     */
    private Method sizeMethod;
    /**
     * Checked by the worker before each package, so clearing it ends the scan after the package in
     * flight.
     */
    private volatile boolean scanning = false;
    /**
     * Running cache total, written only inside the observer's lock and read by the worker after
     * the last latch wait.
     */
    private volatile long scannedSize;
    private ScanCallback callback;
    private Handler handler;
    /**
     * Each start() submits one task; a second start() before the first ends runs beside it on the
     * other thread, and both write scannedSize.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);

    {
        // Bound to the main looper, so every callback method runs on the main thread whatever
        // thread posted; what 1 carries one item and what 2 the finished list.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        Bundle data = msg.getData();
                        callback.onItemScanned(
                                data.<AppCacheBean>getParcelable("bean"),
                                data.getInt("position"),
                                data.getLong("size"),
                                data.getLong("scannedSize"));
                        break;
                    }
                    case 2: {
                        Bundle data = msg.getData();
                        // The list travels as a Serializable extra, so it comes back untyped; the
                        // class-level suppression covers this cast.
                        List<AppCacheBean> list = (List<AppCacheBean>) data.getSerializable("list");
                        callback.onScanCompleted(
                                list,
                                data.getLong("totalSize")
                        );
                    }
                    break;
                }

                return true;
            }
        });
    }

    private void postMessage(int what, Bundle data) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.setData(data);

        handler.sendMessage(msg);
    }

    private void requestPackageSize(PackageManager pm,
                                    String packageName,
                                    IPackageStatsObserver observer) {
        try {
            // getPackageSizeInfo is hidden, so it is looked up through reflection.
            if (sizeMethod == null)
                sizeMethod = PackageManager.class.getMethod("getPackageSizeInfo",
                        String.class,
                        IPackageStatsObserver.class
                );

            sizeMethod.invoke(pm, packageName, observer);
        } catch (Exception e) {
            e.printStackTrace();
            // The observer still answers, with no sizes, so the worker moves on to the next package.
            try {
                observer.onGetStatsCompleted(new PackageStats(packageName), false);
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * scannedSize here is the total before this item is added, as the caller posts before updating
     * it.
     */
    private void postItemResult(AppCacheBean bean,
                                int position, long size, long scannedSize) {
        Bundle data = new Bundle();
        data.putParcelable("bean", bean);
        data.putInt("position", position);
        data.putLong("size", size);
        data.putLong("scannedSize", scannedSize);

        postMessage(1, data);
    }

    private void postFinished(List<AppCacheBean> list, long totalSize) {
        Bundle data = new Bundle();
        data.putSerializable("list", (Serializable) list);
        data.putLong("totalSize", totalSize);

        postMessage(2, data);
    }

    /**
     * Pending item and completion messages are removed, so results already posted but not yet
     * delivered never reach the callback.
     */
    public void stop() {
        scanning = false;

        if (executor.isTerminated())
            executor.shutdownNow();

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Unlike the later callbacks, onCount runs at once on the calling thread, before the worker
     * starts, so it is the first callback to fire.
     */
    public void start(final Context context, ScanCallback callback) {
        this.callback = callback;

        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        final List<AppCacheBean> list = new ArrayList<>();
        final int size = apps.size();

        this.callback.onCount(size);

        scanning = true;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Reset on the worker, so a new run's total starts from zero even when the same
                // scanner is reused.
                scannedSize = 0;

                for (int i = 0; scanning && i < size; i++) {
                    // A fresh latch per package makes the worker wait for this package's answer
                    // before asking for the next, so only one request is in flight and items
                    // arrive in list order.
                    final CountDownLatch latch = new CountDownLatch(1);
                    final ApplicationInfo info = apps.get(i);
                    final String packageName = info.packageName;
                    final int position = i;

                    requestPackageSize(context.getPackageManager(), packageName,
                            new IPackageStatsObserver.Stub() {
                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                    // The observer runs off the worker thread; locking on the
                                    // shared app list serialises the list and total updates.
                                    synchronized (apps) {
                                        AppCacheBean bean = new AppCacheBean(
                                                AppBean.fromApplicationInfo(context, info),
                                                pStats.cacheSize
                                        );

                                        list.add(bean);
                                        // Posting before adding means scannedSize excludes this
                                        // package: with cache sizes 5 then 3, the items report 0
                                        // and 5, and the completion reports 8.
                                        postItemResult(bean, position, pStats.cacheSize, scannedSize);
                                        scannedSize += pStats.cacheSize;

                                        latch.countDown();
                                    }
                                }
                            });

                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Reached after the last latch wait, so every added bean and the summed total are
                // visible to the worker here.
                postFinished(list, scannedSize);
            }
        });
    }

    public abstract static class CacheScanAdapter implements ScanCallback{
        @Override
        public void onCount(int count) {

        }

        @Override
        public void onItemScanned(AppCacheBean bean, int position, long size, long scannedSize) {

        }

        @Override
        public void onScanCompleted(List<AppCacheBean> list, long totalSize) {

        }
    }

    public interface ScanCallback {
        void onCount(int count);

        void onItemScanned(AppCacheBean bean, int position, long size, long scannedSize);

        void onScanCompleted(List<AppCacheBean> list, long totalSize);
    }
}
