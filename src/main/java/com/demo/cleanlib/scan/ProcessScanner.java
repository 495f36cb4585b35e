/*
 * Lists running app processes with their private dirty memory and reports each process that maps
 * to an app, plus the total, on the main thread. start() bumps a scan id and picks one of two
 * workers by platform level: below Lollipop it asks ActivityManager for running processes;
 * otherwise it reads per-process entries through a process-listing library. Both workers report
 * the count, then each matched process as an item, and the newest scan alone posts the finished
 * list. The id lets a worker from an earlier scan stop early and keeps it from posting a
 * completion once a newer scan has begun.
 */
package com.demo.cleanlib.scan;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.demo.cleanlib.bean.AppBean;
import com.demo.cleanlib.bean.AppProcessBean;
import com.demo.cleanlib.utils.ProcessNameUtils;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.Stat;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("deprecation")
public final class ProcessScanner {
    private Handler handler;
    /**
     * Two threads let a new scan's worker start while a worker from an earlier scan is still
     * winding down.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    private ProcessScanCallback callback;
    private KillCallback killCallback;
    /**
     * Cleared by stop() or by the newest worker once it finishes; both workers check it before
     * each process.
     */
    private volatile boolean scanning = false;
    /**
     * Counted up by each start(), so a worker left from a stopped scan sees that a newer one runs.
     */
    private volatile int scanId;

