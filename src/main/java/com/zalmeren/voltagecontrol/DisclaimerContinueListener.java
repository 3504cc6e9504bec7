package com.zalmeren.voltagecontrol;

import android.content.DialogInterface;

/**
 * This listener continues the startup of {@link InitActivity} when the button is pressed.
 */
final class DisclaimerContinueListener implements DialogInterface.OnClickListener {

    final InitActivity activity;

    DisclaimerContinueListener(InitActivity activity) {

        this.activity = activity;
    }

    /**
     * Continues startup without storing the accepted flag.
     */
    public final void onClick(DialogInterface dialog, int which) {

        activity.continueStartup();
    }
}
