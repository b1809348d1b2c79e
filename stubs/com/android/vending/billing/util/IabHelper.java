/*
 * Stand-in for the in-app billing client (Google Play billing helper), which cannot be had here.
 * It answers at once and answers unpaid: no item is owned and every purchase is refused. No key,
 * setting, date or start changes that; only a test's own call to answerPaid(true) makes it answer
 * that the items are bought.
 */
package com.android.vending.billing.util;

import android.app.Activity;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static boolean paid = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * Answers a query or a purchase: the purchase of the item, or null when it is not bought.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * For tests only: makes the stand-in answer paid (true) or unpaid (false).
     */
    public static void answerPaid(boolean value) {
        paid = value;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryPurchase(String sku, OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                paid ? new Purchase(sku) : null);
    }

    public void launchPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener) {
        if (paid) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable"), null);
        }
    }

    public void dispose() {
    }
}
