// Stands in for ActionBarSherlock 3's internal action bar (com.actionbarsherlock.internal.a.c), the
// one FragmentActivity.getSupportActionBar() hands out and its tabs (h) belong to. The display
// options and the custom view go to the platform's action bar of the activity b, so the custom
// view is in the window.
package com.actionbarsherlock.internal.a;

import android.support.v4.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.ArrayList;

public final class c extends ActionBar {
    /** The activity this bar belongs to. */
    final FragmentActivity b;
    private final ArrayList<ActionBar.Tab> tabs = new ArrayList<ActionBar.Tab>();
    private ActionBar.Tab selected;

    public c(FragmentActivity activity) {
        b = activity;
    }

    @Override
    public void setDisplayShowHomeEnabled(boolean showHome) {
        b.getActionBar().setDisplayShowHomeEnabled(showHome);
    }

    @Override
    public void setDisplayShowCustomEnabled(boolean showCustom) {
        b.getActionBar().setDisplayShowCustomEnabled(showCustom);
    }

    @Override
    public void setCustomView(int resId) {
        b.getActionBar().setCustomView(resId);
    }

    @Override
    public View getCustomView() {
        return b.getActionBar().getCustomView();
    }

    int getTabCount() {
        return tabs.size();
    }

    ActionBar.Tab getTabAt(int index) {
        return tabs.get(index);
    }

    /** Tells the tab's listener when another tab than the selected one is chosen. */
    void selectTab(ActionBar.Tab tab) {
        if (tab == selected) return;
        selected = tab;
        FragmentTransaction transaction = b.getSupportFragmentManager().beginTransaction();
        if (tab.getTabListener() != null) tab.getTabListener().onTabSelected(tab, transaction);
        transaction.commit();
    }
}
