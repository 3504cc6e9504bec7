package com.zalmeren.voltagecontrol;

import android.content.DialogInterface;

/**
 * This listener continues the startup of {@link InitActivity} when the dialog is cancelled.
 */
final class DisclaimerCancelListener implements DialogInterface.OnCancelListener {

    final InitActivity activity;

    DisclaimerCancelListener(InitActivity activity) {

        this.activity = activity;
    }

    /**
     * Cancelling acts the same as pressing continue and records nothing.
     */
    public final void onCancel(DialogInterface dialog) {

        activity.continueStartup();
    }
}
