/*
 * Records that the user cancelled the boot countdown: it commits notification_canceled = true to
 * the boot preferences, which BootService polls once a second and clears before each new
 * countdown.
 */
package com.zalmeren.voltagecontrol;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class BootCancelService extends IntentService {


    public BootCancelService() {
        super("BootServiceCanceller");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences prefs = getSharedPreferences("boot", MODE_PRIVATE);
        prefs.edit().putBoolean("notification_canceled", true).commit();
        Log.w("BootServiceCanceller", "user cancelled!");
    }
}
