/*
 * Caches one profile row's name text and its rename, delete and save-as icons so recycled rows
 * skip view lookups.
 */
package com.zalmeren.voltagecontrol;

import android.widget.ImageView;
import android.widget.TextView;

final class ProfileRowHolder {
    final ProfileListAdapter adapter;
    ImageView deleteButton;
    TextView nameText;
    ImageView renameButton;
    ImageView saveAsButton;

     ProfileRowHolder(ProfileListAdapter profileListAdapter) {
        this.adapter = profileListAdapter;
    }
}
