package com.zalmeren.voltagecontrol;

import android.content.Context;
import android.content.DialogInterface;

/**
 * This listener continues the startup of {@link InitActivity} and saves
 * the <code>accepted</code> status to the activity preferences.
 */
final class AcceptDisclaimerListener implements DialogInterface.OnClickListener {

    final InitActivity activity;

    AcceptDisclaimerListener(InitActivity activity) {

        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {

        // Startup continues before the flag is written; the flag is committed synchronously to the
        // activity's private preferences.
        activity.continueStartup();
        activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("accepted", true).commit();
    }
}
