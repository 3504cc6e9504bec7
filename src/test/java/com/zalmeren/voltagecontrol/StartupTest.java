/*
 * Robolectric tests of the first start through InitActivity, of MainActivity's checks at start,
 * and of the device info page. InitActivity opens a disclaimer and a recovery-instructions dialog.
 * Their buttons copy the recovery zip, record acceptance in InitActivity's preferences, and then
 * open either MainActivity or a forum thread. The scan on the way to MainActivity stores each
 * SettingKey command's answer in the "voltage_control" preferences and writes set_scheduler.sh.
 * Tests that need other conditions write or delete Device's files before starting an activity.
 */
package com.zalmeren.voltagecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The start (InitActivity and its scan), MainActivity's checks at start and the Device info page,
 * on the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test starts from Device's reset files, so one test's writes or deletions can't
        // change another's start.
        Device.reset();
    }

    @Test
    public void firstStartShowsBothDialogsThenCopiesTheZipAndScans() throws Exception {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Both dialogs are shown at once; the recovery one is the latest, and the disclaimer is at
        // index 0.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        AlertDialog recovery = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.recovery_instructions), shadowOf(recovery).getTitle());

        // The recovery dialog's positive button copies the asset zip byte for byte to the root of
        // external storage and shows a toast. The activity stays open for the disclaimer.
        click(recovery, AlertDialog.BUTTON_POSITIVE);
        File copy = new File(Environment.getExternalStorageDirectory(), "vcremoveboot-CWM.zip");
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/vcremoveboot-CWM.zip").toPath()),
                Files.readAllBytes(copy.toPath()));
        assertEquals(app.getString(R.string.you_can_feel_safer_now_), ShadowToast.getTextOfLatestToast());
        assertFalse(init.isFinishing());

        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(app.getString(R.string.if_something_goes_wrong_), shadowOf(disclaimer).getTitle());
        // On the disclaimer, the negative button is the accepting one: it stores "accepted" and
        // goes on to MainActivity.
        click(disclaimer, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(init.getPreferences(0).getBoolean("accepted", false));
        Intent[] next = new Intent[1];
        // MainActivity is started later, not within the click, so the test polls; the one-element
        // array lets the lambda pass the intent out.
        Device.await(() -> (next[0] = shadowOf(init).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(init.isFinishing());
    }

    @Test
    public void visitThreadOpensTheThreadAndCloses() throws Exception {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // The disclaimer's positive button opens a VIEW intent for the thread and finishes instead
        // of accepting.
        click(ShadowDialog.getShownDialogs().get(0), AlertDialog.BUTTON_POSITIVE);
        Intent thread = shadowOf(init).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, thread.getAction());
        assertTrue(thread.getDataString(), thread.getDataString().endsWith("showthread.php?t=829731"));
        assertTrue(init.isFinishing());
    }

    @Test
    public void scanStoresEveryAnswerAndARunnableSchedulerScript() throws Exception {
        Device.startMain();
        SharedPreferences prefs = app.getSharedPreferences("voltage_control", 0);
        assertTrue(prefs.getBoolean("support_root", false));
        // For each SettingKey whose command is "cat " plus a path, the stored answer must equal
        // that file's trimmed contents. The key's name is the assertion message, so a failure
        // names the key.
        for (SettingKey key : SettingKey.values()) {
            String command = key.toString();
            if (command.startsWith("cat ")) {
                assertEquals(key.name(), Device.read(command.substring(4)).trim(), prefs.getString(key.getKey(), null));
            }
        }
        // The reset files give a uci answer that SettingKey does not count as supported, and an
        // init.d listing of "00banner".
        assertFalse(SettingKey.isSupported(prefs.getString(SettingKey.LS_UCI.getKey(), "")));
        assertEquals("00banner", prefs.getString(SettingKey.LS_INITD.getKey(), null));
        assertTrue(new File(app.getFilesDir(), "set_scheduler.sh").canExecute());
    }

    @Test
    public void refusedRootSaysSoAndOffersExit() throws Exception {
        // With refuse_root written, the root request is refused. Both acceptance flags are stored
        // first, so no dialogs come before the scan.
        Device.write("refuse_root", "");
        app.getSharedPreferences("InitActivity", 0).edit()
                .putBoolean("accepted", true).putBoolean("accepted_recovery", true).commit();
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // The no-root dialog comes from the scan after setup returns, so the test waits for it.
        Device.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String refused = app.getString(R.string.root_permissions_not_acquired_);
        assertEquals(refused, ((TextView) init.findViewById(R.id.progressTextView)).getText().toString());
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        AlertDialog noRoot = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_root_available), shadowOf(noRoot).getTitle());
        // A refused root leaves support_root false.
        assertFalse(app.getSharedPreferences("voltage_control", 0).getBoolean("support_root", false));
        assertEquals(app.getString(R.string.exit), noRoot.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(app.getString(R.string.more_info), noRoot.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        click(noRoot, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(init.isFinishing());
    }

    @Test
    public void mainScreenShowsTheTitleAndTheDevicesPages() throws Exception {
        MainActivity main = Device.startMain();
        // No extra package is installed here, and the title reads Lite.
        assertEquals("Voltage Control Lite", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList(app.getString(R.string.general), app.getString(R.string.voltages),
                app.getString(R.string.gpu_charging), app.getString(R.string.device_info),
                app.getString(R.string.about)), main.pagerAdapter.titles);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // The options menu has three items, among them the recovery instructions.
        assertEquals(3, menu.size());
        assertEquals(app.getString(R.string.recovery_instructions), menu.findItem(R.id.recovery_instructions).getTitle());
        // Tapping a title in the indicator shows its page.
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(3).performClick();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void nextStartReportsAKernelFlashAndRenamesTheOldScript() throws Exception {
        Device.startMain();
        String flash = app.getString(R.string.detected_a_kernel_flash_profiles_might_be_broken_);
        // The first start records the kernel, so no flash toast is shown yet.
        assertFalse(ShadowToast.showedToast(flash));
        // Changing proc/version and planting an old S_volt_scheduler script sets up the next
        // start.
        Device.write("proc/version", "Linux version 3.0.31 (builder@kernel-build) #2 SMP PREEMPT Mon Apr 2 2012\n");
        Device.write("system/etc/init.d/S_volt_scheduler", "#!/system/bin/sh\n");
        Device.startMain();
        assertTrue(ShadowToast.showedToast(flash));
        assertFalse(Device.file("system/etc/init.d/S_volt_scheduler").exists());
        // The next start reports the flash and renames the old script to S91voltctrl with its
        // contents unchanged.
        assertEquals("#!/system/bin/sh\n", Device.read("system/etc/init.d/S91voltctrl"));
    }

    @Test
    public void kernelWithoutInterfacesGetsTheWrongKernelDialog() throws Exception {
        // Deletes Device's sys/devices and sys/class trees with rm -rf, leaving the kernel without
        // its interfaces; exit status 0 confirms it ran.
        Process rm = new ProcessBuilder("rm", "-rf", Device.file("sys/devices").getPath(),
                Device.file("sys/class").getPath()).start();
        assertEquals(0, rm.waitFor());
        MainActivity main = Device.startMain();
        // Robolectric's showDialog builds dialogs with onCreateDialog(int) only, so dialog 0 is
        // built here with the onCreateDialog(int, Bundle) that Android calls.
        assertEquals(Integer.valueOf(0), shadowOf(main).getLastShownDialogId());
        AlertDialog wrongKernel = (AlertDialog) main.onCreateDialog(0, null);
        wrongKernel.show();
        assertEquals("Wrong kernel detected!", shadowOf(wrongKernel).getTitle());
        // With no interfaces, only the Device info and About pages remain.
        assertEquals(Arrays.asList(app.getString(R.string.device_info), app.getString(R.string.about)),
                main.pagerAdapter.titles);
    }

    @Test
    public void deviceInfoPageShowsWhatTheDeviceAnswers() throws Exception {
        MainActivity main = Device.startMain();
        // The page is found by its title, since the page list depends on what the kernel offers.
        int page = main.pagerAdapter.titles.indexOf(app.getString(R.string.device_info));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(page);
        // Idling lets the pager create the page and fill its text before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView info = (TextView) main.pagerAdapter.getItem(page).getView().findViewById(R.id.deviceInfoTextView);
        String text = info.getText().toString();
        // The text holds the ROM, BusyBox, Kernel and CPU sections in that order, and the CPU
        // section ends with proc/cpuinfo verbatim.
        assertTrue(text, text.startsWith("ROM:\nsamsung\nGT-I9100\nIML74K.XXLPQ\n4.0.3\n"));
        assertTrue(text, text.contains("BusyBox:\nBusyBox v1.19.3 (2011-11-07 15:40:41 CET) multi-call binary.\n\n"));
        assertTrue(text, text.contains("Kernel:\nLinux localhost 3.0.15 #1 SMP PREEMPT Sat Jan 14 10:21:33 CET 2012 armv7l GNU/Linux\n"));
        assertTrue(text, text.endsWith("CPU:\n" + Device.read("proc/cpuinfo")));
    }

    /**
     * Clicks one of the alert's buttons and idles the main looper so that what the click posted
     * has run.
     */
    private static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
