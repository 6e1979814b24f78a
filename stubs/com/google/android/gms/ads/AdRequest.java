// Stand-in for the ad SDK, which is not rebuilt here: it only lets the app's ad calls run.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
