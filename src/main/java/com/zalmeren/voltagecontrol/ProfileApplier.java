/*
 * Applies a saved profile to the device inside a session on the shared ShellExecutor. It reads
 * both the device-wide voltage_control preferences and the profile's own preferences. It then
 * passes them to the frequency, scheduler and governor singletons in turn, and to the
 * voltage-state and GPU/charging singletons only when voltage_control marks them as supported.
 * Each group loads its available options from voltage_control before the profile's selection and
 * applies only after both loads. The profile is recorded as selected_profile only when the shell
 * was available.
 */
package com.zalmeren.voltagecontrol;

import android.content.Context;
import android.content.SharedPreferences;

public final class ProfileApplier {

	SharedPreferences profileSettings;
	SharedPreferences voltageSettings;
	Context context;
	ShellExecutor guard;

	public ProfileApplier(Context context) {
		this.context = context;
	}

	public final ProfileApplier loadProfile(String profile) throws SettingsException {
		guard = ShellExecutor.INSTANCE;
		try {
			// When isAvailable returns false, every load and apply step is skipped and the method
			// still returns this.
			if (guard.isAvailable()) {
				profileSettings = context.getSharedPreferences(profile, Context.MODE_PRIVATE);
				voltageSettings = context.getSharedPreferences("voltage_control", Context.MODE_PRIVATE);

				ShellHelper shellHelper = ShellHelper.INSTANCE;
				SchedulerManager schedulerManager = SchedulerManager.INSTANCE;
				GovernorSettings governorSettings = GovernorSettings.INSTANCE;

				shellHelper.loadFrequencies(voltageSettings);
				shellHelper.loadSelectedFrequencies(profileSettings);
				shellHelper.apply();

				schedulerManager.loadSchedulers(voltageSettings);
				schedulerManager.loadSelectedScheduler(profileSettings);
				schedulerManager.applyScheduler(voltageSettings);

				governorSettings.loadGovernors(voltageSettings);
				governorSettings.loadSelectedGovernor(profileSettings);
				governorSettings.applyGovernor(voltageSettings);

				// support_voltage and support_gpu_charging are written by
				// VoltageControlPagerAdapter from the detected features.
				if (voltageSettings.getBoolean("support_voltage", false)) {
					StateSettings stateSettings = StateSettings.INSTANCE;
					// Device-wide values load first, and the profile's values then load over them
					// before apply.
					StateSettings.INSTANCE.loadPreferences(voltageSettings);
					stateSettings.loadPreferences(profileSettings);
					stateSettings.apply();
				}
				if (voltageSettings.getBoolean("support_gpu_charging", false)) {
					VoltageSettings voltageSettingsObject = VoltageSettings.INSTANCE;
					voltageSettingsObject.loadPreferences(profileSettings);
					voltageSettingsObject.apply();
				}
				context.getSharedPreferences("profiles", Context.MODE_PRIVATE).edit().putString("selected_profile", profile).commit();
			}
		} finally {
			// release() runs whether or not the shell was available, and when a step throws.
			guard.release();
		}
		return this;
	}
}
