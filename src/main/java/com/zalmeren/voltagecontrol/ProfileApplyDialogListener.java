/*
 * Handles the choice made in a dialog list: item 0 hands the current MainActivity to
 * MainActivity.writeInitdScript, while any other item stores the current profile for boot in the
 * "boot" preferences and confirms this in a toast; the dialog is dismissed afterwards in both
 * cases.
 */
package com.zalmeren.voltagecontrol;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * This {@link DialogInterface.OnClickListener OnClickListener} handles the choice
 * between applying the current profile of {@link MainActivity} now (item 0)
 * or at boot.
 */
final class ProfileApplyDialogListener implements DialogInterface.OnClickListener {

    final Context context;
    final MainActivity mainActivity;

    ProfileApplyDialogListener(MainActivity activity, Context context) {

        this.mainActivity = activity;
        this.context = context;
    }

    public final void onClick(DialogInterface dialog, int which) {

        // Any index other than 0 takes the else branch, not only index 1.
        if (which == 0)
            MainActivity.writeInitdScript(mainActivity);
        else {
            // The flag and the profile name go into one edit and a single commit; the toast below
            // reads getCurrentProfile again for its message.
            mainActivity.getSharedPreferences("boot", Context.MODE_PRIVATE).edit().
                    putBoolean("apply_on_boot", true).
                    putString("boot_profile", MainActivity.profileManager.getCurrentProfile()).commit();
            Toast.makeText(context, context.getString(R.string.profile) + " \"" + MainActivity.profileManager.getCurrentProfile() + "\" " + context.getString(R.string.will_be_applied_at_boot_), Toast.LENGTH_LONG).show();
        }
        dialog.dismiss();
    }
}
