package com.zalmeren.voltagecontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * This listener opens the XDA thread 829731 in a browser
 * and finishes the {@link InitActivity}.
 */
final class OpenForumThread829731ExitListener implements DialogInterface.OnClickListener {

    final InitActivity activity;

    OpenForumThread829731ExitListener(InitActivity activity) {

        this.activity = activity;
    }

    /**
     * Same behavior as OpenForumThread829731Listener.
     */
    public final void onClick(DialogInterface dialog, int which) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://forum.xda-developers.com/showthread.php?t=829731"));
        activity.startActivity(intent);
        activity.finish();
    }
}
