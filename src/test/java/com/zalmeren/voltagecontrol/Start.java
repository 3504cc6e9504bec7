package com.zalmeren.voltagecontrol;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the host's part only. Starts InitActivity in Robolectric on the device
 * stand-in, as a new user's first start, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Device.reset();
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        System.out.println("== screen ==");
        print(activity.getWindow().getDecorView());
        // Dialogs have their own windows outside the activity's decor view, so each is printed on
        // its own.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("== dialog ==");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // An invisible view is skipped with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only text views with non-empty text are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
