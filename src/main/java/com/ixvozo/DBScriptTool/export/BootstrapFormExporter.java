/*
 * Builds one HTML5 page of Bootstrap-styled entry forms, one form per table of a stored database,
 * returned as a single string. generate opens a ScriptDatabaseHelper, loads the database record
 * into inherited fields, writes a comment banner and then appends buildPage. buildPage writes the
 * head and, for each table from listTablesInDatabase, a form whose inputs come from buildFields.
 * buildPage and buildFields both read dbHelper and database, so they only work after generate has
 * set them, and the helper is closed only once the whole page is built.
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
 * Declares no fields of its own: the context, database id, helper, loaded database and newline
 * string are all inherited from BaseGenerator.
 */
public class BootstrapFormExporter extends BaseGenerator {

    /**
     * Only hands the context and id to the inherited init; the helper is not opened until generate
     * runs.
     */
    public BootstrapFormExporter(Context context, int intDatabaseId) {
        super.init(context, intDatabaseId);
    }

    /**
     * Same code-to-markup mapping as the plain exporter, with Bootstrap classes. Codes outside
     * 0–17 emit nothing, and an entry without fields yields an empty string.
     */
    private String buildFields(ScriptEntry entry) {

        String strRet = "";
        // The helper's order becomes the order of the inputs in the form.
        List<ScriptCommand> list = this.dbHelper.listFieldsInTable(entry.getId());

        for (ScriptCommand field : list) {
            // Reset for each field, so a relation found for one field never carries over to the
            // next.
            boolean hasRelation = false;
            // The formatted name appears only as visible label text; id, name, for and placeholder
            // keep the raw label, so each submitted key matches the stored field label.
            final String displayName = AppUtils.formatName(field.getLabel());

            // Only fields of type 2 are checked for a relation
            if (field.getType() == 2) {
                // The result is read only in the 0–6 case below, and type 2 is the one code in
                // that case that gets the lookup.
                hasRelation = this.dbHelper.hasIncomingRelationship(field.getId());
            }

            // Pick the input markup by the field's column type code
            switch (field.getType()) {
                // Codes 7–9 get an empty text box with the raw label as placeholder.
                case 7:
                case 8:
                case 9:
                    strRet += "                    <div class=\"form-group\">" + newline;
                    strRet += "                        <label class=\"control-label\" for=\"" + field.getLabel() + "\">" + displayName + "</label>" + newline;
                    strRet += "                        <input id=\"" + field.getLabel() + "\" name=\"" + field.getLabel() + "\" placeholder=\"" + field.getLabel() + "\" class=\"form-control\" type=\"text\" value=\"\" />" + newline;
                    strRet += "                    </div>" + newline + newline;
                    break;
                // Codes 12–15 get a text box whose placeholder shows a date-time pattern instead
                // of the label.
                case 12:
                case 13:
                case 14:
                case 15:
                    strRet += "                    <div class=\"form-group\">" + newline;
                    strRet += "                        <label class=\"control-label\" for=\"" + field.getLabel() + "\">" + displayName + "</label>" + newline;
                    strRet += "                        <input id=\"" + field.getLabel() + "\" name=\"" + field.getLabel() + "\" placeholder=\"MM/dd/yyy HH:mm\" class=\"form-control\" type=\"text\" value=\"\" />" + newline;
                    strRet += "                    </div>" + newline + newline;
                    break;
                // Codes 0–6 get a text box preset to 0.
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    strRet += "                    <div class=\"form-group\">" + newline;
                    strRet += "                        <label class=\"control-label\" for=\"" + field.getLabel() + "\">" + displayName + "</label>" + newline;
                    strRet += "                        <input id=\"" + field.getLabel() + "\" name=\"" + field.getLabel() + "\" placeholder=\"" + field.getLabel() + "\" class=\"form-control\" type=\"text\" value=\"0\" />" + newline;

                    // For a type-2 field with an incoming relationship, a select with one "---"
                    // option of value 0 is written inside an HTML comment, so the browser still
                    // shows only the text box; the select reuses the input's id and name.
                    if (hasRelation) {
                        strRet += "                        <!-- " + newline;
                        strRet += "                        <select id=\"" + field.getLabel() + "\" name=\"" + field.getLabel() + "\" class=\"form-control\" >" + newline;
                        strRet += "                            <option value=\"0\" selected>---</option>" + newline;
                        strRet += "                        </select>" + newline;
                        strRet += "                        --> " + newline;
                    }

                    strRet += "                    </div>" + newline + newline;
                    break;
                // Codes 10 and 11 get a checkbox, checked by default, nested inside its label with
                // the display name after it.
                case 10:
                case 11:
                    strRet += "                    <div class=\"form-group\">" + newline;
                    strRet += "                        <label class=\"control-label\" for=\"" + field.getLabel() + "\">" + newline;
                    strRet += "                            <input id=\"" + field.getLabel() + "\" name=\"" + field.getLabel() + "\" class=\"\" type=\"checkbox\" checked=\"checked\" />" + newline;
                    strRet += "                            " + displayName + newline;
                    strRet += "                        </label>" + newline;
                    strRet += "                    </div>" + newline + newline;
                    break;
                // Codes 16 and 17 get a file input whose accept attribute limits the picker to
                // image types.
                case 16:
                case 17:
                    strRet += "                    <div class=\"form-group\">" + newline;
                    strRet += "                        <label class=\"control-label\" for=\"" + field.getLabel() + "\">" + displayName + "</label>" + newline;
                    strRet += "                        <input id=\"" + field.getLabel() + "\" name=\"" + field.getLabel() + "\"  class=\"form-control\" type=\"file\" accept=\"image/*\"/>" + newline;
                    strRet += "                    </div>" + newline + newline;
                    break;
            }

        }


        return strRet;
    }

