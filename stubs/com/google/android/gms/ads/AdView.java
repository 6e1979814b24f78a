// Stand-in for the ad SDK, which is not rebuilt here: a plain view where the banner would be.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here, unlike the SDK, where this starts loading a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
