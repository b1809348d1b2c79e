/*
 * Builds an HTML 4 page with one form per table of a stored database script and returns it as a
 * string. generate opens the script database and loads the database record. buildFormPage then
 * writes the page head and styles, plus one form per table whose inputs come from buildFormFields.
 * buildFormFields picks the input kind from each field's type number: text boxes for numeric and
 * text types, a checkbox for types 10 and 11, and a file input for types 16 and 17.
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
 * Class for generating HTMl form elements
 */
public class HtmlFormGenerator extends BaseGenerator {

    /**
     * Hands the context and database id to BaseGenerator.init; generate and buildFormPage later
     * read the inherited context and databaseId fields.
     */
    public HtmlFormGenerator(Context c, int databaseId) {
        super.init(c, databaseId);
    }

    /**
     * Returns one labelled row per field, in the order listFieldsInTable gives them. Each input's
     * id and name are the raw field label, and the visible label is the capitalized label.
     */
    private String buildFormFields(ScriptEntry table) {

        String result = "";

        List<ScriptCommand> fieldList = dbHelper.listFieldsInTable(table.getId());

        for (ScriptCommand cmd : fieldList) {

            String displayName = AppUtils.capitalize(cmd.getLabel());

            String row = "";

            // A type number outside 0 to 17 matches no case and leaves row empty, so that field
            // gets no markup.
            switch (cmd.getType()) {
                // numeric types
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:

                    // Numeric inputs are plain text boxes preset to 0; the field's size and
                    // default value are not used.
                    row = "                <div class=\"row\">" + newLine +
                            "                    <label class=\"label\" for=\"" + cmd.getLabel() + "\">" +
                            displayName + "</label>" + newLine +
                            "                    <input id=\"" + cmd.getLabel() + "\" name=\"" +
                            cmd.getLabel() + "\" class=\"\" type=\"text\"  value=\"0\"/>" + newLine +
                            "                </div>" + newLine + newLine;
                    break;

                // text types with a maximum length
                case 7:
                case 8:
                case 9:

                    // maxlength is the size truncated to an int: 50.0 gives maxlength="50".
                    row = "                <div class=\"row\">" + newLine +
                            "                    <label class=\"label\" for=\"" + cmd.getLabel() + "\">" +
                            displayName + "</label>" + newLine +
                            "                    <input id=\"" + cmd.getLabel() + "\" name=\"" +
                            cmd.getLabel() + "\" class=\"\" type=\"text\" maxlength=\"" +
                            (int)cmd.getSize() + "\" value=\"\"/>" + newLine +
                            "                </div>" + newLine + newLine;
                    break;

                // boolean types
                case 10:
                case 11:
                    // The checkbox is rendered checked for every such field, because its default
                    // value is never read.
                    row = "                <div class=\"row\">" + newLine +
                            "                    <label class=\"label\" for=\"" + cmd.getLabel() + "\">" +
                            newLine +
                            "                        <input id=\"" + cmd.getLabel() + "\" name=\"" +
                            cmd.getLabel() + "\" type=\"checkbox\" checked=\"checked\" />" + newLine +
                            "                        " + displayName + newLine +
                            "                    </label>" + newLine +
                            "                </div>" + newLine + newLine;
                    break;

                // Types 12 to 15 get an empty text box with no maxlength, unlike types 7 to 9.
                case 12:
                case 13:
                case 14:
                case 15:

                    row = "                <div class=\"row\">" + newLine +
                            "                    <label class=\"label\" for=\"" + cmd.getLabel() + "\">" +
                            displayName + "</label>" + newLine +
                            "                    <input id=\"" + cmd.getLabel() + "\" name=\"" +
                            cmd.getLabel() + "\" class=\"\" type=\"text\" value=\"\" />" + newLine +
                            "                </div>" + newLine + newLine;
                    break;

                // binary types
                case 16:
                case 17:
                    row = "                <div class=\"row\">" + newLine +
                            "                    <label class=\"label\" for=\"" + cmd.getLabel() + "\">" +
                            displayName + "</label>" + newLine +
                            "                    <input id=\"" + cmd.getLabel() + "\" name=\"" +
                            cmd.getLabel() + "\"  class=\"\" type=\"file\" accept=\"image/*\"/>" +
                            newLine +
                            "                </div>" + newLine + newLine;
                    break;
            }

            result += row;

        }

        return result;

    }

