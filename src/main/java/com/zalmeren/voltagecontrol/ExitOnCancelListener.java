package com.zalmeren.voltagecontrol;

import android.content.DialogInterface;

/**
 * This listener exits the parent {@link InitActivity} if a dialog using this listener is cancelled.
 */
final class ExitOnCancelListener implements DialogInterface.OnCancelListener {

    final InitActivity activity;

    ExitOnCancelListener(InitActivity activity) {

        this.activity = activity;
    }

    /**
     * Cancelling the dialog closes the whole activity.
     */
    public final void onCancel(DialogInterface dialog) {

        activity.finish();
    }
}
