/*
 * Stand-in for the ad sizes of the Google Mobile Ads SDK, which cannot be had here: only the banner
 * (320 x 50 dp), of which the placeholder takes its height.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
