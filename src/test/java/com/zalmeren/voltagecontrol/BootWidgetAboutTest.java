/*
 * Robolectric tests that run the app against the device file tree rebuilt by Device and check what
 * each feature writes there. The features are the boot menu's two choices (an init.d script, and
 * the boot service with its countdown and cancel), deleting boot settings, copying the recovery
 * zip, the home-screen widget switching profiles, ProfileApplier, and the About page with and
 * without the plus package. Each test starts from Device.reset() and a MainActivity started as a
 * returning user. Menu clicks go through the activity's shadow and then advance the main looper so
 * posted work has run before the assertions. The ProviderUpdates shadow lets updates addressed to
 * the whole provider reach the widget the test created.
 */
package com.zalmeren.voltagecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zalmeren.voltagecontrol.widget.ProfilesSwitcher;
import com.zalmeren.voltagecontrol.widget.VCWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** About, boot settings, recovery instructions and the widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BootWidgetAboutTest.ProviderUpdates.class)
public class BootWidgetAboutTest {
    /**
     * The governor file is the effect most tests check to see whether settings or a profile were
     * applied.
     */
    private static final String GOVERNOR = "sys/devices/system/cpu/cpu0/cpufreq/scaling_governor";
    /**
     * Script location relative to the tree's root. The app shows it in the toast as
     * "/etc/init.d/S91voltctrl".
     */
    private static final String SCRIPT = "system/etc/init.d/S91voltctrl";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned when a test starts the app again after changing the device files.
     */
    private MainActivity main;

    @Before
    public void reset() throws Exception {
        // The tree must be fresh before startMain, because the start-up scan reads the device
        // files.
        Device.reset();
        main = Device.startMain();
    }

