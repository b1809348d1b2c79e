/*
 * Launches the main screen as the home screen would and prints its title, the visible database
 * cards, the visible menu titles and the ad view's state. It then renders the whole window into a
 * PNG under target. It has no assertions: a run fails only if a view is missing, a cast fails or
 * the window has no size.
 */
package com.ixvozo.DBScriptTool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, on fresh app data, prints what the first screen shows and
 * draws it to target/start.png. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // ACTION_MAIN with CATEGORY_LAUNCHER is the intent a launcher sends, so the activity
        // starts as the app's entry point.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() drives the activity through create, start, resume and visible, so its views are
        // laid out before they are read.
        DatabaseActivity activity = Robolectric.buildActivity(DatabaseActivity.class, launch).setup().get();

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        GridView grid = activity.findViewById(R.id.gv_databases);
        // getChildCount counts only the card views attached to the grid, which are the cards laid
        // out on screen, not every item in the adapter.
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup card = (ViewGroup) grid.getChildAt(i);
            System.out.println("Card: " + text(card, R.id.database_name) + " - " + text(card, R.id.database_description));
        }
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
        AdView ad = activity.findViewById(R.id.ad);
        System.out.println("Ad placeholder: " + (ad.isShown() ? "\"" + ad.getText() + "\" shown" : "hidden"));

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so a layout must have run first; with
        // w360dp-h640dp at xhdpi (2x) it is at most 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which under Maven is the
        // project folder holding target.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn: " + png.getAbsolutePath());
    }

    /**
     * Throws if id is missing from the card or is not a TextView.
     */
    private static CharSequence text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText();
    }
}
