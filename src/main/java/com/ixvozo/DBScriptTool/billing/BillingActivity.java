/*
 * setContext makes the IabHelper and starts its setup; when setup succeeds, it queries the pro
 * SKU. queryListener then stores whether a purchase came back in LicenseManager and calls
 * onPurchaseStateChanged. purchaseItem works only while billingHelper is set, that is after
 * setContext and before onDestroy. Subclasses react through the empty hooks, and onDestroy
 * disposes the helper and clears the field.
 */
package com.ixvozo.DBScriptTool.billing;

import android.app.Activity;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.ixvozo.DBScriptTool.file.Logger;

/**
 * Talks to the billing service: once the screen is set it asks whether the pro upgrade is bought,
 * purchaseItem buys it, and LicenseManager is told each answer.
 */
public abstract class BillingActivity extends AdsActivity {
    static final String TAG_BILLING = "BillingActivity";
    public static final int ITEM_PRO_UPGRADE = 1;
    static final String SKU_PRO_UPGRADE = "pro_upgrade";

    protected Activity context = null;
    protected IabHelper billingHelper = null;

    /**
     * The query answer reuses the purchase listener type; a null purchase means not bought and
     * turns the licence off, while a failed query leaves the licence as it was.
     */
    private final IabHelper.OnIabPurchaseFinishedListener queryListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                onQueryError(result);
            } else {
                LicenseManager.getInstance().setPurchased(purchase != null);
                onPurchaseStateChanged();
            }
        }
    };

    private final IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A null purchase, or a purchase of any other SKU, is logged as a failure and leaves
            // the licence unchanged.
            if (result.isSuccess() && purchase != null && SKU_PRO_UPGRADE.equals(purchase.getSku())) {
                onPurchaseSucceeded(result, purchase);
            } else {
                Logger.a(TAG_BILLING, "Purchase failed: " + result.getMessage());
            }
        }
    };

    /**
     * Call after setContentView: starts the billing service for this screen and asks for the
     * purchases.
     */
    protected void setContext(Activity activity) {
        context = activity;
        billingHelper = new IabHelper();
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    Logger.a(TAG_BILLING, "Setup failed: " + result.getMessage());
                    onSetupFailed();
                    return;
                }
                onSetupSucceeded();
                // The screen may have been destroyed, and the helper cleared, before setup
                // answered.
                if (billingHelper != null) {
                    billingHelper.queryPurchase(SKU_PRO_UPGRADE, queryListener);
                }
            }
        });
    }

    public void purchaseItem(int item) {
        // Item codes other than ITEM_PRO_UPGRADE are ignored.
        if (item == ITEM_PRO_UPGRADE && billingHelper != null) {
            billingHelper.launchPurchaseFlow(context, SKU_PRO_UPGRADE, purchaseListener);
        }
    }

    protected void onQueryError(IabResult result) {
        Logger.a(TAG_BILLING, "Query failed: " + result.getMessage());
    }

    /**
     * A subclass that overrides this must call super, or the licence is never set;
     * onPurchaseStateChanged is not called on this path.
     */
    protected void onPurchaseSucceeded(IabResult result, Purchase info) {
        LicenseManager.getInstance().setPurchased(true);
    }

    protected void onPurchaseStateChanged() {
    }

    protected void onSetupFailed() {
    }

    protected void onSetupSucceeded() {
    }

    @Override
    protected void onDestroy() {
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
        // The helper is disposed before the activity finishes tearing down.
        super.onDestroy();
    }
}
