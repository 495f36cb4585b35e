/*
 * Gets a package's storage statistics by calling PackageManager.getPackageSizeInfo through
 * reflection and hands them to a StatsCallback. The Method is looked up once and cached on the
 * shared instance. Results come back through an IPackageStatsObserver stub that passes the stats
 * and the success flag straight to the callback.
 */
package com.demo.cleanlib.utils;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import java.lang.reflect.Method;

public class PackageSizeHelper {
	public PackageSizeHelper() {
	}
	private static final PackageSizeHelper instance = new PackageSizeHelper();

	public static PackageSizeHelper getInstance() {
		return instance;
	}

	private Method packageSizeMethod;

	private void lookupMethod() throws NoSuchMethodException {
		// Cached after the first successful lookup; a failed lookup throws into getPackageSize's
		// catch and is tried again on the next call.
		if (packageSizeMethod == null) {
			packageSizeMethod = PackageManager.class.getMethod("getPackageSizeInfo",
					String.class, IPackageStatsObserver.class);
		}
	}

	public interface StatsCallback {
		public void onStatsReceived(android.content.pm.PackageStats stats,
				boolean succeeded);
	}

	/*
	 * Calls the hidden PackageManager#getPackageSizeInfo through reflection;
	 * on any failure the callback gets empty stats and false.
	 */
	public void getPackageSize(final PackageManager packageManager,
			String packageName, final StatsCallback callback) {
		try {
			lookupMethod();
			packageSizeMethod.invoke(packageManager, packageName,
					new IPackageStatsObserver.Stub() {
						@Override
						public void onGetStatsCompleted(PackageStats stats,
								boolean succeeded)
								throws android.os.RemoteException {
							// Called through the binder stub, so this may run on a thread other
							// than the caller's.
							callback.onStatsReceived(stats, succeeded);
						}
					});
		} catch (Exception e) {
			callback.onStatsReceived(new PackageStats(packageName), false);
		}
	}
}