    private void menu(int id) {
        shadowOf(main).clickMenuItem(id);
        // Advancing the looper 100 ms lets work the menu item posts, including short delayed
        // posts, run before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private boolean notified(String text) {
        // Scans every notification posted so far, not only the latest one. String.valueOf turns a
        // missing ticker into "null" instead of throwing.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (String.valueOf(notification.tickerText).contains(text)) return true;
        }
        return false;
    }

    @Test
    public void initdScriptHoldsTheAppliedValuesAndIsDeleted() throws Exception {
        // Item 0 of the boot dialog writes the init.d script, and item 1 sets up the boot service.
        menu(R.id.boot);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        String script = Device.read(SCRIPT);
        // The expected values are the tree's defaults: 1200000 kHz as the max frequency and
        // ondemand as the governor.
        assertTrue(script.contains("echo \"1200000\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq"));
        assertTrue(script.contains("echo \"ondemand\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor"));
        assertTrue(script.contains("/sys/class/misc/gpu_clock_control/gpu_control"));
        assertTrue(script.contains("UV_mV_table"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\"/etc/init.d/S91voltctrl\""));
        // Run at boot, the script sets the applied values again.
        Device.write(GOVERNOR, "powersave\n");
        // The script runs with empty output, and its governor line puts back the applied ondemand
        // over the powersave written just before.
        assertEquals("", ShellExecutor.INSTANCE.runCommand("/system/etc/init.d/S91voltctrl"));
        assertEquals("ondemand\n", Device.read(GOVERNOR));

        // With the footer up, settings are unapplied: choosing the script is refused with a toast
        // and no script file is left.
        main.showFooter();
        menu(R.id.boot);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(app.getString(R.string.please_apply_settings_first_), ShadowToast.getTextOfLatestToast());
        assertFalse(Device.file(SCRIPT).exists());

        // A script is written by hand so the first "no boot" has a file to delete and the second
        // finds none.
        Device.write(SCRIPT, "#!/system/bin/sh\n");
        menu(R.id.noboot);
        assertFalse(Device.file(SCRIPT).exists());
        assertEquals(app.getString(R.string.boot_settings_deleted_), ShadowToast.getTextOfLatestToast());
        menu(R.id.noboot);
        assertEquals(app.getString(R.string.no_boot_settings_file_present_), ShadowToast.getTextOfLatestToast());

        // Without the voltage and GPU pages, their parts are cut from the script.
        new ProcessBuilder("rm", "-rf", Device.file("sys/class").getPath(),
                Device.file("sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table").getPath()).start().waitFor();
        // Started again so the scan sees the removed GPU directory and voltage table, and leaves
        // those pages out.
        main = Device.startMain();
        menu(R.id.boot);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        script = Device.read(SCRIPT);
        assertTrue(script.contains("scaling_governor"));
        // Neither the voltage table, nor the GPU block marker, nor the GPU control file may appear
        // anywhere in the script.
        assertFalse(script.contains("UV_mV_table") || script.contains("#GPU_BEGIN#") || script.contains("gpu_control"));
    }

    @Test
    public void initdScriptOnAKernelWithoutTheGeneralPage() throws Exception {
        // Removing the three frequency tables leaves the app without a general page. The script
        // must still carry the GPU and charge current lines with the tree's values.
        for (String table : new String[] {"stats/time_in_state", "scaling_available_frequencies", "frequency_voltage_table"}) {
            Device.file("sys/devices/system/cpu/cpu0/cpufreq/" + table).delete();
        }
        main = Device.startMain();
        menu(R.id.boot);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        String script = Device.read(SCRIPT);
        assertTrue(script.contains("echo \"160 260\" > /sys/class/misc/gpu_clock_control/gpu_control"));
        assertTrue(script.contains("echo \"650 450 450\" > /sys/class/misc/charge_current/charge_current"));
    }

    @Test
    public void bootServiceCountsDownAndAppliesUnlessCancelled() throws Exception {
        // The stored Default profile differs from the device's ondemand, so the test can tell
        // whether the profile was applied.
        app.getSharedPreferences("Default", 0).edit().putString("governor", "performance").commit();
        menu(R.id.boot);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\"Default\""));

        // The boot broadcast only starts BootService, which the test then takes from the
        // started-services queue and runs itself.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent boot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BootService.class.getName(), boot.getComponent().getClassName());

        // A started BootService posts a countdown notification naming the profile. A cancel during
        // the countdown ends it with "not applied" and leaves the governor as it was.
        Robolectric.buildService(BootService.class, boot).create().startCommand(0, 1);
        Device.await(() -> notified("Applying profile \"Default\""));
        Robolectric.buildService(BootCancelService.class).create().startCommand(0, 2);
        Device.await(() -> notified("not applied"));
        assertEquals("ondemand\n", Device.read(GOVERNOR));

        // A second start that nobody cancels runs to the end: the notification reports the profile
        // applied and the governor becomes performance.
        Robolectric.buildService(BootService.class, boot).create().startCommand(0, 3);
        Device.await(() -> notified("\"Default\" applied"));
        assertEquals("performance\n", Device.read(GOVERNOR));
    }

    @Test
    public void recoveryInstructionsCopyTheZip() throws Exception {
        menu(R.id.recovery_instructions);
        // The positive button copies the removal zip to external storage. A non-empty file proves
        // the copy happened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "vcremoveboot-CWM.zip").length() > 0);
        assertEquals(app.getString(R.string.you_can_feel_safer_now_), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void widgetShowsTheProfileAndSwitchesToTheNext() throws Exception {
        // Profiles are stored as one string of names each followed by "::", so this list is
        // Default, then Gaming.
        app.getSharedPreferences("profiles", 0).edit().putString("profiles", "Default::Gaming::").commit();
        app.getSharedPreferences("Gaming", 0).edit().putString("governor", "performance").commit();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Creating the widget makes the provider start ProfilesSwitcher. The test runs it and
        // waits until the widget shows the first profile.
        int id = shadowOf(widgets).createWidget(VCWidgetProvider.class, R.layout.widget_layout);
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ProfilesSwitcher.class, update).create().startCommand(0, 1);
        Device.await(() -> "Default".equals(((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_profile_display)).getText().toString()));

        // Tapping the switcher asks for the profile after the shown one: Default leads to Gaming.
        // Running that request applies Gaming's governor and relabels the widget.
        shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_switcher).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("Gaming", next.getStringExtra("next"));
        Robolectric.buildService(ProfilesSwitcher.class, next).create().startCommand(0, 2);
        Device.await(() -> "Gaming".equals(((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_profile_display)).getText().toString()));
        assertEquals("performance\n", Device.read(GOVERNOR));
    }

    @Test
    public void aProfileIsAppliedWithoutAStoredSchedulerAndAFailedOneReleasesTheShell() throws Exception {
        app.getSharedPreferences("Default", 0).edit().putString("governor", "performance").commit();
        // With no stored scheduler, the profile is still applied and its governor is written.
        app.getSharedPreferences("voltage_control", 0).edit().remove("scheduler").commit();
        new ProfileApplier(app).loadProfile("Default");
        assertEquals("performance\n", Device.read(GOVERNOR));

        // No frequencies stored: the step throws, and the shell it used is ended all the same.
        app.getSharedPreferences("voltage_control", 0).edit().remove("scaling_available_frequencies")
                .remove("time_in_state").remove("frequency_voltage_table").commit();
        // Sets a variable in the shell that ShellExecutor keeps open between commands.
        ShellExecutor.INSTANCE.runCommand("held=yes");
        assertThrows(SettingsException.class, () -> new ProfileApplier(app).loadProfile("Default"));
        // An empty echo shows the next command ran in a shell without the variable.
        assertEquals("\n", ShellExecutor.INSTANCE.runCommand("echo \"$held\""));
    }

    @Test
    public void aboutShowsTheVersionAndLinksAndThanksInExtreme() throws Exception {
        View about = aboutPage();
        // Without the plus package installed, the About page shows the name without it, and its
        // buttons start intents for the store page and the donate link.
        assertEquals("Voltage Control Lite 1.0", ((TextView) about.findViewById(R.id.about_name_ver)).getText().toString());
        about.findViewById(R.id.about_market).performClick();
        assertEquals("market://details?id=com.zalmeren.voltagecontrol.plus", shadowOf(main).getNextStartedActivity().getDataString());
        about.findViewById(R.id.about_donate).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("paypal"));

        // Installing the plus package and starting again switches the About page to the other
        // name, shows the thanks and hides the donate/buy row.
        PackageInfo plus = new PackageInfo();
        plus.packageName = "com.zalmeren.voltagecontrol.plus";
        shadowOf(app.getPackageManager()).installPackage(plus);
        main = Device.startMain();
        about = aboutPage();
        assertEquals("Voltage Control Extreme 1.0", ((TextView) about.findViewById(R.id.about_name_ver)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_thanks).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.about_donate_buy).getVisibility());
    }

    private View aboutPage() {
        // The About page is taken as the pager's last fragment and scrolled to before its view is
        // read.
        Fragment about = main.pagerAdapter.fragments.get(main.pagerAdapter.getCount() - 1);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(main.pagerAdapter.getCount() - 1);
        return about.getView();
    }

    /** The platform updates every widget of a provider; Robolectric's manager only by widget id. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Turns a provider-wide update into one update for each widget id the provider has, so
            // the created widget receives it.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }
}
