/*
 * Shows the recovery instructions as a dialog: OK hands this fragment to RecoveryFileCopyListener,
 * and cancel has no listener, so it only closes the dialog.
 */
package com.zalmeren.voltagecontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class RecoveryInstructionsFragment extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder((Context) this.getSupportActivity())
        .setTitle(getResources().getString(R.string.recovery_instructions))
        .setIcon(android.R.drawable.ic_popup_reminder)
        .setMessage(getResources().getString(R.string.recovery_instructions_))
        .setInverseBackgroundForced(true).setPositiveButton(getResources().getString(R.string.ok), new RecoveryFileCopyListener(this))
        .setNegativeButton(getResources().getString(R.string.cancel), null).create();
  }
}
