// Stand-in for Google Mobile Ads' AdView: a banner shown as a solid green box (see BaseAdView).
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context, 0xFF43A047);
    }
}
