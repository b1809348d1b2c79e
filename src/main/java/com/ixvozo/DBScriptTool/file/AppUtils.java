package com.ixvozo.DBScriptTool.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's settings (the default SharedPreferences that res/xml/preferences.xml fills) and the
 * text helpers that the screens and generators share.
 */
public class AppUtils {

    public static final String SETTINGS_LANGUAGE = "settings_language";
    public static final String SETTINGS_AUTO_ID = "settings_auto_id";
    public static final String SETTINGS_AUTO_ID_NAME = "settings_auto_id_name";
    public static final String SETTINGS_STRING_ENCODE = "settings_string_encode";
    public static final String SETTINGS_DROP_TABLE = "settings_drop_table";
    public static final String SETTINGS_RELATIONS_TOGETHER = "settings_relations_together";

    private static SharedPreferences settings(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Applies the language chosen in the settings ("default" keeps the device's language) to the
     * resources, before a screen sets its content view.
     */
    public static void applySavedLanguage(Context context) {
        String language = settings(context).getString(SETTINGS_LANGUAGE, "default");
        Locale locale = "default".equals(language) ? Resources.getSystem().getConfiguration().locale : new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    // character set of the generated scripts, e.g. "UTF-8"
    public static String getEncodeType(Context context) {
        return settings(context).getString(SETTINGS_STRING_ENCODE, "UTF-8");
    }

    // write a DROP TABLE guard before each CREATE TABLE
    public static boolean getUseDropTable(Context context) {
        return settings(context).getBoolean(SETTINGS_DROP_TABLE, true);
    }

    // foreign keys as ALTER TABLE statements after all tables, instead of inside each table
    public static boolean getRelationsTogether(Context context) {
        return settings(context).getBoolean(SETTINGS_RELATIONS_TOGETHER, true);
    }

    // give each new table an auto id field
    public static boolean getAutoCreateId(Context context) {
        return settings(context).getBoolean(SETTINGS_AUTO_ID, true);
    }

    /**
     * Name of a new table's auto id field: the setting's pattern, in which {table} stands for the
     * table's name in lower case.
     */
    public static String buildAutoIdName(Context context, String tableLabel) {
        String pattern = settings(context).getString(SETTINGS_AUTO_ID_NAME, "id");
        return pattern.replace("{table}", toLowerCase(tableLabel));
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // the line that dates a generated file
    public static String getHeaderLine() {
        return "Generated on " + getCurrentDateTime();
    }

    // first letter in upper case, e.g. "product" gives "Product"
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) return text;
        return text.substring(0, 1).toUpperCase(Locale.US) + text.substring(1);
    }

    // a column name as a label, e.g. "unit_price" gives "Unit price"
    public static String formatName(String text) {
        return capitalize(text == null ? null : text.replace('_', ' '));
    }

    public static String toLowerCase(String text) {
        return text == null ? null : text.toLowerCase(Locale.US);
    }

    public static String toUpperCase(String text) {
        return text == null ? null : text.toUpperCase(Locale.US);
    }

    // "Açúcar" gives "Acucar"
    public static String stripDiacritics(String text) {
        if (text == null) return null;
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * Doubles each single quote so the text can stand inside an SQL string. Quotes already doubled
     * stay as they are, so the text can be escaped again on every load.
     */
    public static String escapeQuotes(String text) {
        if (text == null) return null;
        return text.replace("''", "'").replace("'", "''");
    }
}
