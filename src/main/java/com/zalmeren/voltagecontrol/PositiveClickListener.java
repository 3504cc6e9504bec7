package com.zalmeren.voltagecontrol;

import android.content.DialogInterface;

/**
 * This listener sends the bug report of the {@link CrashDialogFragment}'s throwable when the
 * button is pressed.
 */
final class PositiveClickListener implements DialogInterface.OnClickListener {

    final CrashDialogFragment fragment;

    PositiveClickListener(CrashDialogFragment fragment) {

        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialog, int which) {

        // t is read at the press, so the throwable the fragment holds then is the one reported.
        CrashDialogFragment.sendBugReport(fragment, fragment.t);
    }
}
