// Stands in for ActionBarSherlock 3's android.support.v4.app.FragmentManager: keeps the fragments
// added to one activity and moves each through its lifecycle as the activity moves through its own
// (attach and create, then the view in its container, start, resume, and back down). Transactions
// run when committed.
package android.support.v4.app;

import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {
    static final int INITIALIZING = 0, CREATED = 1, ACTIVITY_CREATED = 2, STARTED = 3, RESUMED = 4;

    final FragmentActivity activity;
    final ArrayList<Fragment> added = new ArrayList<Fragment>();
    private int state = INITIALIZING;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The activity reached a new state: every added fragment follows it. */
    void moveTo(int newState) {
        state = newState;
        for (Fragment fragment : new ArrayList<Fragment>(added)) move(fragment, newState);
    }

    void add(Fragment fragment, int containerId) {
        fragment.manager = this;
        fragment.containerId = containerId;
        added.add(fragment);
        move(fragment, state);
    }

    /** Takes the fragment's view down; the fragment stays created until attached again. */
    void detach(Fragment fragment) {
        if (added.remove(fragment)) move(fragment, Math.min(fragment.state, CREATED));
    }

    void attach(Fragment fragment) {
        if (fragment.manager == this && !added.contains(fragment)) {
            added.add(fragment);
            move(fragment, state);
        }
    }

    void remove(Fragment fragment) {
        added.remove(fragment);
        // No onDestroy or onDetach here, unlike the library; activity stays set.
        move(fragment, INITIALIZING);
    }

    private void move(Fragment f, int newState) {
        while (f.state < newState) {
            int next = ++f.state;
            if (next == CREATED) {
                f.activity = activity;
                f.onAttach(activity);
                // Always null here; the library passes any saved state.
                f.onCreate(null);
            } else if (next == ACTIVITY_CREATED) {
                ViewGroup container = f.containerId == 0 ? null : (ViewGroup) activity.findViewById(f.containerId);
                f.view = f.onCreateView(f.getLayoutInflater(null), container, null);
                if (f.view != null && container != null) container.addView(f.view);
                f.onActivityCreated(null);
            } else if (next == STARTED) {
                f.onStart();
            } else {
                f.onResume();
            }
        }
        while (f.state > newState) {
            int previous = f.state--;
            if (previous == RESUMED) {
                f.onPause();
            } else if (previous == STARTED) {
                f.onStop();
            } else if (previous == ACTIVITY_CREATED) {
                f.onDestroyView();
                if (f.view != null && f.view.getParent() != null) ((ViewGroup) f.view.getParent()).removeView(f.view);
                f.view = null;
            }
        }
    }
}
