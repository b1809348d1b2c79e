/*
 * Tests the backup screen as opened from the database list's menu: making a backup, listing it,
 * restoring it and deleting it, and the failure when storage is not mounted. Before each test a
 * host link ties the app data path the backup code reads to this test's data folder, the backup
 * folder is emptied, and external storage is pointed at that folder's parent. Tests set the
 * mounted state themselves, so a test that does not set it sees storage that is not mounted.
 */
package com.ixvozo.DBScriptTool.file;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvozo.DBScriptTool.BackupActivity;
import com.ixvozo.DBScriptTool.DatabaseActivity;
import com.ixvozo.DBScriptTool.R;
import com.ixvozo.DBScriptTool.model.DatabaseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Backups from the backup screen, as the database list's menu opens it. The host's part: the pom's
 * ANDROID_DATA holds data/com.example.DBScriptTool, linked here to this test's app data folder, and
 * the external storage is put where BACKUP_DIR was fixed when DatabaseBackup was first loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseBackupTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void hostFolders() throws Exception {
        // The link goes under ANDROID_DATA/data, named by the package that DatabaseBackup uses.
        Path link = Paths.get(System.getenv("ANDROID_DATA"), "data", DatabaseBackup.PACKAGE_NAME);
        Files.createDirectories(link.getParent());
        // A link left by an earlier test is removed first, since creating a symbolic link fails
        // when the path exists.
        Files.deleteIfExists(link);
        // The database file's parent is the databases folder; its parent is the app data folder
        // the link points to.
        Files.createSymbolicLink(link, context.getDatabasePath(DatabaseBackup.DATABASE_FILE_NAME).getParentFile().getParentFile().toPath());

        DatabaseBackup.BACKUP_DIR.mkdirs();
        // Emptied each time so backup counts start from zero.
        for (File old : DatabaseBackup.BACKUP_DIR.listFiles()) old.delete();
        // External storage is the backup folder's parent, so backup paths built on storage land in
        // BACKUP_DIR.
        ShadowEnvironment.setExternalStorageDirectory(DatabaseBackup.BACKUP_DIR.getParentFile().toPath());
    }

    private static BackupActivity openBackups(DatabaseActivity list) {
        shadowOf(list).clickMenuItem(R.id.action_backup);
        // Pops the intent the menu item recorded and builds the backup screen from it.
        return Robolectric.buildActivity(BackupActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static RecyclerView rows(BackupActivity backups) {
        // Idles the looper so queued work has run before the list is read.
        shadowOf(backups.getMainLooper()).idle();
        return backups.findViewById(R.id.rv_backups);
    }

    private static String cards(DatabaseActivity list) {
        GridView grid = list.findViewById(R.id.gv_databases);
        String names = "";
        // Names joined with a trailing space after each, so an added card compares as before +
        // "extra ".
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names += ((DatabaseInfo) grid.getAdapter().getItem(i)).getName() + " ";
        return names;
    }

    @Test
    public void aBackupIsMadeListedAndRestoresTheOldData() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<DatabaseActivity> main = Robolectric.buildActivity(DatabaseActivity.class).setup();
        DatabaseActivity list = main.get();
        BackupActivity backups = openBackups(list);
        backups.findViewById(R.id.btn_backup_now).performClick();
        backups.findViewById(R.id.btn_backup_now).performClick(); // the same day's name: replaced
        // Two presses leave one backup, named as defaultBackupName computes.
        assertEquals(context.getString(R.string.backup_made), ShadowToast.getTextOfLatestToast());
        String name = new DatabaseBackup(context).defaultBackupName();
        RecyclerView rows = rows(backups);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(name, ((TextView) rows.getChildAt(0).findViewById(R.id.backup_name)).getText().toString());
        String before = cards(list);

        ((EditText) list.findViewById(R.id.et_name)).setText("extra");
        // Calls the add handler directly; the view argument is not needed here.
        list.addQuickDatabase(null);
        assertEquals(before + "extra ", cards(list));

        rows(openBackups(list)).getChildAt(0).findViewById(R.id.btn_restore).performClick();
        assertEquals(context.getString(R.string.backup_restored), ShadowToast.getTextOfLatestToast());
        // The list is compared only after a stop and restart, so the cards are read again from the
        // restored data.
        main.pause().stop().restart().resume();
        assertEquals(before, cards(list));
    }

    @Test
    public void checkingABackupKeepsItAndItsRowDeletesIt() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BackupActivity backups = openBackups(Robolectric.buildActivity(DatabaseActivity.class).setup().get());
        backups.findViewById(R.id.btn_backup_now).performClick();
        DatabaseBackup backup = new DatabaseBackup(context);
        String name = backup.defaultBackupName();
        assertTrue(backup.backupExists(name));
        // Checked twice: checking a backup does not remove it.
        assertTrue(backup.backupExists(name));

        rows(backups).getChildAt(0).findViewById(R.id.btn_delete).performClick();
        assertEquals(context.getString(R.string.backup_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(backups).getAdapter().getItemCount());
        assertFalse(backup.backupExists(name));
    }

    @Test
    public void withStorageNotMountedNothingIsWrittenAndOnceMountedTheFirstPressMakesTheFolderAndBackup() {
        // Removes the folder, which @Before left empty, so its absence can be checked below.
        DatabaseBackup.BACKUP_DIR.delete();
        BackupActivity backups = openBackups(Robolectric.buildActivity(DatabaseActivity.class).setup().get());
        backups.findViewById(R.id.btn_backup_now).performClick();
        // Storage is not marked mounted yet, so the press fails and does not create the folder.
        assertEquals(context.getString(R.string.backup_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(DatabaseBackup.BACKUP_DIR.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Once mounted, the same press makes the folder and one backup.
        backups.findViewById(R.id.btn_backup_now).performClick();
        assertEquals(context.getString(R.string.backup_made), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(backups).getAdapter().getItemCount());
    }
}
