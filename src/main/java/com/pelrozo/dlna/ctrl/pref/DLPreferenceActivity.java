package com.pelrozo.dlna.ctrl.pref;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.pelrozo.dlna.ctrl.R;

/**
 * Settings screen, opened from the options menu. It edits the default SharedPreferences, which
 * PreferenceStore reads and reloads on every change.
 */
public class DLPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
