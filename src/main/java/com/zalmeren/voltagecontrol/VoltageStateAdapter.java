/*
 * Shows the shared StateSettings.INSTANCE state list as an expandable list with one group row and
 * one control row for each VoltageState, and turns taps on those controls into in-place edits of
 * the same VoltageState objects. Row positions index straight into settings.states, so counts and
 * rows follow whatever that list holds when the list is drawn. Each edit goes through changed(),
 * which redraws the rows and asks the hosting MainActivity to show its footer. apply() and
 * reload() pass the edited values to StateSettings or bring back the stored ones.
 * replaceVariables() fills a script template from the same settings.
 */
package com.zalmeren.voltagecontrol;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Rows of the voltages page: a group row per state of {@link StateSettings} (frequency and
 * voltage), and under it one child row with the state's controls: the voltage in 25 mV steps,
 * on / off where the kernel allows it, and the bus frequency while static bus is on. Every change
 * shows the footer.
 */
final class VoltageStateAdapter
extends BaseExpandableListAdapter {
    /**
     * Each voltage tap moves the absolute voltage by this many mV, and nothing here bounds it:
     * 1250 goes down to 1225. The relative voltage (stock minus absolute) moves by the same 25 in
     * the other direction.
     */
    private static final int VOLTAGE_STEP = 25;
    // Bus settings 1 to 5 in MHz, as bus_freq_table takes them.
    private static final int[] BUS_FREQUENCIES = {133, 160, 200, 267, 400};
    /**
     * Kept so changed() can cast it to MainActivity, so the adapter must be created by a
     * MainActivity.
     */
    final Activity activity;
    final LayoutInflater inflater;
    /**
     * Every row and count is read from this shared singleton on each call rather than from a copy.
     */
    StateSettings settings = StateSettings.INSTANCE;

    public VoltageStateAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    private VoltageState getState(int groupPosition) {
        return this.settings.states.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        // Group count is the size of the shared list, so an empty list gives an empty page.
        return this.settings.states.size();
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        // Each state has exactly one child row, which holds all of that state's controls.
        return 1;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return this.getState(groupPosition);
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        // The child stands for the same VoltageState as its group, because all of its controls
        // edit that state.
        return this.getState(groupPosition);
    }

    @Override
    public final long getGroupId(int groupPosition) {
        // Ids are just positions. Because hasStableIds() returns false, the list does not rely on
        // them to match rows across changes.
        return groupPosition;
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // With one child per group, the child id is always 0.
        return childPosition;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // The child row itself is not selectable. Its buttons and check box handle taps through
        // their own listeners.
        return false;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // A recycled view is reused as it is, and both of its texts are overwritten below, so
        // nothing stale shows.
        if (view == null) {
            view = this.inflater.inflate(R.layout.voltage_state_group, parent, false);
        }
        VoltageState state = this.getState(groupPosition);
        // Frequencies are stored in kHz, so 1400000 is shown as "1400 MHz".
        ((TextView)view.findViewById(R.id.uv_group_frequency)).setText(state.getFrequency() / 1000 + " MHz");
        ((TextView)view.findViewById(R.id.uv_group_voltage)).setText(state.getAbsoluteVoltage() + " mV");
        return view;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.voltage_state_child, parent, false);
        }
        VoltageState state = this.getState(groupPosition);
        // A new listener bound to this position's state is set on every control each time the row
        // is drawn, so a recycled row never acts on the state it showed before.
        StateControlListener listener = new StateControlListener(state);
        view.findViewById(R.id.uv_voltage_down).setOnClickListener(listener);
        view.findViewById(R.id.uv_voltage_up).setOnClickListener(listener);
        CheckBox enabledBox = (CheckBox)view.findViewById(R.id.uv_state_enabled);
        // The check box is hidden unless the kernel supports switching states, but its checked
        // state is still set.
        enabledBox.setVisibility(this.settings.supportsStateToggle ? View.VISIBLE : View.GONE);
        enabledBox.setChecked(state.isEnabled());
        enabledBox.setOnClickListener(listener);
        // The bus controls show only while static bus mode is on. Toggling the mode redraws the
        // rows through changed().
        view.findViewById(R.id.uv_bus_layout).setVisibility(this.settings.busFreqStatic ? View.VISIBLE : View.GONE);
        ((TextView)view.findViewById(R.id.uv_bus_frequency)).setText("Bus " + BUS_FREQUENCIES[state.getBusFreqSetting() - 1] + " MHz");
        view.findViewById(R.id.uv_bus_down).setOnClickListener(listener);
        view.findViewById(R.id.uv_bus_up).setOnClickListener(listener);
        return view;
    }

    public final void apply() {
        // StateSettings applies first, and the rows are then redrawn from whatever values it
        // leaves behind.
        this.settings.apply();
        this.notifyDataSetChanged();
    }

    /** Back to the applied values, as "voltage_control" holds them. */
    public final void reload() {
        // Reads MainActivity's shared preferences back into the same settings object and redraws.
        // Any pending row edits are dropped.
        this.settings.loadPreferences(MainActivity.preferences);
        this.notifyDataSetChanged();
    }

    /**
     * Fills the voltage part of the init.d script: UV_MV_VALUES, STATES_ON_VALUES and
     * BUS_FREQ_VALUES become the tables' values.
     */
    public final String replaceVariables(String template) {
        // String.replace swaps every occurrence of each placeholder, not only the first.
        return template.replace("UV_MV_VALUES", this.settings.getVoltageValues())
                .replace("STATES_ON_VALUES", this.settings.getEnabledValues())
                .replace("BUS_FREQ_VALUES", this.settings.getBusValues());
    }

    /** Switches static bus mode on or off. */
    public final void toggleBusFreq() {
        // Flipping the mode counts as an unapplied change, so the footer appears.
        this.settings.busFreqStatic = !this.settings.busFreqStatic;
        this.changed();
    }

    private void changed() {
        // Redraws the rows first, then shows the footer on the activity, which must be a
        // MainActivity.
        this.notifyDataSetChanged();
        ((MainActivity)this.activity).showFooter();
    }

    /**
     * Handles the controls of one state's child row.
     */
    private final class StateControlListener
    implements View.OnClickListener {
        /**
         * Captured when the row is drawn. That row's taps always edit this state object.
         */
        private final VoltageState state;

        StateControlListener(VoltageState state) {
            this.state = state;
        }

        @Override
        public final void onClick(View view) {
            // Dispatches on the tapped view's id. An id that matches none of the branches still
            // reaches changed().
            int id = view.getId();
            if (id == R.id.uv_voltage_down) {
                this.state.setAbsoluteVoltage(this.state.getAbsoluteVoltage() - VOLTAGE_STEP);
            } else if (id == R.id.uv_voltage_up) {
                this.state.setAbsoluteVoltage(this.state.getAbsoluteVoltage() + VOLTAGE_STEP);
            } else if (id == R.id.uv_state_enabled) {
                // The check box has already flipped itself by the time onClick runs, so
                // isChecked() gives the new value.
                this.state.setEnabled(((CheckBox)view).isChecked());
            } else if (id == R.id.uv_bus_down) {
                // Clamped at 1: at setting 1, down stays 1, which keeps the table index in
                // getChildView at 0 or above.
                this.state.setBusFreqSetting(Math.max(1, this.state.getBusFreqSetting() - 1));
            } else if (id == R.id.uv_bus_up) {
                // Clamped at the table length of 5: at 5, up stays 5, so index 4 (400 MHz) is the
                // highest ever read.
                this.state.setBusFreqSetting(Math.min(BUS_FREQUENCIES.length, this.state.getBusFreqSetting() + 1));
            }
            // Runs after every tap, including a clamped one that changed nothing, so the footer
            // shows anyway.
            VoltageStateAdapter.this.changed();
        }
    }
}
