/*
 * Helpers that act on Robolectric screens the way a user does and check what a screen started or
 * refused. Screens are built through the full lifecycle, and most actions idle the main looper
 * afterwards so posted work and dialogs are done before the test reads the result. Started
 * activities are read from the recorded queue, which follow and started both consume.
 */
package com.ixvozo.DBScriptTool;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests do as a user: type, press, long-press, confirm, follow to the next screen. */
final class Ui {
    /**
     * Matches a date and time in the shape yyyy-MM-dd HH:mm:ss, digits only.
     */
    static final String DATE_TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

    private Ui() {
    }

    /**
     * setClass points the intent at the screen, and setup() brings it to resumed with views laid
     * out.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Builds the screen that the last action of from started, with the intent it was given. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each started screen can be read
     * only once; the class name is then checked.
     */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Sets the text directly, without focus or key events.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the button labelled with the string textId (the layouts' android:onClick buttons). */
    static void press(Activity activity, int textId) {
        // Searches the window depth-first and clicks the first button whose label matches; the
        // assertion names the missing label.
        Button button = button(activity.getWindow().getDecorView(), activity.getString(textId));
        assertNotNull(activity.getString(textId), button);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Button button(View view, String label) {
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses row position of list and picks the context-menu item labelled textId. */
    static void longPress(AdapterView<?> list, int position, int textId) {
        // Scrolls the row into view so it has an attached child; the child index is its position
        // minus the first visible position.
        list.setSelection(position);
        ShadowLooper.idleMainLooper();
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        // The context menu is read as the latest alert dialog shown, and the item is picked by its
        // label.
        android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        String label = list.getContext().getString(textId);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(items.getAdapter().getItem(i).toString())) {
                shadowOf(items).performItemClick(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails when no context-menu item carries the label.
        throw new AssertionError("no menu item " + label);
    }

    static AlertDialog dialog() {
        // The latest dialog of any kind, cast to the support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void answer(int button) {
        // Clicks the given button (positive or negative) and idles so its handler has run.
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The form stayed open with the required error on the box fieldId and the validation toast. */
    static void assertRefused(Activity form, int fieldId) {
        assertEquals(form.getString(R.string.dialog_validation_required), ((EditText) form.findViewById(fieldId)).getError());
        assertEquals(form.getString(R.string.dialog_validation_message), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /**
     * A new helper on the test application's data, one per caller.
     */
    static ScriptDatabaseHelper store() {
        return new ScriptDatabaseHelper(RuntimeEnvironment.getApplication());
    }
}
