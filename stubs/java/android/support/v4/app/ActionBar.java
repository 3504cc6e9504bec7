// Stands in for ActionBarSherlock 3's android.support.v4.app.ActionBar: the activity's action bar
// (com.actionbarsherlock.internal.a.c is the one FragmentActivity hands out) and its tabs. Only the
// members the app and the tab class h call.
package android.support.v4.app;

import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class ActionBar {
    public abstract void setDisplayShowHomeEnabled(boolean showHome);

    public abstract void setDisplayShowCustomEnabled(boolean showCustom);

    public abstract void setCustomView(int resId);

    public abstract View getCustomView();

    /** A tab of the action bar. */
    public abstract static class Tab {
        public static final int INVALID_POSITION = -1;

        public abstract View getCustomView();

        public abstract Drawable getIcon();

        public abstract int getPosition();

        public abstract TabListener getTabListener();

        public abstract Object getTag();

        public abstract CharSequence getText();

        public abstract void select();

        public abstract Tab setCustomView(int layoutResId);

        public abstract Tab setCustomView(View view);

        public abstract Tab setIcon(Drawable icon);

        public abstract Tab setIcon(int resId);

        public abstract Tab setTabListener(TabListener listener);

        public abstract Tab setTag(Object tag);

        public abstract Tab setText(int resId);

        public abstract Tab setText(CharSequence text);
    }

    /** Told when its tab gets selected; the changes it makes to ft are committed afterwards. */
    public interface TabListener {
        /**
         * Only onTabSelected here; the library's listener also has onTabUnselected and
         * onTabReselected.
         */
        void onTabSelected(Tab tab, FragmentTransaction ft);
    }
}
