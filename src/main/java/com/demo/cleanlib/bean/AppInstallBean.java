/*
 * Pairs an AppBean with a size and exposes both. In a Parcel it writes the AppBean first and then
 * the size, so an unparcelled bean has no icon.
 */
package com.demo.cleanlib.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An installed app with its total size in bytes (data + cache + code).
 */
public class AppInstallBean implements Parcelable {
    private final AppBean appInfo;
    private final long size;

    public AppInstallBean(AppBean appInfo, long size) {
        this.appInfo = appInfo;
        this.size = size;
    }

    public AppBean getAppInfo() {
        return appInfo;
    }

    /**
     * The value given to the constructor, unchanged.
     */
    public long getSize() {
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(appInfo, flags);
        dest.writeLong(size);
    }

    public static final Creator<AppInstallBean> CREATOR = new Creator<AppInstallBean>() {
        @Override
        public AppInstallBean createFromParcel(Parcel in) {
            // Same order as writeToParcel; AppBean's class loader lets the nested parcelable's
            // class be found.
            return new AppInstallBean(in.<AppBean>readParcelable(AppBean.class.getClassLoader()),
                    in.readLong());
        }

        @Override
        public AppInstallBean[] newArray(int size) {
            return new AppInstallBean[size];
        }
    };
}
