package com.zalmeren.voltagecontrol;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * The CPU history list's header: the time counted in all states since the last clear. It reads
 * the stats of the fragment's adapter, so the adapter must exist before the header is made.
 */
final class HistoryHeader {
    final CPUHistoryFragment historyFragment;
    private final View view;
    private final TextView totalText;

    HistoryHeader(CPUHistoryFragment historyFragment, LayoutInflater inflater) {
        this.historyFragment = historyFragment;
        this.view = inflater.inflate(R.layout.cpu_history_header, null);
        this.totalText = (TextView) view.findViewById(R.id.cpu_history_total);
        refresh();
    }

    public final View getView() {
        return view;
    }

    /**
     * Sums the entries' times, so after a clear it shows zero; call it after the stats refresh so
     * it matches the rows.
     */
    public final void refresh() {
        long total = 0;
        // Read anew each time, since the stats replace this list rather than change it.
        for (CpuHistoryEntry entry : historyFragment.adapter.stats.entries) {
            total += entry.getTime();
        }
        totalText.setText("Total: " + CPUHistoryFragment.formatDuration(total));
    }
}
