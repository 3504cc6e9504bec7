/*
 * Shows a CPU history list with a header and two action bar buttons. onCreateView builds a
 * CpuHistoryAdapter and a HistoryHeader around this fragment and attaches both to the list; the
 * refresh and clear buttons go through onMenuItemClick to the adapter's refreshStats and
 * reloadStats. formatDuration and formatPercent are static helpers for turning times and
 * percentages into text.
 */
package com.zalmeren.voltagecontrol;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.Menu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.text.DecimalFormat;

public class CPUHistoryFragment extends VoltageControlFragment implements MenuItem.OnMenuItemClickListener {
    /**
     * Shared by all calls to formatPercent; it gives at least one integer digit and exactly two
     * decimals, e.g. 12.3456 becomes "12.35".
     */
    static DecimalFormat percentFormat = new DecimalFormat("0.00");

    CpuHistoryAdapter adapter;
    HistoryHeader header;

    public static Fragment newInstance() {
        return new CPUHistoryFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        android.support.v4.view.MenuItem refreshBtn = menu.add("refresh");
        refreshBtn.setIcon(R.drawable.ic_title_refresh);
        refreshBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        refreshBtn.setOnMenuItemClickListener(this);

        android.support.v4.view.MenuItem clearBtn = menu.add("clear");
        clearBtn.setIcon(R.drawable.ic_menu_clear);
        clearBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        clearBtn.setOnMenuItemClickListener(this);

        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.cpu_history, container, false);
        adapter = new CpuHistoryAdapter(this);
        // The header is added before setAdapter because ListView on older platform versions
        // rejects addHeaderView once an adapter is set.
        header = new HistoryHeader(this, inflater);
        ((ListView) rootView.findViewById(android.R.id.list)).addHeaderView(header.getView());
        ((ListView) rootView.findViewById(android.R.id.list)).setAdapter(adapter);
        return rootView;
    }

    /**
     * Splits whole seconds into hours, minutes and seconds, dropping leftover milliseconds, and
     * pads each to two digits: 3725000 ms gives 3725 s and "01:02:05", while 100 hours gives
     * "100:00:00" since hours are not capped.
     */
    public static String formatDuration(long timeInMillis) {
        int seconds, minutes, hours;
        long seconds_overall = timeInMillis / 1000;
        seconds = (int) (seconds_overall % 60);
        minutes = (int) ((seconds_overall % 3600) / 60);
        hours = (int) (seconds_overall / 3600);

        String sds = Integer.toString(seconds);
        String smn = Integer.toString(minutes);
        String shr = Integer.toString(hours);

        for (int i = 0; i < 2; i++) {
            if (sds.length() < 2)
                sds = "0" + sds;
            if (smn.length() < 2)
                smn = "0" + smn;
            if (shr.length() < 2)
                shr = "0" + shr;
        }

        String stringformat = shr + ":" + smn + ":" + sds;
        return stringformat;
    }

    public static String formatPercent(Double c) {
        String formatted = "0.00%";

        // Double.equals counts NaN as equal to NaN, so a NaN value shows as "0.00%"; a null
        // argument throws.
        if (!c.equals(Double.NaN)) {
            formatted = percentFormat.format(c) + "%";
        }
        return formatted;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // The buttons are told apart by title, so these strings must stay identical to the ones
        // passed to menu.add.
        if (menuItem.getTitle().equals("refresh")){
            adapter.refreshStats();
            return true;
        }
        if (menuItem.getTitle().equals("clear")){
            adapter.reloadStats();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        // The options menu is requested again each time the fragment resumes, not only at
        // creation.
        setHasOptionsMenu(true);
        super.onResume();
    }
}
