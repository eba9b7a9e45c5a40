/*
 * Stand-in for the ad request of Google Mobile Ads, which is not rebuilt here: it carries nothing.
 * Only the members the app calls are here.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
