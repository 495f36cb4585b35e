/*
 * Pairs an AppBean with a cache size and carries both through a Parcel. The AppBean goes in its
 * own parcel form, so its icon does not survive the trip.
 */
package com.demo.cleanlib.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An installed app with its cache size in bytes.
 */
public class AppCacheBean implements Parcelable {
    private final AppBean appInfo;
    private final long cacheSize;

    public AppCacheBean(AppBean appInfo, long cacheSize) {
        this.appInfo = appInfo;
        this.cacheSize = cacheSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(appInfo, flags);
        dest.writeLong(cacheSize);
    }

    public static final Creator<AppCacheBean> CREATOR = new Creator<AppCacheBean>() {
        @Override
        public AppCacheBean createFromParcel(Parcel in) {
            // Reads mirror writeToParcel: first the nested app, using AppBean's class loader to
            // find its class, then the size.
            return new AppCacheBean(in.<AppBean>readParcelable(AppBean.class.getClassLoader()),
                    in.readLong());
        }

        @Override
        public AppCacheBean[] newArray(int size) {
            return new AppCacheBean[size];
        }
    };
}
