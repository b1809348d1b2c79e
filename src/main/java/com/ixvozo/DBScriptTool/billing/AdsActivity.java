/*
 * Base screen that shows a banner ad only when LicenseManager reports the app as unlicensed, and
 * ties the AdView to the activity lifecycle. Subclasses call setupAds once their layout holds the
 * ad container and the ad view. For unlicensed users, onPause and onResume pause and resume the
 * view, and onDestroy destroys it. isTest is read from an intent extra and tints the container.
 */
package com.ixvozo.DBScriptTool.billing;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixvozo.DBScriptTool.R;
import com.ixvozo.DBScriptTool.file.Logger;

public abstract class AdsActivity extends BaseActivity {
    static final String TAG2 = "AdsActivity";
    /**
     * Being static, a value set from one intent extra stays in effect for later screens of this
     * type until another extra changes it.
     */
    protected static boolean isTest = false;
    protected LinearLayout adLayout = null;
    protected AdView adView = null;
    protected AdSize adSize = AdSize.BANNER;

    public void setupAds() {
        try {
            // If the layout has no ad container, nothing else happens and adView stays null, so
            // the lifecycle methods skip it.
            adLayout = (LinearLayout) findViewById(R.id.LinearLayoutAds);
            if (adLayout != null) {
                if (!LicenseManager.getInstance().isLicensed(this)) {
                    adLayout.setVisibility(View.VISIBLE);
                    if (isTest) adLayout.setBackgroundColor(Color.parseColor("#FFFF99")); // show yellow
                    AdManager adHelper = AdManager.getInstance();

                    adView = (AdView) findViewById(R.id.ad);
                    if (adView != null) {
                        adView.loadAd(adHelper.getAdRequest());
                    }
                } else {
                    // Licensed users get the ad view destroyed and the container set to GONE, so
                    // it takes no layout space.
                    adView = (AdView) findViewById(R.id.ad);
                    if (adView != null) {
                        adView.destroy();
                    }
                    adLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The key check means a missing extra leaves the earlier isTest value unchanged instead of
        // resetting it to false.
        if (extras != null && extras.containsKey("isTEST")) {
            isTest = extras.getBoolean("isTEST");
        }
    }

    @Override
    protected void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // The licence is checked again on each pause and resume, so these follow the current
        // licence state rather than the state when setupAds ran.
        if (!LicenseManager.getInstance().isLicensed(this)) {
            if (adView != null) {
                adView.pause();
                Logger.a(TAG2, "Pause Ads");
            }
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!LicenseManager.getInstance().isLicensed(this)) {
            if (adView != null) {
                adView.resume();
                Logger.a(TAG2, "Resume Ads");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
