package com.zalmeren.voltagecontrol;

import android.content.DialogInterface;

/**
 * This listener closes the activity of the {@link CrashDialogFragment} when the button is
 * pressed.
 */
final class NegativeClickListener implements DialogInterface.OnClickListener {

    final CrashDialogFragment fragment;

    NegativeClickListener(CrashDialogFragment fragment) {

        this.fragment = fragment;
    }

    /**
     * The button ends the activity too, as cancelling does through CancelListener.
     */
    public final void onClick(DialogInterface dialog, int which) {

        fragment.getActivity().finish();
    }
}
