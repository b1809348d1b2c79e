/*
 * Builds ASP.NET MVC Razor markup for one stored database. The output is a layout page that
 * renders one partial view per table, followed in the same string by the text of each partial
 * view, each holding a strongly typed form. generate opens a ScriptDatabaseHelper, loads the
 * database record, writes a banner and appends buildPage. buildPage walks the table list twice:
 * first for the @Html.Partial calls, then for the partial bodies, whose inputs come from
 * buildFields. Both rely on generate having set the inherited dbHelper and database, and the
 * helper is closed after buildPage returns.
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

public class RazorFormExporter extends BaseGenerator {

    /**
     * Hands the context and id to the inherited init; the helper is opened later, in generate.
     */
    public RazorFormExporter(Context context, int intDatabaseId) {
        super.init(context, intDatabaseId);
    }

    /**
     * Returns Razor HTML-helper calls for each field of the entry, in the helper's order. The
     * formatted field name is written as the model property in every lambda, so it has to match a
     * property on the model class. Codes outside 0–17 produce nothing.
     */
    private String buildFields(ScriptEntry entry) {

        String strRet = "";
        List<ScriptCommand> list = this.dbHelper.listFieldsInTable(entry.getId());

        for (ScriptCommand field : list) {
            // Reset for each field, so one field's relation never carries over to the next.
            boolean hasRelation = false;
            final String displayName = AppUtils.formatName(field.getLabel());

            // Only fields of type 2 are checked for a relation
            if (field.getType() == 2) {
                // Only type 2 is looked up, and only the 0–6 case reads the result.
                hasRelation = this.dbHelper.hasIncomingRelationship(field.getId());
            }

            // Pick the input markup by the field's column type code
            switch (field.getType()) {
                // Codes 7–9 get a label, a text box with the formatted name as placeholder, and a
                // validation message.
                case 7:
                case 8:
                case 9:
                    strRet += "            <div class=\"form-group\">" + newline;
                    strRet += "                @Html.LabelFor(model => model." + displayName + ", new { @class = \"control-label\" })" + newline;
                    strRet += "                @Html.TextBoxFor(model => model." + displayName + ", new { @class = \"form-control\", placeholder = \"" + displayName + "\" })" + newline;
                    strRet += "                @Html.ValidationMessageFor(model => model." + displayName + ", null, new { @class = \"text-danger\" })" + newline;
                    strRet += "            </div>" + newline + newline;
                    break;
                // Codes 12–15 follow the same layout, but the placeholder shows a date-time
                // pattern.
                case 12:
                case 13:
                case 14:
                case 15:
                    strRet += "            <div class=\"form-group\">" + newline;
                    strRet += "                @Html.LabelFor(model => model." + displayName + ", new { @class = \"control-label\" })" + newline;
                    strRet += "                @Html.TextBoxFor(model => model." + displayName + ", new { @class = \"form-control\", placeholder = \"MM/dd/yyy HH:mm\" })" + newline;
                    strRet += "                @Html.ValidationMessageFor(model => model." + displayName + ", null, new { @class = \"text-danger\" })" + newline;
                    strRet += "            </div>" + newline + newline;
                    break;
                // Codes 0–6 get a text box, except a type-2 field with an incoming relationship,
                // which gets a drop-down holding only a selected "---" item of value 0.
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    strRet += "            <div class=\"form-group\">" + newline;
                    strRet += "                @Html.LabelFor(model => model." + displayName + ", new { @class = \"control-label\" })" + newline;

                    if (hasRelation) {
                        strRet += "                @Html.DropDownListFor(model => model." + displayName + ", new[] { new SelectListItem{ Value = \"0\", Text = \"---\", Selected = true } }, new { @class = \"form-control\" })" + newline;
                    } else {
                        strRet += "                @Html.TextBoxFor(model => model." + displayName + ", new { @class = \"form-control\", placeholder = \"" + displayName + "\" })" + newline;
                    }

                    strRet += "                @Html.ValidationMessageFor(model => model." + displayName + ", null, new { @class = \"text-danger\" })" + newline;
                    strRet += "            </div>" + newline + newline;
                    break;
                // Checkbox codes wrap CheckBoxFor and the bold name in Bootstrap's checkbox div,
                // with no LabelFor and no validation message.
                case 10:
                case 11:
                    strRet += "            <div class=\"form-group\">" + newline;
                    strRet += "                <div class=\"col-sm-12 control-label\">" + newline;
                    strRet += "                    <div class=\"checkbox\">" + newline;
                    strRet += "                       @Html.CheckBoxFor(model => model." + displayName + ")" + newline;
                    strRet += "                       <strong>" + displayName + "</strong>" + newline;
                    strRet += "                    </div>" + newline;
                    strRet += "                </div>" + newline;
                    strRet += "            </div>" + newline + newline;
                    break;
                // Codes 16 and 17 reuse TextBoxFor with type and accept overridden in the
                // attribute object, so the helper renders an image file input.
                case 16:
                case 17:
                    strRet += "            <div class=\"form-group\">" + newline;
                    strRet += "                @Html.LabelFor(model => model." + displayName + ", new { @class = \"control-label\" })" + newline;
                    strRet += "                @Html.TextBoxFor(model => model." + displayName + ", new { @class = \"form-control\", placeholder = \"MM/dd/yyy HH:mm\", type=\"file\", accept=\"image/*\" })" + newline;
                    strRet += "                @Html.ValidationMessageFor(model => model." + displayName + ", null, new { @class = \"text-danger\" })" + newline;
                    strRet += "            </div>" + newline + newline;
                    break;
            }

        }


        return strRet;
    }

    private String buildPage() {
        String strRet = "";
        // The same list drives both loops below, so the partial calls and the partial bodies come
        // out in the same table order.
        List<ScriptEntry> list = this.dbHelper.listTablesInDatabase(this.databaseId);

        strRet += "<!DOCTYPE html>" + newline;
        strRet += "<html lang=\"en\">" + newline;
        strRet += "<head>" + newline;
        strRet += "    <meta charset=\"utf-8\" />" + newline;
        strRet += "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" + newline;
        strRet += "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />" + newline;
        strRet += "    <link href=\"favicon.ico\" rel=\"shortcut icon\" type=\"image/x-icon\" />" + newline + newline;
        strRet += "    <title>" + this.database.getName() + " Forms</title>" + newline + newline;
        strRet += "    <!-- JQuery -->" + newline;
        // Scripts and styles are pulled in by bundle paths, which the target MVC project has to
        // define.
        strRet += "    @Scripts.Render(\"~/bundles/jquery\")" + newline;
        strRet += "    @Scripts.Render(\"~/bundles/jqueryval\")" + newline + newline;
        strRet += "    <!-- Bootstrap -->" + newline;
        strRet += "    @Scripts.Render(\"~/bundles/modernizr\")" + newline;
        strRet += "    @Styles.Render(\"~/Content/bootstrapcss\")" + newline + newline;
        strRet += "</head>" + newline;
        strRet += "<body>" + newline + newline;
        strRet += "    <header id=\"header\" class=\"container\" role=\"banner\"></header>" + newline + newline;
        strRet += "    <div id=\"main\" class=\"container\">" + newline + newline + newline;

        for (ScriptEntry entry : list) {
            final String name = AppUtils.formatName(entry.getLabel());

            // Each table becomes a partial call named _Form plus the formatted name, passed a new
            // instance of a class of that name; a table formatted as Order gives
            // @Html.Partial("_FormOrder", new Order()).
            strRet += "        @Html.Partial(\"_Form" + name + "\", new " + name + "())" + newline + newline;

            try {
                // Pauses 20 ms per table. An interrupt is caught and ignored, so the loop carries
                // on and the thread's interrupt flag stays cleared.
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }

        strRet += newline + "    </div>" + newline + newline;
        strRet += "    <footer id=\"footer\" class=\"container\"></footer>" + newline + newline;
        strRet += "    @Scripts.Render(\"~/Scripts/bootstrapjs\")" + newline;
        strRet += "    @RenderSection(\"Scripts\", required: false)" + newline + newline;
        strRet += "</body>" + newline;
        // The layout ends here. The rest of the string is the partial views, each introduced by a
        // comment naming the .cshtml file it belongs in.
        strRet += "</html>" + newline + newline + newline;

        for (ScriptEntry entry: list) {
             // -------------- Form Partial View(s) -----------------------
            final String name = AppUtils.formatName(entry.getLabel());
            strRet += "<!-- ------------------- Partial View (_Form" + name + ".cshtml) --------------------- -->" + newline + newline;
            // The model type is the database name, then .Models., then the table name; database
            // Shop with table Order gives @model Shop.Models.Order.
            strRet += "@model " + this.database.getName() + ".Models." + name + newline + newline;
            strRet += "<!-- " + name + " form -->" + newline;
            strRet += "<div class=\"row\" style=\"padding: 10px;\">" + newline + newline;
            // BeginForm posts to a Save action on a controller named after the table, with form id
            // "form" plus the name and the class form.
            strRet += "    @using (Html.BeginForm(\"Save\", \"" + name + "\", new { }, FormMethod.Post, new { id=\"form" + name + "\", @class=\"form\" }))" + newline;
            strRet += "    {" + newline + newline;
            strRet += "        <fieldset class=\"panel panel-default\" style=\"padding: 20px;\">" + newline + newline;
             // -------- HEADER of Form ------------
            strRet += "            <h3>" + name + " Form</h3>" + newline + newline;
             // -------- FIELDS of Form ------------
            strRet += "            @Html.AntiForgeryToken()" + newline;
            // The antiforgery token and the summary come before the fields. Passing true excludes
            // property-level errors from the summary, so those show only beside each field.
            strRet += "            @Html.ValidationSummary(true)" + newline + newline;
            // Each call runs its own field query on the helper opened in generate.
            strRet += this.buildFields(entry);
             // -------- BOTTOM of Form ------------
            strRet += "            <div class=\"btn-group\">" + newline;
            // Cancel is a plain button with no handler attached; only Save submits.
            strRet += "                <input class=\"btn btn-default\" type=\"button\" value=\"Cancel\" />" + newline;
            strRet += "                <input class=\"btn btn-primary\" type=\"submit\" value=\"Save\" />" + newline;
            strRet += "            </div>" + newline + newline;
            strRet += "        </fieldset>" + newline + newline;
            strRet += "    }" + newline + newline;
            strRet += "</div>" + newline + newline + newline;

            try {
                // A second 20 ms pause per table, so each table adds 40 ms of sleep in all.
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }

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
        // The banner lines sit inside one HTML comment at the very top of the output.
        strRet += "-  " + this.context.getResources().getString(R.string.app_name) + newline;
        strRet += "- " + AppUtils.getHeaderLine() + newline;
        strRet += "- " + newline;
        strRet += "-  HTML5 Forms (Razor) for " + this.database.getName() + " Database" + newline;
        strRet += "-->" + newline;

        // Build the BODY of the page...
        strRet += this.buildPage();

        // Closing waits until buildPage returns, because both of its loops call buildFields, which
        // queries the helper.
        if (this.dbHelper != null) {
            // Close the database
            this.dbHelper.closeDatabase();
        }

        return strRet;
    }
}
