/*
 * Shows a preference screen built from the preferences XML inside the settings layout, under the
 * base activity's toolbar.
 */
package com.brarano.TinyHouse.Decoration;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The push notification settings, stored in the default shared preferences that
 * OneSignalSetup applies.
 */
public class SettingsActivity extends AndromoActivity {

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_settings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base sets the layout and the toolbar, which the title and the fragment container
        // need.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.settings);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }
}
