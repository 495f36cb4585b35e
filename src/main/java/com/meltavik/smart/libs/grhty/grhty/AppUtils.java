package com.meltavik.smart.libs.grhty.grhty;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppUtils {

    /**
     * Turns pixels into dp by dividing by the screen density. The + 0.5f rounds to nearest before
     * the int cast truncates, e.g. 101 / 2.0 = 50.5, + 0.5 → 51. Negative results truncate toward
     * zero instead. newTemp is only logged.
     */
    public static int pxToDp(Context context, float px, int newTemp) {
        Log.e("dsa", "temp: " + newTemp);
        return (int) ((px / context.getResources().getDisplayMetrics().density) + 0.5f);
    }
    public static boolean isSocialAppInstalled(Context context, int newTemp) {
        Log.e("dsa", "temp: " + newTemp);
        String[] socialPackageNames = {
                "com.facebook.katana", // Facebook
                "com.facebook.orca", // Messenger
                "com.facebook.lite", // Facebook
                "com.instagram.android", // Instagram
                "com.facebook.mlite", // Messenger
                "com.facebook.Mentions", // Facebook
                "com.whatsapp", // WhatsApp
                "com.whatsapp.wallpaper"// WhatsApp
        };
        for (String packageName : socialPackageNames) {
            try {
                // Only installed apps match, not ones removed with their data kept. Returns true on
                // the first package found; a missing package throws, and the loop moves on to the
                // next.
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                // if exception is not thrown installed
                if (appInfo != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

}
