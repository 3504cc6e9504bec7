/*
 * Drives the Voltages page through its UI with Robolectric and checks both what the page shows and
 * what it writes to the files under CPUFREQ, read back with Device.read. Before each test, reset()
 * calls Device.reset. A test may seed a file with Device.write, and then calls open(). open()
 * starts MainActivity, moves the pager to page 1 and keeps that page's ExpandableListView in list.
 * The helpers voltage, tap and footer use main and list, so open() must run before them. Rows are
 * built fresh from the list's adapter each time instead of being read from the screen.
 */
package com.zalmeren.voltagecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The Voltages page on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoltagesPageTest {
    /**
     * Path prefix of the files the page reads and writes; each test joins a file name to it for
     * Device.read and Device.write.
     */
    private static final String CPUFREQ = "sys/devices/system/cpu/cpu0/cpufreq/";
    private MainActivity main;
    private ExpandableListView list;

    @Before
    public void reset() throws Exception {
        Device.reset();
    }

    /** Starts the app and shows the Voltages page, the pager's page 1. */
    private void open() throws Exception {
        main = Device.startMain();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // Looks the list up in page 1's own fragment view instead of with main.findViewById.
        list = (ExpandableListView) main.pagerAdapter.getItem(1).getView().findViewById(R.id.uv_expandable_list);
    }

    private String voltage(int state) {
        // Builds a new group row with no view to reuse, so its text comes from the adapter's
        // current data.
        View row = list.getExpandableListAdapter().getGroupView(state, false, null, list);
        return ((TextView) row.findViewById(R.id.uv_group_voltage)).getText().toString();
    }

    /** A tap on a control of a state's child row. */
    private void tap(int state, int id) {
        // Uses child 0 of the state, built anew, so the click reaches the adapter's data through
        // that control's listener.
        list.getExpandableListAdapter().getChildView(state, 0, true, null, list).findViewById(id).performClick();
    }

    private int footer() {
        // The apply/discard footer: the tests expect INVISIBLE while nothing is pending and
        // VISIBLE after a change.
        return main.findViewById(R.id.apply_reset_layout).getVisibility();
    }

    @Test
    public void listsTheStatesAndAppliesOrDiscardsAChange() throws Exception {
        open();
        // Six states, from state 0 (1400 MHz, 1350 mV) down to state 5 at 950 mV.
        assertEquals(6, list.getExpandableListAdapter().getGroupCount());
        View first = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("1400 MHz", ((TextView) first.findViewById(R.id.uv_group_frequency)).getText().toString());
        assertEquals("1350 mV", voltage(0));
        assertEquals("950 mV", voltage(5));
        assertEquals(View.INVISIBLE, footer());

        // Two steps down take state 1 from 1300 to 1250 mV, so one step is 25 mV, the same step
        // that takes state 0 from 1350 to 1375 below.
        tap(1, R.id.uv_voltage_down);
        tap(1, R.id.uv_voltage_down);
        assertEquals("1250 mV", voltage(1));
        assertEquals(View.VISIBLE, footer());
        main.findViewById(R.id.apply_button).performClick();
        // Apply writes every state's absolute millivolts in list order, with the untouched states
        // at their shown values, and hides the footer again.
        assertEquals("1350 1250 1200 1100 1000 950\n", Device.read(CPUFREQ + "UV_mV_table"));
        assertEquals(View.INVISIBLE, footer());

        tap(0, R.id.uv_voltage_up);
        assertEquals("1375 mV", voltage(0));
        // Discard restores the last applied values: state 0 goes back to 1350 and state 1 keeps
        // the applied 1250, while the file stays as it was.
        main.findViewById(R.id.discard_button).performClick();
        assertEquals("1350 mV", voltage(0));
        assertEquals("1250 mV", voltage(1));
        assertEquals("1350 1250 1200 1100 1000 950\n", Device.read(CPUFREQ + "UV_mV_table"));
    }

    @Test
    public void switchingAStateOffWritesTheStatesEnabledTable() throws Exception {
        open();
        // The click clears state 5's enabled checkbox.
        tap(5, R.id.uv_state_enabled);
        assertEquals(View.VISIBLE, footer());
        main.findViewById(R.id.apply_button).performClick();
        // One flag per state in list order, 1 for enabled and 0 for the state switched off.
        assertEquals("1 1 1 1 1 0\n", Device.read(CPUFREQ + "states_enabled_table"));
        // After apply, discard has nothing to undo, so the checkbox still reads unchecked.
        main.findViewById(R.id.discard_button).performClick();
        View child = list.getExpandableListAdapter().getChildView(5, 0, true, null, list);
        assertFalse(((CheckBox) child.findViewById(R.id.uv_state_enabled)).isChecked());
    }

    /** A kernel whose UV_mV_table holds the mV below stock takes offsets back. */
    @Test
    public void offsetsBelowStockStayOffsets() throws Exception {
        // Seeded before the page opens. State 2 then shows 1175 mV, its 1200 mV less the 25 held
        // in the file, and state 0 with 0 shows 1350.
        Device.write(CPUFREQ + "UV_mV_table", "0 0 25 50 50 75\n");
        open();
        assertEquals("1350 mV", voltage(0));
        assertEquals("1175 mV", voltage(2));
        // One step down raises state 0's value in the file from 0 to 25, so the file keeps holding
        // offsets and not millivolts.
        tap(0, R.id.uv_voltage_down);
        main.findViewById(R.id.apply_button).performClick();
        assertEquals("25 0 25 50 50 75\n", Device.read(CPUFREQ + "UV_mV_table"));
    }

    @Test
    public void theBusItemSwitchesStaticBusAndItsIcon() throws Exception {
        open();
        // RoboMenu collects the items the activity adds.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        MenuItem bus = null;
        for (int i = 0; i < menu.size(); i++) {
            // The item is looked up by its title, refresh.
            if ("refresh".equals(menu.getItem(i).getTitle())) bus = menu.getItem(i);
        }
        assertEquals(R.drawable.ic_action_bus, shadowOf(bus.getIcon()).getCreatedFromResId());
        View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        // With static bus off, the bus controls of a child row are gone.
        assertEquals(View.GONE, child.findViewById(R.id.uv_bus_layout).getVisibility());

        // Selecting the item switches static bus on: the icon changes and the change counts as
        // pending, so the footer shows.
        main.onOptionsItemSelected(bus);
        assertEquals(R.drawable.ic_action_bus_on, shadowOf(bus.getIcon()).getCreatedFromResId());
        assertEquals(View.VISIBLE, footer());
        tap(0, R.id.uv_bus_up);
        child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals(View.VISIBLE, child.findViewById(R.id.uv_bus_layout).getVisibility());
        assertEquals("Bus 400 MHz", ((TextView) child.findViewById(R.id.uv_bus_frequency)).getText().toString());
        main.findViewById(R.id.apply_button).performClick();
        // One entry per state: after switching static bus on and one step up on state 0, the file
        // holds 5 for state 0 and 4 for each other state.
        assertEquals("5 4 4 4 4 4\n", Device.read(CPUFREQ + "bus_freq_table"));

        // Switching static bus off and applying writes 0 for every state.
        main.onOptionsItemSelected(bus);
        assertEquals(R.drawable.ic_action_bus, shadowOf(bus.getIcon()).getCreatedFromResId());
        main.findViewById(R.id.apply_button).performClick();
        assertEquals("0 0 0 0 0 0\n", Device.read(CPUFREQ + "bus_freq_table"));
    }
}
