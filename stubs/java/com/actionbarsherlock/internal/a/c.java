// Stands in for ActionBarSherlock 3's internal action bar (com.actionbarsherlock.internal.a.c), the
// one FragmentActivity.getSupportActionBar() hands out and its tabs (h) belong to. The display
// options and the custom view go to the platform's action bar of the activity, so the custom
// view is in the window.
package com.actionbarsherlock.internal.a;

import android.support.v4.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.ArrayList;

public final class c extends ActionBar {
    /** The activity this bar belongs to. */
    final FragmentActivity activity;
    private final ArrayList<ActionBar.Tab> tabs = new ArrayList<ActionBar.Tab>();
    private ActionBar.Tab selected;

    public c(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setDisplayShowHomeEnabled(boolean showHome) {
        activity.getActionBar().setDisplayShowHomeEnabled(showHome);
    }

    @Override
    public void setDisplayShowCustomEnabled(boolean showCustom) {
        activity.getActionBar().setDisplayShowCustomEnabled(showCustom);
    }

    @Override
    public void setCustomView(int resId) {
        activity.getActionBar().setCustomView(resId);
    }

    @Override
    public View getCustomView() {
        return activity.getActionBar().getCustomView();
    }

    int getTabCount() {
        return tabs.size();
    }

    ActionBar.Tab getTabAt(int index) {
        return tabs.get(index);
    }

    /** Tells the tab's listener when another tab than the selected one is chosen. */
    void selectTab(ActionBar.Tab tab) {
        // Neither onTabReselected nor the old tab's onTabUnselected is called here, unlike the
        // library.
        if (tab == selected) return;
        selected = tab;
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (tab.getTabListener() != null) tab.getTabListener().onTabSelected(tab, transaction);
        transaction.commit();
    }
}
