/*
 * Holds constants describing the app, its store links and its build options. IS_GOOGLE_PLAY_BUILD
 * chooses the store through isGooglePlay and getStoreName. PLAY_STORE_URL is formed by appending
 * PACKAGE_NAME to the store's details address.
 */
package com.ixvozo.DBScriptTool.billing;

public class AppInfo {
    public static final String PACKAGE_NAME = "com.example.dbscripttool";
    public static final String APP_NAME = "DB Script Tool";
    public static final String VERSION = "v2.3";
    public static final String RELEASE_DATE = "2017/08";
    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=" + PACKAGE_NAME;
    public static final String AMAZON_STORE_URL = "http://www.amazon.com/gp/mas/dl/android?p=com.example.ddlscripttool";
    public static final String WEBSITE_URL = "http://www.developer.example";
    public static final String APP_PAGE_URL = "http://www.developer.example/site/apps/database-script-tool";

    public static final boolean IS_GOOGLE_PLAY_BUILD = true; // true - Google Play version, false - Amazon version
    public static final boolean ADS_ENABLED = true;

    public static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    public static final String LOG_TAG = "DBScriptTool";
    /**
     * The platform line separator is read once, when the class is initialised.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator"); //linia separator

    public static boolean isGooglePlay() {
        return IS_GOOGLE_PLAY_BUILD;
    }

    public static String getStoreName() {
        // With IS_GOOGLE_PLAY_BUILD true this returns "Google Play Store"; with false it returns
        // "Amazon App Store".
        return isGooglePlay() ? "Google Play Store" : "Amazon App Store";
    }
}
