/*
 * Hosts the pager of settings pages and the apply/discard footer, whose visibility marks unapplied
 * edits: pages call showFooter when edited, and onClick either commits every page (refreshValues
 * plus ProfileManager.applyCurrent) or rolls them back (reloadValues plus revertSelection).
 * onCreate builds the pager adapter, showing a crash dialog if that throws, then sets the title,
 * warns when the stored kernel name changed and renames an old init.d script. The options menu
 * installs or removes the boot script. writeInitdScript fills an asset template through each
 * page's replaceVariables and copies the result into /etc/init.d with shell commands run by
 * ShellExecutor.INSTANCE.
 */
package com.zalmeren.voltagecontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.TitlePageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
  /**
   * The shared voltage_control store, assigned in onCreate.
   */
  static SharedPreferences preferences;
  ActionBar actionBar;
  /**
   * Runs every mount, rm, mv, mkdir, cp, chmod and ls command here; it is released in onPause and
   * fetched again in onResume.
   */
  static ShellExecutor kernelInfo = ShellExecutor.INSTANCE;

  /**
   * gpuEnabled and uvEnabled decide whether writeInitdScript strips the GPU and UV sections, and
   * uvEnabled also decides whether page 1 is treated as a VoltageStateListFragment.
   */
  boolean gpuEnabled;
  boolean uvEnabled;
  boolean generalEnabled;
  boolean historyEnabled;
  private Animation footerAppearAnim;
  private Animation footerDisappearAnim;
  private Button applyButton;
  private Button discardButton;
  private ViewPager pager;
  VoltageControlPagerAdapter pagerAdapter;
  static LayoutInflater inflater;
  static ProfileManager profileManager;
  /**
   * Footer holding apply and discard: INVISIBLE after apply or discard, VISIBLE once showFooter
   * reports an edit.
   */
  LinearLayout applyResetLayout;

  // builds the init.d script from the template and installs it into /system
  static void writeInitdScript(MainActivity activity) {
    boolean saved = false;
    StringBuilder output = new StringBuilder();
    StringBuilder message = new StringBuilder();
    // The script is built only when no edits are pending, because replaceVariables reads the
    // pages' pending values.
    if (activity.applyResetLayout.getVisibility() == View.INVISIBLE) {
      try {
        InputStream templateStream = activity.getResources().getAssets().open("S_volt_scheduler_template");
        byte[] buffer = new byte[templateStream.available()];
        templateStream.read(buffer);
        templateStream.close();
        String template = new String(buffer);
        // Every page, whichever pages the kernel supports, gets its own pass over the template.
        String script = template;
        for (Fragment page : activity.pagerAdapter.fragments) {
          script = ((VoltageControlFragment) page).replaceVariables(script);
        }
        if (!activity.uvEnabled) {
          // Cuts from the start of #UV_BEGIN# through the end of #STATES_ENABLED_END#, whose 20
          // characters the +20 covers; replace then removes every copy of that exact text.
          script = script.replace(script.substring(script.indexOf("#UV_BEGIN#"), script.indexOf("#STATES_ENABLED_END#") + 20), "");
        }
        // Same for the GPU block: +9 is the length of #GPU_END#.
        String finalScript = !activity.gpuEnabled
            ? script.replace(script.substring(script.indexOf("#GPU_BEGIN#"), script.indexOf("#GPU_END#") + 9), "") : script;
        // The script first goes to the app's private files directory, which is where the cp below
        // reads it from.
        OutputStreamWriter writer = new OutputStreamWriter(activity.openFileOutput("S_volt_scheduler", MODE_PRIVATE));
        writer.write(finalScript);
        writer.close();
        output.append(kernelInfo.runCommand("busybox mount -o remount,rw  /system"));
        // The old script is removed once /system is writable, so a failed copy leaves no stale
        // file behind.
        kernelInfo.runCommand("rm /etc/init.d/S91voltctrl");
        // Each command's output is collected, and a non-empty total is shown under warnings even
        // when saving succeeded.
        output.append(kernelInfo.runCommand("mkdir -p /etc/init.d"))
            .append(kernelInfo.runCommand("cp /data/data/com.zalmeren.voltagecontrol/files/S_volt_scheduler /etc/init.d/S91voltctrl"))
            .append(kernelInfo.runCommand("chmod 755 /system/etc/init.d/S91voltctrl"))
            .append(kernelInfo.runCommand("busybox mount -o remount,ro  /system"));
        // Success is judged by listing the target: output containing "such file", as in "No such
        // file or directory", means the copy did not land.
        String listing = kernelInfo.runCommand("ls /etc/init.d/S91voltctrl");
        if (!listing.contains("such file")) {
          saved = true;
        }
        output.append(saved ? "" : listing);
        if (saved) {
          message.append(activity.getResources().getString(R.string.settings_saved_in_file)
              + " \"/etc/init.d/S91voltctrl\"");
          if (!output.toString().equals("")) {
            message.append("\n" + activity.getResources().getString(R.string.warnings_) + "\n")
                .append(output.toString());
          }
        } else {
          message.append(activity.getResources().getString(R.string.saving_failed_) + "\n")
              .append(activity.getResources().getString(R.string.because_) + "\n")
              .append(output.toString());
        }
      } catch (IOException e) {
        message.append(activity.getResources().getString(R.string.saving_failed_) + "\n")
            .append(activity.getResources().getString(R.string.because_) + "\n")
            .append(output.toString());
      } finally {
        // Inside finally, so the message is shown after success, after a failed copy, or after an
        // IOException.
        Toast.makeText(activity, message.toString(), Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(activity, activity.getResources().getString(R.string.please_apply_settings_first_), Toast.LENGTH_LONG).show();
    }
  }

  private void deleteBootScript(boolean showMessage) {
    // Acts when the script is listed in /etc/init.d or the boot preferences say apply_on_boot, so
    // it also clears a flag whose script is already gone.
    if (kernelInfo.runCommand("ls /etc/init.d/").contains("S91voltctrl") || getSharedPreferences("boot", MODE_PRIVATE).getBoolean("apply_on_boot", false)) {
      kernelInfo.runCommand("busybox mount -o remount,rw  /system");// mount
      kernelInfo.runCommand("rm /etc/init.d/S91voltctrl");
      kernelInfo.runCommand("busybox mount -o remount,ro  /system");// unmount
      // Removing apply_on_boot and boot_profile keeps the boot preferences in step with the
      // deleted script.
      this.getSharedPreferences("boot", MODE_PRIVATE).edit().remove("apply_on_boot").remove("boot_profile").commit();
      if (showMessage)
        Toast.makeText(this, this.getResources().getString(R.string.boot_settings_deleted_), Toast.LENGTH_SHORT).show();
    } else if (showMessage)
      Toast.makeText(this, this.getResources().getString(R.string.no_boot_settings_file_present_), Toast.LENGTH_SHORT).show();
  }

  /**
   * With uvEnabled, page 1 is a VoltageStateListFragment whose bottom padding showFooter raised;
   * it is reset here as the footer leaves.
   */
  private void hideFooter() {
    applyResetLayout.startAnimation(footerDisappearAnim);
    applyResetLayout.setVisibility(View.INVISIBLE);
    if (this.uvEnabled) {
      ((VoltageStateListFragment) pagerAdapter.getItem(1)).resetBottomPadding();
    }
  }

  @Override
  public void onClick(View clicked) {
    // Apply refreshes every page before hiding the footer; discard reloads every page and reverts
    // the profile choice before hiding it.
    if (clicked.getId() == R.id.apply_button) {
      for (Fragment page : pagerAdapter.fragments) {
        ((VoltageControlFragment) page).refreshValues();
      }
      hideFooter();
      profileManager.applyCurrent();
    } else if (clicked.getId() == R.id.discard_button) {
      for (Fragment page : pagerAdapter.fragments) {
        ((VoltageControlFragment) page).reloadValues();
      }
      profileManager.revertSelection();
      hideFooter();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    preferences = getSharedPreferences("voltage_control", MODE_PRIVATE);
    setContentView(R.layout.title_layout);
    applyResetLayout = (LinearLayout) findViewById(R.id.apply_reset_layout);
    try {
      this.pagerAdapter = new VoltageControlPagerAdapter(this, getSupportFragmentManager());
    } catch (Throwable throwable) {
      throwable.printStackTrace();

      // super.onCreate still has to run on this early return, because Android throws when an
      // activity skips it; the crash dialog then stands in place of the pages.
      super.onCreate(savedInstanceState);

      DialogFragment dialog = new CrashDialogFragment(throwable);
      dialog.show(this.getSupportFragmentManager(), "");
      return;
    }
    MainActivity.inflater = LayoutInflater.from(this);
    this.actionBar = getSupportActionBar();

    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setCustomView(R.layout.title_lite);
    actionBar.setDisplayShowCustomEnabled(true);

    footerAppearAnim = AnimationUtils.loadAnimation(this, R.anim.footer_appear);
    footerDisappearAnim = AnimationUtils.loadAnimation(this, R.anim.footer_disappear);
    applyButton = (Button) findViewById(R.id.apply_button);
    discardButton = (Button) findViewById(R.id.discard_button);

    applyButton.setOnClickListener(this);
    discardButton.setOnClickListener(this);

    this.pager = (ViewPager) findViewById(R.id.pager);
    this.pager.setAdapter(pagerAdapter);

    TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
    indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
    indicator.setViewPager(this.pager);

    boolean isPlus = preferences.getBoolean("is_plus", false);
    boolean insanityMode = preferences.getBoolean("insanity", false);
    TextView titleTextView = (TextView) findViewById(R.id.title);

    // Title example: insanity true and is_plus false give "Voltage Control nitrality Lite".
    StringBuilder title = new StringBuilder("Voltage Control ");

    if (insanityMode) {
      title.append("nitrality ");
    }

    if (isPlus) {
      title.append("Extreme");
    } else {
      title.append("Lite");
    }

    titleTextView.setText(title.toString());

    SharedPreferences profilePrefs = this.getSharedPreferences("profiles", MODE_PRIVATE);
    String kernel = preferences.getString(SettingKey.KERNEL_NAME.getKey(), "");
    String storedKernel = profilePrefs.getString("kernel", "");

    // The new kernel name is stored before the comparison, so the warning appears once per change
    // of kernel.
    profilePrefs.edit().putString("kernel", kernel).commit();

    boolean sameKernel = kernel.equals(storedKernel);
    // An empty stored name means no earlier run recorded one, so a first launch is not taken for a
    // flash.
    boolean flashed = !sameKernel && !storedKernel.equals("");

    if (flashed) {
      Toast
          .makeText(
              this,
              getResources().getString(R.string.detected_a_kernel_flash_profiles_might_be_broken_),
              Toast.LENGTH_LONG).show();
    }

    // A script under the old name S_volt_scheduler is renamed to S91voltctrl, the name
    // writeInitdScript and deleteBootScript use.
    if (preferences.getString(SettingKey.LS_INITD.getKey(), "").contains("S_volt_scheduler")) {
      kernelInfo.runCommand("busybox mount -o remount,rw  /system");// mount system as writeable
      kernelInfo.runCommand("mv /system/etc/init.d/S_volt_scheduler /system/etc/init.d/S91voltctrl");// move file to new location
      kernelInfo.runCommand("busybox mount -o remount,ro  /system");// mount system as read-only

      Toast.makeText(this, "Moving \"S_volt_sheduler\" to \"S91voltctrl\"", Toast.LENGTH_LONG)
          .show();
    }
    
    // ProfileManager gets the pager adapter and the profile label, and it is also the click
    // listener for the custom title.
    profileManager = new ProfileManager(this, pagerAdapter,
        (TextView) findViewById(R.id.profile));

    this.actionBar.getCustomView().findViewById(R.id.title_layout)
        .setOnClickListener(profileManager);
    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    final Dialog dialog;
    switch (item.getItemId()) {
    // Any existing boot script and flags are removed silently before the user picks a method, with
    // choice 1 preselected.
    case R.id.boot:
      CharSequence[] items = {
          getString(R.string.init_d_script), getString(R.string._recommended_startup_service)
      };
      deleteBootScript(false);
      dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.pick_a_method))
          .setSingleChoiceItems(items, 1, new ProfileApplyDialogListener(this, this)).create();
      dialog.show();
      return true;
    case R.id.noboot:
      deleteBootScript(true);
      return true;

    case R.id.recovery_instructions:
      DialogFragment newFragment = new RecoveryInstructionsFragment();
      newFragment.show(getSupportFragmentManager(), "");
      return true;

    default:
      return false;
    }
  }

  @Override
  protected void onPause() {
    // The shell is released whenever the activity pauses, and onResume takes
    // ShellExecutor.INSTANCE again.
    kernelInfo.release();
    super.onPause();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onResume() {
    kernelInfo = ShellExecutor.INSTANCE;
    super.onResume();
  }

  /**
   * Runs only while the footer is hidden, so a burst of edits calls markChanged and plays the
   * animation once until the next apply or discard.
   */
  public final void showFooter() {
    if (applyResetLayout.getVisibility() == View.INVISIBLE) {
      profileManager.markChanged();
      applyResetLayout.startAnimation(footerAppearAnim);
      applyResetLayout.setVisibility(View.VISIBLE);
      // Page 1 gets bottom padding equal to the apply button's measured height while the footer is
      // shown.
      if (this.uvEnabled) {
        ((VoltageStateListFragment) pagerAdapter.getItem(1)).setBottomPadding(applyButton
            .getMeasuredHeight());
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id, Bundle args) {
    Dialog dialog = null;
    switch (id) {
    case 0:
      dialog = new AlertDialog.Builder(this).setTitle("Wrong kernel detected!")
          .setMessage("Kernel has no features controlled by VoltageControl. Look for a different kernel!")
          .setCancelable(true).setNeutralButton(getResources().getString(R.string.ok), null)
          .create();
      break;
    }
    return dialog;
  }
}
