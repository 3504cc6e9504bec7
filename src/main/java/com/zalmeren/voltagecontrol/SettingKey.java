package com.zalmeren.voltagecontrol;

/**
 * The kernel interfaces the app reads. A constant's toString() is the shell command that reads
 * it, and getKey() the preference key its trimmed answer is stored under in "voltage_control".
 */
public enum SettingKey {
    /**
     * Writers turn "cat PATH" into an echo to the same path, so each command must stay "cat "
     * followed by the path.
     */
    TIME_IN_STATE("cat /sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "time_in_state"),
    SCALING_AVAILABLE_FREQUENCIES("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies", "scaling_available_frequencies"),
    SCALING_AVAILABLE_GOVERNORS("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors", "scaling_available_governors"),
    SCALING_GOVERNOR("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor", "scaling_governor"),
    SCALING_MIN_FREQ("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq", "scaling_min_freq"),
    SCALING_MAX_FREQ("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq", "scaling_max_freq"),
    FREQUENCY_VOLTAGE_TABLE("cat /sys/devices/system/cpu/cpu0/cpufreq/frequency_voltage_table", "frequency_voltage_table"),
    UV_MV_TABLE("cat /sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table", "UV_mV_table"),
    STATES_ENABLED_TABLE("cat /sys/devices/system/cpu/cpu0/cpufreq/states_enabled_table", "states_enabled_table"),
    BUS_FREQ_TABLE("cat /sys/devices/system/cpu/cpu0/cpufreq/bus_freq_table", "bus_freq_table"),
    CHARGING_CONTROL("cat /sys/class/misc/charge_current/charge_current", "charge_current"),
    GPU_CLOCK_CONTROL("cat /sys/class/misc/gpu_clock_control/gpu_control", "gpu_clock_control"),
    GPU_VOLTAGE_CONTROL("cat /sys/class/misc/gpu_voltage_control/gpu_control", "gpu_voltage_control"),
    /**
     * These two list rather than read; the answer shows whether the file or the folder exists.
     */
    LS_UCI("ls /res/uci.sh", "ls_uci"),
    KERNEL_NAME("cat /proc/version", "kernel_name"),
    LS_INITD("ls /system/etc/init.d", "ls_initd"),
    SCHEDULER("cat /sys/block/mmcblk0/queue/scheduler", "scheduler");

    private final String command;
    private final String key;

    SettingKey(String command, String key) {
        this.command = command;
        this.key = key;
    }

    public final String getKey() {
        return key;
    }

    @Override
    public final String toString() {
        return command;
    }

    /**
     * Tells from a stored answer whether the kernel has the interface: an empty answer, or the
     * shell's complaint about a missing file, means it has not.
     */
    public static boolean isSupported(String answer) {
        // A plain substring test: an answer holding the phrase anywhere counts as unsupported.
        return answer.length() > 0 && !answer.contains("No such file");
    }
}
