/*
 * Builds the profile-picking dialog as an AlertDialog whose only content is a list with a header,
 * the profile rows and a footer. Each onCreateDialog makes a new ProfileListAdapter from the
 * profile manager's names, stores it in the static field and also uses it as the footer's click
 * listener, so footer clicks reach the same onClick as the rows.
 */
package com.zalmeren.voltagecontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

final class ProfileListDialogFragment
extends DialogFragment {
    static ProfileListAdapter adapter;

    public static ProfileListDialogFragment newInstance(String name) {
        ProfileListDialogFragment profileListDialogFragment = new ProfileListDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        profileListDialogFragment.setArguments(bundle);
        return profileListDialogFragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        adapter = new ProfileListAdapter(this, (Context)this.getSupportActivity(), MainActivity.profileManager.getProfileNames());
        AlertDialog.Builder builder = new AlertDialog.Builder((Context)this.getSupportActivity());
        ListView listView = new ListView((Context)this.getSupportActivity());
        builder.setInverseBackgroundForced(true);
        View view = MainActivity.inflater.inflate(R.layout.profile_footer, null);
        view.setOnClickListener(adapter);
        // Header and footer are added before setAdapter, which list views on older Android
        // versions require.
        listView.addFooterView(view);
        // The header is added as not selectable, so tapping it does nothing.
        listView.addHeaderView(MainActivity.inflater.inflate(R.layout.profile_header, null), null, false);
        listView.setBackgroundColor(getResources().getColor(android.R.color.background_light));
        listView.setAdapter(adapter);
        // Items not taking focus keep row taps going to the rows' own click listeners.
        listView.setItemsCanFocus(false);
        builder.setView((View)listView);
        return builder.create();
    }
}
