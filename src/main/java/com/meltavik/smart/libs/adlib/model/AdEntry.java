/*
 * Base for the cached ad holders: a load time and a shown flag, both set by callers and starting
 * at 0 and false.
 */
package com.meltavik.smart.libs.adlib.model;

/**
 * What every cached ad keeps beside the ad itself: when it loaded and whether it has been shown.
 */
public abstract class AdEntry {
    private long loadTime;
    private boolean shown;

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
