package com.ixvozo.DBScriptTool.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A support-library Fragment that holds framework preferences, as the framework's
 * PreferenceFragment does: addPreferencesFromResource inflates them (they save to the default
 * SharedPreferences) and they are listed in the ListView android:id/list of the layout.
 * The framework makes its PreferenceManager only for its own fragments, so it is made here by
 * reflection, the way the framework's PreferenceFragment makes it.
 */
public abstract class BaseFragment extends Fragment {
    private static final int FIRST_REQUEST_CODE = 100;
    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = (ListView) view.findViewById(android.R.id.list);
        if (list != null && preferenceScreen != null) {
            preferenceScreen.bind(list);
        }
    }

    public void addPreferencesFromResource(int preferencesResId) {
        try {
            if (preferenceManager == null) {
                preferenceManager = PreferenceManager.class.getConstructor(Activity.class, int.class)
                        .newInstance(getActivity(), FIRST_REQUEST_CODE);
            }
            preferenceScreen = (PreferenceScreen) PreferenceManager.class
                    .getMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class)
                    .invoke(preferenceManager, getActivity(), preferencesResId, preferenceScreen);
        } catch (Exception e) {
            throw new IllegalStateException("preferences cannot be loaded", e);
        }
    }

    public Preference findPreference(CharSequence key) {
        return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
    }
}
