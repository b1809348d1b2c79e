/*
 * Produces Android layout XML for data-entry screens, one per table of a stored database, joined
 * into one text after a comment header. generate opens a ScriptDatabaseHelper, loads the database
 * record, and calls activityLayouts. That method lists the tables and wraps each table's
 * columnViews output in a fixed CoordinatorLayout, CardView and vertical LinearLayout skeleton.
 * columnViews picks widgets for each column from its type code: numbers get an EditText or
 * Spinner, text an EditText, booleans a CheckBox, dates a disabled EditText with a picker button,
 * and binaries an ImageView. View ids and @string references are built from the lowercased table
 * and column names, matching the string names that StringsXmlGenerator writes for the same tables.
 */
package com.ixvozo.DBScriptTool.export;

import android.content.Context;

import com.ixvozo.DBScriptTool.R;
import com.ixvozo.DBScriptTool.generator.BaseGenerator;
import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.ScriptDatabaseHelper;
import com.ixvozo.DBScriptTool.model.ScriptCommand;
import com.ixvozo.DBScriptTool.model.ScriptEntry;

import java.util.List;

/**
 * One instance targets one database id, and every generate call opens and closes its own helper.
 */
public class LayoutXmlGenerator extends BaseGenerator {


    /**
     * Only passes the context and id to the base init; the helper and database record are created
     * in generate.
     */
    public LayoutXmlGenerator(Context context, int databaseId) {
        super.init(context, databaseId);
    }


    //  ---------------------------------------------------------------------------
    //  Layout.xml Private Methods
    //  ---------------------------------------------------------------------------


