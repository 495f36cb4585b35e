// Stand-in for Audience Network's NativeAd: a loaded ad whose texts come from its placement id and
// number, with a solid red icon.
package com.facebook.ads;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public final class NativeAd implements Ad {
    private final String placementId;
    private final int number;
    private View registeredView;

    NativeAd(String placementId, int number) {
        this.placementId = placementId;
        this.number = number;
    }

    public static void downloadAndDisplayImage(Drawable image, ImageView imageView) {
        imageView.setImageDrawable(image);
    }

    public boolean isAdLoaded() {
        return true;
    }

    public String getAdTitle() {
        return "Ad " + number;
    }

    public String getAdBody() {
        return "Ad " + number + " for placement " + placementId;
    }

    public String getAdSocialContext() {
        return placementId;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public Drawable getAdIcon() {
        return new ColorDrawable(0xFFE53935);
    }

    /**
     * Only records the view; no click or impression tracking is attached, unlike Audience Network.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        registeredView = view;
    }

    public void unregisterView() {
        registeredView = null;
    }

    public enum MediaCacheFlag {
        ALL
    }
}
