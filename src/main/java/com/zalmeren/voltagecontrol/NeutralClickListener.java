package com.zalmeren.voltagecontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * This listener opens the XDA thread 829731, the support thread, in a browser when the
 * {@link CrashDialogFragment}'s button is pressed.
 */
final class NeutralClickListener implements DialogInterface.OnClickListener {

    final CrashDialogFragment fragment;

    NeutralClickListener(CrashDialogFragment fragment) {

        this.fragment = fragment;
    }

    /**
     * startActivity throws ActivityNotFoundException when no app can view the link. Unlike the
     * negative button, this does not finish the activity.
     */
    public final void onClick(DialogInterface dialog, int which) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://forum.xda-developers.com/showthread.php?t=829731"));
        fragment.startActivity(intent);
    }
}
