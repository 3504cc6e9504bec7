package com.zalmeren.voltagecontrol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Time spent in each CPU frequency state, from the kernel's time_in_state, counted from the last
 * clear (at first, from boot). time_in_state has one "FREQUENCY TICKS" line a state, in the
 * kernel's clock ticks of 10 ms.
 */
final class CpuStats {
    /**
     * Example: 250 ticks make 2500 ms.
     */
    private static final long MILLIS_PER_TICK = 10;

    final CpuHistoryAdapter adapter;
    List<CpuHistoryEntry> entries = new ArrayList<CpuHistoryEntry>();
    /** Ticks of each frequency at the last clear. */
    private Map<Integer, Long> clearedTicks = new HashMap<Integer, Long>();

    CpuStats(CpuHistoryAdapter cpuHistoryAdapter) {
        this.adapter = cpuHistoryAdapter;
        // Fills entries before anything reads them; with clearedTicks still empty, the times count
        // from boot.
        refresh();
    }

    private Map<Integer, Long> readTicks() {
        // LinkedHashMap keeps the kernel's order, highest frequency first.
        Map<Integer, Long> ticks = new LinkedHashMap<Integer, Long>();
        // An empty answer from a failed shell gives one empty line, and Integer.valueOf then
        // throws NumberFormatException.
        for (String line : ShellExecutor.INSTANCE.runCommand(SettingKey.TIME_IN_STATE.toString()).trim().split("\n")) {
            String[] parts = line.trim().split("\\s+");
            ticks.put(Integer.valueOf(parts[0]), Long.valueOf(parts[1]));
        }
        return ticks;
    }

    /**
     * Reads time_in_state again and gives each frequency its time and share since the last clear.
     * Right after a clear every time is 0 and the shares are NaN, which the page shows as 0.00%.
     */
    public final void refresh() {
        Map<Integer, Long> ticks = readTicks();
        long total = 0;
        for (Map.Entry<Integer, Long> state : ticks.entrySet()) {
            Long cleared = clearedTicks.get(state.getKey());
            // A frequency that was not there at the last clear counts from 0, that is from boot.
            state.setValue(state.getValue() - (cleared == null ? 0 : cleared));
            total += state.getValue();
        }
        List<CpuHistoryEntry> newEntries = new ArrayList<CpuHistoryEntry>();
        for (Map.Entry<Integer, Long> state : ticks.entrySet()) {
            // Example: 300 of 1200 ticks gives 3000 ms and 25.0%.
            newEntries.add(new CpuHistoryEntry(state.getKey(), state.getValue() * MILLIS_PER_TICK, state.getValue() * 100.0 / total));
        }
        // The list is replaced rather than changed in place, so a list already handed out keeps
        // its old values.
        entries = newEntries;
    }

    /**
     * Clears the history: counting starts again from now.
     */
    public final void reload() {
        // The ticks of this moment become the baseline, so the refresh below gives 0 for every
        // state.
        clearedTicks = readTicks();
        refresh();
    }
}
