/*
 * Stand-in for the ad SDK's AdView, which can't be had here: a plain view that loads no ads and
 * logs what it is asked to do.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd " + request.testDevices);
    }

    public void destroy() {
        Log.i("AdView", "destroy");
    }
}
