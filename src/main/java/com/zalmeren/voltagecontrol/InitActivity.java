/*
 * Startup screen that shows a disclaimer (dialog 3) and one-time recovery instructions (dialog
 * 12), and otherwise goes straight to continueStartup, which runs RootCheckTask over every
 * SettingKey. Both acceptance flags live in the activity's own private preferences, apart from the
 * shared voltage_control store. onCreateDialog builds each dialog by id, including the
 * unsupported-kernel (0) and no-root (1) dialogs, and their buttons are handled by the listener
 * classes passed this activity.
 */
package com.zalmeren.voltagecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.widget.TextView;

public class InitActivity extends Activity {

	static Intent mainIntent = null;
	ShellExecutor shell;

	TextView statusText;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	Context context;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.init);
		context = this;
		super.onCreate(savedInstanceState);
		preferences = this
				.getSharedPreferences("voltage_control", Context.MODE_PRIVATE);
		// clear() only queues removal of every key in voltage_control; nothing is deleted until
		// this editor is committed.
		editor = preferences.edit().clear();
		boolean accepted = this.getPreferences(Context.MODE_PRIVATE).getBoolean(
				"accepted", false);
		boolean acceptedRecovery = this.getPreferences(Context.MODE_PRIVATE)
				.getBoolean("accepted_recovery", false);
		if (!accepted) {
			showDialog(3);
		}
		// accepted_recovery is written as soon as the dialog is shown, so the recovery
		// instructions appear on one launch only, whatever button is pressed.
		if (!acceptedRecovery) {
			showDialog(12);
			this.getPreferences(Context.MODE_PRIVATE).edit()
					.putBoolean("accepted_recovery", true).commit();
		}
		// When either dialog was shown, onCreate does not call continueStartup.
		if (accepted && acceptedRecovery) {
			continueStartup();
		}
	}

	final void continueStartup() {
		shell = ShellExecutor.INSTANCE;
		this.statusText = (TextView) this.findViewById(R.id.progressTextView);
		// Every SettingKey value goes to RootCheckTask, which is given this activity.
		new RootCheckTask(this).execute(SettingKey.values());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;
		AlertDialog.Builder builder;
		switch (id) {
		case 0:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.bkernel_text);
			builder.setCancelable(true).setOnCancelListener(new ExitOnCancelListener(this));
			// The limited-mode button appears only when the stored UV_MV_TABLE has at least two
			// lines: "a\nb" splits into 2 parts and shows it, while an empty or one-line value
			// gives 1 part and hides it.
			if (preferences.getString(SettingKey.UV_MV_TABLE.getKey(), "").split("\n").length > 1) {
				builder.setNegativeButton(getResources().getString(R.string.start_in_limited_mode),
					new StartMainListener(this));
			}
			
			builder.setNeutralButton(
					getResources().getString(R.string.list_of_kernels_on_xda_developers),
					new OpenForumThread966646Listener(this));

			builder.setTitle(getResources().getString(
					R.string.unsupported_kernel_detected));
			alertDialog = builder.create();
			break;
		case 1: // no root access
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.nosu_text);
			builder.setNegativeButton(getResources().getString(R.string.exit),
					new FinishActivityListener(this));
			builder.setNeutralButton(
					getResources().getString(R.string.more_info),
					new OpenForumThread829731Listener(this));
			builder.setTitle(getResources().getString(R.string.no_root_available));
			// Not cancelable, so the dialog can be left only through its buttons; the same holds
			// for dialog 3.
			builder.setCancelable(false);
			alertDialog = builder.create();
			break;
		case 12:
			alertDialog = new AlertDialog.Builder(this)
					.setTitle(
							getResources().getString(
									R.string.recovery_instructions))
					.setIcon(android.R.drawable.ic_popup_reminder)
					.setMessage(
							getResources().getString(
									R.string.recovery_instructions_))
					.setInverseBackgroundForced(true)
					.setPositiveButton("Ok", new CopyRecoveryZipListener(this))
					.setNegativeButton(getResources().getString(R.string.cancel), new DisclaimerContinueListener(this))
					.setOnCancelListener(new DisclaimerCancelListener(this)).create();

			break;
		case 3:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.if_something_goes_wrong_));

			builder.setMessage(new SpannableString(getResources().getString(R.string.new_improved)));
			builder.setPositiveButton(
					getResources().getString(R.string.visit_thread), new OpenForumThread829731ExitListener(this));
			builder.setNegativeButton(
					getResources().getString(R.string.ok_i_got_it_), new AcceptDisclaimerListener(this));
			builder.setCancelable(false);
			alertDialog = builder.create();
			break;
		}
		// Ids with no case leave alertDialog null.
		return alertDialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
