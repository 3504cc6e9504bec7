package com.zalmeren.voltagecontrol;

/**
 * One frequency state of the CPU history: its frequency in kHz, the time spent in it since the
 * last clear and that time's share of the whole, in percent.
 */
final class CpuHistoryEntry {
    final int frequency;
    /**
     * Share of the time of all states since the last clear, 0 to 100; NaN while that total is 0.
     */
    final double percent;
    private final long time;

    CpuHistoryEntry(int frequency, long time, double percent) {
        this.frequency = frequency;
        this.time = time;
        this.percent = percent;
    }

    /**
     * @return Time spent in this state, in milliseconds
     */
    public final long getTime() {
        return time;
    }
}