    /**
     * Reads the table list and writes the fixed head with inline CSS for form, .row and .label. It
     * then adds one form per table with id form<Name>, its field rows, and Cancel and Save
     * buttons, and closes the page. An empty table list leaves the main div empty.
     */
    private String buildFormPage() {

        List<ScriptEntry> tableList = dbHelper.listTablesInDatabase(databaseId);

        String formFile = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">" +
                newLine +
                "<html>" + newLine +
                "<head>" + newLine +
                "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" + newLine +
                "    <title>" + database.getName() + " Forms</title>" + newLine + newLine +
                "    <!--" + newLine +
                "    <link rel=\"stylesheet\" type=\"text/css\" href=\"file.css\" media=\"all\">" + newLine +
                "    <script type=\"text/javascript\" src=\"file.js\"></script>" + newLine +
                "    -->" + newLine + newLine +
                "    <style type=\"text/css\">" + newLine +
                "        form { background-color: #eee; padding: 10px; margin-bottom: 10px; }" + newLine +
                "        form fieldset { border: 1px solid #CCC; }" + newLine +
                "        form h3 { color: green; font-size: 16pt; font-variant: small-caps; }" + newLine +
                "        .row { clear: right; display: block; padding-bottom: 8px; }" + newLine +
                "        .label { color: #333; font-weight: bold; clear: right; display: block; }" +
                newLine +
                "    </style>" + newLine + newLine +
                "</head>" + newLine +
                "<body>" + newLine + newLine +
                "    <div id=\"header\"></div>" + newLine + newLine +
                "    <div id=\"main\">" + newLine + newLine;

        for (ScriptEntry table : tableList) {

            String name = AppUtils.capitalize(table.getLabel());

            // The action attribute is empty, so by HTML rules the form posts to the page's own
            // address.
            formFile += "        <form id=\"form" + name + "\" class=\"form\" enctype=\"multipart/form-data\" method=\"post\" action=\"\">" +
                    newLine +
                    "            <fieldset>" + newLine + newLine +
                    "                <h3>" + name + " Form</h3>" + newLine + newLine +
                    buildFormFields(table) +
                    "                <div class=\"row\">" + newLine +
                    "                    <input class=\"\" type=\"button\" value=\"Cancel\" />" + newLine +
                    "                    <input class=\"\" type=\"submit\" value=\"Save\" />" + newLine +
                    "                </div>" + newLine + newLine +
                    "            </fieldset>" + newLine +
                    "        </form>" + newLine + newLine;

            // A 20 ms pause per table. An interrupt ends the pause and is kept on the thread for
            // the caller to see; the next form is still built.
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) { Thread.currentThread().interrupt(); }

        }

        formFile += "    </div>" + newLine + newLine +
                "    <div id=\"footer\"></div>" + newLine + newLine +
                "</body>" + newLine +
                "</html>";

        return formFile;

    }

    /**
     * Assigns dbHelper and database before buildFormPage reads them, and closes the script
     * database after the page is built. The header is an HTML comment holding the app name and the
     * current date and time.
     */
    @Override
    public String generate() {

        dbHelper = new ScriptDatabaseHelper(context);

        database = dbHelper.loadDatabase(databaseId);

        String fileHeader = "<!--" + newLine +
                "-  " + context.getResources().getString(R.string.app_name) + newLine +
                "- " + AppUtils.getCurrentDateTime() + newLine +
                "- " + newLine +
                "-  HTML4 Forms for " + database.getName() + " Database" + newLine +
                "-->" + newLine;

        String fileBase = buildFormPage();

        if (dbHelper != null) {
            dbHelper.closeDatabase();
        }

        return fileHeader + fileBase;
    }

}
