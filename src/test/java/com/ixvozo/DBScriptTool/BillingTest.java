/*
 * The billing service is faked by a static IabHelper.answerPaid switch: each test sets the answer,
 * and @After sets it back to unpaid. start builds a full DatabaseActivity, whose setup queries the
 * purchase. The licence lives in the LicenseManager singleton, so it carries over between
 * activities until a new query answers.
 */
package com.ixvozo.DBScriptTool;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.ixvozo.DBScriptTool.billing.LicenseManager;
import com.ixvozo.DBScriptTool.file.DemoDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The licence follows what the billing service answers DatabaseActivity: unpaid keeps it off (pro
 * item, ads and the pro generators' notice stay), a reported purchase turns it on.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @After
    public void unpaid() {
        // Only the answer is reset; the singleton keeps its licence until the next query.
        IabHelper.answerPaid(false);
    }

    private static DatabaseActivity start() {
        return Robolectric.buildActivity(DatabaseActivity.class).setup().get();
    }

    private static MenuItem proUpgrade(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_pro_upgrade);
    }

    private static boolean licensed(Activity activity) {
        return LicenseManager.getInstance().isLicensed(activity);
    }

    @Test
    public void unpaidAnswersKeepTheLicenceOff() {
        DatabaseActivity activity = start();
        // With an unpaid answer the purchase flow leaves the licence off.
        activity.onOptionsItemSelected(proUpgrade(activity));
        assertFalse(licensed(activity));
        assertTrue(proUpgrade(activity).isVisible());
        assertTrue(activity.findViewById(R.id.ad).isShown());

        // The generator is opened on database id 1, which is expected to be the demo database just
        // created.
        new DemoDatabase(activity).createSalesDemo();
        GeneratorActivity generator = Robolectric.buildActivity(GeneratorActivity.class,
                new Intent().putExtra("database_id", 1)).setup().get();
        generator.generate(GeneratorActivity.GeneratorListFragment.OptionIndexes.PRO_FEATURES, 0);
        // Running the looper lets the generated text reach et_code.
        shadowOf(generator.getMainLooper()).idle();
        assertEquals(generator.getString(R.string.available_only_in_pro),
                ((TextView) generator.findViewById(R.id.et_code)).getText().toString());
    }

    @Test
    public void aPurchaseReportedByTheServiceTurnsTheLicenceOnUntilItAnswersUnpaid() {
        DatabaseActivity activity = start();
        IabHelper.answerPaid(true);
        // Switching the answer to paid does not change the licence until the service is asked
        // again.
        assertFalse(licensed(activity));

        // A reported purchase turns the licence on, hides the pro item and removes the ads.
        activity.onOptionsItemSelected(proUpgrade(activity));
        assertTrue(licensed(activity));
        assertFalse(proUpgrade(activity).isVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.LinearLayoutAds).getVisibility());

        // A new start queries again and stays licensed; once the answer is unpaid, the next
        // start's query returns no purchase and turns the licence off.
        assertTrue(licensed(start()));
        IabHelper.answerPaid(false);
        DatabaseActivity unpaid = start();
        assertFalse(licensed(unpaid));
        assertTrue(proUpgrade(unpaid).isVisible());
    }
}
