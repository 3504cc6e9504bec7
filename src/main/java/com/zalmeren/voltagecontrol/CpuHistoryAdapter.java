/*
 * Feeds a list with one row per CPU frequency entry held in a CpuStats that is built against this
 * adapter. getView reuses each row through a CpuHistoryRowHolder kept in the row's tag, then fills
 * the bar, frequency, time and percent from the entry at that position. refreshStats and
 * reloadStats both update the stats, then the fragment's header, then the list, so the header and
 * the rows redraw from the same data.
 */
package com.zalmeren.voltagecontrol;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

final class CpuHistoryAdapter
extends BaseAdapter {
    final CPUHistoryFragment historyFragment;
    LayoutInflater inflater;
    CpuStats stats;

    public CpuHistoryAdapter(CPUHistoryFragment historyFragment) {
        this.historyFragment = historyFragment;
        // The inflater is taken once here, so the fragment must already be able to supply one when
        // the adapter is constructed.
        this.inflater = this.historyFragment.getLayoutInflater(null);
        this.stats = new CpuStats(this);
    }

    private CpuHistoryEntry getEntry(int position) {
        return this.stats.entries.get(position);
    }

    @Override
    public final int getCount() {
        return this.stats.entries.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.getEntry(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are just positions, so they do not follow an entry across a refresh or reload.
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        CpuHistoryRowHolder cpuHistoryRowHolder;
        if (view == null) {
            cpuHistoryRowHolder = new CpuHistoryRowHolder(this);
            // Views are found only when a row is first inflated; a recycled row reads its holder
            // back from the tag below.
            view = this.inflater.inflate(R.layout.cpu_history_row, null);
            cpuHistoryRowHolder.frequencyText = (TextView)view.findViewById(R.id.cpu_history_freq);
            cpuHistoryRowHolder.timeText = (TextView)view.findViewById(R.id.cpu_history_time);
            cpuHistoryRowHolder.percentText = (TextView)view.findViewById(R.id.cpu_history_percent);
            cpuHistoryRowHolder.progressBar = (ProgressBar)view.findViewById(R.id.cpu_history_progress);
            view.setTag(cpuHistoryRowHolder);
        } else {
            cpuHistoryRowHolder = (CpuHistoryRowHolder)view.getTag();
        }
        // The percent is cut to an int for the bar, e.g. 37.8 shows as 37.
        cpuHistoryRowHolder.progressBar.setProgress((int)this.getEntry(position).percent);
        // Integer division drops the remainder, e.g. 1200000 shows as "1200Mhz" and 1599999 as
        // "1599Mhz".
        cpuHistoryRowHolder.frequencyText.setText(String.valueOf(this.getEntry(position).frequency / 1000) + "Mhz");
        cpuHistoryRowHolder.timeText.setText(CPUHistoryFragment.formatDuration(this.getEntry(position).getTime()));
        cpuHistoryRowHolder.percentText.setText(CPUHistoryFragment.formatPercent(Double.valueOf(this.getEntry(position).percent)));
        return view;
    }

    public final void refreshStats() {
        this.stats.refresh();
        this.historyFragment.header.refresh();
        // Notifying last makes the list read the entries only after stats and header have changed.
        this.notifyDataSetChanged();
    }

    public final void reloadStats() {
        this.stats.reload();
        this.historyFragment.header.refresh();
        this.notifyDataSetChanged();
    }
}
