// Stand-in for Audience Network's MediaView: a solid orange 320x180 dp box showing no media.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    private static final int WIDTH_DP = 320;
    private static final int HEIGHT_DP = 180;

    private NativeAd nativeAd;

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFFB8C00);
    }

    /**
     * Only stores the ad; no image or video from it is drawn.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(WIDTH_DP * density), widthMeasureSpec),
                resolveSize(Math.round(HEIGHT_DP * density), heightMeasureSpec));
    }
}
