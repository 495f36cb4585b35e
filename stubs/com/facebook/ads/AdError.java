// Stand-in for Audience Network's AdError: an error code, such as 1001 for no fill.
package com.facebook.ads;

public final class AdError {
    static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;

    AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
