/*
 * Shows the about screen and opens outside pages when its buttons are tapped. onCreateView puts
 * the installed version name after the edition title and, based on the is_plus flag in the
 * voltage_control preferences, either hides the donate and buy views and shows the thanks text, or
 * makes this fragment the click listener of the donate and market buttons. onClick then matches
 * the tapped view's id and starts an ACTION_VIEW intent for the matching address.
 */
package com.zalmeren.voltagecontrol;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.Menu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutFragment extends VoltageControlFragment implements View.OnClickListener {


    /**
     * Turning the options menu on makes onCreateOptionsMenu below run, and it empties the menu
     * while this screen is shown.
     */
    public static Fragment newInstance(){
        AboutFragment _instance = new AboutFragment();
        _instance.setHasOptionsMenu(true);
        return _instance;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //empty menu
        menu.clear();
    }

    @Override
    public void onClick(View view) {
        // Each branch compares the view id, so a view with no matching id does nothing; the market
        // address opens the store listing of the plus package.
        if (view.getId()== R.id.about_market){
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=com.zalmeren.voltagecontrol.plus"));
            startActivity(marketIntent);
        }
        else if (view.getId() == R.id.about_donate) {
            Intent donateIntent = new Intent(Intent.ACTION_VIEW);
            donateIntent.setData(Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=PLACEHOLDER_BUTTON_ID"));
            startActivity(donateIntent);
        }
        else if (view.getId() == R.id.not_supported_more_info)  {
            Intent thread = new Intent(Intent.ACTION_VIEW);
            thread.setData(Uri.parse("http://forum.xda-developers.com/showthread.php?t=966646"));
            startActivity(thread);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null container means there is no parent to place the view in, so no view is built.
        if (container == null) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.about, container, false);

        TextView nameView = ((TextView) rootView.findViewById(R.id.about_name_ver));
        PackageInfo pinfo = null;
        String ver = "";
        // If the lookup throws, pinfo stays null and ver stays empty, so the title ends in a bare
        // space, e.g. "Voltage Control Lite ".
        try {
            pinfo = getSupportActivity().getPackageManager().getPackageInfo("com.zalmeren.voltagecontrol", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (pinfo != null ) ver = ver + pinfo.versionName;
        // A missing flag counts as false, which picks the Lite branch.
        boolean isPlus = getSupportActivity().getSharedPreferences("voltage_control", Context.MODE_PRIVATE).getBoolean("is_plus", false);
        if (isPlus){
            nameView.setText("Voltage Control Extreme " + ver );
            rootView.findViewById(R.id.about_donate_buy).setVisibility(View.GONE);
            rootView.findViewById(R.id.about_thanks).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.about_donate_text).setVisibility(View.GONE);
        }
        else {
            nameView.setText("Voltage Control Lite " + ver );
            rootView.findViewById(R.id.about_donate).setOnClickListener(this);
            rootView.findViewById(R.id.about_market).setOnClickListener(this);
            rootView.findViewById(R.id.about_thanks).setVisibility(View.GONE);
        }


        return rootView;
    }
}
