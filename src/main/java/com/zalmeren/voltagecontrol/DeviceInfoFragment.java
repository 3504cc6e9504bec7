/*
 * Shows ROM, busybox, kernel and CPU details gathered by running shell commands through the shared
 * ShellExecutor while the view is created. The options menu is turned on and then emptied, so no
 * actions show on this screen.
 */
package com.zalmeren.voltagecontrol;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.Menu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DeviceInfoFragment extends VoltageControlFragment  {


    public static Fragment newInstance(){
        DeviceInfoFragment _instance = new DeviceInfoFragment();
        _instance.setHasOptionsMenu(true);
        return _instance;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //no menu
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.device_info, container, false);
        TextView deviceInfo = (TextView) rootView.findViewById(R.id.deviceInfoTextView);
        StringBuilder info;
        //calling getprop

        info = new StringBuilder(getResources().getString(R.string.rom_info) + "\n");
        // Each name in the rom_info_props array is passed to getprop, and its output is appended
        // as returned.
        String[] props = getResources().getStringArray(R.array.rom_info_props);
        ShellExecutor executor = ShellExecutor.INSTANCE;
        for (String prop : props)
            info.append(executor.runCommand("getprop " +prop));

        // Only the first line of the busybox output is kept; output without a newline is returned
        // whole as that element.
        info.append("\n" + getResources().getString(R.string.busybox_info) + "\n" + executor.runCommand("busybox").split("\n")[0] + "\n");
        info.append("\n" + getResources().getString(R.string.kernel_info) + "\n" + executor.runCommand("uname -a"));
        info.append("\n" + getResources().getString(R.string.cpu_info) + "\n" + executor.runCommand("cat /proc/cpuinfo"));

        deviceInfo.setText(info.toString());

        return rootView;
    }
}
