/*
 * Shows a dialog that renames the profile whose name is passed to newInstance. onCreateDialog
 * prefills the text field with that name, stores the input manager and field for onClick and
 * RenameProfileShowListener, and routes both buttons to onClick. OK rejects a name that is empty,
 * contains a slash or is already in the profile list adapter, with a shake and a short toast.
 * Otherwise it asks ProfileManager to rename, hides the keyboard, dismisses and refreshes the
 * list.
 */
package com.zalmeren.voltagecontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

final class RenameProfileDialogFragment extends DialogFragment implements OnClickListener {

	InputMethodManager inputMethodManager;
	TextView editText;

	/**
	 * The name key holds the profile being renamed, and onClick passes it to renameProfile as the
	 * old name.
	 */
	public static RenameProfileDialogFragment newInstance(String name) {
		RenameProfileDialogFragment frag = new RenameProfileDialogFragment();
		Bundle args = new Bundle();
		args.putString("name", name);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public final void onClick(View v) {
		if (v.getId() == R.id.profile_ok) {
			String input = editText.getText().toString();
			// Checks against the list adapter's names, which needs
			// ProfileListDialogFragment.adapter to be set; submitting the unchanged name counts as
			// a duplicate and is rejected.
			if (ProfileListDialogFragment.adapter.profileNames.contains(input) || input.equals("") || input.contains("/")) {
				// Shake the dialog to reject a duplicate or invalid name
				View view = (View) v.getParent().getParent().getParent().getParent().getParent();
				// This is the same shake as the create dialog: 6 passes of 12 ms between 7 pixels
				// left and right.
				Animation shake = new TranslateAnimation(-7, 7, 0, 0);
				shake.setDuration(12);
				shake.setRepeatMode(Animation.REVERSE);
				shake.setRepeatCount(5);
				shake.setInterpolator(AnimationUtils.loadInterpolator((Context) getSupportActivity(), android.R.anim.overshoot_interpolator));
				view.startAnimation(shake);
				Toast.makeText((Context) getSupportActivity(), getResources().getString(R.string.invalid_name_), Toast.LENGTH_SHORT).show();
			} else {
				// The old name comes from the arguments, not the text field, so editing the field
				// cannot change which profile is renamed.
				MainActivity.profileManager.renameProfile(getArguments().getString("name"), input);
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				dismiss();
				ProfileListDialogFragment.adapter.notifyDataSetChanged();
			}
		} else if (v.getId() == R.id.profile_cancel) {
			// Hides the keyboard while the dialog's window token is still valid, then dismisses.
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			dismiss();
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder((Context) getSupportActivity());
		inputMethodManager = (InputMethodManager) getSupportActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		LinearLayout linear = (LinearLayout) MainActivity.inflater.inflate(R.layout.profile_dialog, null);
		editText = (TextView) linear.findViewById(R.id.profile_edit_text);
		builder.setTitle(getResources().getString(R.string.rename_profile));
		builder.setMessage(getResources().getString(R.string.enter_new_profile_name_));
		// The field is prefilled with the current name, which the OK check rejects until it is
		// changed.
		editText.setText(getArguments().getString("name"));
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(linear);
		builder.setInverseBackgroundForced(true);

		Button ok = (Button) linear.findViewById(R.id.profile_ok);
		Button cancel = (Button) linear.findViewById(R.id.profile_cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);

		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new RenameProfileShowListener(this));
		return dialog;
	}
}
