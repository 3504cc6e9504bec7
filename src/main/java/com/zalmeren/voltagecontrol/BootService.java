/*
 * Runs a cancellable countdown after boot and then applies the named profile. BootReciever starts
 * it with a profile_name extra; an ongoing notification updates each second, and tapping it starts
 * BootCancelService, which sets the flag this loop polls. Afterwards the profile is either loaded
 * through ProfileApplier or reported as not applied, and that result is shown for ten seconds
 * before being removed.
 */
package com.zalmeren.voltagecontrol;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class BootService extends IntentService  {


    public BootService() {
        super("BootService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // The receiver stores the name as a String, so the CharSequence read here is that String;
        // a missing or empty name skips all work.
        String profileName = (String) intent.getCharSequenceExtra("profile_name");
        final int DELAY = 15;
        if (profileName!= null && profileName.length() !=0 ) {
            Log.i("BootService", "starting countdown for profile + \"" + profileName + "\"");
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification notification = new Notification(R.drawable.ic_stat_boot_notification, "Applying profile \"" + profileName + "\"", 0);
            PendingIntent cancelIntent = PendingIntent.getService(getApplicationContext(), 0, new Intent(this, BootCancelService.class), 0);
            notification.setLatestEventInfo(this, "Applying profile \"" + profileName + "\"", "", cancelIntent);
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            SharedPreferences prefs = getSharedPreferences("boot", MODE_PRIVATE);
            // The flag is removed before the notification appears, so a cancel left over from an
            // earlier boot cannot stop this countdown at once.
            prefs.edit().remove("notification_canceled").commit();
            notificationManager.notify(1, notification);
            // With DELAY 15 the loop runs 16 times, i from 15 down to 0; the flag is checked
            // before each one-second sleep, so a cancel takes effect within about a second and the
            // full wait is about 16 seconds.
            for (int i = DELAY; i >= 0 ; i--){
                //break if we are cancelled
                if (prefs.getBoolean("notification_canceled", false)) break;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                notification.setLatestEventInfo(this, "Selected profile \"" + profileName + "\"", "Applying in: " + String.valueOf(i) + " seconds. Touch to cancel.", PendingIntent.getService(getApplicationContext(), 0, new Intent(this, BootCancelService.class), 0));
                notificationManager.notify(1, notification);
            }
            notificationManager.cancel(1);
            notification = new Notification(R.drawable.ic_stat_boot_notification, "Profile \"" + profileName + "\" applied", 0);
            notification.flags = -1;
            // The flag is read again because the loop ends either by break on cancel or by running
            // out; only an unset flag loads the profile.
            if (!prefs.getBoolean("notification_canceled", false)) {
                //apply profile
                String result = "applied";
                try {
                    new ProfileApplier(this).loadProfile(profileName);
                } catch (Throwable e) {
                    // A failure while applying is printed, and the notification says so.
                    e.printStackTrace();
                    result = "not applied";
                }
                notification = new Notification(R.drawable.ic_stat_boot_notification, "Profile \"" + profileName + "\" " + result, System.currentTimeMillis());
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(this, InitActivity.class), 0);
                notification.setLatestEventInfo(this, "Profile \"" + profileName + "\" " + result, "Touch to review", contentIntent);
            } else {
                notification = new Notification(R.drawable.ic_stat_boot_notification, "Profile \"" + profileName + "\" not applied", System.currentTimeMillis());
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(this, InitActivity.class), 0);
                notification.setLatestEventInfo(this, "Profile \"" + profileName + "\" not applied", "Touch to review", contentIntent);
            }
            // The result uses id 0 while the countdown used id 1, which was cancelled above; the
            // ten-second sleep keeps it visible and blocks only the IntentService worker thread.
            notificationManager.notify(0, notification);
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            notificationManager.cancel(0);

        }
        else {
            Log.i("BootService", "no profile to apply");
        }
    }
}
