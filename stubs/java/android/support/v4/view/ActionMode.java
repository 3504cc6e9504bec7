// Stands in for ActionBarSherlock 3's android.support.v4.view.ActionMode: a contextual mode of the
// action bar. The app only names the type (com.actionbarsherlock.internal.a.i).
package android.support.v4.view;

public abstract class ActionMode {
}
