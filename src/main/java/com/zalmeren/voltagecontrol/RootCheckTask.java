/*
 * Runs the startup checks for InitActivity off the UI thread and then sends the user on.
 * doInBackground uses the activity's shared editor to record whether two named packages are
 * installed. When the activity's shell reports root, it also writes a scheduler script to the app
 * files, makes it executable and stores the trimmed output of each SettingKey command, committing
 * once at the end. On the UI thread, onPostExecute reads support_root from activity.preferences
 * and either starts MainActivity or shows dialog 1 with a red status message.
 */
package com.zalmeren.voltagecontrol;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * An {@link AsyncTask} that looks for the companion packages, checks for root access
 * and, if available, writes the scheduler script and stores the current setting values
 * in the preferences. Afterwards it starts {@link MainActivity} or shows the failure dialog.
 */
final class RootCheckTask extends AsyncTask {

    final InitActivity activity;

    RootCheckTask(InitActivity activity) {

        this.activity = activity;
    }

    protected final void onPreExecute() {
    }

    protected final Object doInBackground(Object[] params) {

        return initializePreferences();
    }

    protected final void onProgressUpdate(Object[] values) {

        // The values must be Strings, or the cast throws ClassCastException; only the first
        // message is shown.
        String[] messages = (String[]) values;
        activity.statusText.setText(messages[0]);
    }

    protected final void onPostExecute(Object result) {

        // With a default of false, a missing key counts as no root access.
        if (activity.preferences.getBoolean("support_root", false)) {
            // The intent is kept in the static InitActivity.mainIntent, which StartMainListener
            // also starts.
            InitActivity.mainIntent = new Intent(activity.context, MainActivity.class);
            activity.startActivity(InitActivity.mainIntent);
            activity.finish();
            // Called after finish so the fade replaces the default transition.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            activity.statusText.setTextColor(Color.RED);
            activity.statusText.setText(activity.getResources().getString(R.string.root_permissions_not_acquired_));
            Toast.makeText(activity.context, activity.getResources().getString(R.string.root_permissions_not_acquired_), Toast.LENGTH_LONG).show();
            activity.showDialog(1);
        }
    }

    private Void initializePreferences() {

        List<ApplicationInfo> packageList = activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        int i = 0;
        // Stops at the first match, so afterwards i < size means the package was found.
        while (i<packageList.size() && !(packageList.get(i).packageName.equals("com.zalmeren.voltagecontrol.plus"))) {
            i++;
        }
        if (i < packageList.size()) {
            // is_plus is written here only when the package is found, whereas extweaker below is
            // written as either true or false.
            activity.editor.putBoolean("is_plus", true);
        }
        i = 0;
        while (i<packageList.size() && !(packageList.get(i).packageName.equals("com.zalmeren.extweaks.app"))) {
            i++;
        }
        activity.editor.putBoolean("extweaker", (i < packageList.size()));

        if (activity.shell.isRooted()) {
            activity.editor.putBoolean("support_root", true);

            try {
                // An IOException is swallowed, so the chmod and the setting reads still run when
                // the script could not be written.
                OutputStreamWriter fos = new OutputStreamWriter(activity.openFileOutput("set_scheduler.sh", Context.MODE_PRIVATE));
                fos.write("#!/system/bin/sh\n# Set \"$1\" scheduler for stl, bml and mmc\nfor i in `ls /sys/block/stl*` /sys/block/mtd* /sys/block/bml* /sys/block/mmcblk*\ndo\necho \"$1\" > $i/queue/scheduler\ndone");
                fos.close();
            } catch (IOException ignored) {
            }

            // The absolute path expects openFileOutput's directory at /data/data/<package>/files,
            // and SchedulerManager builds its command from the same path.
            activity.shell.runCommand("chmod 777 /data/data/com.zalmeren.voltagecontrol/files/set_scheduler.sh");

            for (SettingKey key : SettingKey.values()) {
                // Each SettingKey's toString is run as a shell command and its output is stored
                // under getKey(); an output of " cfq\n" is saved as "cfq".
                String result = activity.shell.runCommand(key.toString());
                activity.editor.putString(key.getKey(), result.trim());
            }
        }

        // A single commit covers the package flags and any root settings.
        activity.editor.commit();

        return null;
    }
}
