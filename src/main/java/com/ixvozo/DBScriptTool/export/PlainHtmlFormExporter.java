/*
 * Builds one HTML5 page of plain forms, one per table of a stored database, styled by a small
 * inline stylesheet rather than external libraries. generate opens a ScriptDatabaseHelper, loads
 * the database record, writes a comment banner and appends buildPage. buildPage writes each
 * table's form and asks buildFields for its inputs. Both read the inherited dbHelper and database,
 * so they depend on generate setting them first, and the helper is closed once the page is
 * complete.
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

public class PlainHtmlFormExporter extends BaseGenerator {

    /**
     * Hands the context and id to the inherited init; the helper is opened later, in generate.
     */
    public PlainHtmlFormExporter(Context context, int intDatabaseId) {
        super.init(context, intDatabaseId);
    }

    /**
     * Returns the rows for every field of the entry, in the order listFieldsInTable gives them. An
     * entry without fields yields an empty string. Codes outside 0–17 match no case, so such a
     * field is left out of the form.
     */
    private String buildFields(ScriptEntry entry) {

        String strRet = "";
        // Each table gets its own field query on the helper that generate opened.
        List<ScriptCommand> list = this.dbHelper.listFieldsInTable(entry.getId());

        for (ScriptCommand field : list) {
            // Only the visible label text is formatted; id, name and for keep the raw label, so
            // submitted keys match the stored field labels.
            final String displayName = AppUtils.formatName(field.getLabel());

            // Pick the input markup by the field's column type code
            switch (field.getType()) {
                // Codes 7–9 become a text box whose maxlength is the field size; the (int) cast
                // keeps the attribute a whole number, dropping any fraction toward zero.
                case 7:
                case 8:
                case 9:
                    strRet += "                <div class=\"row\">" + newline + "                    <label class=\"label\" for=\"" + field.getLabel() + "\">" + displayName + "</label>" + newline + "                    <input id=\"" + field.getLabel() + "\" name=\"" + field.getLabel() + "\" class=\"\" type=\"text\" maxlength=\"" + (int) field.getSize() + "\" value=\"\"/>" + newline  + "                </div>" + newline + newline;
                    break;
                // Codes 12–15 get a text box with no length limit and no placeholder.
                case 12:
                case 13:
                case 14:
                case 15:
                    strRet += "                <div class=\"row\">" + newline + "                    <label class=\"label\" for=\"" + field.getLabel() + "\">" + displayName + "</label>" + newline + "                    <input id=\"" + field.getLabel() + "\" name=\"" + field.getLabel() + "\" class=\"\" type=\"text\" value=\"\" />" + newline + "                </div>" + newline + newline;
                    break;
                // Codes 0–6 get a number input bounded from 0 to 9999999999 and preset to 0; no
                // relation lookup is made in this exporter.
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    strRet += "                <div class=\"row\">" + newline + "                    <label class=\"label\" for=\"" + field.getLabel() + "\">" + displayName + "</label>" + newline + "                    <input id=\"" + field.getLabel() + "\" name=\"" + field.getLabel() + "\" class=\"\" type=\"number\"  min=\"0\" max=\"9999999999\" value=\"0\"/>" + newline + "                </div>" + newline + newline;
                    break;
                // Codes 10 and 11 get a checkbox, checked by default, nested inside its label with
                // the display name after it.
                case 10:
                case 11:
                    strRet += "                <div class=\"row\">" + newline + "                    <label class=\"label\" for=\"" + field.getLabel() + "\">" + newline + "                        <input id=\"" + field.getLabel() + "\" name=\"" + field.getLabel() + "\" type=\"checkbox\" checked=\"checked\" />" + newline + "                        " + displayName + newline + "                    </label>" + newline + "                </div>" + newline + newline;
                    break;
                // Codes 16 and 17 get a file input whose accept attribute limits the picker to
                // image types.
                case 16:
                case 17:
                    strRet += "                <div class=\"row\">" + newline + "                    <label class=\"label\" for=\"" + field.getLabel() + "\">" + displayName + "</label>" + newline + "                    <input id=\"" + field.getLabel() + "\" name=\"" + field.getLabel() + "\"  class=\"\" type=\"file\" accept=\"image/*\"/>" + newline + "                </div>" + newline + newline;
                    break;
            }

        }


        return strRet;
    }

    private String buildPage() {

        String strRet = "";
        // An empty list still produces the full page, with an empty main div.
        List<ScriptEntry> list = this.dbHelper.listTablesInDatabase(this.databaseId);

        strRet += "<!DOCTYPE html>" + newline;
        strRet += "<html  lang=\"en\">" + newline;
        strRet += "<head>" + newline;
        strRet += "    <meta charset=\"utf-8\" />" + newline;
        strRet += "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" + newline;
        strRet += "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />" + newline + newline;
        // Relies on generate having loaded this.database before buildPage runs.
        strRet += "    <title>" + this.database.getName() + " Forms</title>" + newline + newline;
        // The external stylesheet and script links are written inside an HTML comment, so they do
        // not load; the inline style block below gives the page its look.
        strRet += "    <!--" + newline;
        strRet += "    <link rel=\"stylesheet\" type=\"text/css\" href=\"file.css\" media=\"all\">" + newline;
        strRet += "    <script type=\"text/javascript\" src=\"file.js\"></script>" + newline;
        strRet += "    -->" + newline + newline;
        strRet += "    <style type=\"text/css\">" + newline;
        strRet += "        form { background-color: #eee; padding: 10px; margin-bottom: 10px; }" + newline;
        strRet += "        form fieldset { border: 1px solid #CCC; }" + newline;
        strRet += "        form h3 { color: green; font-size: 16pt; font-variant: small-caps; }" + newline;
        // The .row and .label classes are the ones buildFields puts on every field wrapper and
        // label; display: block puts each field on its own line with its bold label above it.
        strRet += "        .row { clear: right; display: block; padding-bottom: 8px; }" + newline;
        strRet += "        .label { color: #333; font-weight: bold; clear: right; display: block; }" + newline;
        strRet += "    </style>" + newline + newline;
        strRet += "</head>" + newline;
        strRet += "<body>" + newline + newline;
        strRet += "    <header id=\"header\"></header>" + newline + newline;
        strRet += "    <div id=\"main\">" + newline + newline;

        for (ScriptEntry entry : list) {
            final String name = AppUtils.formatName(entry.getLabel());

            // Form id is "form" plus the formatted table name, so Customer gives formCustomer; the
            // multipart encoding is what lets the file inputs upload.
            strRet += "        <form id=\"form" + name + "\" class=\"form\" enctype=\"multipart/form-data\" method=\"post\" action=\"\">" + newline;
            strRet += "            <fieldset>" + newline + newline;
             // -------- HEADER of Form ------------
            strRet += "                <h3>" + name + " Form</h3>" + newline + newline;
             // -------- FIELDS of Form ------------
            strRet += this.buildFields(entry);
            // Cancel is a plain button with no handler attached; only Save submits.
            strRet += "                <div class=\"row\">" + newline;
            strRet += "                    <input class=\"\" type=\"button\" value=\"Cancel\" />" + newline;
            strRet += "                    <input class=\"\" type=\"submit\" value=\"Save\" />" + newline;
            strRet += "                </div>" + newline + newline;
             // -------- FOOTER of Form ------------
            strRet += "            </fieldset>" + newline + "        </form>" + newline + newline;

            try {
                // Pauses 20 ms after each table. An interrupt is caught and ignored, so the loop
                // carries on and the thread's interrupt flag stays cleared.
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }

        strRet += "    </div>" + newline + newline;
        strRet += "    <footer id=\"footer\"></footer>" + newline + newline;
        strRet += "</body>" + newline + "</html>";

        return strRet;
    }

    @Override
    public String generate() {
        String strRet = "";

        // A new helper is created on each call and reached by buildPage and buildFields through
        // the inherited field.
        this.dbHelper = new ScriptDatabaseHelper(this.context);
        this.database = this.dbHelper.loadDatabase(this.databaseId);

        // Build the HEADER of the page...
        strRet += "<!--" + newline;
        // The banner lines sit inside one HTML comment placed before the doctype.
        strRet += "-  " + this.context.getResources().getString(R.string.app_name) + newline;
        strRet += "- " + AppUtils.getHeaderLine() + newline;
        strRet += "- " + newline;
        strRet += "-  HTML5 Forms for " + this.database.getName() + " Database" + newline;
        strRet += "-->" + newline;

        // Build the BODY of the page...
        strRet += this.buildPage();

        // Closing waits until buildPage returns, because buildFields queries the helper for every
        // table.
        if (this.dbHelper != null) {
            // Close the database
            this.dbHelper.closeDatabase();
        }

        return strRet;
    }


}
