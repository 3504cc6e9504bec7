package com.zalmeren.voltagecontrol.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * An {@link AppWidgetProvider} for the VoltageControl home screen widget.
 * Starts the {@link ProfilesSwitcher} {@link android.app.Service}
 */
public class VCWidgetProvider extends AppWidgetProvider {

    /**
     * Every periodic or initial update starts the service, which redraws the widget and applies no
     * profile, because this intent has no extras.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        context.startService(new Intent(context, ProfilesSwitcher.class));
    }
}