    private String buildPage() {
        String strRet = "";
        // An empty table list still yields the full page, with an empty main container.
        List<ScriptEntry> list = this.dbHelper.listTablesInDatabase(this.databaseId);

        strRet += "<!DOCTYPE html>" + newline;
        strRet += "<html lang=\"en\">" + newline;
        strRet += "<head>" + newline;
        strRet += "    <meta charset=\"utf-8\" />" + newline;
        strRet += "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" + newline;
        strRet += "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />" + newline;
        strRet += "    <link href=\"favicon.ico\" rel=\"shortcut icon\" type=\"image/x-icon\" />" + newline + newline;
        // Relies on generate having loaded this.database before buildPage is called.
        strRet += "    <title>" + this.database.getName() + " Forms</title>" + newline + newline;
        strRet += "    <!-- JQuery -->" + newline;
        // jQuery, jQuery UI and Bootstrap are linked from public CDNs, so the page needs network
        // access to get its scripts and styles.
        strRet += "    <script src=\"https://code.jquery.com/jquery-1.11.3.js\"></script>" + newline;
        strRet += "    <link rel=\"stylesheet\" href=\"https://code.jquery.com/ui/1.12.1/themes/base/jquery-ui.css\">" + newline;
        strRet += "    <script src=\"https://code.jquery.com/ui/1.12.0/jquery-ui.min.js\"></script>" + newline + newline;
        strRet += "    <!-- Bootstrap -->" + newline;
        strRet += "    <link rel=\"stylesheet\" href=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.6/css/bootstrap.min.css\">" + newline;
        strRet += "    <link rel=\"stylesheet\" href=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.6/css/bootstrap-theme.min.css\">" + newline;
        strRet += "    <script src=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.6/js/bootstrap.min.js\"></script>" + newline + newline;
        // Conditional comment: the two shim scripts load only in Internet Explorer versions below
        // 9.
        strRet += "    <!--[if lt IE 9]>" + newline;
        strRet += "    <script src=\"https://oss.maxcdn.com/html5shiv/3.7.3/html5shiv.min.js\"></script>" + newline;
        strRet += "    <script src=\"https://oss.maxcdn.com/respond/1.4.2/respond.min.js\"></script>" + newline;
        strRet += "    <![endif]-->" + newline + newline;
        strRet += "</head>" + newline;
        strRet += "<body>" + newline + newline;
        strRet += "    <header id=\"header\" class=\"container\" role=\"banner\"></header>" + newline + newline;
        strRet += "    <div id=\"main\" class=\"container\">" + newline + newline + newline;

        for (ScriptEntry entry : list) {
            // The formatted table name is used for the HTML comment, the form id and the heading;
            // a formatted name Customer gives id formCustomer and the heading Customer Form.
            final String name = AppUtils.formatName(entry.getLabel());

            strRet += "        <!-- " + name + " form -->" + newline;
            strRet += "        <div class=\"row\" style=\"padding: 15px;  margin: 10px;\">" + newline + newline;
            // The multipart/form-data encoding is what lets the file inputs of codes 16 and 17
            // upload; the action is left empty.
            strRet += "           <form id=\"form" + name + "\" class=\"form\" role=\"form\" enctype=\"multipart/form-data\" method=\"post\" action=\"\">" + newline + newline;
            strRet += "               <fieldset class=\"panel panel-default\"  style=\"padding: 10px;\">" + newline + newline;
             // -------- HEADER of Form ------------
            strRet += "                   <h3>" + name + " Form</h3>" + newline + newline;
             // -------- FIELDS of Form ------------
            strRet += this.buildFields(entry);
             // -------- BOTTOM of Form ------------
            strRet += "                    <div class=\"btn-group\">" + newline;
            // Cancel is a plain button with no handler attached; only Save submits the form.
            strRet += "                        <input class=\"btn btn-default\" type=\"button\" value=\"Cancel\" />" + newline;
            strRet += "                        <input class=\"btn btn-primary\" type=\"submit\" value=\"Save\" />" + newline;
            strRet += "                    </div>" + newline + newline;
            strRet += "                </fieldset>" + newline + newline;
            strRet += "            </form>" + newline + newline;
            strRet += "        </div>" + newline + newline + newline;

            try {
                // Pauses 20 ms after each table. An interrupt is caught and ignored, so the loop
                // carries on and the thread's interrupt flag stays cleared.
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }

        strRet += "    </div>" + newline + newline;
        strRet += "    <footer id=\"footer\" class=\"container\"></footer>" + newline + newline;
        strRet += "</body>" + newline;
        strRet += "</html>";

        return strRet;
    }

    @Override
    public String generate() {
        String strRet = "";

        // A new helper is created on each call; buildPage and buildFields reach it through the
        // inherited field.
        this.dbHelper = new ScriptDatabaseHelper(this.context);
        this.database = this.dbHelper.loadDatabase(this.databaseId);

        // Build the HEADER of the page...
        strRet += "<!--" + newline;
        // The banner lines, each starting with "-", sit inside one HTML comment placed before the
        // doctype.
        strRet += "-  " + this.context.getResources().getString(R.string.app_name) + newline;
        strRet += "- " + AppUtils.getHeaderLine() + newline;
        strRet += "- " + newline;
        strRet += "-  HTML5 Forms (Bootstrap) for " + this.database.getName() + " Database" + newline;
        strRet += "-->" + newline;

        // Build the BODY of the page...
        strRet += this.buildPage();

        // Closing waits until buildPage returns, because buildFields queries the helper table by
        // table while the page is built.
        if (this.dbHelper != null) {
            // Close the database
            this.dbHelper.closeDatabase();
        }

        return strRet;
    }
}
