/*
 * Shows a dialog with a text field that adds a new profile to the shared profile manager.
 * onCreateDialog builds the dialog from the profile_dialog layout, stores the input manager and
 * text field in fields, and routes the OK and Cancel buttons back to onClick.
 * NewProfileShowListener reads those same two fields when the dialog appears, so they must be set
 * before it is shown. onClick rejects a name that is empty, contains a slash or is already a
 * profile; otherwise it adds the name, hides the keyboard, dismisses and refreshes the profile
 * list when its adapter exists.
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

final class CreateProfileDialogFragment extends DialogFragment implements OnClickListener {

	/**
	 * Both fields are assigned in onCreateDialog and read by onClick and NewProfileShowListener;
	 * they stay null until the dialog is created.
	 */
	InputMethodManager inputMethodManager;
	TextView editText;

	static CreateProfileDialogFragment newInstance(String name) {
		CreateProfileDialogFragment frag = new CreateProfileDialogFragment();
		Bundle args = new Bundle();
		args.putString("name", name);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public final void onClick(View v) {
		if(v.getId() == R.id.profile_ok) {
			String input = editText.getText().toString();
			// ProfileManager uses each profile name as a SharedPreferences file name, and a slash
			// is refused here along with duplicates and the empty string.
			if(MainActivity.profileManager.getProfileNames().contains(input) || input.equals("") || input.contains("/")) {
				// Shake the dialog to reject a duplicate or invalid name
				View view = (View) v.getParent().getParent().getParent().getParent().getParent();
				// Moves from 7 pixels left to 7 pixels right; 12 ms per pass with 5 reversed
				// repeats gives 6 passes, about 72 ms of shaking.
				Animation shake = new TranslateAnimation(-7, 7, 0,0);
				shake.setDuration(12);
				shake.setRepeatMode(Animation.REVERSE);
				shake.setRepeatCount(5);
				shake.setInterpolator(AnimationUtils.loadInterpolator((Context) getSupportActivity(),
				android.R.anim.overshoot_interpolator));
				view.startAnimation(shake);
			} else  {
				MainActivity.profileManager.addProfile(input);
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				dismiss();
				// The list adapter is a static field that may be null, so the list is refreshed
				// only when one is set.
				if(ProfileListDialogFragment.adapter != null) ProfileListDialogFragment.adapter.notifyDataSetChanged();
			}
		} else if(v.getId() == R.id.profile_cancel) {
			// Like OK, cancel hides the keyboard before dismissing.
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			dismiss();
		}
		
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder((Context) getSupportActivity());
		inputMethodManager = (InputMethodManager) getSupportActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		builder.setTitle(getResources().getString(R.string.new_profile));
		builder.setMessage(getResources().getString(R.string.enter_name_));
		LinearLayout linear = (LinearLayout) MainActivity.inflater.inflate(R.layout.profile_dialog, null);
		editText = (TextView) linear.findViewById(R.id.profile_edit_text);
		editText.setText("");
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(linear);
		builder.setInverseBackgroundForced(true);

		Button ok = (Button) linear.findViewById(R.id.profile_ok);
		Button cancel = (Button) linear.findViewById(R.id.profile_cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);

		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new NewProfileShowListener(this));
		return dialog;
	}
}
