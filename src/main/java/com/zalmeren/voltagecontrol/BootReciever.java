/*
 * When boot completes, starts BootService with the saved boot profile name if applying on boot is
 * enabled; other broadcast actions are ignored.
 */
package com.zalmeren.voltagecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReciever extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Log.i("BootReciever", "boot intent recieved");
            // Both settings live in the boot preferences; apply_on_boot defaults to false and
            // boot_profile to an empty string, so an unset profile logs the "no boot profile
            // selected" warning instead of starting the service.
            if (context.getSharedPreferences("boot", Context.MODE_PRIVATE).getBoolean("apply_on_boot", false)){
                String profileName = context.getSharedPreferences("boot", Context.MODE_PRIVATE).getString("boot_profile", "");
                if (profileName.length() != 0 ){
                    Log.i("BootReciever", "applying profile: \"" + profileName + "\"");
                    Intent i = new Intent(context, BootService.class);
                    i.putExtra("profile_name", profileName);
                    context.startService(i);
                }
                else {
                    Log.w("BootReciever", "no boot profile selected");
                }

            }
            else {
                Log.i("BootReciever", "boot settings disabled");
            }
			
        }
    }
}
