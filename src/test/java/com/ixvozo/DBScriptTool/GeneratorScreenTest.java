/*
 * Robolectric tests of the generator screen, reached the way a user reaches it. open() starts
 * TableActivity on database 1, clicks its floating button and builds GeneratorActivity from the
 * intent that click started. salesDemo() seeds the demo before each test. unpaid() sets the paid
 * answer back to false afterwards and sets up a DatabaseActivity again, the same order the paid
 * test uses to switch the paid state on. choose() and tap() select a generator in the spinner or
 * an option row, then idle the main looper so that posted work finishes before assertions read the
 * output. The main test compares each option's shown text with what the matching generator class
 * returns when called directly, then checks the subtitle and the saved file.
 */
package com.ixvozo.DBScriptTool;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.ixvozo.DBScriptTool.codegen.model.KotlinModelGenerator;
import com.ixvozo.DBScriptTool.codegen.model.ModelCodeGenerator;
import com.ixvozo.DBScriptTool.codegen.model.ScalaModelGenerator;
import com.ixvozo.DBScriptTool.export.BootstrapFormExporter;
import com.ixvozo.DBScriptTool.export.DatabaseHelperGenerator;
import com.ixvozo.DBScriptTool.export.HibernateExporter;
import com.ixvozo.DBScriptTool.export.HtmlFormGenerator;
import com.ixvozo.DBScriptTool.export.LayoutXmlGenerator;
import com.ixvozo.DBScriptTool.export.LocalizableStringsExporter;
import com.ixvozo.DBScriptTool.export.OrmLiteHelperExporter;
import com.ixvozo.DBScriptTool.export.PlainHtmlFormExporter;
import com.ixvozo.DBScriptTool.export.RazorFormExporter;
import com.ixvozo.DBScriptTool.export.StringsXmlGenerator;
import com.ixvozo.DBScriptTool.export.SwiftManagerGenerator;
import com.ixvozo.DBScriptTool.file.DemoDatabase;
import com.ixvozo.DBScriptTool.generator.BaseGenerator;
import com.ixvozo.DBScriptTool.generator.sql.SqlScriptGenerator;
import com.ixvozo.DBScriptTool.sqlgen.SqlScriptBuilder;
import com.ixvozo.DBScriptTool.storedprocs.ScriptGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static com.ixvozo.DBScriptTool.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The generators screen as a table list's floating button opens it on the Sales demo (database 1).
 */
