/*
 * Measures the total installed footprint of every app and reports it item by item through a
 * handler. All work, including fetching the installed list, runs on a single background thread
 * started by start(); results reach the callback on the looper of the thread that built the
 * scanner. For each package the worker asks the size helper for stats and waits on a latch until
 * its callback builds the bean, adds it to the list and total, and posts it. The count, each item
 * and the final list arrive in that order as messages 0, 1 and 2.
 */
package com.demo.cleanlib.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.demo.cleanlib.bean.AppBean;
import com.demo.cleanlib.bean.AppInstallBean;
import com.demo.cleanlib.utils.PackageSizeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InstallScanner {
    private InstallScanCallback callback;
    /**
     * One thread, so a second start() queues behind the running scan instead of overlapping it.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private PackageSizeHelper sizeFetcher = PackageSizeHelper.getInstance();
    private volatile boolean scanning = false;
    /**
     * Created without a looper, this handler binds to the looper of the thread that constructs the
     * scanner, so construction must happen on a thread with a looper, or the handler constructor
     * throws.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // postCount boxes the count into obj, so this cast unboxes it back to an int.
                    callback.onCount((int) msg.obj);
                    break;
                case 1:
                    Bundle data = msg.getData();
                    callback.onItemScanned(
                            data.<AppInstallBean>getParcelable("bean"),
                            data.getInt("position"),
                            data.getLong("size"),
                            data.getLong("scannedSize")
                    );
                    break;
                case 2:
                    List<AppInstallBean> list = (List<AppInstallBean>) msg.obj;
                    callback.onScanCompleted(list);
                    break;
            }

            return true;
        }
    });
    /**
     * Running footprint total, reset by start() and updated only inside the stats callback's lock.
     */
    private volatile long totalSize;

    private void postCount(int count) {
        Message msg = Message.obtain();
        msg.obj = count;
        msg.what = 0;
        handler.sendMessage(msg);
    }

    private void postItemResult(AppInstallBean bean,
                                int position, long size, long scannedSize) {
        Bundle data = new Bundle();
        data.putParcelable("bean", bean);
        data.putInt("position", position);
        data.putLong("size", size);
        data.putLong("scannedSize", scannedSize);

        Message msg = Message.obtain();
        msg.setData(data);
        msg.what = 1;

        handler.sendMessage(msg);
    }

    private void postFinished(List<AppInstallBean> list) {
        Message msg = Message.obtain();
        msg.obj = list;
        msg.what = 2;

        handler.sendMessage(msg);
    }

    /**
     * shutdownNow interrupts a worker blocked on its latch, and the executor then refuses new
     * tasks, so this instance cannot run start() again.
     */
    public void stop() {
        scanning = false;

        if (!executor.isTerminated())
            executor.shutdownNow();

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Only the callback, flag and total are set on the calling thread; the package list is read on
     * the worker, so onCount arrives through the handler.
     */
    public void start(final Context context, InstallScanCallback callback) {
        this.callback = callback;
        scanning = true;
        totalSize = 0;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<ApplicationInfo> installed = context.getPackageManager()
                        .getInstalledApplications(PackageManager.GET_META_DATA);

                final int size = installed.size();

                postCount(size);

                final List<AppInstallBean> list = new ArrayList<>();

                for (int i = 0; scanning && i < size; i++) {
                    final CountDownLatch latch = new CountDownLatch(1);
                    final ApplicationInfo info = installed.get(i);
                    final String packageName = info.packageName;
                    final int position = i;

                    // The helper answers through onStatsReceived; the latch below keeps the loop
                    // from moving on until that answer has been recorded.
                    sizeFetcher.getPackageSize(context.getPackageManager(), packageName,
                            new PackageSizeHelper.StatsCallback() {
                                @Override
                                public void onStatsReceived(PackageStats pStats, boolean succeeded) {
                                    // Locking on the installed list serialises updates to the
                                    // result list and total made from the helper's callback
                                    // thread.
                                    synchronized (installed) {
                                        AppInstallBean bean = new AppInstallBean(
                                                AppBean.fromApplicationInfo(context, info),
                                                pStats.dataSize + pStats.cacheSize + pStats.codeSize
                                        );

                                        // Added before posting, so scannedSize includes this item:
                                        // sizes 42 then 8 report totals 42 and 50.
                                        totalSize += bean.getSize();

                                        postItemResult(bean, position, bean.getSize(), totalSize);

                                        list.add(bean);

                                        latch.countDown();
                                    }
                                }
                            });

                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        // Restores the interrupt status so code after the loop can still see that
                        // the thread was interrupted.
                        Thread.currentThread().interrupt();
                    }
                }

                // Posted even when stop() ended the loop early, carrying only the packages
                // processed so far.
                postFinished(list);
            }
        });
    }

    public abstract static class InstallScanAdapter implements InstallScanCallback{
        @Override
        public void onCount(int count) {

        }

        @Override
        public void onItemScanned(AppInstallBean bean, int position, long size, long scannedSize) {

        }

        @Override
        public void onScanCompleted(List<AppInstallBean> list) {

        }
    }

    public interface InstallScanCallback {
        void onCount(int count);

        void onItemScanned(AppInstallBean bean, int position, long size, long scannedSize);

        void onScanCompleted(List<AppInstallBean> list);
    }
}
