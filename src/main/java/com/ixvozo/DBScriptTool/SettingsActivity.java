/*
 * Shows the app settings and an about panel, choosing the arrangement by whether the layout has a
 * single fragment_container or separate left and right containers. In the single pane the settings
 * list fills the container, and the about panel replaces it on request with a back-stack entry. In
 * the two-pane layout both are shown side by side. The settings fragment loads preference
 * definitions from XML and shows each list preference's current entry as its summary. It recreates
 * the activity when the language or generated id name changes. Its buttons open the store page,
 * share the app, or ask the activity for the about panel.
 */
package com.ixvozo.DBScriptTool;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.IResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx._u30e;

import com.ixvozo.DBScriptTool.billing.BaseActivity;
import com.ixvozo.DBScriptTool.billing.BaseFragment;
import com.ixvozo.DBScriptTool.file.AppRater;
import com.ixvozo.DBScriptTool.file.AppUtils;

public class SettingsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.settings_activity;
    }

    /**
     * Shows the about fragment in the single-pane layout
     */
    public void showAboutFragment() {
        //Portrait View
        if (findViewById(R.id.fragment_container) != null) {
            // The up button gives a visible way back from the about panel.
            actionBar.setDisplayHomeAsUpEnabled(true); //Show back menu button
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = new AboutFragment();
            transaction.replace(R.id.fragment_container, fragment, null);
            // The back-stack entry lets Back pop the about panel and return to the settings list
            // instead of leaving the screen.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // With an about entry on the back stack this pops it; otherwise the activity finishes.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!_u30e._̍(this)) {
            System.exit(0);
            finish();
            return;
        }
        IResultReceiver.v4(this);
        super.onCreate(savedInstanceState);
        AppUtils.applySavedLanguage(getApplication().getApplicationContext());
        setContentView(getLayoutId());
        // Customise Toolbar
        setupDefaultToolbar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        //Portrait View
        if (findViewById(R.id.fragment_container) != null) {
            // With readAgain true, defaults from the XML are applied again for keys that have no
            // value yet; values already stored are not overwritten.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new SettingsListFragment(), null).commit();
            PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
        } else { //Landscape View
            getSupportFragmentManager().beginTransaction().replace(R.id.left_container, new SettingsListFragment(), null).commit();
            PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
            // The two-pane layout shows the about panel all the time, and SettingsListFragment
            // hides its about button on large landscape screens.
            getSupportFragmentManager().beginTransaction().replace(R.id.right_container, new AboutFragment(), null).commit();
        }
    }

    public static class AboutFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.settings_about_fragment, container, false);
            String appName = (getActivity()).getResources().getString(R.string.app_name);
            String appThanks = (getActivity()).getResources().getString(R.string.about_thanks);
            String appDescription = (getActivity()).getResources().getString(R.string.about_about);
            // The "{APP_NAME}" placeholder in both texts is replaced with the app name.
            appThanks = appThanks.replace("{APP_NAME}", appName);
            appDescription = appDescription.replace("{APP_NAME}", appName);

            TextView tvTitle = (TextView) view.findViewById(R.id.tv_app_thanks);
            TextView tvText = (TextView) view.findViewById(R.id.tv_app_description);
            tvTitle.setText(appThanks);
            tvText.setText(appDescription);

            return view;
        }
    }

    public static class SettingsListFragment extends BaseFragment {
        ImageButton rateButton;
        ImageButton shareButton;
        ImageButton aboutButton;

        @Override
        protected int getLayoutId() {
            return R.layout.settings_list_fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.preferences);

            // Language
            ListPreference lang = (ListPreference) findPreference("settings_language");
            // getEntry gives the display label of the stored value, used as the summary.
            lang.setSummary(lang.getEntry());
            lang.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Finishing and restarting with the same intent recreates the settings screen;
                    // onCreate then calls applySavedLanguage again.
                    getActivity().finish();
                    startActivity(getActivity().getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    // Returning true lets the new value be stored.
                    return true;
                }
            });

            // Generated name
            ListPreference autoIdName = (ListPreference) findPreference("settings_auto_id_name");
            autoIdName.setSummary(autoIdName.getEntry());
            autoIdName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    getActivity().finish();
                    startActivity(getActivity().getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    return true;
                }
            });

            // Charset
            ListPreference charset = (ListPreference) findPreference("settings_string_encode");
            charset.setSummary(charset.getEntry());
            charset.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The summary is set to the raw new value, while the starting summary uses the
                    // entry label from getEntry.
                    preference.setSummary(newValue.toString());
                    return true;
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(getLayoutId(), container, false);

            //Rate
            rateButton = (ImageButton) view.findViewById(R.id.btn_rate);
            rateButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AppRater.openStorePage(getActivity());
                }
            });

            //Share
            shareButton = (ImageButton) view.findViewById(R.id.btn_share);
            shareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppRater.shareApp(getActivity());
                }
            });

            //About
            aboutButton = (ImageButton) view.findViewById(R.id.btn_about);
            // The about button only works inside SettingsActivity, and showAboutFragment does
            // nothing when there is no fragment_container.
            aboutButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((SettingsActivity) getActivity()).showAboutFragment();
                }
            });

            //Hide from landscape view
            Configuration userConfig = getResources().getConfiguration();
            // For example, landscape with a smallest width of 720dp hides the button, while
            // landscape at 480dp or any portrait screen shows it.
            boolean isLargeLandscape = (userConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) && (userConfig.smallestScreenWidthDp >= 600);
            aboutButton.setVisibility(isLargeLandscape ? View.GONE : View.VISIBLE);

            return view;
        }
    }
}
