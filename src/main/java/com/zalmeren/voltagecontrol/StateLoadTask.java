package com.zalmeren.voltagecontrol;

import android.os.AsyncTask;
import android.os.Handler;

/**
 * An {@link AsyncTask} that reads the CPU's current frequency through the shell and shows it in
 * {@link GeneralFragment#currentFrequencyText}. A second after each reading the next one starts,
 * until the task that GeneralFragment started is cancelled. Each reading is a task of its own,
 * so other tasks, which run one after another, are not held up behind the page.
 */
final class StateLoadTask extends AsyncTask implements Runnable {

    // The task GeneralFragment keeps and cancels; every later reading checks it.
    final StateLoadTask first;

    /**
     * The fragment is not kept; the label is reached through GeneralFragment's static field.
     */
    StateLoadTask(GeneralFragment fragment) {

        this.first = this;
    }

    private StateLoadTask(StateLoadTask first) {

        this.first = first;
    }

    protected final Object doInBackground(Object[] params) {

        // Runs off the UI thread. runCommand is synchronized, so this may wait behind another
        // command.
        return ShellHelper.shell.runCommand("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq").trim();
    }

    /**
     * Shows the reading in MHz, e.g. "1200 MHz", and schedules the next one. A reading that is not
     * a number (root refused, or the file read while it was rewritten) leaves the label as it is.
     */
    protected final void onPostExecute(Object result) {

        if (!first.isCancelled()) {
            if (((String) result).matches("\\d+")) GeneralFragment.currentFrequencyText.setText(Integer.parseInt((String) result) / 1000 + " MHz");
            // onPostExecute runs on the UI thread, so this Handler posts there and run() executes
            // the next task from it.
            new Handler().postDelayed(this, 1000);
        }
    }

    /**
     * Starts the next reading unless the page was paused meanwhile.
     */
    public final void run() {

        if (!first.isCancelled()) {
            // An AsyncTask runs only once, so each reading needs a new task. All of them share
            // first so they see the cancel.
            new StateLoadTask(first).execute();
        }
    }
}
