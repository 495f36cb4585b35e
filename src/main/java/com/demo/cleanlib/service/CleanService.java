/*
 * Hosts one InstallScanner for bound pages in the same process. Those pages reach the service
 * instance through CleanBinder and ask it to scan after a delay. Delayed starts go through a
 * main-thread Handler, and onDestroy drops any start still waiting before it stops the scanner.
 */
package com.demo.cleanlib.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.demo.cleanlib.scan.InstallScanner;

/**
 * Bound service that runs the install scan for its clients. The scanner is stopped when the
 * service is destroyed.
 */
public class CleanService extends Service {
    /**
     * The no-argument Handler takes the looper of the creating thread, which for a service is the
     * main thread.
     */
    private final Handler handler = new Handler();
    private InstallScanner installScanner;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built here, on the main thread, so the scanner's callbacks arrive there.
        installScanner = new InstallScanner();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new CleanBinder();
    }

    /**
     * Starts the install scan for callback after delay ms.
     */
    public void start(final InstallScanner.InstallScanCallback callback, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                installScanner.start(CleanService.this, callback);
            }
        }, delay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null removes every pending callback, so a delayed start never reaches a stopped scanner.
        handler.removeCallbacksAndMessages(null);
        installScanner.stop();
    }

    public class CleanBinder extends Binder {
        public CleanService getService() {
            return CleanService.this;
        }
    }
}
