/*
 * Robolectric tests of the GPU and charging page, the pager's SiyahFragment: each test resets
 * Device, starts MainActivity, takes the SiyahFragment's view and then drives its seek bars like a
 * user. After each step the tests check the bar positions, the applied markers, the labels, the
 * Apply/Discard footer and the kernel files read through Device. A bar position is an index into
 * one of VoltageSettings' gpuClocks, gpuVoltages or chargingCurrents lists, so expected positions
 * are looked up with indexOf. Dragging only changes the page; Apply writes the files and Discard
 * puts the bars back on the applied values.
 */
package com.zalmeren.voltagecontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The GPU / Charging page on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GpuChargingPageTest {
    /**
     * GPU clock file: after reset it reads in the "Step0:/Step1:" form, and after Apply it holds
     * the written "low high" pair.
     */
    private static final String CLOCK = "sys/class/misc/gpu_clock_control/gpu_control";
    /**
     * Maps a bar index to its clock, voltage or current through the settings' lists.
     */
    private VoltageSettings settings;
    private MainActivity main;
    /**
     * Root view of the SiyahFragment, set by open(); it stays unset if no pager fragment is a
     * SiyahFragment.
     */
    private View page;

    @Before
    public void start() throws Exception {
        // Resetting first means the initial values checked below are the ones Device's reset files
        // give, not the ones left by an earlier test's Apply.
        Device.reset();
        open();
    }

    /** Starts the app and turns to the GPU / Charging page. */
    private void open() throws Exception {
        main = Device.startMain();
        settings = VoltageSettings.INSTANCE;
        // The pager is turned to the fragment's index before its view is taken, as a user would
        // turn to the page.
        for (Fragment fragment : main.pagerAdapter.fragments) {
            if (fragment instanceof SiyahFragment) {
                ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(main.pagerAdapter.fragments.indexOf(fragment));
                page = fragment.getView();
            }
        }
    }

    /** A user's drag of a bar to an index, ending with the finger lifted. */
    private void drag(int id, int index) {
        SeekBar bar = (SeekBar) page.findViewById(id);
        // Taken from Robolectric's shadow, since SeekBar itself offers no getter for its listener.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The start, change and stop callbacks come in the order a touch delivers them, and the
        // change is passed with fromUser true so the page treats it as a user's drag.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(index);
        listener.onProgressChanged(bar, index, true);
        listener.onStopTrackingTouch(bar);
    }

    /** Checks a bar's position, its applied marker and its label. */
    private void assertBar(int id, int index, int applied, int labelId, String label) {
        SeekBar bar = (SeekBar) page.findViewById(id);
        assertEquals(index, bar.getProgress());
        // Secondary progress marks the applied value: after a drag to 300 it stays on 260's index
        // until Apply.
        assertEquals(applied, bar.getSecondaryProgress());
        assertEquals(label, ((TextView) page.findViewById(labelId)).getText().toString());
    }

    private int footer() {
        // INVISIBLE while nothing is pending, VISIBLE once a bar or setting differs from the
        // applied value.
        return main.findViewById(R.id.apply_reset_layout).getVisibility();
    }

    @Test
    public void showsTheDevicesValuesAndAppliesADrag() throws Exception {
        // Expected positions are indices of the values in their lists, not the values themselves.
        int c160 = settings.gpuClocks.indexOf(160), c260 = settings.gpuClocks.indexOf(260);
        int v950 = settings.gpuVoltages.indexOf(950000), v1000 = settings.gpuVoltages.indexOf(1000000);
        int a650 = settings.chargingCurrents.indexOf(650), a450 = settings.chargingCurrents.indexOf(450);
        assertBar(R.id.siy_low_f, c160, c160, R.id.siy_low_f_tv, "160Mhz");
        assertBar(R.id.siy_hi_f, c260, c260, R.id.siy_hi_f_tv, "260Mhz");
        assertBar(R.id.siy_low_v, v950, v950, R.id.siy_low_v_tv, "950mV");
        assertBar(R.id.siy_hi_v, v1000, v1000, R.id.siy_hi_v_tv, "1000mV");
        assertBar(R.id.siy_ch_ac, a650, a650, R.id.siy_ch_ac_tv, "Charger: 650mA");
        assertBar(R.id.siy_ch_misc, a450, a450, R.id.siy_ch_misc_tv, "Misc: 450mA");
        assertBar(R.id.siy_ch_usb, a450, a450, R.id.siy_ch_usb_tv, "USB: 450mA");
        assertEquals(View.INVISIBLE, footer());

        int c300 = settings.gpuClocks.indexOf(300), v1050 = settings.gpuVoltages.indexOf(1050000);
        int a800 = settings.chargingCurrents.indexOf(800), a500 = settings.chargingCurrents.indexOf(500);
        drag(R.id.siy_hi_f, c300);
        // One drag is enough to show the footer.
        assertEquals(View.VISIBLE, footer());
        drag(R.id.siy_hi_v, v1050);
        drag(R.id.siy_ch_ac, a800);
        drag(R.id.siy_ch_usb, a500);
        assertBar(R.id.siy_hi_f, c300, c260, R.id.siy_hi_f_tv, "300Mhz");
        // Dragging wrote nothing: the clock file still holds its reset contents.
        assertEquals("Step0: 160\nStep1: 260\n", Device.read(CLOCK));

        main.findViewById(R.id.apply_button).performClick();
        // Apply writes the low and high clocks as one line and the voltages in microvolts.
        // Currents go in charger, misc, USB order, so the undragged misc stays 450 between 800 and
        // 500.
        assertEquals("160 300\n", Device.read(CLOCK));
        assertEquals("950000 1050000\n", Device.read("sys/class/misc/gpu_voltage_control/gpu_control"));
        assertEquals("800 450 500\n", Device.read("sys/class/misc/charge_current/charge_current"));
        assertBar(R.id.siy_hi_f, c300, c300, R.id.siy_hi_f_tv, "300Mhz");
        assertBar(R.id.siy_hi_v, v1050, v1050, R.id.siy_hi_v_tv, "1050mV");
        assertBar(R.id.siy_ch_ac, a800, a800, R.id.siy_ch_ac_tv, "Charger: 800mA");
        assertBar(R.id.siy_ch_usb, a500, a500, R.id.siy_ch_usb_tv, "USB: 500mA");
        assertEquals(View.INVISIBLE, footer());
    }

    @Test
    public void discardPutsTheBarsBack() throws Exception {
        int c160 = settings.gpuClocks.indexOf(160), a650 = settings.chargingCurrents.indexOf(650);
        // Drags the low clock to 100 and the charger to 1000, both away from their applied 160 and
        // 650.
        drag(R.id.siy_low_f, settings.gpuClocks.indexOf(100));
        drag(R.id.siy_ch_ac, settings.chargingCurrents.indexOf(1000));
        main.findViewById(R.id.discard_button).performClick();
        assertBar(R.id.siy_low_f, c160, c160, R.id.siy_low_f_tv, "160Mhz");
        assertBar(R.id.siy_ch_ac, a650, a650, R.id.siy_ch_ac_tv, "Charger: 650mA");
        // Discard only moves the bars back; the clock file was never written.
        assertEquals("Step0: 160\nStep1: 260\n", Device.read(CLOCK));
        assertEquals(View.INVISIBLE, footer());
    }

    @Test
    public void kernelValuesOffTheStepsOrAtTheFirstStepShowTheirLabels() throws Exception {
        // Writes a low step of 100 and a high step of 267, which is between list values. Also
        // writes currents with Misc at 0 and USB at 480.
        Device.write(CLOCK, "Step0: 100\nStep1: 267\n");
        Device.write("sys/class/misc/charge_current/charge_current", "AC: 650\nMisc: 0\nUSB: 480\n");
        // The page is reopened so that it reads the rewritten files.
        open();
        // A clock of 100 sits at index 0 with its own label.
        assertBar(R.id.siy_low_f, 0, 0, R.id.siy_low_f_tv, "100Mhz");
        int c260 = settings.gpuClocks.indexOf(260), a500 = settings.chargingCurrents.indexOf(500);
        // A high step of 267 shows on 260's index, and its label reads 260.
        assertBar(R.id.siy_hi_f, c260, c260, R.id.siy_hi_f_tv, "260Mhz");
        assertBar(R.id.siy_ch_misc, 0, 0, R.id.siy_ch_misc_tv, "Misc: 0mA");
        // A USB current of 480 shows on 500's index, and its label reads 500.
        assertBar(R.id.siy_ch_usb, a500, a500, R.id.siy_ch_usb_tv, "USB: 500mA");
        // The voltage file was not rewritten, so its label keeps the reset value.
        assertEquals("950mV", ((TextView) page.findViewById(R.id.siy_low_v_tv)).getText().toString());
        assertEquals("Charger: 650mA", ((TextView) page.findViewById(R.id.siy_ch_ac_tv)).getText().toString());
    }
}