@RunWith(RobolectricTestRunner.class)
public class GeneratorScreenTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Index of the fifth generator. Its options are locked while unpaid, and its labels and file
     * suffixes follow their own rules.
     */
    private static final int PRO = GeneratorActivity.GeneratorListFragment.OptionIndexes.PRO_FEATURES;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    @Before
    public void salesDemo() {
        new DemoDatabase(app).createSalesDemo();
    }

    @After
    public void unpaid() {
        IabHelper.answerPaid(false);
        Robolectric.buildActivity(DatabaseActivity.class).setup();
    }

    private ActivityController<GeneratorActivity> open() {
        TableActivity tables = Robolectric.buildActivity(TableActivity.class,
                new Intent(app, TableActivity.class).putExtra("database_id", 1)).setup().get();
        tables.findViewById(R.id.fab).performClick();
        return Robolectric.buildActivity(GeneratorActivity.class, shadowOf(tables).getNextStartedActivity()).setup();
    }

    /**
     * Runs the tasks queued on the main looper, so that views updated through posted messages are
     * current.
     */
    private static void idle(GeneratorActivity screen) {
        shadowOf(screen.getMainLooper()).idle();
    }

    private static Spinner spinner(GeneratorActivity screen) {
        return screen.findViewById(R.id.sp_type_generator);
    }

    private static void choose(GeneratorActivity screen, int generator) {
        spinner(screen).setSelection(generator);
        idle(screen);
    }

    private static ListView list(GeneratorActivity screen) {
        return screen.findViewById(R.id.list);
    }

    private static void tap(GeneratorActivity screen, int option) {
        shadowOf(list(screen)).performItemClick(option);
        idle(screen);
    }

    /**
     * Folder on external storage where the screen writes saved output.
     */
    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "DBScriptTool");
    }

    /**
     * Start of every saved file name: the database name, then the current day in yyyyMMdd. The US
     * locale keeps the digits ASCII, whatever the test locale.
     */
    private static String prefix() {
        return "dbSalesDemo_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * Removes yyyy-MM-dd dates and HH:mm:ss times and trims the text. This lets output generated
     * at two different moments compare equal.
     */
    private static String undated(String text) {
        return text.trim().replaceAll("\\d{4}-\\d\\d-\\d\\d|\\d\\d:\\d\\d:\\d\\d", "");
    }

    /**
     * Maps a (generator, option) pair to the class the screen is expected to use for it. Generator
     * 3 sends options 12 and 13 to the Kotlin and Scala generators and the rest to
     * ModelCodeGenerator. Generator 4 picks one of eleven exporters by option index, one per pro
     * feature.
     */
    private String generated(int generator, int option) {
        switch (generator) {
            case 0: return new SqlScriptGenerator(app, 1, option).generate();
            case 1: return new ScriptGenerator(app, 1, option).generate();
            case 2: return new SqlScriptBuilder(app, 1, option).generate();
            case 3: return option == 12 ? new KotlinModelGenerator(app, 1).generate()
                    : option == 13 ? new ScalaModelGenerator(app, 1).generate()
                    : new ModelCodeGenerator(app, 1, option).generate();
            default: return new BaseGenerator[]{new DatabaseHelperGenerator(app, 1), new OrmLiteHelperExporter(app, 1),
                    new LayoutXmlGenerator(app, 1), new StringsXmlGenerator(app, 1), new SwiftManagerGenerator(app, 1),
                    new LocalizableStringsExporter(app, 1), new HibernateExporter(app, 1), new HtmlFormGenerator(app, 1),
                    new PlainHtmlFormExporter(app, 1), new BootstrapFormExporter(app, 1),
                    new RazorFormExporter(app, 1)}[option].generate();
        }
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void everyOptionShowsItsGeneratorsTextAndSavesItUnderItsSuffix() throws Exception {
        // DatabaseActivity is set up after the paid answer changes, so the screens opened next see
        // the paid state.
        IabHelper.answerPaid(true);
        Robolectric.buildActivity(DatabaseActivity.class).setup();
        // Writing is allowed and storage is mounted, so every save in the loop can write its file.
        shadowOf(app).grantPermissions(WRITE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[] generators = res.getStringArray(R.array.type_generator);
        // Generator 1 has no label array of its own (null). It reuses type_database, as the name
        // lookup below shows.
        String[][] options = {res.getStringArray(R.array.type_database), null, res.getStringArray(R.array.type_database),
                res.getStringArray(R.array.type_model_language), res.getStringArray(R.array.pro_features)};
        String[] modelExt = res.getStringArray(R.array.type_model_language_ext);
        String[] proExt = res.getStringArray(R.array.pro_features_ext);
        // Option counts per generator. Generator 3's 14 are ModelCodeGenerator's twelve options
        // plus Kotlin and Scala.
        int[] counts = {6, 5, 6, 14, 11};

        GeneratorActivity screen = open().get();
        assertEquals(5, spinner(screen).getAdapter().getCount());
        // When paid, the ads container is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.LinearLayoutAds).getVisibility());
        for (int g = 0; g < 5; g++) {
            choose(screen, g);
            assertEquals(generators[g], spinner(screen).getSelectedItem());
            assertEquals(counts[g], list(screen).getAdapter().getCount());
            for (int o = 0; o < counts[g]; o++) {
                String at = g + "/" + o;
                tap(screen, o);
                String shown = text(screen, R.id.et_code);
                // The g/o message identifies the failing generator and option.
                assertEquals(at, undated(generated(g, o)), undated(shown));
                String name = (g == 1 ? options[0] : options[g])[o];
                // Pro outputs are not required to contain their label; the other generators'
                // outputs are.
                assertTrue(at + " is not " + name, g == PRO || shown.contains(name));
                // Subtitle format: the label, prefixed by the generator name except for pro
                // outputs, then the line and character counts. For example, shown text a\nb gives
                // 2 lines and 3 characters. split drops trailing empty strings, so a final newline
                // adds a character but not a line.
                assertEquals(at, (g == PRO ? name : generators[g] + " - " + name) + "\n"
                        + res.getString(R.string.generator_lines) + " " + shown.split("\n").length + " "
                        + res.getString(R.string.generator_chars) + " " + shown.length(), text(screen, R.id.tv_subtitle));

                screen.findViewById(R.id.btn_save).performClick();
                // Model and pro outputs take their suffix from the ext arrays. Generators 0 to 2
                // use a fixed suffix per generator.
                String suffix = g == 3 ? modelExt[o] : g == PRO ? proExt[o] : new String[]{"_DDL.sql", "_SP.sql", ".sql"}[g];
                assertEquals(at, shown, new String(Files.readAllBytes(new File(folder(), prefix() + suffix).toPath())));
                // Back returns to the option list, so the next tap starts from the list again.
                screen.onBackPressed();
                idle(screen);
            }
        }
    }

    @Test
    public void otherGeneratorsStayLockedWhileUnpaid() {
        GeneratorActivity screen = open().get();
        // While unpaid the ad is shown. Generator 0's first row has no lock icon in the left
        // compound drawable.
        assertTrue(screen.findViewById(R.id.ad).isShown());
        assertNull(((TextView) list(screen).getChildAt(0).findViewById(R.id.option_name)).getCompoundDrawables()[0]);
        choose(screen, PRO);
        // Every pro row carries a left drawable while unpaid.
        for (int i = 0; i < list(screen).getChildCount(); i++) {
            TextView row = list(screen).getChildAt(i).findViewById(R.id.option_name);
            assertNotNull(row.getText() + " unlocked", row.getCompoundDrawables()[0]);
        }

        // Tapping a locked option shows the pro-only message instead of code and only the label as
        // subtitle. Save is disabled and the share button is hidden.
        tap(screen, 2);
        assertEquals(res.getString(R.string.available_only_in_pro), text(screen, R.id.et_code));
        assertEquals(res.getStringArray(R.array.pro_features)[2], text(screen, R.id.tv_subtitle));
        assertFalse(screen.findViewById(R.id.btn_save).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void fontBarSizesTheTextAndBackReturnsToTheList() {
        GeneratorActivity screen = open().get();
        choose(screen, 2);
        tap(screen, 1);
        EditText editor = screen.findViewById(R.id.et_code);
        SeekBar bar = screen.findViewById(R.id.sb_font_size);
        // scaledDensity converts sp to pixels. Progress 0 gives 6sp and progress 12 gives 18sp;
        // both points fit a size of 6 plus the progress, in sp.
        float sp = res.getDisplayMetrics().scaledDensity;
        bar.setProgress(0);
        assertEquals(6 * sp, editor.getTextSize(), 0.01f);
        bar.setProgress(12);
        assertEquals(18 * sp, editor.getTextSize(), 0.01f);

        // Back removes the output view and returns to the list, with the chosen generator and its
        // 6 options kept.
        screen.onBackPressed();
        idle(screen);
        assertNull(screen.findViewById(R.id.et_code));
        assertEquals(2, spinner(screen).getSelectedItemPosition());
        assertEquals(6, list(screen).getAdapter().getCount());
    }

    @Test
    public void theChosenGeneratorIsKeptWhenTheScreenIsReopened() {
        ActivityController<GeneratorActivity> first = open();
        choose(first.get(), 3);
        // The first screen is destroyed before the second opens, so the restored choice comes from
        // state kept outside that activity instance.
        first.pause().stop().destroy();

        GeneratorActivity again = open().get();
        assertEquals(3, spinner(again).getSelectedItemPosition());
        assertEquals(14, list(again).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheListAndTheOutputSideBySide() {
        GeneratorActivity screen = open().get();
        // No generator is chosen, so generator 0 is used and option 2 is tapped.
        tap(screen, 2);
        View editor = screen.findViewById(R.id.et_code);
        assertTrue(list(screen).isShown() && editor.isShown());
        int[] listAt = new int[2], editorAt = new int[2];
        list(screen).getLocationInWindow(listAt);
        editor.getLocationInWindow(editorAt);
        // Side by side means the list's right edge is at or left of the editor's left edge.
        assertTrue(listAt[0] + list(screen).getWidth() <= editorAt[0]);
        assertTrue(text(screen, R.id.tv_subtitle).startsWith(res.getStringArray(R.array.type_generator)[0] + " - "
                + res.getStringArray(R.array.type_database)[2] + "\n"));
        assertTrue(text(screen, R.id.et_code).contains("product"));
    }

    @Test
    public void saveAsksForThePermissionAndWritesOnlyToMountedStorage() throws Exception {
        GeneratorActivity screen = open().get();
        tap(screen, 0);
        View save = screen.findViewById(R.id.btn_save);
        // Without the write permission, save shows a snackbar, and its action requests exactly
        // that permission.
        save.performClick();
        idle(screen);
        assertEquals(res.getString(R.string.storage_permission_needed), text(screen, android.support.design.R.id.snackbar_text));
        screen.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertArrayEquals(new String[]{WRITE}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(WRITE);
        // Once the permission is granted but storage is not mounted, save shows no toast and
        // creates no folder.
        save.performClick();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(folder().exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        save.performClick();
        // Only with mounted storage is the file written, using generator 0's _DDL.sql suffix.
        assertEquals(res.getString(R.string.file_saved_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder(), prefix() + "_DDL.sql").exists());
    }

    @Test
    public void shareSendsTheTextThroughTheChooser() {
        GeneratorActivity screen = open().get();
        tap(screen, 0);
        // The floating button wraps a plain-text send in a chooser. The code becomes the text and
        // the subtitle becomes the subject.
        screen.findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(text(screen, R.id.et_code), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(text(screen, R.id.tv_subtitle), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
