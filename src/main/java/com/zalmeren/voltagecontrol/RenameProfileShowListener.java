/*
 * Requests the soft keyboard for the rename dialog's text field when the dialog appears, using the
 * fields that RenameProfileDialogFragment sets in onCreateDialog.
 */
package com.zalmeren.voltagecontrol;

import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.view.inputmethod.InputMethodManager;

final class RenameProfileShowListener implements OnShowListener {

	final RenameProfileDialogFragment fragment;
	
	RenameProfileShowListener(RenameProfileDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onShow(DialogInterface dialog) {
        fragment.inputMethodManager.showSoftInput(fragment.editText, InputMethodManager.SHOW_IMPLICIT);

	}

}
