package com.zalmeren.voltagecontrol;

import android.content.DialogInterface;

/**
 * This listener finishes the {@link InitActivity} when the button is pressed.
 */
final class FinishActivityListener implements DialogInterface.OnClickListener {

    final InitActivity activity;

    FinishActivityListener(InitActivity activity) {

        this.activity = activity;
    }

    /**
     * Pressing the button closes the activity.
     */
    public final void onClick(DialogInterface dialog, int which) {

        activity.finish();
    }
}
