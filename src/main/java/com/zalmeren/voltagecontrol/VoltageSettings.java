package com.zalmeren.voltagecontrol;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * A Singleton holding the GPU's low and high clock and voltage and the AC, misc and USB charging
 * currents. Each value is kept twice: the pending one the bars edit and the applied one the kernel
 * holds. The lists are the values each bar steps through.
 */
public enum VoltageSettings {
    INSTANCE;

    private static final String GPU_CLOCK_FILE = "/sys/class/misc/gpu_clock_control/gpu_control";
    private static final String GPU_VOLTAGE_FILE = "/sys/class/misc/gpu_voltage_control/gpu_control";
    private static final String CHARGING_FILE = "/sys/class/misc/charge_current/charge_current";

    /** GPU clocks in MHz, 100 to 400 in steps of 20. */
    final List<Integer> gpuClocks = steps(100, 400, 20);
    /** GPU voltages in microvolts, 800000 to 1200000 in steps of 25000. */
    final List<Integer> gpuVoltages = steps(800000, 1200000, 25000);
    /** Charging currents in mA, 0 to 1200 in steps of 50. */
    final List<Integer> chargingCurrents = steps(0, 1200, 50);

    /**
     * Pending values. The kernel only sees them on apply.
     */
    private int lowGpuClock, highGpuClock, lowGpuVoltage, highGpuVoltage, acCurrent, miscCurrent, usbCurrent;
    /**
     * The last values written or read; the init.d lines are built from these.
     */
    private int appliedLowGpuClock, appliedHighGpuClock, appliedLowGpuVoltage, appliedHighGpuVoltage,
            appliedAcCurrent, appliedMiscCurrent, appliedUsbCurrent;

    /**
     * Starts from the kernel's values, so a profile applied without the page (at boot or from the
     * widget) keeps them for the keys it lacks.
     */
    VoltageSettings() {
        // Runs on the enum's first use, through the shell. A control that answers fewer numbers
        // than reload takes makes get throw, which fails the enum's initialisation.
        reload();
    }

    private static List<Integer> steps(int from, int to, int step) {
        List<Integer> values = new ArrayList<Integer>();
        // Ends at the last step not above to: steps(100, 400, 20) gives 16 values, steps(0, 1200,
        // 50) gives 25.
        for (int value = from; value <= to; value += step) {
            values.add(value);
        }
        return values;
    }

    /**
     * The numbers in a control's answer, in order. Labels such as "Step0:" or "AC:" are skipped,
     * so "Step0: 160\nStep1: 267" and "160 267" both give [160, 267].
     */
    private static List<Integer> readNumbers(SettingKey key) {
        List<Integer> numbers = new ArrayList<Integer>();
        // Only unsigned digits count, so labels and units are dropped.
        for (String token : ShellExecutor.INSTANCE.runCommand(key.toString()).trim().split("\\s+")) {
            if (token.matches("\\d+")) {
                numbers.add(Integer.valueOf(token));
            }
        }
        return numbers;
    }

    /** The value of the list nearest to the given one, e.g. 267 in the GPU clocks gives 260. */
    private static int nearest(List<Integer> values, int value) {
        // A tie keeps the earlier, lower value: 270 lies between 260 and 280 and gives 260.
        int best = values.get(0);
        for (int candidate : values) {
            if (Math.abs(candidate - value) < Math.abs(best - value)) best = candidate;
        }
        return best;
    }

    /**
     * Reads the current values from the kernel; each becomes the nearest value of its list, both
     * the pending and the applied one.
     */
    public final void reload() {
        List<Integer> clocks = readNumbers(SettingKey.GPU_CLOCK_CONTROL);
        List<Integer> voltages = readNumbers(SettingKey.GPU_VOLTAGE_CONTROL);
        List<Integer> currents = readNumbers(SettingKey.CHARGING_CONTROL);
        // Answers are read by position: clocks low then high, voltages low then high, currents AC,
        // misc, USB. Extra numbers are ignored.
        appliedLowGpuClock = lowGpuClock = nearest(gpuClocks, clocks.get(0));
        appliedHighGpuClock = highGpuClock = nearest(gpuClocks, clocks.get(1));
        appliedLowGpuVoltage = lowGpuVoltage = nearest(gpuVoltages, voltages.get(0));
        appliedHighGpuVoltage = highGpuVoltage = nearest(gpuVoltages, voltages.get(1));
        appliedAcCurrent = acCurrent = nearest(chargingCurrents, currents.get(0));
        appliedMiscCurrent = miscCurrent = nearest(chargingCurrents, currents.get(1));
        appliedUsbCurrent = usbCurrent = nearest(chargingCurrents, currents.get(2));
    }

