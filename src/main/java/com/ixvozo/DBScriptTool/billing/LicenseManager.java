package com.ixvozo.DBScriptTool.billing;

import android.content.Context;

/**
 * Knows whether the pro upgrade is bought. It is licensed only after the billing service has
 * reported the purchase to BillingActivity in this run of the app; nothing is stored, so each start
 * asks the billing service again.
 */
public class LicenseManager {
    private static LicenseManager instance = null;
    private boolean purchased = false;

    private LicenseManager() {
    }

    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    public boolean isLicensed(Context context) {
        return purchased;
    }

    /**
     * Only BillingActivity tells what the billing service answered.
     */
    void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
