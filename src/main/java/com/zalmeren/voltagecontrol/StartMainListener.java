package com.zalmeren.voltagecontrol;

import android.content.DialogInterface;

/**
 * This listener starts the main activity intent and finishes
 * the {@link InitActivity} with a fade transition.
 */
final class StartMainListener implements DialogInterface.OnClickListener {

    final InitActivity activity;

    StartMainListener(InitActivity activity) {

        this.activity = activity;
    }

    /**
     * mainIntent is a static field and must already be set; finish() comes before the transition
     * override so the fade applies to closing this activity.
     */
    public final void onClick(DialogInterface dialog, int which) {

        activity.startActivity(InitActivity.mainIntent);
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
