package com.zalmeren.voltagecontrol;

import android.content.DialogInterface;

/**
 * This listener closes the activity of the {@link CrashDialogFragment} if the dialog is
 * cancelled.
 */
final class CancelListener implements DialogInterface.OnCancelListener {

    final CrashDialogFragment fragment;

    CancelListener(CrashDialogFragment fragment) {

        this.fragment = fragment;
    }

    /**
     * Cancelling ends the activity as well, so the crash dialog never leaves it running behind.
     */
    public final void onCancel(DialogInterface dialog) {

        fragment.getActivity().finish();
    }
}
