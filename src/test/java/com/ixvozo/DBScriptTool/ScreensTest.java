/*
 * Smoke tests that seed the sales demo before each test, then open the database list and the
 * backup screen and check their main views. The backup test first opens the screen while no backup
 * folder has been set up. It then mounts storage, creates two backup files and opens the screen
 * again to check order and delete.
 */
package com.ixvozo.DBScriptTool;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ixvozo.DBScriptTool.file.DemoDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The database list and the backup screen open and show their main views, on the sales demo.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Context context = org.robolectric.RuntimeEnvironment.getApplication();

    @Before
    public void salesDemo() {
        new DemoDatabase(context).createSalesDemo();
    }

    /**
     * Builds the activity through its full setup and returns it, started by an explicit intent for
     * that class.
     */
    private <T extends AppCompatActivity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(context, screen)).setup().get();
    }

    @Test
    public void databaseListShowsTheDemoCardTheMenuAndTheAd() {
        // Started as the launcher would start it.
        DatabaseActivity activity = Robolectric.buildActivity(DatabaseActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        GridView grid = activity.findViewById(R.id.gv_databases);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("dbSalesDemo", ((TextView) grid.getChildAt(0).findViewById(R.id.database_name)).getText().toString());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // While unpaid, the new database, backup, settings and upgrade items are all visible.
        for (int id : new int[]{R.id.action_new_database, R.id.action_backup, R.id.action_settings, R.id.action_pro_upgrade}) {
            assertTrue(menu.findItem(id).isVisible());
        }
        AdView ad = activity.findViewById(R.id.ad);
        assertTrue(ad.isShown());
    }

    @Test
    public void backupsListNewestFirstAndDelete() throws Exception {
        BackupActivity empty = open(BackupActivity.class);
        // Opened before any backup folder is set up, the screen shows its no-backups text.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_no_backups).getVisibility());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "DBScriptTool");
        // The folder and both files must be created, or the test stops here instead of failing
        // later on a misleading count.
        assertTrue(folder.mkdirs() && new File(folder, "DBScriptTool_20240101.bk").createNewFile()
                && new File(folder, "DBScriptTool_20250101.bk").createNewFile());
        BackupActivity backups = open(BackupActivity.class);
        RecyclerView list = backups.findViewById(R.id.rv_backups);
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = list.getChildAt(0);
        // Row 0 holds the file created second, whose name sorts later.
        assertEquals("DBScriptTool_20250101.bk", ((TextView) newest.findViewById(R.id.backup_name)).getText().toString());

        // Deleting from the row removes the file, shrinks the list and shows a toast.
        newest.findViewById(R.id.btn_delete).performClick();
        assertFalse(new File(folder, "DBScriptTool_20250101.bk").exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(context.getString(R.string.backup_deleted), ShadowToast.getTextOfLatestToast());
    }
}
