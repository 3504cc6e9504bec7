/*
 * An IntentService that refreshes the home screen widget. When an intent carries extras, it loads
 * the profile named in next through ProfileApplier. It then reads selected_profile and the
 * "::"-separated profiles list from the profiles preferences. It sets the widget icon to launch
 * InitActivity, points the switcher button at this service with the profile after the selected one
 * (wrapping to the first), and shows the selected name.
 */
package com.zalmeren.voltagecontrol.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.zalmeren.voltagecontrol.InitActivity;
import com.zalmeren.voltagecontrol.ProfileApplier;
import com.zalmeren.voltagecontrol.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A service for the home screen widget. It applies the profile passed in the
 * <code>next</code> extra, displays the current profile and points the switcher
 * button at the following saved profile.
 */
public class ProfilesSwitcher extends IntentService {

    List<String> profiles;
    String selectedProfile;

    public ProfilesSwitcher() {

        super("WidgetService");
    }

    /**
     * The list is created once per service instance; because IntentService handles intents one
     * after another on the same instance, it is filled anew for each intent.
     */
    @Override
    public void onCreate() {

        profiles = new ArrayList<String>();
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.i("WidgetService", "handling intent");

        Bundle extras = intent.getExtras();
        // VCWidgetProvider starts this service with no extras, so a plain widget update only
        // redraws; extras without next pass null to loadProfile.
        if (extras != null) {
            String nextProfile = extras.getString("next");
            ProfileApplier profileApplier = new ProfileApplier(this);
            // Any failure while loading is printed and skipped, so the widget is still refreshed.
            try {
                profileApplier.loadProfile(nextProfile);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            Log.i("WidgetService", "switching to profile: \"" + nextProfile + "\"");
        }

        // Read after the load step, so a selection stored during the load is the one displayed.
        selectedProfile = getApplication().getSharedPreferences("profiles", Context.MODE_PRIVATE).getString("selected_profile", "Default");

        ComponentName thisWidget = new ComponentName(this, VCWidgetProvider.class);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        Intent launchMain = new Intent(this, InitActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent per target and replaces
        // its extras on each refresh.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchMain, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_icon, pendingIntent);

        Intent switchIntent = new Intent(this, ProfilesSwitcher.class);
        profiles.clear();
        // The default "Default::" splits to ["Default"], because String.split drops trailing empty
        // strings, which gives a size of 1.
        profiles.addAll(Arrays.asList(getApplication().getSharedPreferences("profiles", Context.MODE_PRIVATE).getString("profiles", "Default::").split("::")));
        int i;
        // With a single profile no next extra is set, so the switcher only redraws. For A::B::C
        // with C selected, i is 2, which is not below 2, so next wraps to A; a selected name
        // missing from the list gives -1, so next is the first profile.
        if (profiles.size() > 1) {
            if ((i = profiles.indexOf(selectedProfile)) < profiles.size() - 1)
                switchIntent.putExtra("next", profiles.get(i + 1));
            else
                switchIntent.putExtra("next", profiles.get(0));
        }
        pendingIntent = PendingIntent.getService(this, 0, switchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_switcher, pendingIntent);

        remoteViews.setTextViewText(R.id.widget_profile_display, selectedProfile);

        appWidgetManager.updateAppWidget(thisWidget, remoteViews);

        stopSelf();
    }
}
