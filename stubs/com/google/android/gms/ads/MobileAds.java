// Stand-in for the ad SDK, which is not rebuilt here: it only lets the app's ad calls run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Empty here, unlike the SDK, which sets itself up.
     */
    public static void initialize(Context context, String appId) {
    }
}
