/*
 * Robolectric tests of the settings screen, worked through its preference list and buttons. tap()
 * clicks a row and, for list preferences, picks an entry in the dialog that opens. A change to the
 * language or auto id name list restarts the screen, so restarted() checks the old screen is
 * finishing and builds the new one from the intent it started. Other tests check that chosen
 * settings reach new tables, where the About pane goes on each screen shape, and the rate and
 * share intents.
 */
package com.ixvozo.DBScriptTool;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.DemoDatabase;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.model.ScriptCommand;
import com.ixvozo.DBScriptTool.model.ScriptEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen as a user works it: rows of the preference list (0 language, 1 auto id,
 * 2 auto id name, 3 encoding, 4 drop table, 5 foreign keys together), its list dialogs, and the
 * rate, share and about buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Returns the preference behind a list position; positions follow the order given in the class
     * comment.
     */
    private static Preference row(SettingsActivity settings, int position) {
        return (Preference) ((ListView) settings.findViewById(android.R.id.list)).getAdapter().getItem(position);
    }

    /** Taps a row; a list preference's dialog opens and the entry at choice is tapped. */
    private static void tap(SettingsActivity settings, int position, int choice) {
        shadowOf((ListView) settings.findViewById(android.R.id.list)).performItemClick(position);
        shadowOf(settings.getMainLooper()).idle();
        // A negative choice is for rows that act on the tap alone, such as the checkbox rows, and
        // open no dialog.
        if (choice < 0) return;
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(choice);
        shadowOf(settings.getMainLooper()).idle();
        // Picking an entry closes the dialog.
        assertFalse(dialog.isShowing());
    }

    /** The screen a list change restarts: the intent it starts, opened. */
    private static SettingsActivity restarted(SettingsActivity settings) {
        assertTrue(settings.isFinishing());
        Intent next = shadowOf(settings).getNextStartedActivity();
        // The restart must target the settings screen itself.
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
    }

    @Test
    public void choosingSpanishRestartsTheScreenAndTheScreensFollow() {
        SettingsActivity settings = open();
        assertEquals("Device language", row(settings, 0).getSummary());
        // Entry 2 of the language list is Spanish, as the restarted screen's texts show.
        tap(settings, 0, 2);

        SettingsActivity again = restarted(settings);
        assertEquals("Idioma", row(again, 0).getTitle());
        assertEquals("Español", row(again, 0).getSummary());
        // A DatabaseActivity built afterwards also shows Spanish titles, so the chosen language
        // applies beyond the settings screen.
        DatabaseActivity list = Robolectric.buildActivity(DatabaseActivity.class).setup().get();
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        assertEquals("Ajustes", toolbar.getMenu().findItem(R.id.action_settings).getTitle().toString());
    }

    @Test
    public void settingsChangedOnTheScreenReachNewTablesAndScripts() {
        new DemoDatabase(app).createSalesDemo();
        SettingsActivity settings = open();
        tap(settings, 2, 2); // {table}_id
        settings = restarted(settings);
        assertEquals("[table]_id", row(settings, 2).getSummary());
        // The encoding change needs no restart: the same screen shows the new summary.
        tap(settings, 3, 1);
        assertEquals("UTF-16", row(settings, 3).getSummary());
        tap(settings, 4, -1); // drop-table guard off
        assertFalse(AppUtils.getUseDropTable(app));
        // With auto id on and the name template chosen above, a new table named invoice gets one
        // field, invoice_id.
        assertEquals("invoice_id", newTableFields("invoice"));

        tap(settings, 1, -1); // auto id field off
        // With auto id off, a new table gets no fields.
        assertEquals("", newTableFields("payment"));
    }

    /** Names of the fields of a table added by name on the table list of database 1. */
    private String newTableFields(String name) {
        TableActivity tables = Robolectric.buildActivity(TableActivity.class,
                new Intent().putExtra("database_id", 1)).setup().get();
        ((EditText) tables.findViewById(R.id.tl_et_name)).setText(name);
        // The name is set in the field first, because addQuickTable is given null and must take
        // the name from there.
        tables.addQuickTable(null);
        // A separate helper is opened to read the stored tables and closed once the names are
        // collected.
        ScriptDatabaseHelper db = new ScriptDatabaseHelper(app);
        StringBuilder fields = new StringBuilder();
        for (ScriptEntry table : db.listTablesInDatabase(1)) {
            // Tables are matched by label, because the new table's id is not known here.
            if (name.equals(table.getLabel())) {
                for (ScriptCommand field : db.listFieldsInTable(table.getId())) fields.append(field.getLabel());
            }
        }
        db.closeDatabase();
        return fields.toString();
    }

    @Test
    public void aboutOpensInThePaneOfTheSettingsListOnPhones() {
        SettingsActivity settings = open();
        settings.findViewById(R.id.btn_about).performClick();
        shadowOf(settings.getMainLooper()).idle();
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsActivity.AboutFragment);
        assertEquals("Thank you for using DB Script Tool!", ((TextView) settings.findViewById(R.id.tv_app_thanks)).getText().toString());

        // The landscape qualifier is appended. On this screen size the About button stays visible
        // and About still opens in fragment_container.
        RuntimeEnvironment.setQualifiers("+land");
        SettingsActivity landscape = open();
        View about = landscape.findViewById(R.id.btn_about);
        assertEquals(View.VISIBLE, about.getVisibility());
        about.performClick();
        shadowOf(landscape.getMainLooper()).idle();
        assertTrue(landscape.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsActivity.AboutFragment);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void aboutStandsInTheRightPaneOnLargeLandscapeAndItsButtonHides() {
        SettingsActivity settings = open();
        // On a large landscape screen, About is already placed in the right pane, so its button is
        // hidden.
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.right_container) instanceof SettingsActivity.AboutFragment);
        assertEquals(View.GONE, settings.findViewById(R.id.btn_about).getVisibility());
    }

    @Test
    public void rateOpensTheMarketLinkElseTheWebPageElseSaysItCannot() {
        SettingsActivity settings = open();
        View rate = settings.findViewById(R.id.btn_rate);
        // With activity checking on, a start succeeds only if the intent resolves. Removing
        // resolve infos therefore drives the fallbacks below.
        shadowOf(app).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.DBScriptTool"));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.DBScriptTool"));
        handle(market);
        handle(web);
        rate.performClick();
        // While both intents resolve, the market link is preferred.
        assertEquals(market.getData(), shadowOf(settings).getNextStartedActivity().getData());

        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(market, "store");
        rate.performClick();
        // Without the market handler, the web page is opened.
        assertEquals(web.getData(), shadowOf(settings).getNextStartedActivity().getData());

        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(web, "store");
        rate.performClick();
        // When neither intent resolves, nothing is started and a toast explains it.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("The store could not be opened", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Registers a fake activity, in a package named store, that resolves the given intent.
     */
    private void handle(Intent intent) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Page";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, store);
    }

    @Test
    public void shareSendsTheShareTextThroughTheChooser() {
        SettingsActivity settings = open();
        settings.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser is titled Share via, and the send carries the share message as plain text.
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(app.getString(R.string.action_share_msg), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
