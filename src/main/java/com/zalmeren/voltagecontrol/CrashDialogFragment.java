/*
 * After a crash, asks the user whether to send a report and builds that report. onCreateDialog
 * shows yes, no and support-thread buttons plus a cancel listener, each handed this fragment;
 * sendBugReport puts the app version, a dump of the voltage_control preferences and the stack
 * trace of the given throwable into a plain-text send intent.
 */
package com.zalmeren.voltagecontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

public class CrashDialogFragment extends DialogFragment {

    /**
     * Set through the second constructor; the no-argument constructor, which the framework uses
     * when it re-creates the fragment, leaves it null.
     */
    Throwable t;

    public CrashDialogFragment() {
        super();
    }

    public  CrashDialogFragment(Throwable t) {
        super();
        this.t = t;
    }

    // Sends a bug report by e-mail, preferring a Gmail client when one is installed.
    static void sendBugReport(CrashDialogFragment fragment, Throwable t) {
        Intent report = new Intent(Intent.ACTION_SEND);
        report.setType("text/plain");
        report.putExtra(Intent.EXTRA_SUBJECT, "VoltageControl Bug Report");
        String version = fragment.getResources().getString(R.string.version);
        String state = dumpPreferences(fragment.getSupportActivity().getSharedPreferences("voltage_control", Context.MODE_PRIVATE));
        StringWriter stackTrace = new StringWriter();
        t.printStackTrace(new PrintWriter(stackTrace));
        report.putExtra(Intent.EXTRA_TEXT,
                "VoltageControl " + version + "\nApplication state:\n\n" + state + "\n\n" + stackTrace.toString());
        report.putExtra(Intent.EXTRA_EMAIL, new String[]{"bugreports@voltage-app.example"});
        // Every activity able to handle the send intent is checked and the last one passing either
        // test wins; naming its class sends straight to that app, otherwise a chooser titled with
        // crashed_email_error_report lets the user pick.
        List<ResolveInfo> matches = fragment.getSupportActivity().getPackageManager().queryIntentActivities(report, 0);
        ResolveInfo gmail = null;
        for (ResolveInfo candidate : matches) {
            if (candidate.activityInfo.packageName.endsWith(".gm")
                    || candidate.activityInfo.name.toLowerCase().contains("gmail")) {
                gmail = candidate;
            }
        }
        if (gmail != null) {
            report.setClassName(gmail.activityInfo.packageName, gmail.activityInfo.name);
            fragment.startActivity(report);
        } else {
            fragment.startActivity(Intent.createChooser(report,
                    fragment.getActivity().getString(R.string.crashed_email_error_report)));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog uses the support activity as its context, and every button text is read from
        // that activity's resources.
        return new AlertDialog.Builder((Context) getSupportActivity())
                .setMessage(getSupportActivity().getResources().getString(R.string.we_have_crashed))
                .setTitle(getSupportActivity().getResources().getString(R.string.we_have_crashed_title))
                .setPositiveButton(getSupportActivity().getResources().getString(R.string.yes), new PositiveClickListener(this))
                .setNegativeButton(getSupportActivity().getResources().getString(R.string.no), new NegativeClickListener(this))
                .setOnCancelListener(new CancelListener(this))
                .setNeutralButton(getSupportActivity().getResources().getString(R.string.support_thread), new NeutralClickListener(this))
                .create();
    }

    /**
     * Writes every stored key and value as "key --> value" with a blank line between entries, e.g.
     * "is_plus --> true"; empty preferences give an empty string.
     */
    static String dumpPreferences(SharedPreferences prefs) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            builder.append(entry.getKey()).append(" --> ").append(entry.getValue()).append("\n\n");
        }
        return builder.toString();
    }

}
