/*
 * Keeps the ordered list of profile names and which one is current. The list is stored in the
 * profiles preferences as names joined by ::, and each profile's values go in a SharedPreferences
 * file named after it. The pager's fragments supply and receive those values: saveProfile writes
 * from them, selectProfile loads into them, and the constructor picks the first profile they all
 * match. A selection stays a pending switch until applyCurrent saves it and starts
 * ProfilesSwitcher, or revertSelection returns to previousIndex. The title view shows the current
 * name with a status suffix and is recomputed after each change.
 */
package com.zalmeren.voltagecontrol;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zalmeren.voltagecontrol.widget.ProfilesSwitcher;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class ProfileManager implements OnClickListener {

	private final Context context;
	/**
	 * The order matches the stored string, and currentIndex and previousIndex index into this
	 * list.
	 */
	private List<String> profiles = new LinkedList<String>();
	private VoltageControlPagerAdapter pagerAdapter;
	private SharedPreferences profilesPrefs;
	private boolean unsavedSettings = false;
	/**
	 * currentIndex is the profile shown in the title; previousIndex is where revertSelection
	 * returns after a pending switch.
	 */
	private int currentIndex, previousIndex;
	private TextView titleView;
	/**
	 * pendingSwitch marks a selected but not yet applied profile, and changed marks edited
	 * settings on the current one; applyCurrent clears both.
	 */
	private boolean pendingSwitch, changed;

	public ProfileManager(Context context, VoltageControlPagerAdapter pagerAdapter, TextView titleView) {
		this.context = context;
		this.pagerAdapter = pagerAdapter;
		this.titleView = titleView;
		profilesPrefs = context.getSharedPreferences("profiles", Context.MODE_PRIVATE);
		// With no stored list, the default yields the single profile Default; split drops trailing
		// empty strings, so Default::Gaming:: gives [Default, Gaming].
		profiles.addAll(Arrays.asList(profilesPrefs.getString("profiles", "Default::").split("::")));
		// Select the first saved profile that matches the current settings of every page
		for (String profile : profiles) {
			SharedPreferences preferences = context.getSharedPreferences(profile, Context.MODE_PRIVATE);
			boolean matches = true;
			for (Fragment fragment : pagerAdapter.fragments) {
				if (!matches) break;
				matches = matches && ((VoltageControlFragment) fragment).matchesPreferences(preferences);
			}
			// If no profile matches, unsavedSettings ends true and currentIndex keeps its default
			// of 0.
			if (matches) {
				currentIndex = profiles.indexOf(profile);
				unsavedSettings = false;
				break;
			} else unsavedSettings = true;
		}
		updateTitle();
	}

	/**
	 * Each pager fragment writes its own values into the file named after the profile; the name
	 * list is left as it is.
	 */
	public final void saveProfile(String profile) {
		SharedPreferences prefs = context.getSharedPreferences(profile, Context.MODE_PRIVATE);
		for (Fragment fragment : pagerAdapter.fragments) ((VoltageControlFragment) fragment).savePreferences(prefs);
	}

	/**
	 * No duplicate check is made here; CreateProfileDialogFragment checks the name before calling.
	 */
	public final void addProfile(String profileName) {
		profiles.add(profileName);
		saveProfiles();
	}

	/**
	 * Refuses to delete the last remaining profile and returns false; otherwise it clears that
	 * profile's stored values and returns true.
	 */
	public final boolean deleteProfile(String profile) {
		if (profiles.size() > 1) {
			int index = profiles.indexOf(profile);
			profiles.remove(profile);
			context.getSharedPreferences(profile, Context.MODE_PRIVATE).edit().clear().commit();
			// A removal above the current profile shifts it up by one. When the current profile
			// itself is removed, the one now at its place is selected, or the previous entry when
			// it was the last: with three profiles and index 2, index 1 is selected. previousIndex,
			// which Discard returns to, moves the same way and points at the profile now at its
			// place, or at the last one.
			if (index < previousIndex) previousIndex--;
			else previousIndex = Math.min(previousIndex, profiles.size() - 1);
			if (index < currentIndex) currentIndex--;
			else if (index == currentIndex) selectProfile(getProfileAt(currentIndex = Math.min(currentIndex, profiles.size() - 1)));
			saveProfiles();
			return true;
		} else return false;
	}

	public final String getCurrentProfile() {
		return getProfileAt(currentIndex);
	}

	private String getProfileAt(int index) {
		return profiles.get(index);
	}

	/**
	 * Loads the profile into the fragments without applying it. The profile must be in the list:
	 * otherwise indexOf gives -1, and the profiles.get call in updateTitle throws.
	 */
	public final void selectProfile(String profile) {
		SharedPreferences prefs = context.getSharedPreferences(profile, Context.MODE_PRIVATE);
		for (Fragment fragment : pagerAdapter.fragments) ((VoltageControlFragment) fragment).loadPreferences(prefs);
		previousIndex = currentIndex;
		currentIndex = profiles.indexOf(profile);
		pendingSwitch = true;
		updateTitle();
		// A file holding a max key counts as non-empty, and only then does the activity show its
		// footer.
		if (prefs.contains("max")) ((MainActivity) context).showFooter();
		saveProfiles();
	}

	/**
	 * Suffixes take priority in this order: empty (no max key), not applied, changed, then unsaved
	 * settings, which replaces the name entirely. For example, a pending switch to Gaming with max
	 * stored shows Gaming followed by the not_applied string in parentheses.
	 */
	private void updateTitle() {
		if (!context.getSharedPreferences(getCurrentProfile(), Context.MODE_PRIVATE).contains("max")) titleView.setText(getCurrentProfile() + " (" + context.getString(R.string.empty) + ")");
		else if (pendingSwitch) titleView.setText(getProfileAt(currentIndex) + " (" + context.getString(R.string.not_applied) + ")");
		else if (changed) titleView.setText(getProfileAt(currentIndex) + " (" + context.getString(R.string.changed) + ")");
		else if (unsavedSettings) titleView.setText("(" + context.getString(R.string.unsaved_settings) + ")");
		else titleView.setText(getProfileAt(currentIndex));
	}

	@Override
	public final void onClick(View v) {
		if (v.getId() == R.id.title_layout) {
			TextView profile = (TextView) v.findViewById(R.id.profile);
			ProfileListDialogFragment.newInstance(profile.getText().toString()).show(((FragmentActivity) context).getSupportFragmentManager(), "dialog");
		}
	}

	/**
	 * Copies each boolean, float, int, long and string value into a cleared file under the new
	 * name and clears the old file. It then puts the new name at the old name's position, so
	 * currentIndex still points at it.
	 */
	public final void renameProfile(String oldName, String newName) {
		SharedPreferences oldPreferences = context.getSharedPreferences(oldName, Context.MODE_PRIVATE);
		SharedPreferences newPreferences = context.getSharedPreferences(newName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editProfile = newPreferences.edit().clear();
		for (Map.Entry<String, ?> entry : oldPreferences.getAll().entrySet()) {
			Object value = entry.getValue();
			String key = entry.getKey();
			if (value instanceof Boolean) editProfile.putBoolean(key, (Boolean) value);
			else if (value instanceof Float) editProfile.putFloat(key, (Float) value);
			else if (value instanceof Integer) editProfile.putInt(key, (Integer) value);
			else if (value instanceof Long) editProfile.putLong(key, (Long) value);
			else if (value instanceof String) editProfile.putString(key, (String) value);
		}
		editProfile.commit();
		oldPreferences.edit().clear().commit();
		int oldIndex = profiles.indexOf(oldName);
		profiles.remove(oldName);
		profiles.add(oldIndex, newName);
		saveProfiles();
	}

	/**
	 * Writes :: after every name, so profiles A, B and C are stored as A::B::C::. The current
	 * profile is saved alongside as selected_profile, the key that ProfileApplier also writes.
	 */
	private void saveProfiles() {
		StringBuilder profileList = new StringBuilder();
		for (String profile : profiles) profileList.append(profile).append("::");
		profilesPrefs.edit().putString("profiles", profileList.toString()).putString("selected_profile", getCurrentProfile()).commit();
		updateTitle();
	}

	/**
	 * Clears all three status flags, saves the fragments' values to the current profile and then
	 * starts ProfilesSwitcher.
	 */
	public final void applyCurrent() {
		changed = false;
		unsavedSettings = false;
		pendingSwitch = false;
		saveProfile(getCurrentProfile());
		saveProfiles();
		updateTitle();
		context.startService(new Intent(context, ProfilesSwitcher.class));
	}
	
	/**
	 * Undoes a pending switch by returning to previousIndex, but the fragments keep the values
	 * selectProfile loaded; without a pending switch it only clears changed.
	 */
	public final void revertSelection() {
		if (pendingSwitch) {
			pendingSwitch = false;
			currentIndex = previousIndex;
		} else changed = false;
		updateTitle();
	}

	/**
	 * Ignored during a pending switch, so the title keeps the not-applied suffix.
	 */
	public final void markChanged() {
		if (!pendingSwitch) {
			changed = true;
			updateTitle();
		}
	}

	/**
	 * Returns the internal list itself rather than a copy, so the dialogs see later changes.
	 */
	public final List<String> getProfileNames() {
		return profiles;
	}
}
