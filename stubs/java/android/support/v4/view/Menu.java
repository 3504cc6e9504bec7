// Stands in for ActionBarSherlock 3's android.support.v4.view.Menu: the options menu, whose add()
// hands back the support MenuItem. FragmentActivity passes the platform's menu on in this form.
package android.support.v4.view;

public interface Menu extends android.view.Menu {
    @Override
    MenuItem add(CharSequence title);
}