    private String columnViews(ScriptEntry entry) {
        // Builds the widget XML for one table's columns in field order and returns "" for a table
        // with no fields; activityLayouts places the text between the start and end content
        // markers.
        String result = "";

        // With table and column both lowercased, table "Orders" and column "Total" give ids such
        // as et_orders_total and the string reference @string/orders_total.
        final String tableName = AppUtils.toLowerCase(entry.getLabel());
        final List<ScriptCommand> fields = dbHelper.listFieldsInTable(entry.getId());

        for (ScriptCommand f : fields) {
            // Each column name is lowercased on its own, so two labels that differ only in case
            // produce the same ids and string names.
            final String columnName = AppUtils.toLowerCase(f.getLabel());
            // Switches on the same 0..17 type codes used by the model generators; a code outside
            // that range falls to default and adds nothing for the column.
            switch (f.getType()) {
                // numeric columns
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                // Codes 0 to 6 share one branch: each numeric column first gets a bold TextView
                // label, then either a Spinner or an EditText chosen below.
                case 6: {
                    // The label TextView has id tv_<table>_<column> and uses the dimen
                    // default_margin, so the app that takes this layout must define that dimen and
                    // the string it shows.
                    result += "               <TextView" + newline +
                              "                   android:id=\"@+id/tv_" + tableName + "_" + columnName + "\"" + newline +
                              "                   android:layout_height=\"wrap_content\"" + newline +
                              "                   android:layout_width=\"match_parent\"" + newline +
                              "                   android:layout_marginTop=\"@dimen/default_margin\"" + newline +
                              "                   android:layout_gravity=\"start\"" + newline +
                              "                   android:text=\"@string/" + tableName + "_" + columnName + "\"" + newline +
                              "                   android:textAppearance=\"?android:attr/textAppearanceMedium\"" + newline +
                              "                   android:textStyle=\"bold\"/> <!-- style=\"@style/TextHeader\" -->" + newline + newline;
                    // The name was lowercased, so "Owner_ID" also matches. A numeric column ending
                    // in "_id" that isNotPrimaryKey gets a 48dp Spinner with id
                    // sp_<table>_<column>; its entries array stays commented out, so the list is
                    // empty until one is supplied.
                    if (columnName.endsWith("_id") && f.isNotPrimaryKey()) {   // Display default DropDown Spinner
                            result += "               <Spinner" + newline +
                                      "                   android:id=\"@+id/sp_" + tableName + "_" + columnName + "\"" + newline +
                                      "                   android:layout_height=\"48dp\"" + newline +
                                      "                   android:layout_width=\"match_parent\"" + newline +
                                      "                   android:contentDescription=\"@string/" + tableName + "_" + columnName + "\" />" + newline +
                                      "                   <!-- android:entries=\"@array/" + tableName + "_" + columnName + "_options\" -->" + newline + newline + newline;
                    } else {    // Display default EditText
                            // Other numeric columns get an EditText that is disabled when
                            // isAutoNumeric is true. maxLength is the size cut to an int, so 8.9
                            // gives 8. Codes that ColumnTypes.isDecimal accepts take numberDecimal
                            // input, the rest plain number.
                            result += "               <EditText" + newline +
                                    "                   android:id=\"@+id/et_" + tableName + "_" + columnName + "\"" + newline +
                                    "                   android:layout_height=\"48dp\"" + newline +
                                    "                   android:layout_width=\"match_parent\"" + newline +
                                    "                   android:layout_gravity=\"fill_horizontal\"" + newline +
                                    "                   android:gravity=\"start|center_vertical\"" + newline +
                                    "                   android:ems=\"10\"" + newline +
                                    "                   android:enabled=\"" + (f.isAutoNumeric() ? "false" : "true") + "\"" + newline +
                                    "                   android:maxLength=\"" + String.valueOf((int) f.getSize()) + "\"" + newline +
                                    "                   android:hint=\"@string/" + tableName + "_" + columnName + "\"" + newline +
                                    (BaseGenerator.ColumnTypes.isDecimal(f.getType())
                                            ? "                   android:inputType=\"numberDecimal\" >" : "                   android:inputType=\"number\" >") + newline +
                                      "                   <!-- <requestFocus /> -->" + newline +
                                      "               </EditText>" + newline + newline + newline;
                    }
                    // Without this break the numeric branch would fall into the text branch and
                    // write a second label and EditText for the same column.
                    break;
                }

                // text columns
                case 7:
                case 8:
                case 9: {
                    // Text columns: code 7 gets a three-line multiline box with top gravity, while
                    // codes 8 and 9 get single-line text. All are enabled and capped at the size
                    // cut to an int.
                    result += "               <TextView" + newline +
                              "                   android:id=\"@+id/tv_" + tableName + "_" + columnName + "\"" + newline +
                              "                   android:layout_height=\"wrap_content\"" + newline +
                              "                   android:layout_width=\"match_parent\"" + newline +
                              "                   android:layout_marginTop=\"@dimen/default_margin\"" + newline +
                              "                   android:layout_gravity=\"start\"" + newline +
                              "                   android:text=\"@string/" + tableName + "_" + columnName + "\"" + newline +
                              "                   android:textAppearance=\"?android:attr/textAppearanceMedium\"" + newline +
                              "                   android:textStyle=\"bold\"/> <!-- style=\"@style/TextHeader\" -->" + newline + newline +
                              "               <EditText" + newline +
                              "                   android:id=\"@+id/et_" + tableName + "_" + columnName + "\"" + newline +
                              "                   android:layout_height=\"wrap_content\"" + newline +
                              "                   android:layout_width=\"match_parent\"" + newline +
                              "                   android:layout_gravity=\"fill_horizontal\"" + newline +
                              "                   android:gravity=\"start|top\"" + newline +
                              "                   android:ems=\"10\"" + newline +
                              "                   android:enabled=\"true\"" + newline +
                              "                   android:maxLength=\"" + String.valueOf((int) f.getSize()) + "\"" + newline +
                              "                   android:hint=\"@string/" + tableName + "_" + columnName + "\"" + newline +
                              (f.getType() == 7
                                    ? "                   android:inputType=\"textMultiLine\"" +
                                      newline + "                   android:lines=\"3\" >" :
                                      "                   android:inputType=\"text\" >") + newline +
                              "                   <!-- <requestFocus /> -->" + newline +
                              "               </EditText>" + newline + newline + newline;
                    // Stops the text branch, so a text column gets exactly one label and one
                    // EditText.
                    break;
                }

                // boolean columns
                case 10:
                case 11:
                {
                    // Booleans get only a 48dp CheckBox whose own text is the column's string, so
                    // no separate TextView label is written.
                    result +=   "               <CheckBox" + newline +
                                "                   android:id=\"@+id/chk_" + tableName + "_" + columnName + "\"" + newline +
                                "                   android:layout_height=\"48dp\"" + newline +
                                "                   android:layout_width=\"match_parent\"" + newline +
                                "                   android:layout_marginTop=\"@dimen/default_margin\"" + newline +
                                "                   android:text=\"@string/" + tableName + "_" + columnName + "\" />" + newline + newline + newline;

                    // Ends the boolean branch, so a boolean column never reaches the date block.
                    break;
                }

                // date and time columns
                case 12:
                case 13:
                case 14:
                case 15:
                {
                    // Codes 12 to 15, time and timestamp included, all get the same block: a
                    // label, then a 48dp RelativeLayout with a disabled EditText that has an
                    // MM-DD-YYYY hint, beside an ImageButton with id
                    // btn_<table>_<column>_datepicker. The EditText refers to the button before
                    // the button is declared, which is why those references use @+id, creating the
                    // id the first time it is seen. Because the field is disabled, only code can
                    // fill it, not typing.
                    result +=  "               <TextView" + newline +
                               "                   android:id=\"@+id/tv_" + tableName +  "_" + columnName + "\"" + newline +
                               "                   android:layout_height=\"wrap_content\"" + newline +
                               "                   android:layout_width=\"match_parent\"" + newline +
                               "                   android:layout_marginTop=\"@dimen/default_margin\"" + newline +
                               "                   android:layout_gravity=\"start\"" + newline +
                               "                   android:text=\"@string/" + tableName + "_" + columnName + "\"" + newline +
                               "                   android:textAppearance=\"?android:attr/textAppearanceMedium\"" + newline +
                               "                   android:textStyle=\"bold\"/> <!-- style=\"@style/TextHeader\" -->" + newline + newline +
                               "               <RelativeLayout\t" + newline +
                               "                   android:layout_height=\"48dp\"" + newline +
                               "                   android:layout_width=\"match_parent\"" + newline +
                               "                   android:layout_marginTop=\"@dimen/default_margin\" >" + newline + newline +
                               "                   <EditText" + newline +
                               "                       android:id=\"@+id/et_" + tableName +  "_" + columnName + "\"" + newline +
                               "                       android:layout_width=\"match_parent\"" + newline +
                               "                       android:layout_height=\"match_parent\"" + newline +
                               "                       android:layout_alignParentLeft=\"true\"" + newline +
                               "                       android:layout_alignParentStart=\"true\"" + newline +
                               "                       android:layout_alignBaseline=\"@+id/btn_" + tableName +  "_" + columnName + "_datepicker\"" + newline +
                               "                       android:layout_toLeftOf=\"@+id/btn_" + tableName +  "_" + columnName + "_datepicker\"" + newline +
                               "                       android:layout_toStartOf=\"@+id/btn_" + tableName +  "_" + columnName + "_datepicker\"" + newline +
                               "                       android:gravity=\"start|center_vertical\"" + newline +
                               "                       android:enabled=\"false\"" + newline +
                               "                       android:hint=\"MM-DD-YYYY\"" + newline +
                               "                       android:lines=\"1\"" + newline +
                               "                       android:inputType=\"date\" />" + newline + newline +
                               "                   <ImageButton" + newline +
                               "                       android:id=\"@+id/btn_" + tableName +  "_" + columnName + "_datepicker\"" + newline +
                               "                       android:layout_height=\"match_parent\"" + newline +
                               "                       android:layout_width=\"wrap_content\"" + newline +
                               "                       android:padding=\"4dp\"" + newline +
                               "                       android:scaleType=\"fitCenter\"" + newline +
                               "                       android:adjustViewBounds=\"true\"" + newline +
                               "                       android:layout_alignParentRight=\"true\"" + newline +
                               "                       android:layout_alignParentEnd=\"true\"" + newline +
                               "                       style=\"?android:attr/borderlessButtonStyle\"" + newline +
                               "                       android:contentDescription=\"@string/" + tableName + "_" + columnName + "\"" + newline +
                               "                       android:src=\"@drawable/ic_action_event\" />" + newline + newline +
                               "               </RelativeLayout>" + newline + newline + newline;
                } // end case
                    // This break sits after the closing brace of the case block but still ends the
                    // date branch, so date columns do not also get an ImageView.
                    break;

                // binary columns
                case 16:
                case 17:
                {
                    // Binary codes 16 and 17 get a 200dp square ImageView whose src is
                    // @drawable/<column>, so a drawable with that lowercased column name has to
                    // exist for the layout to build.
                    result +=  "               <ImageView" + newline +
                               "                   android:id=\"@+id/iv_" + tableName + "_" + columnName + "\"" + newline +
                               "                   android:layout_width=\"200dp\"" + newline +
                               "                   android:layout_height=\"200dp\"" + newline +
                               "                   android:contentDescription=\"@string/" + tableName + "_" + columnName + "\"" + newline +
                               "                   android:scaleType=\"fitCenter\"" + newline +
                               "                   android:src=\"@drawable/" + columnName + "\" />" +
                               newline + newline + newline;
                } // end case

                // Codes 16 and 17 have no break and run into this empty default, which adds
                // nothing, so their output is unchanged.
                default: {}

            } // end switch
        } // end for
        return result;
    }


