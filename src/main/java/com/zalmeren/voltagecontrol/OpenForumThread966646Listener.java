package com.zalmeren.voltagecontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * This listener opens the XDA thread 966646 in a browser
 * and finishes the {@link InitActivity}.
 */
final class OpenForumThread966646Listener implements DialogInterface.OnClickListener {

    final InitActivity activity;

    OpenForumThread966646Listener(InitActivity activity) {

        this.activity = activity;
    }

    /**
     * The browser is started before finish() so the intent is sent while the activity is still
     * alive.
     */
    public final void onClick(DialogInterface dialog, int which) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://forum.xda-developers.com/showthread.php?t=966646"));
        activity.startActivity(intent);
        activity.finish();
    }
}
