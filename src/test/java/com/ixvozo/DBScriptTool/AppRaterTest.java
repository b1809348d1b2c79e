/*
 * Runs AppRater in a live DatabaseActivity, whose creation already counts one launch, by setting
 * launch_count and date_firstlaunch in the "apprater" preferences and calling
 * incrementLaunchCount. launch reports whether a new dialog appeared; answer clicks a button on
 * the latest dialog and runs the main looper's pending work before any assertion reads the
 * preferences.
 */
package com.ixvozo.DBScriptTool;

import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ixvozo.DBScriptTool.file.AppRater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rating prompt that each start of the database list counts: it shows from the 15th launch and
 * 7 days after the first; rate now and no thanks stop it for good, later starts the count again.
 * A user's elapsed days are set as the first-launch date in the "apprater" preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final DatabaseActivity activity = Robolectric.buildActivity(DatabaseActivity.class).setup().get();
    private final SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);

    /**
     * incrementLaunchCount adds one, so launched(14, ...) followed by launch() is the 15th launch.
     */
    private void launched(long count, long msAgo) {
        prefs.edit().putLong("launch_count", count).putLong("date_firstlaunch", System.currentTimeMillis() - msAgo).commit();
    }

    /** One more launch; true when it showed the prompt. */
    private boolean launch() {
        // Dialogs shown earlier stay in the shown list, so only an increase counts as a new
        // prompt.
        int shown = ShadowDialog.getShownDialogs().size();
        AppRater.incrementLaunchCount(activity);
        return ShadowDialog.getShownDialogs().size() > shown;
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void theFifteenthStartOfTheDatabaseListAWeekOnShowsThePrompt() {
        // Creating the activity in the field has already counted the first launch.
        assertEquals(1, prefs.getLong("launch_count", 0));
        launched(14, 8 * DAY);
        // Starting a second activity counts the 15th launch through its own creation.
        Robolectric.buildActivity(DatabaseActivity.class).setup();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("If you enjoy DB Script Tool, please take a moment to rate it. Thank you for your support!",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertEquals(15, prefs.getLong("launch_count", 0));
    }

    @Test
    public void thePromptWaitsForBothTheFifteenthLaunchAndTheSeventhDay() {
        // A 14th launch fails even after 30 days; a 15th launch one minute short of 7 days fails;
        // exactly 7 days passes, and with no answer given the 16th launch shows the prompt again.
        launched(13, 30 * DAY);
        assertFalse(launch());
        launched(14, 7 * DAY - 60000);
        assertFalse(launch());
        launched(14, 7 * DAY);
        assertTrue(launch());
        assertTrue(launch());
    }

    @Test
    public void laterStartsTheCountAgain() {
        launched(14, 8 * DAY);
        launch();
        answer(AlertDialog.BUTTON_NEGATIVE);
        // Later resets the count to 1 and the date to 0; the next launch makes the count 2 and
        // sets a fresh date, which is too few launches.
        assertEquals(1, prefs.getLong("launch_count", -1));
        assertEquals(0, prefs.getLong("date_firstlaunch", -1));
        assertFalse(launch());
        assertEquals(2, prefs.getLong("launch_count", -1));
        assertTrue(prefs.getLong("date_firstlaunch", 0) > 0);
    }

    @Test
    public void rateNowOpensTheStoreAndNoThanksStopsThePromptForGood() {
        launched(14, 8 * DAY);
        launch();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Rate now opens the store page for the test build's package.
        assertEquals("market://details?id=com.example.DBScriptTool",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(launch());

        // The preferences are cleared so that no thanks is tested from a fresh start.
        prefs.edit().clear().commit();
        launched(14, 8 * DAY);
        launch();
        answer(AlertDialog.BUTTON_NEUTRAL);
        // Even 20 launches over 30 days show nothing after no thanks, and the count stays at 20
        // instead of rising.
        launched(20, 30 * DAY);
        assertFalse(launch());
        assertEquals(20, prefs.getLong("launch_count", -1));
    }
}
