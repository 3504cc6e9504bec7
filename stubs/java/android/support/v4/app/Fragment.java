// Stands in for ActionBarSherlock 3's android.support.v4.app.Fragment: a part of an activity with
// its own lifecycle and view, driven by the activity's FragmentManager. Only the members the app
// calls or overrides.
package android.support.v4.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    FragmentActivity activity;
    FragmentManager manager;
    int containerId;
    int state = FragmentManager.INITIALIZING;
    View view;
    boolean hasMenu;
    boolean menuVisible = true;
    private Bundle arguments;

    public void onAttach(SupportActivity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public final SupportActivity getSupportActivity() {
        return activity;
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public final FragmentManager getFragmentManager() {
        return manager;
    }

    public final FragmentManager getSupportFragmentManager() {
        return manager;
    }

    public final Resources getResources() {
        return activity.getResources();
    }

    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        return activity.getLayoutInflater();
    }

    public View getView() {
        return view;
    }

    /**
     * The library's setArguments throws once the fragment is active; this stub stores the bundle
     * at any time.
     */
    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    /** The activity builds its options menu anew when a shown fragment starts or stops adding to it. */
    public void setHasOptionsMenu(boolean hasMenu) {
        if (this.hasMenu != hasMenu) {
            this.hasMenu = hasMenu;
            if (menuVisible && activity != null) activity.invalidateOptionsMenu();
        }
    }
}
