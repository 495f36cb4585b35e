/*
 * Registers a receiver for package add and remove broadcasts and passes each package name to a
 * Listener until stop unregisters it.
 */
package com.demo.cleanlib.watcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hands on the package name of each app added or removed while it is started.
 */
public class PackageWatcher {
    private final Context context;
    private BroadcastReceiver receiver;

    public PackageWatcher(Context context) {
        this.context = context;
    }

    public void start(final Listener listener) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The data is a package URI such as package:com.example.alpha; its scheme-specific
                // part is the bare package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    listener.onPackageAdded(packageName);
                } else {
                    listener.onPackageRemoved(packageName);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry data, and a filter with no data scheme matches only intents
        // that have no data, so none would arrive without this line.
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
    }

    /**
     * Does nothing when start() was never reached.
     */
    public void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public interface Listener {
        void onPackageAdded(String packageName);

        void onPackageRemoved(String packageName);
    }
}
