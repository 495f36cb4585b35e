/*
 * Holds one process's name, pid, uid, memory figure and background flag. Setters fill in or
 * refresh the parts that can change after creation: the pid, the memory size and the owning app.
 * All six values are written to a Parcel and read back in the same order.
 */
package com.demo.cleanlib.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A running app process with its private dirty memory in bytes, and the app it belongs to.
 */
public class AppProcessBean implements Parcelable {
    private final String processName;
    /**
     * Not final, so setPid can replace it; both pid and uid are kept as strings.
     */
    private String pid;
    private final String uid;
    private long memorySize;
    private final boolean background;
    private AppBean appBean;

    public AppProcessBean(String processName, String pid, String uid, long memorySize,
                          boolean background) {
        this.processName = processName;
        this.pid = pid;
        this.uid = uid;
        this.memorySize = memorySize;
        this.background = background;
    }

    public void setAppBean(AppBean appBean) {
        this.appBean = appBean;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setMemorySize(long memorySize) {
        this.memorySize = memorySize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(processName);
        dest.writeString(pid);
        dest.writeString(uid);
        dest.writeLong(memorySize);
        // The boolean goes into the Parcel as an int, 1 for true and 0 for false; the reader
        // treats only 1 as true.
        dest.writeInt(background ? 1 : 0);
        dest.writeParcelable(appBean, flags);
    }

    public static final Creator<AppProcessBean> CREATOR = new Creator<AppProcessBean>() {
        @Override
        public AppProcessBean createFromParcel(Parcel in) {
            AppProcessBean bean = new AppProcessBean(in.readString(), in.readString(),
                    in.readString(), in.readLong(), in.readInt() == 1);
            // The owning app is read after the five constructor values because it was written
            // last.
            bean.setAppBean(in.<AppBean>readParcelable(AppBean.class.getClassLoader()));
            return bean;
        }

        @Override
        public AppProcessBean[] newArray(int size) {
            return new AppProcessBean[size];
        }
    };
}
