/*
 * Lazily creates a single AdManager that builds one AdRequest and returns that same request to
 * every caller. getInstance is synchronized for creating the instance, and the request is cached
 * in a static field.
 */
package com.ixvozo.DBScriptTool.billing;

import com.google.android.gms.ads.AdRequest;
import com.ixvozo.DBScriptTool.file.Logger;

public class AdManager {

    static final String TAG = "Ads";

    public static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static AdManager instance = null;
    private static AdRequest adRequest = null;

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (null == instance) {
            instance = new AdManager();
        }
        return instance;
    }

    public AdRequest getAdRequest() {
        if (adRequest == null) {
            // The request is built and logged only on the first call; later calls return the
            // cached object.
            adRequest = new AdRequest.Builder()
                    .build();
            Logger.a(TAG, "Ads // normal mode");
        }
        return adRequest;
    }

    /**
     * Prohibit cloning
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Blocking clone keeps getInstance the only source of an instance.
        throw new CloneNotSupportedException("Clone is not allowed.");
    }


}
