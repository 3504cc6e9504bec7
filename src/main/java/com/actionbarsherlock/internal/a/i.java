package com.actionbarsherlock.internal.a;

import android.support.v4.view.ActionMode;

/**
 * Internal listener notified when an action mode has finished.
 */
public interface i {
    /**
     * Called when an action mode has finished.
     *
     * @param mode action mode which finished
     */
	public void onActionModeFinished(ActionMode mode);
}
