/*
 * Shows the profile names in the profile dialog and handles every click inside it: the rows, the
 * rename, delete and save-as icons, and the dialog's footer all send their clicks to onClick.
 * getView stores the profile name as a tag on the row and on each icon, so onClick reads the name
 * from the clicked view rather than from a position. Actions go through
 * MainActivity.profileManager. Select and save-as close the dialog, rename and create open another
 * dialog fragment, and a failed delete shakes the dialog.
 */
package com.zalmeren.voltagecontrol;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

final class ProfileListAdapter
extends ArrayAdapter
implements View.OnClickListener {
    final ProfileListDialogFragment dialog;
    /**
     * The same list is handed to ArrayAdapter, so reads here see the names the superclass counts.
     */
    List<String> profileNames;

    public ProfileListAdapter(ProfileListDialogFragment profileListDialogFragment, Context context, List<String> list) {
        super(context, R.layout.profile_row, list);
        this.dialog = profileListDialogFragment;
        this.profileNames = list;
    }

    private CharSequence getName(int position) {
        return this.profileNames.get(position);
    }

    @Override
    public final Object getItem(int position) {
        return this.profileNames.get(position);
    }

    @Override
    public final View getView(int pos, View view, ViewGroup viewGroup) {
        ProfileRowHolder profileRowHolder;
        // Listeners are attached only on first inflation; recycled rows keep them, and only the
        // tags and text below are rewritten.
        if (view == null) {
            profileRowHolder = new ProfileRowHolder(this);
            view = MainActivity.inflater.inflate(R.layout.profile_row, null);
            profileRowHolder.renameButton = (ImageView)view.findViewById(R.id.profile_rename);
            profileRowHolder.renameButton.setOnClickListener(this);
            profileRowHolder.deleteButton = (ImageView)view.findViewById(R.id.profile_delete);
            profileRowHolder.deleteButton.setOnClickListener(this);
            profileRowHolder.nameText = (TextView)view.findViewById(R.id.profile_name);
            profileRowHolder.saveAsButton = (ImageView)view.findViewById(R.id.profile_save_as);
            profileRowHolder.saveAsButton.setOnClickListener(this);
            view.setTag(profileRowHolder);
            view.setOnClickListener(this);
        } else {
            profileRowHolder = (ProfileRowHolder)view.getTag();
        }
        // Keyed tags sit beside the plain tag set above, which still holds the holder; the row's
        // name goes under id_name because the row branch of onClick reads it from there.
        view.setTag(R.id.id_viewHolder, profileRowHolder);
        view.setTag(R.id.id_name, this.getName(pos));
        // Each icon carries the name as its plain tag, which onClick casts to String.
        profileRowHolder.saveAsButton.setTag(this.getName(pos));
        profileRowHolder.renameButton.setTag(this.getName(pos));
        profileRowHolder.deleteButton.setTag(this.getName(pos));
        profileRowHolder.nameText.setText(this.getName(pos));
        return view;
    }

    @Override
    public final void onClick(View view) {
        // Dispatch is by view id; every branch returns, and an id that matches none does nothing.
        if (view.getId() == R.id.profile_delete) {
            String name = (String)view.getTag();
            // On success only the list is redrawn; on failure control falls through to the shake
            // below.
            if (MainActivity.profileManager.deleteProfile(name)) {
                this.notifyDataSetChanged();
                return;
            }
            // shake the dialog when the profile cannot be deleted
            view = (View)view.getParent().getParent().getParent().getParent().getParent();
            // Moves 7px left and right, each pass reversing the last, and the 5 repeats at
            // 12ms each make a short shake.
            TranslateAnimation translateAnimation = new TranslateAnimation(-7.0f, 7.0f, 0.0f, 0.0f);
            translateAnimation.setDuration(12);
            translateAnimation.setRepeatMode(Animation.REVERSE);
            translateAnimation.setRepeatCount(5);
            // The overshoot interpolator lets each pass run slightly past its end before settling.
            translateAnimation.setInterpolator(AnimationUtils.loadInterpolator((Context)this.dialog.getSupportActivity(), android.R.anim.overshoot_interpolator));
            view.startAnimation(translateAnimation);
            return;
        }
        if (view.getId() == R.id.profile_rename) {
            String name = (String)view.getTag();
            RenameProfileDialogFragment.newInstance(name).show(this.dialog.getSupportFragmentManager(), "profile_rename");
            return;
        }
        // A tap on the whole row selects that profile and closes the dialog.
        if (view.getId() == R.id.profile_row) {
            String name = (String)view.getTag(R.id.id_name);
            MainActivity.profileManager.selectProfile(name);
            this.dialog.dismiss();
            return;
        }
        if (view.getId() == R.id.profile_footer_view) {
            String name = (String)view.getTag();
            // Creating a profile needs the "is_plus" preference; a missing key counts as false and
            // shows the toast instead.
            if (MainActivity.preferences.getBoolean("is_plus", false)) {
                CreateProfileDialogFragment.newInstance(name).show(this.dialog.getSupportFragmentManager(), "profile_create");
                return;
            }
            Toast.makeText((Context)this.dialog.getSupportActivity(), this.dialog.getResources().getString(R.string.only_extreme_version_lets_you_create_more_profiles_), Toast.LENGTH_LONG).show();
            return;
        }
        if (view.getId() == R.id.profile_save_as) {
            String name = (String)view.getTag();
            // Save-as writes the current values under the clicked name and then selects it, so the
            // selected profile holds exactly what was just saved.
            MainActivity.profileManager.saveProfile(name);
            MainActivity.profileManager.selectProfile(name);
            this.dialog.dismiss();
        }
    }

}
