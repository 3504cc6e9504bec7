/*
 * Shows seven seek bars for low and high GPU clock, low and high GPU voltage, and AC, misc and USB
 * charging current, where each bar's progress is an index into a list held by the shared
 * VoltageSettings. Primary progress shows the pending value and secondary progress the applied
 * one. A user drag writes the pending value and rewrites its label, and lifting the finger asks
 * the activity to show its footer. Views and settings live in static fields, and the viewCreated
 * flag guards every method that touches the bars, while the settings calls run whether a view
 * exists or not.
 */
package com.zalmeren.voltagecontrol;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class SiyahFragment
extends VoltageControlFragment
implements SeekBar.OnSeekBarChangeListener {
    /**
     * Static, so every instance shares these bars and labels, and a newly created view replaces
     * the ones an earlier view stored.
     */
    private static SeekBar chargerSeekBar;
    private static TextView chargerText;
    private static SeekBar hiFreqSeekBar;
    private static TextView hiFreqText;
    private static SeekBar hiVoltSeekBar;
    private static TextView hiVoltText;
    private static SeekBar lowFreqSeekBar;
    private static TextView lowFreqText;
    private static SeekBar lowVoltSeekBar;
    private static TextView lowVoltText;
    private static SeekBar miscSeekBar;
    private static TextView miscText;
    View rootView;
    /**
     * Reassigned from VoltageSettings.INSTANCE in the static block, in onCreate and in onStart, so
     * it follows whatever that field holds at those points.
     */
    private static VoltageSettings settings;
    /**
     * True from the end of onCreateView until onDestroyView; each method that touches bars or
     * labels checks it first.
     */
    private static boolean viewCreated;
    private static SeekBar usbSeekBar;
    private static TextView usbText;

    static {
        settings = VoltageSettings.INSTANCE;
        viewCreated = false;
    }

    public static Fragment newInstance() {
        return new SiyahFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // With no container the fragment has no view, viewCreated stays false, and onStart and the
        // other updates skip the bars.
        if (viewGroup == null) {
            return null;
        }
        this.rootView = layoutInflater.inflate(R.layout.siyah, viewGroup, false);
        lowFreqSeekBar = (SeekBar)this.rootView.findViewById(R.id.siy_low_f);
        hiFreqSeekBar = (SeekBar)this.rootView.findViewById(R.id.siy_hi_f);
        lowVoltSeekBar = (SeekBar)this.rootView.findViewById(R.id.siy_low_v);
        hiVoltSeekBar = (SeekBar)this.rootView.findViewById(R.id.siy_hi_v);
        chargerSeekBar = (SeekBar)this.rootView.findViewById(R.id.siy_ch_ac);
        miscSeekBar = (SeekBar)this.rootView.findViewById(R.id.siy_ch_misc);
        usbSeekBar = (SeekBar)this.rootView.findViewById(R.id.siy_ch_usb);
        // One listener serves all seven bars; onProgressChanged tells them apart by comparing the
        // bar with the static fields.
        lowFreqSeekBar.setOnSeekBarChangeListener(this);
        hiFreqSeekBar.setOnSeekBarChangeListener(this);
        lowVoltSeekBar.setOnSeekBarChangeListener(this);
        hiVoltSeekBar.setOnSeekBarChangeListener(this);
        chargerSeekBar.setOnSeekBarChangeListener(this);
        miscSeekBar.setOnSeekBarChangeListener(this);
        usbSeekBar.setOnSeekBarChangeListener(this);
        chargerText = (TextView)this.rootView.findViewById(R.id.siy_ch_ac_tv);
        miscText = (TextView)this.rootView.findViewById(R.id.siy_ch_misc_tv);
        usbText = (TextView)this.rootView.findViewById(R.id.siy_ch_usb_tv);
        lowFreqText = (TextView)this.rootView.findViewById(R.id.siy_low_f_tv);
        lowVoltText = (TextView)this.rootView.findViewById(R.id.siy_low_v_tv);
        hiFreqText = (TextView)this.rootView.findViewById(R.id.siy_hi_f_tv);
        hiVoltText = (TextView)this.rootView.findViewById(R.id.siy_hi_v_tv);
        // Set only after every bar and label has been found, so the guarded methods never meet a
        // null field from this view.
        viewCreated = true;
        return this.rootView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        settings = VoltageSettings.INSTANCE;
        super.onCreate(bundle);
    }

    @Override
    public void onStart() {
        settings = VoltageSettings.INSTANCE;
        super.onStart();
        // Without a view (no container) there are no bars to set.
        if (!viewCreated) return;
        // indexOf returns -1 when a stored value is missing from its list. VoltageSettings keeps
        // the kernel's values on the steps of gpuClocks, gpuVoltages and chargingCurrents.
        lowFreqSeekBar.setProgress(settings.gpuClocks.indexOf(settings.getLowGpuClock()));
        hiFreqSeekBar.setProgress(settings.gpuClocks.indexOf(settings.getHighGpuClock()));
        lowVoltSeekBar.setProgress(settings.gpuVoltages.indexOf(settings.getLowGpuVoltage()));
        hiVoltSeekBar.setProgress(settings.gpuVoltages.indexOf(settings.getHighGpuVoltage()));
        chargerSeekBar.setProgress(settings.chargingCurrents.indexOf(settings.getAcCurrent()));
        miscSeekBar.setProgress(settings.chargingCurrents.indexOf(settings.getMiscCurrent()));
        usbSeekBar.setProgress(settings.chargingCurrents.indexOf(settings.getUsbCurrent()));
        // A bar left at progress 0 hears of no change, so the labels are written here.
        showLabels();
        // secondary progress marks the values currently applied
        lowFreqSeekBar.setSecondaryProgress(settings.gpuClocks.indexOf(settings.getAppliedLowGpuClock()));
        hiFreqSeekBar.setSecondaryProgress(settings.gpuClocks.indexOf(settings.getAppliedHighGpuClock()));
        lowVoltSeekBar.setSecondaryProgress(settings.gpuVoltages.indexOf(settings.getAppliedLowGpuVoltage()));
        hiVoltSeekBar.setSecondaryProgress(settings.gpuVoltages.indexOf(settings.getAppliedHighGpuVoltage()));
        chargerSeekBar.setSecondaryProgress(settings.chargingCurrents.indexOf(settings.getAppliedAcCurrent()));
        miscSeekBar.setSecondaryProgress(settings.chargingCurrents.indexOf(settings.getAppliedMiscCurrent()));
        usbSeekBar.setSecondaryProgress(settings.chargingCurrents.indexOf(settings.getAppliedUsbCurrent()));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so calls that arrive after the view is gone leave the old bars
        // alone.
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags write back into settings. A programmatic setProgress that changes the
        // progress also reaches the label update below; one that leaves it as it is does not.
        if (fromUser) {
            if (seekBar == lowFreqSeekBar) {
                // The progress is used as a list index, e.g. progress 2 on the low-clock bar
                // stores gpuClocks.get(2) as the pending low clock.
                settings.setLowGpuClock(settings.gpuClocks.get(seekBar.getProgress()));
            } else if (seekBar == hiFreqSeekBar) {
                settings.setHighGpuClock(settings.gpuClocks.get(seekBar.getProgress()));
            } else if (seekBar == lowVoltSeekBar) {
                settings.setLowGpuVoltage(settings.gpuVoltages.get(seekBar.getProgress()));
            } else if (seekBar == hiVoltSeekBar) {
                settings.setHighGpuVoltage(settings.gpuVoltages.get(seekBar.getProgress()));
            } else if (seekBar == chargerSeekBar) {
                // The three charging bars share chargingCurrents, so equal progress on any of them
                // means the same current.
                settings.setAcCurrent(settings.chargingCurrents.get(seekBar.getProgress()));
            } else if (seekBar == miscSeekBar) {
                settings.setMiscCurrent(settings.chargingCurrents.get(seekBar.getProgress()));
            } else if (seekBar == usbSeekBar) {
                settings.setUsbCurrent(settings.chargingCurrents.get(seekBar.getProgress()));
            }
        }
        // The label is read back from settings, not from the bar, so it shows the stored value
        // whether the change came from a drag or from code.
        if (seekBar == lowFreqSeekBar) {
            lowFreqText.setText(Integer.toString(settings.getLowGpuClock()) + "Mhz");
        } else if (seekBar == hiFreqSeekBar) {
            hiFreqText.setText(Integer.toString(settings.getHighGpuClock()) + "Mhz");
        } else if (seekBar == lowVoltSeekBar) {
            // Voltages are divided by 1000 with integer division, e.g. 1100000 shows as "1100mV".
            lowVoltText.setText(Integer.toString(settings.getLowGpuVoltage() / 1000) + "mV");
        } else if (seekBar == hiVoltSeekBar) {
            hiVoltText.setText(Integer.toString(settings.getHighGpuVoltage() / 1000) + "mV");
        } else if (seekBar == chargerSeekBar) {
            chargerText.setText("Charger: " + Integer.toString(settings.getAcCurrent()) + "mA");
        } else if (seekBar == miscSeekBar) {
            miscText.setText("Misc: " + Integer.toString(settings.getMiscCurrent()) + "mA");
        } else if (seekBar == usbSeekBar) {
            usbText.setText("USB: " + Integer.toString(settings.getUsbCurrent()) + "mA");
        }
    }

    /**
     * Nothing needs to happen when a drag begins.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Runs for any of the bars when the finger lifts, after the drag's last onProgressChanged has
     * stored the value.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ((MainActivity)this.getSupportActivity()).showFooter();
    }

    @Override
    public final void refreshValues() {
        // apply runs even without a view; after it the pending values stand as applied.
        settings.apply();
        if (!viewCreated) return;
        // The pending getters are read here because, after apply, they equal the applied ones, so
        // the secondary marks move to the values just applied.
        lowFreqSeekBar.setSecondaryProgress(settings.gpuClocks.indexOf(settings.getLowGpuClock()));
        hiFreqSeekBar.setSecondaryProgress(settings.gpuClocks.indexOf(settings.getHighGpuClock()));
        lowVoltSeekBar.setSecondaryProgress(settings.gpuVoltages.indexOf(settings.getLowGpuVoltage()));
        hiVoltSeekBar.setSecondaryProgress(settings.gpuVoltages.indexOf(settings.getHighGpuVoltage()));
        chargerSeekBar.setSecondaryProgress(settings.chargingCurrents.indexOf(settings.getAcCurrent()));
        miscSeekBar.setSecondaryProgress(settings.chargingCurrents.indexOf(settings.getMiscCurrent()));
        usbSeekBar.setSecondaryProgress(settings.chargingCurrents.indexOf(settings.getUsbCurrent()));
    }

    @Override
    public final String replaceVariables(String text) {
        // Substitutes the three placeholders in turn, each with the matching control string from
        // VoltageSettings; text holding none of them comes back unchanged.
        return text.replace("GPU_CLOCK_CONTROL", VoltageSettings.getGpuClockControl()).replace("GPU_VOLTAGE_CONTROL", VoltageSettings.getGpuVoltageControl()).replace("CHARGING_CURRENT", VoltageSettings.getChargingCurrentControl());
    }

    @Override
    public final void reloadValues() {
        // reload goes through VoltageSettings.INSTANCE, while the reads below use the settings
        // field that onCreate and onStart set from it.
        VoltageSettings.INSTANCE.reload();
        if (!viewCreated) return;
        // A setProgress that moves a bar also runs onProgressChanged with fromUser false, which
        // rewrites its label. showLabels below writes every label.
        lowFreqSeekBar.setProgress(lowFreqSeekBar.getSecondaryProgress());
        hiFreqSeekBar.setProgress(hiFreqSeekBar.getSecondaryProgress());
        hiVoltSeekBar.setProgress(hiVoltSeekBar.getSecondaryProgress());
        lowVoltSeekBar.setProgress(lowVoltSeekBar.getSecondaryProgress());
        chargerSeekBar.setProgress(settings.chargingCurrents.indexOf(settings.getAcCurrent()));
        miscSeekBar.setProgress(miscSeekBar.getSecondaryProgress());
        usbSeekBar.setProgress(usbSeekBar.getSecondaryProgress());
        showLabels();
    }

    /** Writes the seven labels from the pending settings. */
    private void showLabels() {
        // Uses the same formats as onProgressChanged, so a label reads alike whether written here
        // or after a drag.
        lowFreqText.setText(Integer.toString(settings.getLowGpuClock()) + "Mhz");
        hiFreqText.setText(Integer.toString(settings.getHighGpuClock()) + "Mhz");
        lowVoltText.setText(Integer.toString(settings.getLowGpuVoltage() / 1000) + "mV");
        hiVoltText.setText(Integer.toString(settings.getHighGpuVoltage() / 1000) + "mV");
        chargerText.setText("Charger: " + Integer.toString(settings.getAcCurrent()) + "mA");
        miscText.setText("Misc: " + Integer.toString(settings.getMiscCurrent()) + "mA");
        usbText.setText("USB: " + Integer.toString(settings.getUsbCurrent()) + "mA");
    }

    @Override
    public final void loadPreferences(SharedPreferences sharedPreferences) {
        // Settings load even without a view; only then are bars and labels moved to the loaded
        // values, which leaves the applied marks where they were.
        settings.loadPreferences(sharedPreferences);
        if (!viewCreated) return;
        lowFreqSeekBar.setProgress(settings.gpuClocks.indexOf(settings.getLowGpuClock()));
        hiFreqSeekBar.setProgress(settings.gpuClocks.indexOf(settings.getHighGpuClock()));
        lowVoltSeekBar.setProgress(settings.gpuVoltages.indexOf(settings.getLowGpuVoltage()));
        hiVoltSeekBar.setProgress(settings.gpuVoltages.indexOf(settings.getHighGpuVoltage()));
        chargerSeekBar.setProgress(settings.chargingCurrents.indexOf(settings.getAcCurrent()));
        miscSeekBar.setProgress(settings.chargingCurrents.indexOf(settings.getMiscCurrent()));
        usbSeekBar.setProgress(settings.chargingCurrents.indexOf(settings.getUsbCurrent()));
        showLabels();
    }

    /**
     * Saves the pending values, as the other pages do, so save-as keeps unapplied changes; after
     * Apply they equal the applied ones. Changing these key names breaks matching against existing
     * preferences.
     */
    @Override
    public final void savePreferences(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Chained puts go into one editor, so commit writes all seven keys together.
        editor.putInt("gpu_clock0", settings.getLowGpuClock()).putInt("gpu_clock1", settings.getHighGpuClock()).putInt("gpu_vol0", settings.getLowGpuVoltage()).putInt("gpu_vol1", settings.getHighGpuVoltage()).putInt("ch_ac", settings.getAcCurrent()).putInt("ch_misc", settings.getMiscCurrent()).putInt("ch_usb", settings.getUsbCurrent());
        editor.commit();
    }

    @Override
    public final boolean matchesPreferences(SharedPreferences sharedPreferences) {
        // Each stored value defaults to the applied one, so a missing key counts as a match; e.g.
        // preferences holding only gpu_clock0, equal to the applied low clock, match.
        if (sharedPreferences.getInt("gpu_clock0", settings.getAppliedLowGpuClock()) == settings.getAppliedLowGpuClock() && sharedPreferences.getInt("gpu_clock1", settings.getAppliedHighGpuClock()) == settings.getAppliedHighGpuClock() && sharedPreferences.getInt("gpu_vol0", settings.getAppliedLowGpuVoltage()) == settings.getAppliedLowGpuVoltage() && sharedPreferences.getInt("gpu_vol1", settings.getAppliedHighGpuVoltage()) == settings.getAppliedHighGpuVoltage() && sharedPreferences.getInt("ch_ac", settings.getAppliedAcCurrent()) == settings.getAppliedAcCurrent() && sharedPreferences.getInt("ch_misc", settings.getAppliedMiscCurrent()) == settings.getAppliedMiscCurrent() && sharedPreferences.getInt("ch_usb", settings.getAppliedUsbCurrent()) == settings.getAppliedUsbCurrent()) {
            return true;
        }
        return false;
    }
}
