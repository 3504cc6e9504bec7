package com.zalmeren.voltagecontrol;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A Singleton class managing the I/O scheduler functions.
 */
public enum SchedulerManager {
    INSTANCE;

    int savedIndex;
    int selectedIndex;
    ArrayList<String> schedulers;

    /**
     * Loads available I/O schedulers from the space-separated scheduler preference;
     * the entry in brackets becomes the selected and saved one.
     */
    public final void loadSchedulers(SharedPreferences preferences) {

        String key = SettingKey.SCHEDULER.getKey();

        // Trimming first keeps leading or trailing spaces from producing empty tokens; the entries
        // are separated by single spaces.
        String[] splitStrings = preferences.getString(key, "").trim().split(" ");

        // If no entry is bracketed (an empty preference), the first one is selected, as in a fresh
        // instance; the indices of an earlier, longer list would point past this one.
        savedIndex = selectedIndex = 0;
        int index = 0;
        for (String splitString : splitStrings) {
            // An empty token (from an empty preference or a doubled space) is an unbracketed entry.
            if (splitString.startsWith("[")) {
                savedIndex = index;
                selectedIndex = index;
                // Strips the first and last character, so "[cfq]" becomes "cfq"; the closing
                // bracket is assumed to be the last character.
                splitStrings[index] = splitString.substring(1, splitString.length() - 1);
            }
            index++;
        }
        schedulers = new ArrayList<String>(Arrays.asList(splitStrings));
    }

    /**
     * Applies selected I/O scheduler.
     */
    public final void applyScheduler(SharedPreferences preferences) {

        // A failed load is only printed, so schedulers may still be null and the get below can
        // then throw.
        if (schedulers == null) {
            try {
                loadSchedulers(preferences);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        String command = "/data/data/com.zalmeren.voltagecontrol/files/set_scheduler.sh " +
                schedulers.get(selectedIndex);
        ShellHelper.shell.runCommand(command);
        // Stored in the kernel's form, the applied one in brackets, so a later load selects it;
        // savedIndex is updated only after the shell call and commit.
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < schedulers.size(); i++) {
            answer.append(i == selectedIndex ? "[" + schedulers.get(i) + "] " : schedulers.get(i) + " ");
        }
        ShellHelper.editor.putString(SettingKey.SCHEDULER.getKey(), answer.toString().trim()).commit();
        savedIndex = selectedIndex;
    }

    /**
     * Provided a <code>String</code> with
     * {@link SettingKey#SCHEDULER SCHEDULER}
     * value place-holder: <code>"SCHEDULER"</code>
     * Replaces the place-holder with selected scheduler.
     *
     * @param string A String with a place-holder to replace
     * @return Substituted String
     */
    public final String substituteScheduler(String string) {

        return string.replace("SCHEDULER", schedulers.get(selectedIndex));
    }

    /**
     * @return Selected scheduler <code>String</code>
     */
    public final String getSelectedScheduler() {

        return schedulers.get(selectedIndex);
    }

    public final void loadSelectedScheduler(SharedPreferences preferences) {

        // Reads the "scheduler" preference, falling back to the current selection, and picks the
        // first matching list entry.
        selectedIndex = schedulers.indexOf(preferences.getString("scheduler", getSelectedScheduler()));
        // An unknown stored name falls back to the first scheduler rather than leaving -1.
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }
    }

    public final void restoreSelectedIndex() {

        // Undoes an unapplied selection by returning to the index last loaded or applied.
        selectedIndex = savedIndex;
    }

    final void setSelectedIndex(int index) {

        selectedIndex = index;
    }
}
