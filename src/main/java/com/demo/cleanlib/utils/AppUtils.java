/*
 * Opens the system uninstall screen for one package, named by a data URI such as
 * package:com.example.alpha.
 */
package com.demo.cleanlib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class AppUtils {
    /**
     * Asks the system to uninstall the package; the user confirms on the system's own screen.
     */
    public static void uninstall(Context context, String packageName) {
        context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }
}
