/*
 * When the create-profile dialog appears, forces the soft keyboard up for the fragment's text
 * field and then sends a HIDE_NOT_ALWAYS request, which leaves a keyboard shown with SHOW_FORCED
 * in place.
 */
package com.zalmeren.voltagecontrol;

import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.view.inputmethod.InputMethodManager;

final class NewProfileShowListener implements OnShowListener {

	final CreateProfileDialogFragment fragment;
	
	NewProfileShowListener(CreateProfileDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onShow(DialogInterface dialog) {
        fragment.inputMethodManager.showSoftInput(fragment.editText, InputMethodManager.SHOW_FORCED);
        fragment.inputMethodManager.hideSoftInputFromWindow(fragment.editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
