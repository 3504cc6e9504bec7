package com.zalmeren.voltagecontrol;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Singleton class managing the CPU frequency limits. The indexes point into frequencies, which
 * is ordered highest first, so a lower index is a higher frequency. It also holds the shell and
 * the "voltage_control" preferences' editor that the other managers write through.
 */
public enum ShellHelper {
	INSTANCE;

	/**
	 * Ends in a slash, so file names are appended to it directly.
	 */
	private static final String CPUFREQ = "/sys/devices/system/cpu/cpu0/cpufreq/";

	/**
	 * Static, so the other managers reach it as ShellHelper.shell without going through the
	 * instance.
	 */
	static ShellExecutor shell = ShellExecutor.INSTANCE;
	/**
	 * Null until loadFrequencies runs; GovernorSettings and StateSettings also write through it.
	 */
	static SharedPreferences.Editor editor;

	List<Integer> frequencies;
	/**
	 * Pending limits. The applied ones are what the kernel was last given.
	 */
	int minIndex;
	int maxIndex;
	int appliedMinIndex;
	int appliedMaxIndex;

	/**
	 * Loads the kernel's frequencies from the stored answers: the available frequencies, else the
	 * first column of time_in_state, else that of the frequency/voltage table. The stored
	 * scaling_min_freq and scaling_max_freq become both the pending and the applied limits.
	 *
	 * @throws SettingsException when none of the answers holds a frequency
	 */
	public final void loadFrequencies(SharedPreferences preferences) throws SettingsException {
		// Set first, so the editor belongs to these preferences even when no frequency is found
		// and the method throws.
		editor = preferences.edit();
		frequencies = parseFrequencies(preferences.getString(
				SettingKey.SCALING_AVAILABLE_FREQUENCIES.getKey(), ""), false);
		if (frequencies.isEmpty()) {
			// Only the first word of each line counts, e.g. "1200000 5000" gives 1200000.
			frequencies = parseFrequencies(preferences.getString(
					SettingKey.TIME_IN_STATE.getKey(), ""), true);
		}
		if (frequencies.isEmpty()) {
			frequencies = parseFrequencies(preferences.getString(
					SettingKey.FREQUENCY_VOLTAGE_TABLE.getKey(), ""), true);
		}
		if (frequencies.isEmpty()) {
			throw new SettingsException("The kernel reported no CPU frequencies");
		}
		// Example: [200000, 1200000, 800000] becomes [1200000, 800000, 200000], so index 0 is the
		// highest.
		Collections.sort(frequencies, Collections.reverseOrder());
		// A limit that is not one of the frequencies falls back to the widest range.
		minIndex = appliedMinIndex = indexOf(preferences.getString(
				SettingKey.SCALING_MIN_FREQ.getKey(), ""), frequencies.size() - 1);
		maxIndex = appliedMaxIndex = indexOf(preferences.getString(
				SettingKey.SCALING_MAX_FREQ.getKey(), ""), 0);
	}

	/**
	 * Reads the pending limits from a profile, stored as indexes under "min" and "max".
	 */
	public final void loadSelectedFrequencies(SharedPreferences profile) {
		// The stored indexes are used as they are; they must fit this kernel's list of
		// frequencies.
		minIndex = profile.getInt("min", minIndex);
		maxIndex = profile.getInt("max", maxIndex);
	}

	/**
	 * Writes the pending limits to the kernel; they become the applied ones and are stored as the
	 * kernel's answers.
	 */
	public final void apply() {
		// Example with [1200000, 1000000, 800000, 400000, 200000]: applied 800000 (index 2), new
		// maximum 400000 (index 3). Since 3 > 2, the minimum is written first.
		String min = "echo " + frequencies.get(minIndex) + " > " + CPUFREQ + "scaling_min_freq";
		String max = "echo " + frequencies.get(maxIndex) + " > " + CPUFREQ + "scaling_max_freq";
		// The kernel refuses a minimum above its maximum and the reverse, so when the new maximum
		// is below the applied minimum, the minimum goes first.
		if (maxIndex > appliedMinIndex) {
			shell.runCommand(min);
			shell.runCommand(max);
		} else {
			shell.runCommand(max);
			shell.runCommand(min);
		}
		// The shell's answers are not read, so these indexes follow what was sent.
		appliedMinIndex = minIndex;
		appliedMaxIndex = maxIndex;
		editor.putString(SettingKey.SCALING_MIN_FREQ.getKey(), String.valueOf(frequencies.get(minIndex)))
				.putString(SettingKey.SCALING_MAX_FREQ.getKey(), String.valueOf(frequencies.get(maxIndex)))
				.commit();
	}

	/**
	 * @return The frequency at the index in MHz, e.g. "1200 MHz"
	 */
	public final String formatFrequency(int index) {
		// Integer division drops the remainder: 1228800 kHz shows as "1228 MHz".
		return frequencies.get(index) / 1000 + " MHz";
	}

	/**
	 * Replaces the place-holders <code>"HIGHEST_FREQUENCY"</code> and
	 * <code>"LOWEST_FREQUENCY"</code> with the kernel's highest and lowest frequency.
	 */
	public final String substituteFrequencies(String string) {
		// Index 0 is the highest frequency because of the sort in loadFrequencies.
		return string.replace("HIGHEST_FREQUENCY", String.valueOf(frequencies.get(0)))
				.replace("LOWEST_FREQUENCY", String.valueOf(frequencies.get(frequencies.size() - 1)));
	}

	/**
	 * Replaces the place-holders <code>"MIN_FREQUENCY"</code> and <code>"MAX_FREQUENCY"</code>
	 * with the pending limits.
	 */
	public final String substituteLimits(String string) {
		return string.replace("MIN_FREQUENCY", String.valueOf(frequencies.get(minIndex)))
				.replace("MAX_FREQUENCY", String.valueOf(frequencies.get(maxIndex)));
	}

	/**
	 * Takes every number of a space-separated list, or the first number of each line of a table.
	 * Anything else, such as the shell's error messages, is skipped.
	 */
	private static List<Integer> parseFrequencies(String answer, boolean firstColumn) {
		List<Integer> found = new ArrayList<Integer>();
		for (String line : answer.split("\n")) {
			for (String token : line.trim().split("\\s+")) {
				// Only unsigned digits count, so "-5" or "1200MHz" are skipped.
				if (token.matches("\\d+")) {
					found.add(Integer.valueOf(token));
				}
				// Breaks after the first token even when it is not a number, so a line is judged
				// by its first word alone.
				if (firstColumn) {
					break;
				}
			}
		}
		return found;
	}

	private int indexOf(String answer, int fallback) {
		// A non-numeric answer such as "" never reaches Integer.valueOf.
		int index = answer.matches("\\d+") ? frequencies.indexOf(Integer.valueOf(answer)) : -1;
		return index == -1 ? fallback : index;
	}
}
