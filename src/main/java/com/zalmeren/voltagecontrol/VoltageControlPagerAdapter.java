/*
 * Decides which pages the main pager shows from feature keys in MainActivity.preferences. It
 * records the results on the activity and as support_voltage and support_gpu_charging for
 * ProfileApplier. Enabled feature pages are added with their settings loaded, in the order
 * general, voltages, GPU/charging and CPU history, and device info and about are always added
 * last. A title goes into titles alongside each fragment, so the two lists stay index-aligned for
 * getItem and getTitle.
 */
package com.zalmeren.voltagecontrol;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class VoltageControlPagerAdapter extends FragmentPagerAdapter implements TitleProvider {
	
	List<Fragment> fragments = new ArrayList<Fragment>();
	List<String> titles = new ArrayList<String>();
	final MainActivity activity;
	
	public VoltageControlPagerAdapter(MainActivity activity, FragmentManager fm) throws SettingsException {
		super(fm);
		this.activity = activity;
		// General needs any one of the three kernel interfaces, and voltages additionally needs
		// the UV table.
		activity.generalEnabled = isFeatureEnabled(SettingKey.TIME_IN_STATE,
		MainActivity.preferences) || isFeatureEnabled(SettingKey.SCALING_AVAILABLE_FREQUENCIES,
		MainActivity.preferences) || isFeatureEnabled(SettingKey.FREQUENCY_VOLTAGE_TABLE,
		MainActivity.preferences);
		// History needs both the is_plus flag and time-in-state support.
		activity.historyEnabled = MainActivity.preferences.getBoolean("is_plus",
		false) && isFeatureEnabled(SettingKey.TIME_IN_STATE,
		MainActivity.preferences);
		activity.uvEnabled = (activity.generalEnabled && isFeatureEnabled(SettingKey.UV_MV_TABLE,
		MainActivity.preferences));
		// GPU/charging needs charging, GPU clock and GPU voltage control, and stays off when
		// LS_UCI is supported or extweaker is set.
		activity.gpuEnabled = (isFeatureEnabled(SettingKey.CHARGING_CONTROL,
		MainActivity.preferences) && isFeatureEnabled(SettingKey.GPU_CLOCK_CONTROL,
		MainActivity.preferences) && isFeatureEnabled(SettingKey.GPU_VOLTAGE_CONTROL,
		MainActivity.preferences) && !isFeatureEnabled(SettingKey.LS_UCI,
		MainActivity.preferences) && !MainActivity.preferences.getBoolean("extweaker",
		false));
		SharedPreferences.Editor editPrefs = MainActivity.preferences.edit();
		editPrefs.putBoolean("support_voltage",
		activity.uvEnabled);
		editPrefs.putBoolean("support_gpu_charging",
		activity.gpuEnabled).commit();
		// With none of the three feature pages enabled, dialog 0 is shown, but device info and
		// about are still added.
		if(!activity.generalEnabled && !activity.gpuEnabled && !activity.uvEnabled)
			activity.showDialog(0);
		if(activity.generalEnabled) {
			GeneralFragment general = (GeneralFragment) GeneralFragment.newInstance();
			general.attachPreferences(MainActivity.preferences);
			fragments.add(general);
			titles.add(activity.getResources().getString(R.string.general));
		}
		if(activity.uvEnabled) {
			// StateSettings is loaded before its page is added, so the voltage page starts from
			// the stored values.
			StateSettings.INSTANCE.loadPreferences(MainActivity.preferences);
			fragments.add(VoltageStateListFragment.newInstance());
			titles.add(activity.getResources().getString(R.string.voltages));
		}
		if(activity.gpuEnabled) {
			VoltageSettings.INSTANCE.reload();
			fragments.add(SiyahFragment.newInstance());
			titles.add(activity.getResources().getString(R.string.gpu_charging));
		}
		if(activity.historyEnabled) {
			fragments.add(CPUHistoryFragment.newInstance());
			titles.add(activity.getResources().getString(R.string.cpu_history));
		}
		titles.addAll(Arrays.asList(activity.getResources().getString(R.string.device_info),
		activity.getResources().getString(R.string.about)));
		fragments.addAll(Arrays.asList(DeviceInfoFragment.newInstance(),
		AboutFragment.newInstance()));
	}
	
	/**
	 * A missing key reads as the empty string before SettingKey.isSupported judges it.
	 */
	private static boolean isFeatureEnabled(SettingKey key, SharedPreferences prefs) {
		return SettingKey.isSupported(prefs.getString(key.getKey(), ""));
	}
	
	@Override
	public final int getCount() {
		return fragments.size();
	}
	
	@Override
	public final Fragment getItem(int position) {
		return fragments.get(position);
	}	
	
	@Override
	public final String getTitle(int position) {
		return titles.get(position);
	}

}