    /**
     * Emits one complete layout per table in the helper's order, each after a banner comment
     * naming <label>_activity.xml with the label in its original case.
     */
    private String activityLayouts() {
        String result = "";
        // Tables are listed through the databaseId field, not read from the loaded record.
        final List<ScriptEntry> entries = dbHelper.listTablesInDatabase(databaseId);

        for (ScriptEntry e : entries) {
            // Each section begins with its own XML declaration after the banner and the file
            // header, so a section is valid XML only once it is cut out at its banner into a file
            // of its own. The tools and app namespace declarations and the toolbar include are
            // left inside comments, and the container classes come from the Android support
            // libraries.
            final String layout = newline + newline + "<!-- -------- " + e.getLabel() + "_activity.xml -------- -->" + newline + newline +
                                  "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + newline +
                                  "<android.support.design.widget.CoordinatorLayout" + newline +
                                  "xmlns:android=\"http://schemas.android.com/apk/res/android\"" + newline +
                                  "android:layout_width=\"match_parent\"" + newline +
                                  "android:layout_height=\"match_parent\" >" + newline +
                                  "<!--" + newline +
                                  "xmlns:tools=\"http://schemas.android.com/tools\"" + newline +
                                  "xmlns:app=\"http://schemas.android.com/apk/res-auto\"" + newline + "-->" + newline + newline +
                                  "   <RelativeLayout" + newline +
                                  "       android:layout_width=\"match_parent\"" + newline +
                                  "       android:layout_height=\"match_parent\"" + newline +
                                  "       android:background=\"#ccc\" >" + newline + newline +
                                  "       <!--<include" + newline +
                                  "           android:id=\"@+id/toolbar\"" + newline +
                                  "           layout=\"@layout/toolbar\"/>-->" + newline + newline +
                                  "       <android.support.v7.widget.CardView" + newline +
                                  "           android:id=\"@+id/cardView1\"" + newline +
                                  "           android:layout_width=\"match_parent\"" + newline +
                                  "           android:layout_height=\"match_parent\"" + newline +
                                  "           android:layout_marginTop=\"@dimen/activity_vertical_margin\"" + newline +
                                  "           android:layout_marginBottom=\"@dimen/activity_vertical_margin\"" + newline +
                                  "           android:layout_marginLeft=\"@dimen/activity_horizontal_margin\"" + newline +
                                  "           android:layout_marginRight=\"@dimen/activity_horizontal_margin\"" + newline +
                                  "           android:elevation=\"4dp\"" + newline +
                                  "           android:background=\"@android:color/white\" >" + newline + newline +
                                  "           <LinearLayout" + newline +
                                  "               android:layout_width=\"match_parent\"" + newline +
                                  "               android:layout_height=\"match_parent\"" + newline +
                                  "               android:padding=\"@dimen/activity_vertical_margin\"" + newline +
                                  "               android:orientation=\"vertical\">" + newline + newline +
                                  "               <!-- start content -->" + newline + newline +
                                  columnViews(e) +
                                  "               <!-- end content -->" + newline + newline +
                                  "           </LinearLayout>" + newline + newline +
                                  "       </android.support.v7.widget.CardView>" + newline + newline +
                                  "   </RelativeLayout>" + newline + newline +
                                  "</android.support.design.widget.CoordinatorLayout>" + newline + newline;

                    // Three extra newlines separate one table's layout from the next banner.
                    result += layout + newline + newline + newline;

                    // Waits 20 ms after every table, so fifty tables add roughly one second to
                    // generation.
                    try { Thread.sleep(20);
                    } catch(InterruptedException ex) { }

        } // end entry loop

        return result;
    }


    //  ---------------------------------------------------------------------------
    //  OVERRIDDEN Generate Activities Layout.xml Files
    //  ---------------------------------------------------------------------------

    @Override
    public String generate() {
        // A new helper is created on each call and is closed only after activityLayouts has
        // finished using it.
        dbHelper = new ScriptDatabaseHelper(context);
        database = dbHelper.loadDatabase(databaseId);

        // The header is an XML comment with the app name, run time and database name; no XML
        // declaration comes before it, so the declarations stay inside each table section.
        final String header = "<!-- " + newline +
                              "- " + context.getResources().getString(R.string.app_name) + newline +
                              "- " + AppUtils.getCurrentDateTime() + newline +
                              "- " + newline +
                              "- Android Layout Forms for " + database.getName() + " Database" + newline +
                              "--> " + newline;

        // Must be built before the close below, because activityLayouts and columnViews query the
        // helper for tables and fields.
        final String forms = activityLayouts();

        if (dbHelper != null) { dbHelper.closeDatabase(); }
        // The header and forms are joined directly, with nothing between them but the header's own
        // trailing newline.
        return header + forms;
    }

    //  ---------------------------------------------------------------------------

}
