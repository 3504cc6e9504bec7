// Stands in for ActionBarSherlock 3's android.support.v4.app.FragmentActivity: an activity whose
// support fragments follow its lifecycle, whose action bar is the support ActionBar, and whose
// options menu reaches the support-typed callbacks of the activity and of the fragments shown.
package android.support.v4.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;

import com.actionbarsherlock.internal.a.c;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class FragmentActivity extends Activity implements SupportActivity {
    private final FragmentManager fragments = new FragmentManager(this);
    private ActionBar actionBar;

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    public ActionBar getSupportActionBar() {
        if (actionBar == null) actionBar = new c(this);
        return actionBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Here fragments are not restored from savedInstanceState, unlike the library's onCreate.
        fragments.moveTo(FragmentManager.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.moveTo(FragmentManager.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragments.moveTo(FragmentManager.RESUMED);
    }

    @Override
    protected void onPause() {
        fragments.moveTo(FragmentManager.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        fragments.moveTo(FragmentManager.ACTIVITY_CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Fragments stop at created here; the library destroys them, calling onDestroy and
        // onDetach.
        fragments.moveTo(FragmentManager.CREATED);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (Fragment fragment : new ArrayList<Fragment>(fragments.added)) fragment.onConfigurationChanged(newConfig);
    }

    /** The activity fills the menu first, then each fragment shown that has options. */
    @Override
    public final boolean onCreateOptionsMenu(android.view.Menu menu) {
        Menu supportMenu = (Menu) wrap(menu, android.view.Menu.class, Menu.class);
        boolean show = onCreateOptionsMenu(supportMenu);
        for (Fragment fragment : new ArrayList<Fragment>(fragments.added)) {
            if (fragment.hasMenu && fragment.menuVisible) {
                fragment.onCreateOptionsMenu(supportMenu, getMenuInflater());
                show = true;
            }
        }
        return show;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(android.view.Menu menu) {
        return onPrepareOptionsMenu((Menu) wrap(menu, android.view.Menu.class, Menu.class));
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /** The activity is asked first, then each fragment shown that has options, until one handles it. */
    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
        MenuItem supportItem = (MenuItem) wrap(item, android.view.MenuItem.class, MenuItem.class);
        if (onOptionsItemSelected(supportItem)) return true;
        for (Fragment fragment : new ArrayList<Fragment>(fragments.added)) {
            if (fragment.hasMenu && fragment.menuVisible && fragment.onOptionsItemSelected(supportItem)) return true;
        }
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The platform's menu (or item) seen as the support type: every call goes to the platform one,
     * and the items it hands back are support items too.
     */
    private static Object wrap(Object target, Class<?> platformType, Class<?> supportType) {
        InvocationHandler handler = (proxy, method, args) -> {
            Method own = method.getDeclaringClass() == Object.class ? method
                    : platformType.getMethod(method.getName(), method.getParameterTypes());
            Object result;
            try {
                result = own.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (result == target) return proxy;
            return result instanceof android.view.MenuItem && !(result instanceof MenuItem)
                    ? wrap(result, android.view.MenuItem.class, MenuItem.class) : result;
        };
        return Proxy.newProxyInstance(supportType.getClassLoader(), new Class<?>[] {supportType}, handler);
    }
}
