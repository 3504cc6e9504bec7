/*
 * Tests the General page against the device files: the frequency bars, the governor and scheduler
 * spinners, the current-frequency label that keeps updating, and the apply/discard footer. It also
 * tests the crash dialog that opens when the kernel lists no frequencies. Helpers read views of
 * the current MainActivity and act as the user would: a drag calls the bar's listener with
 * fromUser=true, a spinner choice or a click is followed by running the main looper. The bars keep
 * the pending position as progress and the applied one as secondary progress, which the tests
 * compare after apply and discard.
 */
package com.zalmeren.voltagecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The General page on the device stand-in, and the crash dialog. */
@RunWith(RobolectricTestRunner.class)
public class GeneralPageTest {
    private static final String CPUFREQ = "sys/devices/system/cpu/cpu0/cpufreq/";
    private MainActivity main;

    @Before
    public void reset() throws Exception {
        Device.reset();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Object selected(int id) {
        return ((Spinner) main.findViewById(id)).getSelectedItem();
    }

    /**
     * True reads the secondary progress, which the page uses for the applied position. False reads
     * the pending one.
     */
    private int progress(int id, boolean applied) {
        SeekBar bar = (SeekBar) main.findViewById(id);
        return applied ? bar.getSecondaryProgress() : bar.getProgress();
    }

    private int footer() {
        return main.findViewById(R.id.apply_reset_layout).getVisibility();
    }

    /** A user's drag of a bar: the platform tells the listener with fromUser=true. */
    private void drag(int id, int progress) {
        SeekBar bar = (SeekBar) main.findViewById(id);
        bar.setProgress(progress);
        // setProgress alone is not treated as a user change, so the listener is called directly as
        // the platform would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private void choose(int id, String item) {
        Spinner spinner = (Spinner) main.findViewById(id);
        // The position is looked up by item text, so the chosen value must be one the spinner
        // offers.
        spinner.setSelection(((ArrayAdapter) spinner.getAdapter()).getPosition(item));
        // The spinner reports a selection through the main looper, so the looper is advanced
        // before any check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheDeviceAndFollowsTheCurrentFrequency() throws Exception {
        main = Device.startMain();
        assertEquals("MIN = 200 MHz", text(R.id.general_min_frequencyTextView));
        assertEquals("MAX = 1200 MHz", text(R.id.general_max_frequencyTextView));
        assertEquals("ondemand", selected(R.id.governor_spinner));
        assertEquals("cfq", selected(R.id.scheduler_spinner));
        // Values come from the tree's files: 200 to 1200 MHz, ondemand, cfq, and a current
        // frequency of 500 MHz.
        Device.await(() -> text(R.id.general_current_frequencyTextView).equals("500 MHz"));

        Device.write(CPUFREQ + "scaling_cur_freq", "1400000\n");
        // Advancing the looper a second lets the periodic reading pick up the new current
        // frequency.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.await(() -> text(R.id.general_current_frequencyTextView).equals("1400 MHz"));
    }

    @Test
    public void aRefusedReadingKeepsTheLabelAndTheNextOneFollows() throws Exception {
        // The first start runs the scan. The second activity is built directly, as after a return
        // to the app.
        Device.startMain();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Device.await(() -> text(R.id.general_current_frequencyTextView).equals("500 MHz"));
        // While refuse_root exists, readings fail. After a pause and resume and a second of
        // waiting, the label keeps its last value, 500 MHz.
        Device.write("refuse_root", "");
        controller.pause().resume();
        long end = System.currentTimeMillis() + 1000;
        Device.await(() -> System.currentTimeMillis() > end);
        assertEquals("500 MHz", text(R.id.general_current_frequencyTextView));

        // Once the file is gone, the reading continues by itself and shows the new frequency.
        Device.file("refuse_root").delete();
        Device.write(CPUFREQ + "scaling_cur_freq", "1400000\n");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.await(() -> text(R.id.general_current_frequencyTextView).equals("1400 MHz"));
    }

    @Test
    public void dragsTheOtherBarAlongAppliesAndDiscards() throws Exception {
        main = Device.startMain();
        int min = R.id.general_min_frequency_SeekBar, max = R.id.general_max_frequency_SeekBar;
        // Six frequencies, highest first: progress 5 is 1400 MHz, progress 0 is 200 MHz.
        assertEquals(View.INVISIBLE, footer());
        // Min may not pass max: dragging min to 5 pushes max to 5 (1400 MHz) too. Dragging max to
        // 2 then pulls min down to 2 (800 MHz).
        drag(min, 5);
        assertEquals(5, progress(max, false));
        assertEquals("MAX = 1400 MHz", text(R.id.general_max_frequencyTextView));
        assertEquals(View.VISIBLE, footer());
        drag(max, 2);
        assertEquals(2, progress(min, false));
        assertEquals("MIN = 800 MHz", text(R.id.general_min_frequencyTextView));
        // Progress 1 is 500 MHz, so apply should write 500000 as min and 800000 as max.
        drag(min, 1);
        choose(R.id.governor_spinner, "performance");
        choose(R.id.scheduler_spinner, "deadline");

        // Apply writes the scheduler to both block devices, moves the secondary progress to the
        // applied positions and hides the footer.
        click(R.id.apply_button);
        assertEquals("500000", Device.read(CPUFREQ + "scaling_min_freq").trim());
        assertEquals("800000", Device.read(CPUFREQ + "scaling_max_freq").trim());
        assertEquals("performance", Device.read(CPUFREQ + "scaling_governor").trim());
        assertTrue(Device.read("sys/block/mmcblk0/queue/scheduler").contains("deadline"));
        assertTrue(Device.read("sys/block/mmcblk1/queue/scheduler").contains("deadline"));
        assertEquals(1, progress(min, true));
        assertEquals(2, progress(max, true));
        assertEquals(View.INVISIBLE, footer());

        // A choice of governor alone shows the footer; Discard puts everything back.
        choose(R.id.governor_spinner, "powersave");
        assertEquals(View.VISIBLE, footer());
        drag(max, 5);
        choose(R.id.scheduler_spinner, "noop");
        // Discard puts back the applied positions 1 and 2 and both spinner choices, and hides the
        // footer again.
        click(R.id.discard_button);
        assertEquals(2, progress(max, false));
        assertEquals(1, progress(min, false));
        assertEquals("MAX = 800 MHz", text(R.id.general_max_frequencyTextView));
        assertEquals("performance", selected(R.id.governor_spinner));
        assertEquals("deadline", selected(R.id.scheduler_spinner));
        assertEquals(View.INVISIBLE, footer());

        // Started again without a scan, as Android brings the app back: the applied scheduler.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no scan in between, the scheduler comes from what apply stored.
        assertEquals("deadline", selected(R.id.scheduler_spinner));
    }

    private static void press(AlertDialog dialog, int button) {
        // Clicking a dialog button posts its work, so the looper is run before the result is
        // checked.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aKernelWithoutAFrequencyListOpensTheCrashDialog() throws Exception {
        // The available frequencies answer with an error, the tables are missing.
        Device.file(CPUFREQ + "scaling_available_frequencies").delete();
        // A directory at the file's path makes reading the frequency list fail, and the two tables
        // are removed so no other source remains.
        Device.file(CPUFREQ + "scaling_available_frequencies").mkdir();
        Device.file(CPUFREQ + "stats/time_in_state").delete();
        Device.file(CPUFREQ + "frequency_voltage_table").delete();
        main = Device.startMain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The positive button opens a chooser around a send intent whose text includes the
        // exception's name.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent report = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, report.getAction());
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("SettingsException"));
        // The neutral button opens a web page and leaves the activity running. Only the negative
        // button finishes it.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("http://forum.xda-developers.com/showthread.php?t=829731",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(main.isFinishing());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());

        // Cancelling the dialog finishes the activity just as the negative button does.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