    {
        // Bound to the main looper: messages 0 to 2 drive the scan callback and 3 and 4 the kill
        // callback, each on the main thread.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        callback.onCount(msg.arg1);
                        break;
                    case 1:
                        Bundle bundle = msg.getData();
                        callback.onItemScanned(
                                bundle.<AppProcessBean>getParcelable("bean"),
                                bundle.getInt("position"),
                                bundle.getLong("size"),
                                bundle.getLong("scannedSize")
                        );
                        break;
                    case 2:
                        Bundle data = msg.getData();
                        List<AppProcessBean> list = (List<AppProcessBean>) data.getSerializable("list");
                        callback.onScanCompleted(
                                list,
                                data.getLong("totalSize")
                        );
                        break;
                    case 3:
                        Bundle d = msg.getData();
                        killCallback.onProcessKilled(
                                d.getString("pkg"),
                                d.getInt("position"),
                                d.getLong("size"),
                                d.getLong("killedSize")
                        );
                        break;
                    case 4:
                        killCallback.onTotalKilled((Long) msg.obj);
                        break;
                }
                return true;
            }
        });
    }

    private void postCount(int count) {
        Message message = Message.obtain();
        message.what = 0;
        message.arg1 = count;
        handler.sendMessage(message);
    }

    /**
     * Returns at once; the chosen method queues the real work on the executor.
     */
    private void scan(Context context) {
        final List<AppProcessBean> result = new ArrayList<>();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            scanRunningProcesses(context, result);
        else
            scanProcessFiles(context, result);
    }

    private void scanRunningProcesses(final Context context, final List<AppProcessBean> result) {
        final ActivityManager activityManager = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE
        ));

        // Captured before queuing, so the worker can compare it with scanId and notice when a
        // later start() has replaced it.
        final int id = scanId;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<ActivityManager.RunningAppProcessInfo> actives = activityManager.getRunningAppProcesses();
                // The count includes processes that are later skipped because no app matches them.
                final int size = actives.size();

                postCount(size);

                long amount = 0;

                // Ends on stop() or as soon as a newer start() changes scanId.
                for (int i = 0; scanning && id == scanId && i < size; i++) {
                    ActivityManager.RunningAppProcessInfo runningProcess = actives.get(i);
                    // One pid per query, so the answer array holds a single entry at index 0.
                    Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(new int[]{runningProcess.pid});

                    // getTotalPrivateDirty() is reported in kB.
                    long memory = memoryInfos[0].getTotalPrivateDirty() * 1024L;
                    AppProcessBean bean = new AppProcessBean(
                            runningProcess.processName,
                            String.valueOf(runningProcess.pid),
                            String.valueOf(runningProcess.uid),
                            memory,
                            runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
                    );

                    // Processes whose stripped name yields no app are skipped and add nothing to
                    // the total, but positions keep the raw index: if process 1 has no app, items
                    // arrive with positions 0 and 2.
                    AppBean info = AppBean.fromPackageName(context, ProcessNameUtils.stripProcessSuffix(runningProcess.processName));

                    if (info != null) {
                        bean.setAppBean(info);

                        amount += memory;

                        result.add(bean);

                        postItemResult(bean, i, memory, amount);
                    }
                }

                // Only the newest scan finishes: a worker left from a stopped scan neither posts
                // to the new callback nor clears the new scan's flag.
                synchronized (ProcessScanner.this) {
                    if (id == scanId) {
                        postFinished(result, amount);

                        scanning = false;
                    }
                }
            }
        });
    }

    private void postItemResult(AppProcessBean bean, int position, long size, long scannedSize) {
        Bundle b = new Bundle();
        b.putParcelable("bean", bean);
        b.putInt("position", position);
        b.putLong("size", size);
        b.putLong("scannedSize", scannedSize);

        Message m = Message.obtain();
        m.setData(b);
        m.what = 1;

        handler.sendMessage(m);
    }

    /**
     * Fails before start() changes any state, so a null callback leaves an earlier scan running.
     */
    private void requireCallback(ProcessScanCallback callback) {
        if (callback == null)
            throw new NullPointerException("callback is null.");
    }

    private void postFinished(List<AppProcessBean> r, long amount) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", (Serializable) r);
        bundle.putLong("totalSize", amount);

        Message message = Message.obtain();
        message.setData(bundle);
        message.what = 2;

        handler.sendMessage(message);
    }

    /**
     * The pid is unknown at this point, so the bean starts with a null pid and zero memory, both
     * filled in from the process's stat below.
     */
    private void scanProcessFiles(final Context context, final List<AppProcessBean> result) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE
        );

        final int id = scanId;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<AndroidAppProcess> actives = com.jaredrummler.android.processes.AndroidProcesses.getRunningAppProcesses();
                final int size = actives.size();

                postCount(size);

                long total = 0;

                for (int i = 0; scanning && id == scanId && i < size; i++) {
                    AndroidAppProcess process = actives.get(i);

                    AppProcessBean bean = new AppProcessBean(
                            process.name, null, String.valueOf(process.uid), 0,
                            !process.foreground
                    );

                    AppBean info = AppBean.fromPackageName(context, process.getPackageName());

                    if (info != null) {
                        bean.setAppBean(info);

                        try {
                            // If reading the stat throws IOException, the process is left out and
                            // the total is unchanged.
                            Stat stat = process.stat();
                            bean.setPid(String.valueOf(stat.getPid()));

                            Debug.MemoryInfo[] memoryInfos = manager.getProcessMemoryInfo(new int[]{stat.getPid()});

                            // Converted from kB to bytes: 2048 kB becomes 2,097,152.
                            long memory = memoryInfos[0].getTotalPrivateDirty() * 1024L;

                            bean.setMemorySize(memory);

                            total += memory;

                            result.add(bean);

                            postItemResult(bean, i, memory, total);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Shares the lock with start(), so the id check and the flag reset cannot
                // interleave with a new scan's increment.
                synchronized (ProcessScanner.this) {
                    if (id == scanId) {
                        postFinished(result, total);

                        scanning = false;
                    }
                }
            }
        });
    }

    /**
     * scanId is unchanged here, so a worker halted by stop() still passes its final id check and
     * posts a completion for the processes it reached.
     */
    public void stop() {
        scanning = false;

        if (executor.isTerminated())
            executor.shutdownNow();

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Increment and flag are set together under the lock the workers use for their final check, so
     * an old worker sees either the old id and finishes, or the new id and stays silent.
     */
    public void start(Context context, ProcessScanCallback callback) {
        requireCallback(callback);
        synchronized (this) {
            scanId++;
            scanning = true;
        }
        this.callback = callback;
        scan(context);
    }

    public interface KillCallback {
        void onTotalKilled(long total);

        void onProcessKilled(String pkg, int position, long amount, long killedAmount);
    }

    /**
     * Sizes are in bytes, and position is the process's index in the full running list, not in the
     * result list.
     */
    public interface ProcessScanCallback {
        void onCount(int count);

        void onItemScanned(AppProcessBean bean, int position, long amount, long scannedAmount);

        void onScanCompleted(List<AppProcessBean> list, long amount);
    }
}
