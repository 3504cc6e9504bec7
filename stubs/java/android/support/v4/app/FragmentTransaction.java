// Stands in for ActionBarSherlock 3's android.support.v4.app.FragmentTransaction: a set of changes
// to an activity's fragments, made in order when committed.
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final ArrayList<Runnable> steps = new ArrayList<Runnable>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    /** containerViewId 0: a fragment without a view in the activity (a dialog). */
    FragmentTransaction add(int containerViewId, Fragment fragment) {
        steps.add(() -> manager.add(fragment, containerViewId));
        return this;
    }

    FragmentTransaction remove(Fragment fragment) {
        steps.add(() -> manager.remove(fragment));
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        steps.add(() -> manager.detach(fragment));
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        steps.add(() -> manager.attach(fragment));
        return this;
    }

    public void commit() {
        // Runs the steps at once, where the library's commit only schedules them.
        for (Runnable step : steps) step.run();
        steps.clear();
    }
}
