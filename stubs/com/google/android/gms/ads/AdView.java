/*
 * Stand-in for the AdMob banner view (Google Mobile Ads SDK), which cannot be had here.
 * It loads nothing: it shows a plain grey bar with the word "Ad" where the banner would be.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.GRAY);
        // a banner's height (AdSize.BANNER is 320 x 50 dp)
        setMinHeight((int) (AdSize.BANNER.getHeight() * context.getResources().getDisplayMetrics().density));
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
