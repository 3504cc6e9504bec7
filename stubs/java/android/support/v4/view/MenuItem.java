// Stands in for ActionBarSherlock 3's android.support.v4.view.MenuItem: an item of the support Menu
// (setIcon, setShowAsAction, setOnMenuItemClickListener, getTitle, getItemId as on the platform).
package android.support.v4.view;

public interface MenuItem extends android.view.MenuItem {
}
