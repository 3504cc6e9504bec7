/*
 * Edits the frequency limits, governor and scheduler held in the singletons ShellHelper.INSTANCE,
 * GovernorSettings.INSTANCE and SchedulerManager.INSTANCE, using two seek bars for the minimum and
 * maximum frequency index and two spinners for governor and scheduler. User edits change only the
 * pending values (minIndex, maxIndex, selectedIndex) and ask MainActivity to show its
 * apply/discard footer. refreshValues then commits those values, and reloadValues rolls them back
 * to the applied ones. The bars run inverted: progress is the bar's max minus the frequency index,
 * and secondary progress marks the applied index. attachPreferences loads the singletons' lists,
 * onCreate and onCreateView build adapters and bars from them, and the load/save/match methods
 * move the selection to and from a SharedPreferences store.
 */
package com.zalmeren.voltagecontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.SupportActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class GeneralFragment extends VoltageControlFragment implements
		AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {

	private Spinner governorSpinner;
	private Spinner schedulerSpinner;
	private SeekBar minSeekBar;
	private TextView minText;
	private SeekBar maxSeekBar;
	private TextView maxText;
	/**
	 * Exists only between onResume and onPause: onPause cancels it and drops the reference, and
	 * onResume creates and starts a new one.
	 */
	private StateLoadTask frequencyTask;
	private ArrayAdapter governorAdapter;
	private ArrayAdapter schedulerAdapter;
	static TextView currentFrequencyText;
	/**
	 * Alias of ShellHelper.INSTANCE, reassigned in reloadValues and attachPreferences; methods
	 * here mix it with direct ShellHelper.INSTANCE reads, and both name the same object.
	 */
	private ShellHelper cpuSettings;
	private SharedPreferences preferences;

	public GeneralFragment() {
		cpuSettings = ShellHelper.INSTANCE;
	}

	/**
	 * Called on every page when apply is pressed. ShellHelper.INSTANCE.apply() runs first, then
	 * each bar's secondary progress moves to the pending index so the applied marker follows the
	 * new limits, and last the governor and scheduler are applied.
	 */
	@Override
	public final void refreshValues() {
		// Re-read here because applyGovernor and applyScheduler below take the preferences object.
		preferences = getSupportActivity().getSharedPreferences("voltage_control", Context.MODE_PRIVATE);
		ShellHelper.INSTANCE.apply();

		// The null checks let this run before onCreateView has built the bars, or after
		// onCreateView got no container and built nothing.
		if (minSeekBar != null) {
			minSeekBar.setSecondaryProgress(minSeekBar.getMax()
					- ShellHelper.INSTANCE.minIndex);
		}
		if (maxSeekBar != null) {
			maxSeekBar.setSecondaryProgress(maxSeekBar.getMax()
					- ShellHelper.INSTANCE.maxIndex);
		}
		GovernorSettings.INSTANCE.applyGovernor(preferences);
		SchedulerManager.INSTANCE.applyScheduler(preferences);
	}

	/**
	 * Discard path: puts every widget back on the applied values and copies
	 * appliedMinIndex/appliedMaxIndex into the pending indices. The bars are set in code, so
	 * onProgressChanged sees fromUser false and does not reopen the footer.
	 */
	@Override
	public final void reloadValues() {
		cpuSettings = ShellHelper.INSTANCE;
		minText.setText("MIN = " + cpuSettings.formatFrequency(cpuSettings.appliedMinIndex));
		// With five frequencies the bar max is 4, so appliedMaxIndex 1 gives progress 3 and
		// appliedMinIndex 4 gives progress 0.
		maxSeekBar.setProgress(maxSeekBar.getMax() - cpuSettings.appliedMaxIndex);
		minSeekBar.setProgress(minSeekBar.getMax() - cpuSettings.appliedMinIndex);
		maxText.setText("MAX = " + cpuSettings.formatFrequency(cpuSettings.appliedMaxIndex));
		this.governorSpinner.setSelection(GovernorSettings.INSTANCE.savedIndex);
		this.schedulerSpinner.setSelection(SchedulerManager.INSTANCE.savedIndex);
		cpuSettings.maxIndex = cpuSettings.appliedMaxIndex;
		cpuSettings.minIndex = cpuSettings.appliedMinIndex;
		SchedulerManager.INSTANCE.restoreSelectedIndex();
		GovernorSettings.INSTANCE.restoreSelectedIndex();
	}

	/**
	 * Fills a script template in four passes, each fed the previous output, in this order:
	 * frequencies, frequency limits, governor, scheduler.
	 */
	@Override
	public final String replaceVariables(String original) {
		return SchedulerManager.INSTANCE.substituteScheduler(GovernorSettings.INSTANCE
				.substituteGovernor(ShellHelper.INSTANCE.substituteLimits(ShellHelper.INSTANCE.substituteFrequencies(original))));
	}

	@Override
	public void onPause() {
		frequencyTask.cancel(true);
		frequencyTask = null;
		super.onPause();
	}

	/**
	 * Shows the pending values rather than the applied ones, so edits not yet applied reappear
	 * when the view is rebuilt; secondary progress still marks the applied index.
	 */
	@Override
	public void onStart() {
		this.governorSpinner.setSelection(GovernorSettings.INSTANCE.selectedIndex);
		this.schedulerSpinner.setSelection(SchedulerManager.INSTANCE.selectedIndex);

		minSeekBar.setProgress(minSeekBar.getMax() - this.cpuSettings.minIndex);
		minSeekBar.setSecondaryProgress(minSeekBar.getMax()
				- this.cpuSettings.appliedMinIndex);
		maxSeekBar.setProgress(maxSeekBar.getMax() - this.cpuSettings.maxIndex);
		maxSeekBar.setSecondaryProgress(maxSeekBar.getMax()
				- this.cpuSettings.appliedMaxIndex);
		maxText.setText("MAX = " + cpuSettings.formatFrequency(cpuSettings.maxIndex));
		minText.setText("MIN = " + cpuSettings.formatFrequency(cpuSettings.minIndex));
		super.onStart();
	}

	@Override
	public void onResume() {
		frequencyTask = new StateLoadTask(this);
		frequencyTask.execute();
		super.onResume();
	}

	public static Fragment newInstance() {
		return new GeneralFragment();
	}

	/**
	 * Detaching and then re-attaching in separate transactions tears down the view hierarchy and
	 * builds it again, so onCreateView inflates general_fragment anew for the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		FragmentTransaction detachTransaction = getFragmentManager()
				.beginTransaction();
		detachTransaction.detach(this);
		detachTransaction.commit();
		FragmentTransaction attachTransaction = getFragmentManager()
				.beginTransaction();
		attachTransaction.attach(this);
		attachTransaction.commit();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Returns null and assigns no widget when there is no container; onStart, reloadValues and
	 * loadPreferences need the widgets this branch assigns.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle extras) {
		View view = null;
		if (container != null) {
			view = inflater.inflate(R.layout.general_fragment, container,
					false);

			currentFrequencyText = (TextView) view
					.findViewById(R.id.general_current_frequencyTextView);
			minText = (TextView) view
					.findViewById(R.id.general_min_frequencyTextView);
			minSeekBar = (SeekBar) view
					.findViewById(R.id.general_min_frequency_SeekBar);
			maxSeekBar = (SeekBar) view
					.findViewById(R.id.general_max_frequency_SeekBar);
			maxText = (TextView) view
					.findViewById(R.id.general_max_frequencyTextView);

			// Max is size - 1 so progress spans exactly the frequency indices: with 5 frequencies,
			// progress 0..4 maps to index 4..0.
			minSeekBar.setMax(this.cpuSettings.frequencies.size() - 1);
			maxSeekBar.setMax(this.cpuSettings.frequencies.size() - 1);
			minSeekBar.setOnSeekBarChangeListener(this);
			maxSeekBar.setOnSeekBarChangeListener(this);

			this.governorSpinner = (Spinner) view
					.findViewById(R.id.governor_spinner);
			this.schedulerSpinner = (Spinner) view
					.findViewById(R.id.scheduler_spinner);

			governorSpinner.setOnItemSelectedListener(this);
			schedulerSpinner.setOnItemSelectedListener(this);

			// The adapters come from onCreate, which the fragment lifecycle runs before
			// onCreateView.
			governorAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			schedulerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			governorSpinner.setAdapter(governorAdapter);
			schedulerSpinner.setAdapter(schedulerAdapter);
		}
		return view;
	}

	@Override
	public void onAttach(SupportActivity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Builds the spinner adapters from the governor and scheduler lists the singletons hold, so
	 * those lists need to be loaded first, as attachPreferences does.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		preferences = getSupportActivity().getSharedPreferences("voltage_control",
				Context.MODE_PRIVATE);
		this.governorAdapter = new ArrayAdapter<String>((Context) getSupportActivity(),
				android.R.layout.simple_spinner_item,
				GovernorSettings.INSTANCE.governors);
		this.schedulerAdapter = new ArrayAdapter<String>((Context) getSupportActivity(),
				android.R.layout.simple_spinner_item,
				SchedulerManager.INSTANCE.schedulers);
		super.onCreate(savedInstanceState);
	}

	/**
	 * The footer appears only when the picked position differs from the saved one, so selecting
	 * the saved entry again does not mark the page as changed.
	 */
	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		if (parent.getId() == R.id.scheduler_spinner) {
			SchedulerManager.INSTANCE.setSelectedIndex(pos);

			if (SchedulerManager.INSTANCE.savedIndex != SchedulerManager.INSTANCE.selectedIndex) {
				((MainActivity) getSupportActivity()).showFooter();
			}
		} else if (parent.getId() == R.id.governor_spinner) {
			GovernorSettings.INSTANCE.setSelectedIndex(pos);

			if (GovernorSettings.INSTANCE.savedIndex != GovernorSettings.INSTANCE.selectedIndex) {
				((MainActivity) getSupportActivity()).showFooter();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	/**
	 * Only user drags count, because setProgress calls made in code arrive with fromUser false.
	 * The min bar's progress is kept at or below the max bar's: dragging min past max moves max
	 * with it, and the reverse. Example with 5 frequencies: max bar at 2 and min dragged to 3 sets
	 * the max bar to 3, and both minIndex and maxIndex become 5 - 1 - 3 = 1.
	 */
	@Override
	public void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromUser) {
		if (fromUser) {
			if (seekbar.getId() == R.id.general_min_frequency_SeekBar) {
				if (maxSeekBar.getProgress() < progress) {
					maxSeekBar.setProgress(progress);
					// seekbar.getMax() - progress equals frequencies.size() - 1 - progress because
					// onCreateView gave both bars max size - 1.
					maxText.setText("MAX = "
							+ this.cpuSettings.formatFrequency(seekbar.getMax() - progress));
					this.cpuSettings.maxIndex = (this.cpuSettings.frequencies
							.size()
							- 1 - progress);
				}

				this.cpuSettings.minIndex = (this.cpuSettings.frequencies.size() - 1 - progress);
				minText.setText("MIN = "
						+ this.cpuSettings.formatFrequency(seekbar.getMax() - progress));
			} else if (seekbar.getId() == R.id.general_max_frequency_SeekBar) {
				if (minSeekBar.getProgress() > progress) {
					minSeekBar.setProgress(progress);
					minText.setText("MIN = "
							+ this.cpuSettings.formatFrequency(seekbar.getMax() - progress));
					this.cpuSettings.minIndex = (this.cpuSettings.frequencies.size() - 1 - progress);
				}

				this.cpuSettings.maxIndex = (this.cpuSettings.frequencies.size() - 1 - progress);
				maxText.setText("MAX = "
						+ this.cpuSettings.formatFrequency(seekbar.getMax() - progress));
			}
			((MainActivity) getSupportActivity()).showFooter();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
	}

	/**
	 * Loads the frequency, scheduler and governor lists into the singletons from the given store
	 * and keeps that store. A SettingsException from any loader goes to the caller, and the
	 * loaders after it do not run.
	 */
	public final void attachPreferences(SharedPreferences preferences) throws SettingsException {
		this.preferences = preferences;
		ShellHelper.INSTANCE.loadFrequencies(this.preferences);
		this.cpuSettings = ShellHelper.INSTANCE;
		SchedulerManager.INSTANCE.loadSchedulers(this.preferences);
		GovernorSettings.INSTANCE.loadGovernors(this.preferences);
	}

	@Override
	public final void loadPreferences(SharedPreferences preferences) {
		SchedulerManager.INSTANCE.loadSelectedScheduler(preferences);
		GovernorSettings.INSTANCE.loadSelectedGovernor(preferences);
		ShellHelper.INSTANCE.loadSelectedFrequencies(preferences);

		schedulerSpinner.setSelection(SchedulerManager.INSTANCE.selectedIndex);
		governorSpinner.setSelection(GovernorSettings.INSTANCE.selectedIndex);
		minSeekBar.setProgress(minSeekBar.getMax() - this.cpuSettings.minIndex);
		maxSeekBar.setProgress(maxSeekBar.getMax() - this.cpuSettings.maxIndex);

		minText.setText("MIN = " + this.cpuSettings.formatFrequency(this.cpuSettings.minIndex));
		maxText.setText("MAX = " + this.cpuSettings.formatFrequency(this.cpuSettings.maxIndex));
	}

	@Override
	public final void savePreferences(SharedPreferences preferences) {
		preferences
					.edit()
					.putString("scheduler", SchedulerManager.INSTANCE.getSelectedScheduler())
					.putString("governor", GovernorSettings.INSTANCE.getSelectedGovernor())
					.putInt("max", this.cpuSettings.maxIndex)
					.putInt("min", this.cpuSettings.minIndex).commit();
	}

	@Override
	public final boolean matchesPreferences(SharedPreferences preferences) {
		boolean matches = true;
		matches = matches
					&& preferences
							.getString("scheduler",
									SchedulerManager.INSTANCE.getSelectedScheduler())
							.equals(SchedulerManager.INSTANCE.getSelectedScheduler());
		matches = matches
					&& preferences.getString("governor",
							GovernorSettings.INSTANCE.getSelectedGovernor()).equals(
							GovernorSettings.INSTANCE.getSelectedGovernor());
		matches = matches
				&& this.cpuSettings.maxIndex == preferences.getInt("max",
						this.cpuSettings.maxIndex);
		matches = matches
				&& this.cpuSettings.minIndex == preferences.getInt("min",
						this.cpuSettings.minIndex);
		return matches;
	}
}
