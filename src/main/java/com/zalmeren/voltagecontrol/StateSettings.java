package com.zalmeren.voltagecontrol;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * A Singleton class holding the CPU's voltage states, highest frequency first. The kernel's
 * tables in /sys/devices/system/cpu/cpu0/cpufreq, each written as values separated by spaces,
 * highest frequency first:
 * frequency_voltage_table, a line per state "FREQ STOCK_MV CURRENT_MV" ("1400000 1350 1350"),
 * gives the states and their stock voltages; UV_mV_table holds the voltages, shown as lines
 * "1400mhz: 1350 mV", or, on older kernels, the mV below stock ("0 0 25 50 50 75"), so values of
 * 500 and more mean absolute voltages; states_enabled_table holds 1 for a state in use, 0 for one
 * switched off ("1 1 1 1 1 1"); bus_freq_table holds a bus setting per state, 0 letting the kernel
 * scale the bus and 1 to 5 holding it at 133, 160, 200, 267 or 400 MHz ("0 0 0 0 0 0"), so static
 * bus is on when any state holds one.
 */
public enum StateSettings {
    INSTANCE;

    /**
     * UV_mV_table values from 500 up are taken as absolute mV; values below it are taken as mV
     * under stock.
     */
    private static final int ABSOLUTE_MIN = 500;
    // The setting a state gets when the kernel holds none, as matchesPreferences assumes.
    private static final int DEFAULT_BUS_SETTING = 4;

    /**
     * Replaced whole by loadTables; a profile only changes the states already there.
     */
    List<VoltageState> states = new ArrayList<VoltageState>();
    boolean absoluteVoltage;
    boolean supportsStateToggle;
    boolean busFreqSupported;
    boolean busFreqStatic;

    /**
     * Given "voltage_control" (it holds the scan's answers), reads the kernel's tables into new
     * states; given a profile, sets the states to the values VoltageStateListFragment saved in
     * it, a missing key keeping the current value.
     */
    public final void loadPreferences(SharedPreferences preferences) {
        // A profile read before any scan finds no states and changes only busFreqStatic.
        if (preferences.contains(SettingKey.UV_MV_TABLE.getKey())) {
            loadTables(preferences);
            return;
        }
        busFreqStatic = preferences.getBoolean("bus_freq_static", busFreqStatic);
        for (VoltageState state : states) {
            // The keys follow the mode the scan found, "a" for absolute and "r" for relative, e.g.
            // "a1400000".
            if (absoluteVoltage) {
                state.setAbsoluteVoltage(preferences.getInt("a" + state.getFrequency(), state.getAbsoluteVoltage()));
            } else {
                state.setRelativeVoltage(preferences.getInt("r" + state.getFrequency(), state.getRelativeVoltage()));
            }
            if (supportsStateToggle) {
                state.setEnabled(preferences.getInt(state.getFrequency() + "_on", state.isEnabled() ? 1 : 0) == 1);
            }
            state.setBusFreqSetting(preferences.getInt(state.getFrequency() + "_bus", state.getBusFreqSetting()));
        }
    }

