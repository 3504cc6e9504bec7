/*
 * Robolectric tests of Apply, Discard and named profiles in MainActivity, driven as a user would:
 * choosing a governor in the spinner, dragging GPU page bars, tapping Apply or Discard, and
 * working the profile list dialog that opens when the title is tapped. Results are checked in
 * three places. The first is the title, with its "(empty)", "(changed)", "(not applied)" and
 * "(unsaved settings)" suffixes. The second is the kernel files read through Device. The third is
 * SharedPreferences: a "profiles" file lists the names joined with "::", and each profile has its
 * own preferences file holding its values. Extreme behaviour is reached by installing a ".plus"
 * package before MainActivity starts.
 */
package com.zalmeren.voltagecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalmeren.voltagecontrol.widget.ProfilesSwitcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Apply / Discard and the profiles, on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    private static final String GOVERNOR = "sys/devices/system/cpu/cpu0/cpufreq/scaling_governor";
    /**
     * The application context under test, so the SharedPreferences read here are the files the app
     * writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void reset() throws Exception {
        Device.reset();
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.profile)).getText().toString();
    }

    private int footer() {
        return main.findViewById(R.id.apply_reset_layout).getVisibility();
    }

    private void click(View view) {
        view.performClick();
        // Idling the main looper runs what the click posted, such as dialogs, toasts and listener
        // calls, before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseGovernor(String governor) {
        Spinner spinner = (Spinner) main.findViewById(R.id.governor_spinner);
        // Selects the entry whose text equals the governor name, found through the adapter's
        // position lookup.
        spinner.setSelection(((ArrayAdapter) spinner.getAdapter()).getPosition(governor));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs Extreme (the test's own purchase), starts the app and applies the Default profile. */
    private void startExtremeAndApply() throws Exception {
        PackageInfo plus = new PackageInfo();
        plus.packageName = "com.zalmeren.voltagecontrol.plus";
        // With this package installed the app creates profiles; renameAndDeleteInLite, which skips
        // it, gets the Extreme-only toast instead.
        shadowOf(app.getPackageManager()).installPackage(plus);
        main = Device.startMain();
        // Apply right after start saves the current values into Default, so every Extreme test
        // begins with an applied profile.
        click(main.findViewById(R.id.apply_button));
    }

    /** A user's drag of a bar to a position, ending with the finger lifted. */
    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // Unlike the GPU page test, no start-tracking call is made; only the change, with fromUser
        // true, and the stop are sent.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** Taps the title and finds the profile list's row, or its footer, in the dialog. */
    private View listRow(String name) {
        // Each lookup taps the title again and searches the newest dialog, so the rows reflect the
        // list as it is after earlier changes.
        click(main.findViewById(R.id.title_layout));
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A null name selects the footer row, which creates a profile. Other rows match on the
            // name kept in their R.id.id_name tag. Only the list's current children are searched,
            // and null comes back if none matches.
            if (name == null ? row.getId() == R.id.profile_footer_view : name.equals(row.getTag(R.id.id_name))) return row;
        }
        return null;
    }

    /** Types a name into the rename or create dialog and presses OK. */
    private Dialog enterName(String name) {
        // Relies on the rename or create dialog being the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.profile_edit_text)).setText(name);
        click(dialog.findViewById(R.id.profile_ok));
        return dialog;
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first search that checks the view itself before its children and returns the first
        // match of the type.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void titleFollowsApplyAndDiscard() throws Exception {
        main = Device.startMain();
        // Right after reset, Default holds no saved values yet, hence "(empty)".
        assertEquals("Default (empty)", title());
        chooseGovernor("performance");
        assertEquals(View.VISIBLE, footer());
        click(main.findViewById(R.id.apply_button));
        assertEquals("performance\n", Device.read(GOVERNOR));
        assertEquals(View.INVISIBLE, footer());
        assertEquals("Default", title());
        // One Apply both writes the governor file, saves the value into Default's own preferences,
        // and starts the ProfilesSwitcher service.
        assertEquals("performance", app.getSharedPreferences("Default", 0).getString("governor", ""));
        assertEquals(ProfilesSwitcher.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        chooseGovernor("powersave");
        // A change made after Apply marks the applied profile "(changed)".
        assertEquals("Default (changed)", title());
        click(main.findViewById(R.id.discard_button));
        assertEquals("Default", title());
        assertEquals("performance", ((Spinner) main.findViewById(R.id.governor_spinner)).getSelectedItem());
        assertEquals(View.INVISIBLE, footer());

        // The kernel no longer holds the saved values: no profile matches.
        Device.write(GOVERNOR, "ondemand\n");
        main = Device.startMain();
        // After the governor file is changed outside the app, a new start finds no profile
        // matching the kernel.
        assertEquals("(unsaved settings)", title());
    }

    @Test
    public void renameAndDeleteInLite() throws Exception {
        main = Device.startMain();
        click(main.findViewById(R.id.apply_button));
        // In Lite the footer row refuses to create a profile and shows a toast.
        click(listRow(null));
        assertEquals(app.getString(R.string.only_extreme_version_lets_you_create_more_profiles_), ShadowToast.getTextOfLatestToast());

        // Deleting the only profile leaves it in place, and the list stays "Default::".
        click(listRow("Default").findViewById(R.id.profile_delete));
        assertNotNull(listRow("Default"));
        assertEquals("Default::", app.getSharedPreferences("profiles", 0).getString("profiles", ""));

        // An empty name, a name with "/", and the existing name Default are each refused: the
        // dialog stays open and the invalid-name toast shows.
        for (String refused : new String[] {"", "a/b", "Default"}) {
            click(listRow("Default").findViewById(R.id.profile_rename));
            assertTrue(enterName(refused).isShowing());
            assertEquals(app.getString(R.string.invalid_name_), ShadowToast.getTextOfLatestToast());
        }
        click(listRow("Default").findViewById(R.id.profile_rename));
        // A valid name closes the dialog. The list entry and the saved values move from Default's
        // preferences file to Daily's, and the title follows the new name.
        assertFalse(enterName("Daily").isShowing());
        assertEquals("Daily::", app.getSharedPreferences("profiles", 0).getString("profiles", ""));
        assertTrue(app.getSharedPreferences("Daily", 0).contains("max"));
        assertFalse(app.getSharedPreferences("Default", 0).contains("max"));
        assertEquals("Daily", title());
    }

    @Test
    public void extremeCreatesSelectsAppliesAndRevertsProfiles() throws Exception {
        startExtremeAndApply();

        click(listRow(null));
        // A second profile named Default is refused just like a rename to it.
        assertTrue(enterName("Default").isShowing());
        click(listRow(null));
        assertFalse(enterName("Gaming").isShowing());
        // New profiles are appended in creation order.
        assertEquals("Default::Gaming::", app.getSharedPreferences("profiles", 0).getString("profiles", ""));

        // Save-as writes the pages' values into Gaming and selects it, not yet applied.
        chooseGovernor("performance");
        click(listRow("Gaming").findViewById(R.id.profile_save_as));
        // Save-as selects Gaming without writing the kernel, hence "(not applied)" until Apply.
        assertEquals("Gaming (not applied)", title());
        click(main.findViewById(R.id.apply_button));
        assertEquals("Gaming", title());
        assertEquals("performance\n", Device.read(GOVERNOR));

        // Selecting Default loads its values; Discard returns to Gaming.
        click(listRow("Default"));
        assertEquals("Default (not applied)", title());
        // Selecting a profile loads its saved governor into the spinner and shows the footer;
        // nothing reaches the kernel yet.
        assertEquals("ondemand", ((Spinner) main.findViewById(R.id.governor_spinner)).getSelectedItem());
        assertEquals(View.VISIBLE, footer());
        click(main.findViewById(R.id.discard_button));
        // Robolectric tells the spinner's listener at once, before the switch is pending, so the
        // title may add "(changed)"; a phone tells it later.
        assertTrue(title().startsWith("Gaming"));
        assertEquals(View.INVISIBLE, footer());
        // Discard reloads the applied Gaming values, so the spinner is back on performance.
        assertEquals("performance", ((Spinner) main.findViewById(R.id.governor_spinner)).getSelectedItem());

        click(listRow("Gaming").findViewById(R.id.profile_delete));
        // Deleting Gaming drops it from the stored list, leaving only Default.
        assertEquals("Default::", app.getSharedPreferences("profiles", 0).getString("profiles", ""));
    }

    /** Default, Gaming (performance) and Battery (powersave), with Gaming applied. */
    private void startWithGamingAndBattery() throws Exception {
        startExtremeAndApply();
        for (String name : new String[] {"Gaming", "Battery"}) {
            click(listRow(null));
            enterName(name);
        }
        // Battery is saved and applied first, then Gaming, so both hold values and Gaming is the
        // one left applied.
        chooseGovernor("powersave");
        click(listRow("Battery").findViewById(R.id.profile_save_as));
        click(main.findViewById(R.id.apply_button));
        chooseGovernor("performance");
        click(listRow("Gaming").findViewById(R.id.profile_save_as));
        click(main.findViewById(R.id.apply_button));
    }

    @Test
    public void deletingAProfileKeepsTheCurrentOneOrSelectsTheOneInItsPlace() throws Exception {
        startWithGamingAndBattery();
        // A removal above the current profile keeps it current and applied.
        click(listRow("Default").findViewById(R.id.profile_delete));
        assertEquals("Gaming", title());
        // Removing the current one selects the profile now in its place, not yet applied.
        click(listRow("Gaming").findViewById(R.id.profile_delete));
        // Battery has taken Gaming's place, and its powersave governor is loaded.
        assertEquals("Battery (not applied)", title());
        assertEquals("powersave", ((Spinner) main.findViewById(R.id.governor_spinner)).getSelectedItem());
        assertEquals("Battery::", app.getSharedPreferences("profiles", 0).getString("profiles", ""));
    }

    @Test
    public void discardAfterADeletionDuringAPendingSwitchReturnsToTheAppliedProfile() throws Exception {
        startWithGamingAndBattery();
        // Applies Battery, selects Gaming without applying it, then deletes Default while that
        // switch is pending.
        click(listRow("Battery"));
        click(main.findViewById(R.id.apply_button));
        click(listRow("Gaming"));
        click(listRow("Default").findViewById(R.id.profile_delete));
        click(main.findViewById(R.id.discard_button));
        // Discard goes back to Battery, the applied profile, and reloads its powersave value.
        assertTrue(title().startsWith("Battery"));
        assertEquals("powersave", ((Spinner) main.findViewById(R.id.governor_spinner)).getSelectedItem());
        chooseGovernor("ondemand");
        click(main.findViewById(R.id.apply_button));
        assertEquals("Battery", title());
        // The next Apply saves into Battery alone; Gaming keeps performance, so the pending switch
        // to Gaming was dropped.
        assertEquals("ondemand", app.getSharedPreferences("Battery", 0).getString("governor", ""));
        assertEquals("performance", app.getSharedPreferences("Gaming", 0).getString("governor", ""));
    }

    @Test
    public void saveAsKeepsTheGpuPagesUnappliedValues() throws Exception {
        main = Device.startMain();
        for (android.support.v4.app.Fragment fragment : main.pagerAdapter.fragments) {
            // Only the SiyahFragment's bars are dragged; the pager is turned to it first.
            if (!(fragment instanceof SiyahFragment)) continue;
            ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(main.pagerAdapter.fragments.indexOf(fragment));
            drag((SeekBar) fragment.getView().findViewById(R.id.siy_hi_f), VoltageSettings.INSTANCE.gpuClocks.indexOf(400));
            drag((SeekBar) fragment.getView().findViewById(R.id.siy_ch_ac), VoltageSettings.INSTANCE.chargingCurrents.indexOf(300));
        }
        // Save-as stores the dragged, unapplied bar values as numbers, 400 MHz and 300 mA, not as
        // bar indices.
        click(listRow("Default").findViewById(R.id.profile_save_as));
        assertEquals(400, app.getSharedPreferences("Default", 0).getInt("gpu_clock1", 0));
        assertEquals(300, app.getSharedPreferences("Default", 0).getInt("ch_ac", 0));
        click(main.findViewById(R.id.apply_button));
        // Apply then writes the saved high clock of 400 beside the unchanged 160, and the
        // charger's 300 before misc and USB at 450.
        assertEquals("160 400\n", Device.read("sys/class/misc/gpu_clock_control/gpu_control"));
        assertEquals("300 450 450\n", Device.read("sys/class/misc/charge_current/charge_current"));
    }
}
