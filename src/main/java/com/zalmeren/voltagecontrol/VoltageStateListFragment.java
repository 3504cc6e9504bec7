/*
 * Shows the per-frequency voltage states in an expandable list fed by a static
 * VoltageStateAdapter, which onAttach creates and onCreateView attaches. When StateSettings
 * supports bus frequency, an always-shown menu item toggles static bus mode through the adapter,
 * and its icon is redrawn after each toggle, reload and preference load. The hooks from
 * VoltageControlFragment hand apply, reload and placeholder replacement to the adapter. The
 * preference methods save and compare each state under keys built from its frequency.
 */
package com.zalmeren.voltagecontrol;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.SupportActivity;
import android.support.v4.view.Menu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

public class VoltageStateListFragment
extends VoltageControlFragment
implements MenuItem.OnMenuItemClickListener {
    /**
     * Static, so the adapter made by the most recent onAttach is the one every instance uses.
     */
    static VoltageStateAdapter adapter;
    android.support.v4.view.MenuItem refreshMenuItem;

    public static Fragment newInstance() {
        return new VoltageStateListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        // No container means no view, so getView stays null, which the padding setters check.
        if (container == null) {
            return null;
        }
        View view = layoutInflater.inflate(R.layout.advanced, container, false);
        ExpandableListView listView = (ExpandableListView)view.findViewById(R.id.uv_expandable_list);
        View padding = new View((Context)this.getSupportActivity());
        // The options menu is requested only here, after a view is built, so a fragment without a
        // view adds no menu item.
        this.setHasOptionsMenu(true);
        padding.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 25));
        // Zero divider height and a null group indicator remove the list's own dividers and expand
        // arrows.
        listView.setDividerHeight(0);
        listView.setGroupIndicator(null);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Without bus support refreshMenuItem stays null, which updateRefreshIcon accepts.
        if (StateSettings.INSTANCE.busFreqSupported) {
            this.refreshMenuItem = menu.add("refresh");
            VoltageStateListFragment.updateRefreshIcon(this.refreshMenuItem);
            this.refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            this.refreshMenuItem.setOnMenuItemClickListener(this);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    private static void updateRefreshIcon(android.support.v4.view.MenuItem menuItem) {
        if (menuItem == null) return;
        // The "on" icon marks static bus mode; any other state gets the plain icon.
        if (StateSettings.INSTANCE.busFreqStatic) {
            menuItem.setIcon(R.drawable.ic_action_bus_on);
            return;
        }
        menuItem.setIcon(R.drawable.ic_action_bus);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returning false leaves the click unhandled, so it goes on to onOptionsItemSelected,
        // which finds the item by its "refresh" title.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(android.support.v4.view.MenuItem menuItem) {
        if (menuItem.getTitle().equals("refresh")) {
            // Toggle first, then redraw the icon, so it shows the new busFreqStatic value.
            adapter.toggleBusFreq();
            VoltageStateListFragment.updateRefreshIcon(this.refreshMenuItem);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onAttach(SupportActivity supportActivity) {
        // The adapter is created here, before onCreateView sets it on the list.
        adapter = new VoltageStateAdapter((Activity)this.getSupportActivity());
        super.onAttach(supportActivity);
    }

    public final void resetBottomPadding() {
        if (this.getView() == null) return;
        // The padding goes on uv_list_container; with no view the call is skipped.
        this.getView().findViewById(R.id.uv_list_container).setPadding(0, 0, 0, 0);
    }

    public final void setBottomPadding(int bottom) {
        if (this.getView() == null) return;
        this.getView().findViewById(R.id.uv_list_container).setPadding(0, 0, 0, bottom);
    }

    @Override
    public final void refreshValues() {
        adapter.apply();
    }

    @Override
    public final String replaceVariables(String text) {
        return adapter.replaceVariables(text);
    }

    @Override
    public final void reloadValues() {
        adapter.reload();
        VoltageStateListFragment.updateRefreshIcon(this.refreshMenuItem);
    }

    @Override
    public final void loadPreferences(SharedPreferences sharedPreferences) {
        // Preferences load straight into StateSettings.INSTANCE, then notifyDataSetChanged redraws
        // the rows from it.
        StateSettings.INSTANCE.loadPreferences(sharedPreferences);
        VoltageStateListFragment.updateRefreshIcon(this.refreshMenuItem);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void savePreferences(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Per state, the voltage key is "a" or "r" plus the frequency, e.g. "a1200000" for an
        // absolute setting at frequency 1200000.
        for (VoltageState voltageState : adapter.settings.states) {
            if (adapter.settings.absoluteVoltage) {
                editor.putInt(String.valueOf("a" + voltageState.getFrequency()), voltageState.getAbsoluteVoltage());
            } else {
                editor.putInt(String.valueOf("r" + voltageState.getFrequency()), voltageState.getRelativeVoltage());
            }
            if (adapter.settings.supportsStateToggle) {
                // Stored as 1 or 0 under "<frequency>_on", and only when states can be toggled.
                editor.putInt(String.valueOf(voltageState.getFrequency() + "_on"), voltageState.isEnabled() ? 1 : 0);
            }
            // Bus settings are saved only in static bus mode; the flag itself is always saved so
            // matching knows whether to read the bus keys.
            if (!adapter.settings.busFreqStatic) continue;
            editor.putInt(String.valueOf(voltageState.getFrequency() + "_bus"), voltageState.getBusFreqSetting());
        }
        editor.putBoolean("bus_freq_static", adapter.settings.busFreqStatic);
        editor.commit();
    }

    @Override
    public final boolean matchesPreferences(SharedPreferences sharedPreferences) {
        // A missing flag reads as false, that is, not static.
        boolean busFreqStatic = sharedPreferences.getBoolean("bus_freq_static", false);
        // Each later check ANDs onto matches through stateMatches, so once one fails the result
        // stays false.
        boolean matches = busFreqStatic == StateSettings.INSTANCE.busFreqStatic;
        for (VoltageState voltageState : StateSettings.INSTANCE.states) {
            boolean stateMatches;
            if (StateSettings.INSTANCE.absoluteVoltage) {
                // A missing voltage key defaults to the current voltage and so counts as a match.
                if (matches && sharedPreferences.getInt(String.valueOf("a" + voltageState.getFrequency()), voltageState.getAbsoluteVoltage()) == voltageState.getAbsoluteVoltage()) {
                    stateMatches = true;
                } else {
                    stateMatches = false;
                }
            } else if (matches && sharedPreferences.getInt(String.valueOf("r" + voltageState.getFrequency()), voltageState.getRelativeVoltage()) == voltageState.getRelativeVoltage()) {
                stateMatches = true;
            } else {
                stateMatches = false;
            }
            if (StateSettings.INSTANCE.supportsStateToggle) {
                if (stateMatches && sharedPreferences.getInt(String.valueOf(voltageState.getFrequency() + "_on"), voltageState.isEnabled() ? 1 : 0) == (voltageState.isEnabled() ? 1 : 0)) {
                    stateMatches = true;
                } else {
                    stateMatches = false;
                }
            }
            if (busFreqStatic) {
                // A missing bus key defaults to 4 rather than the current setting, so it matches
                // only a state whose bus setting is 4.
                boolean busMatches = stateMatches && sharedPreferences.getInt(String.valueOf(voltageState.getFrequency() + "_bus"), 4) == voltageState.getBusFreqSetting();
                matches = busMatches;
                continue;
            }
            // Outside static bus mode the bus keys are not read at all.
            matches = stateMatches;
        }
        return matches;
    }
}
