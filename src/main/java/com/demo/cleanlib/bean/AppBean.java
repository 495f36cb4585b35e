/*
 * Describes one installed app, built either from an ApplicationInfo or by looking a package name
 * up in the PackageManager. The label is turned into a String and the icon is loaded when the bean
 * is built. Only the label and package name go into a Parcel, and they are read back in the order
 * they were written.
 */
package com.demo.cleanlib.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An installed app's label, icon and package name. The icon is not parcelled, so it is kept only
 * while the bean stays in this process.
 */
public class AppBean implements Parcelable {
    private final String label;
    private final String packageName;
    private Drawable icon;

    private AppBean(String label, String packageName, Drawable icon) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
    }

    public static AppBean fromApplicationInfo(Context context, ApplicationInfo info) {
        PackageManager pm = context.getPackageManager();
        // String.valueOf turns the loaded CharSequence label into a String once, so later reads
        // need no PackageManager.
        return new AppBean(String.valueOf(info.loadLabel(pm)), info.packageName, info.loadIcon(pm));
    }

    /**
     * Null when no package of that name is installed.
     */
    public static AppBean fromPackageName(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra metadata.
            return fromApplicationInfo(context,
                    context.getPackageManager().getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(packageName);
    }

    public static final Creator<AppBean> CREATOR = new Creator<AppBean>() {
        @Override
        public AppBean createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the two reads match the order of the
            // writes: the label first, then the package name. The icon comes back null.
            return new AppBean(in.readString(), in.readString(), null);
        }

        @Override
        public AppBean[] newArray(int size) {
            return new AppBean[size];
        }
    };
}
