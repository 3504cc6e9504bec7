package com.zalmeren.voltagecontrol;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A Singleton class managing the CPU governor functions.
 */
public enum GovernorSettings {
    INSTANCE;

    int savedIndex;
    int selectedIndex;
    ArrayList<String> governors;

    /**
     * Loads available governors from the space-separated available governors preference;
     * the current governor becomes the selected and saved one.
     */
    public final void loadGovernors(SharedPreferences preferences) {

        // An empty stored answer gives a list holding one empty name, not an empty list.
        String[] splitStrings = preferences.getString(SettingKey.SCALING_AVAILABLE_GOVERNORS.getKey(), "")
                .trim().split(" ");
        governors = new ArrayList<String>(Arrays.asList(splitStrings));

        int index = governors.indexOf(preferences.getString(SettingKey.SCALING_GOVERNOR.getKey(), ""));
        // A current governor that is not in the list keeps the previous indexes, 0 at first.
        if (index != -1) {
            savedIndex = index;
            selectedIndex = index;
        }
    }

    /**
     * Applies selected governor.
     */
    public final void applyGovernor(SharedPreferences preferences) {

        // Loads on first use, so applying works before anything has called loadGovernors.
        if (governors == null) {
            loadGovernors(preferences);
        }
        // ShellHelper.editor must already be set by ShellHelper.loadFrequencies, or storing the
        // answer below fails.
        ShellHelper.shell.runCommand("echo " + governors.get(selectedIndex) +
                " > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");
        // Stored as the kernel's answer, so a later load selects the applied governor.
        ShellHelper.editor.putString(SettingKey.SCALING_GOVERNOR.getKey(),
                governors.get(selectedIndex)).commit();
        // The applied index is the one restoreSelectedIndex goes back to.
        savedIndex = selectedIndex;
    }

    /**
     * Provided a <code>String</code> with
     * {@link SettingKey#SCALING_GOVERNOR SCALING_GOVERNOR}
     * value place-holder: <code>"GOVERNOR"</code>
     * Replaces the place-holder with selected governor.
     *
     * @param string A String with a place-holder to replace
     * @return Substituted String
     */
    public final String substituteGovernor(String string) {

        // Every occurrence is replaced, e.g. "echo GOVERNOR" becomes "echo ondemand".
        return string.replace("GOVERNOR", governors.get(selectedIndex));
    }

    /**
     * @return Selected governor <code>String</code>
     */
    public final String getSelectedGovernor() {

        return governors.get(selectedIndex);
    }

    /**
     * Reads a profile's pending governor by name from the "governor" key; a missing key keeps the
     * current selection.
     */
    public final void loadSelectedGovernor(SharedPreferences preferences) {

        selectedIndex = governors.indexOf(preferences.getString("governor", getSelectedGovernor()));
        // An unknown stored name falls back to the first governor rather than leaving -1.
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }
    }

    /**
     * Drops a pending choice and goes back to the last applied governor.
     */
    public final void restoreSelectedIndex() {

        selectedIndex = savedIndex;
    }

    /**
     * No range check: the index must point into governors.
     */
    final void setSelectedIndex(int index) {

        selectedIndex = index;
    }
}
