/*
 * Stand-in for the ad banner of Google Mobile Ads, which is not rebuilt here: an empty view that
 * the layouts place and that loads and shows nothing. Only the members the app calls are here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
