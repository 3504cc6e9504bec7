/*
 * Base for the settings pages: by default every hook does nothing, text comes back unchanged and
 * preferences always match, so a subclass overrides only what it needs.
 */
package com.zalmeren.voltagecontrol;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

public abstract class VoltageControlFragment
extends Fragment {
    public boolean matchesPreferences(SharedPreferences sharedPreferences) {
        return true;
    }

    public void refreshValues() {
    }

    public void reloadValues() {
    }

    public void loadPreferences(SharedPreferences sharedPreferences) {
    }

    public String replaceVariables(String text) {
        return text;
    }

    public void savePreferences(SharedPreferences sharedPreferences) {
    }
}