    private void loadTables(SharedPreferences preferences) {
        String enabledTable = preferences.getString(SettingKey.STATES_ENABLED_TABLE.getKey(), "");
        String busTable = preferences.getString(SettingKey.BUS_FREQ_TABLE.getKey(), "");
        supportsStateToggle = SettingKey.isSupported(enabledTable);
        busFreqSupported = SettingKey.isSupported(busTable);
        List<Integer> voltages = numbers(preferences.getString(SettingKey.UV_MV_TABLE.getKey(), ""));
        List<Integer> enabled = numbers(enabledTable);
        List<Integer> busSettings = numbers(busTable);
        absoluteVoltage = false;
        for (int voltage : voltages) {
            // One value of 500 or more makes the whole table absolute: "1350 1300" is absolute, "0
            // 25" is not.
            absoluteVoltage |= voltage >= ABSOLUTE_MIN;
        }
        busFreqStatic = false;
        for (int setting : busSettings) {
            busFreqStatic |= setting != 0;
        }
        states = new ArrayList<VoltageState>();
        for (String line : preferences.getString(SettingKey.FREQUENCY_VOLTAGE_TABLE.getKey(), "").split("\n")) {
            List<Integer> row = numbers(line);
            // A line without frequency and voltage (the shell's complaint) is no state.
            if (row.size() < 2) continue;
            // Counts states, not lines, so skipped lines don't shift the positions used in the
            // other tables.
            int index = states.size();
            int stock = row.get(1);
            // Relative example: stock 1350 with 25 below gives 1325 mV. UV_mV_table needs a value
            // for every state, or get throws IndexOutOfBoundsException.
            int voltage = absoluteVoltage ? voltages.get(index) : stock - voltages.get(index);
            // A 0 (kernel-scaled bus) becomes 4, so turning static bus on starts that state at 267
            // MHz.
            int bus = busFreqSupported && busSettings.get(index) != 0 ? busSettings.get(index) : DEFAULT_BUS_SETTING;
            // Without the toggle, every state counts as enabled.
            states.add(new VoltageState(row.get(0), stock, voltage, !supportsStateToggle || enabled.get(index) == 1, bus));
        }
    }

    // The whole numbers among the words of a table ("1400mhz: 1350 mV" gives 1350).
    private static List<Integer> numbers(String table) {
        List<Integer> numbers = new ArrayList<Integer>();
        for (String word : table.trim().split("\\s+")) {
            // Unlike ShellHelper's parsing, a leading minus is kept, e.g. "-25".
            if (word.matches("-?\\d+")) numbers.add(Integer.valueOf(word));
        }
        return numbers;
    }

    /**
     * Writes the states to the kernel, then stores the tables as the scan reads them, so the
     * applied values are what loading "voltage_control" gives. The frequencies are loaded first,
     * so ShellHelper.editor is that of "voltage_control", as for the governor and the scheduler.
     */
    public final void apply() {
        SharedPreferences.Editor editor = ShellHelper.editor;
        // Voltages go first, then enabled states and bus settings, each one read back right after
        // its write.
        write(editor, SettingKey.UV_MV_TABLE, getVoltageValues());
        if (supportsStateToggle) write(editor, SettingKey.STATES_ENABLED_TABLE, getEnabledValues());
        if (busFreqSupported) write(editor, SettingKey.BUS_FREQ_TABLE, getBusValues());
        editor.commit();
    }

    /**
     * Example: for UV_MV_TABLE, the write becomes echo "0 0 25 50 50 75" > .../UV_mV_table.
     */
    private static void write(SharedPreferences.Editor editor, SettingKey key, String values) {
        // The key's command is "cat PATH"; the same path takes the values.
        ShellExecutor.INSTANCE.runCommand(key.toString().replace("cat ", "echo \"" + values + "\" > "));
        // Stores the answer read back rather than the values sent, so a refused write leaves the
        // old table stored.
        editor.putString(key.getKey(), ShellExecutor.INSTANCE.runCommand(key.toString()).trim());
    }

    /** UV_mV_table's values: absolute voltages, or the mV below stock. */
    final String getVoltageValues() {
        StringBuilder values = new StringBuilder();
        for (VoltageState state : states) {
            // One value for each state, highest frequency first, e.g. "0 0 25 50 50 75".
            values.append(absoluteVoltage ? state.getAbsoluteVoltage() : state.getRelativeVoltage()).append(' ');
        }
        return values.toString().trim();
    }

    final String getEnabledValues() {
        StringBuilder values = new StringBuilder();
        for (VoltageState state : states) {
            values.append(state.isEnabled() ? 1 : 0).append(' ');
        }
        return values.toString().trim();
    }

    /** The bus settings while static bus is on, else 0 for every state. */
    final String getBusValues() {
        StringBuilder values = new StringBuilder();
        for (VoltageState state : states) {
            // Turning static bus off writes 0 everywhere but keeps each state's setting for
            // turning it on again.
            values.append(busFreqStatic ? state.getBusFreqSetting() : 0).append(' ');
        }
        return values.toString().trim();
    }
}
