// Stands in for ActionBarSherlock 3's android.support.v4.app.FragmentPagerAdapter: the pages of a
// ViewPager are fragments. The page shown and its neighbours are attached to the pager, the others
// detached (their views destroyed) until the pager comes near them again; only the page shown adds
// to the options menu (the menu is built anew on each change of page).
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager fm) {
        manager = fm;
    }

    public abstract int getCount();

    public abstract Fragment getItem(int position);

    /** Called by the pager when it shows the page at position current. */
    public void setPrimaryItem(ViewGroup container, int current) {
        // Adds and detaches pages; the library does that in instantiateItem and destroyItem.
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < getCount(); i++) {
            Fragment page = getItem(i);
            if (Math.abs(i - current) > 1) {
                transaction.detach(page);
            } else if (page.manager == null) {
                transaction.add(container.getId(), page);
            } else {
                transaction.attach(page);
            }
            page.menuVisible = i == current;
        }
        transaction.commit();
        manager.activity.invalidateOptionsMenu();
    }
}
