package com.zalmeren.voltagecontrol;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds the child views of one CPU history row so getView can skip repeated findViewById calls.
 */
final class CpuHistoryRowHolder {
    final CpuHistoryAdapter adapter;
    /**
     * These start null and must be found once for each inflated row before use.
     */
    TextView frequencyText;
    TextView percentText;
    ProgressBar progressBar;
    TextView timeText;

    CpuHistoryRowHolder(CpuHistoryAdapter cpuHistoryAdapter) {
        this.adapter = cpuHistoryAdapter;
    }
}