    /**
     * Loads a profile's values (the keys SiyahFragment.savePreferences writes) into the pending
     * values. A missing key keeps the pending value.
     */
    public final void loadPreferences(SharedPreferences preferences) {
        // Unlike reload, profile values are not snapped to the lists.
        lowGpuClock = preferences.getInt("gpu_clock0", lowGpuClock);
        highGpuClock = preferences.getInt("gpu_clock1", highGpuClock);
        lowGpuVoltage = preferences.getInt("gpu_vol0", lowGpuVoltage);
        highGpuVoltage = preferences.getInt("gpu_vol1", highGpuVoltage);
        acCurrent = preferences.getInt("ch_ac", acCurrent);
        miscCurrent = preferences.getInt("ch_misc", miscCurrent);
        usbCurrent = preferences.getInt("ch_usb", usbCurrent);
    }

    /**
     * Writes the pending values to the kernel and makes them the applied ones.
     */
    public final void apply() {
        // Each command writes all of its file's values at once, so low and high always go
        // together.
        ShellExecutor.INSTANCE.runCommand(clockLine(lowGpuClock, highGpuClock));
        ShellExecutor.INSTANCE.runCommand(voltageLine(lowGpuVoltage, highGpuVoltage));
        ShellExecutor.INSTANCE.runCommand(chargingLine(acCurrent, miscCurrent, usbCurrent));
        // The applied values follow what was sent; the kernel is not read back.
        appliedLowGpuClock = lowGpuClock;
        appliedHighGpuClock = highGpuClock;
        appliedLowGpuVoltage = lowGpuVoltage;
        appliedHighGpuVoltage = highGpuVoltage;
        appliedAcCurrent = acCurrent;
        appliedMiscCurrent = miscCurrent;
        appliedUsbCurrent = usbCurrent;
    }

    private static String clockLine(int low, int high) {
        // Example: 160 and 267 give echo "160 267" > the GPU clock file.
        return "echo \"" + low + " " + high + "\" > " + GPU_CLOCK_FILE;
    }

    private static String voltageLine(int low, int high) {
        return "echo \"" + low + " " + high + "\" > " + GPU_VOLTAGE_FILE;
    }

    private static String chargingLine(int ac, int misc, int usb) {
        // Order AC, misc, USB, the same order reload reads them in.
        return "echo \"" + ac + " " + misc + " " + usb + "\" > " + CHARGING_FILE;
    }

    /**
     * @return The init.d script's line setting the applied GPU clocks
     */
    public static String getGpuClockControl() {
        // Built from the applied values, so a pending change not yet applied stays out of the
        // script.
        return clockLine(INSTANCE.appliedLowGpuClock, INSTANCE.appliedHighGpuClock);
    }

    /**
     * @return The init.d script's line setting the applied GPU voltages
     */
    public static String getGpuVoltageControl() {
        return voltageLine(INSTANCE.appliedLowGpuVoltage, INSTANCE.appliedHighGpuVoltage);
    }

    /**
     * @return The init.d script's line setting the applied charging currents
     */
    public static String getChargingCurrentControl() {
        return chargingLine(INSTANCE.appliedAcCurrent, INSTANCE.appliedMiscCurrent, INSTANCE.appliedUsbCurrent);
    }

    public final int getLowGpuClock() {
        return lowGpuClock;
    }

    /**
     * Taken as given: the setters neither snap to the lists nor check the range.
     */
    public final void setLowGpuClock(int lowGpuClock) {
        this.lowGpuClock = lowGpuClock;
    }

    public final int getHighGpuClock() {
        return highGpuClock;
    }

    public final void setHighGpuClock(int highGpuClock) {
        this.highGpuClock = highGpuClock;
    }

    public final int getLowGpuVoltage() {
        return lowGpuVoltage;
    }

    public final void setLowGpuVoltage(int lowGpuVoltage) {
        this.lowGpuVoltage = lowGpuVoltage;
    }

    public final int getHighGpuVoltage() {
        return highGpuVoltage;
    }

    public final void setHighGpuVoltage(int highGpuVoltage) {
        this.highGpuVoltage = highGpuVoltage;
    }

    public final int getAcCurrent() {
        return acCurrent;
    }

    public final void setAcCurrent(int acCurrent) {
        this.acCurrent = acCurrent;
    }

    public final int getMiscCurrent() {
        return miscCurrent;
    }

    public final void setMiscCurrent(int miscCurrent) {
        this.miscCurrent = miscCurrent;
    }

    public final int getUsbCurrent() {
        return usbCurrent;
    }

    public final void setUsbCurrent(int usbCurrent) {
        this.usbCurrent = usbCurrent;
    }

    public final int getAppliedLowGpuClock() {
        return appliedLowGpuClock;
    }

    public final int getAppliedHighGpuClock() {
        return appliedHighGpuClock;
    }

    public final int getAppliedLowGpuVoltage() {
        return appliedLowGpuVoltage;
    }

    public final int getAppliedHighGpuVoltage() {
        return appliedHighGpuVoltage;
    }

    public final int getAppliedAcCurrent() {
        return appliedAcCurrent;
    }

    public final int getAppliedMiscCurrent() {
        return appliedMiscCurrent;
    }

    public final int getAppliedUsbCurrent() {
        return appliedUsbCurrent;
    }
}
