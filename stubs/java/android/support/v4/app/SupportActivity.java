// Stands in for ActionBarSherlock 3's android.support.v4.app.SupportActivity: the activity as its
// fragments see it (FragmentActivity is one). Only the members the app calls.
package android.support.v4.app;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public interface SupportActivity {
    SharedPreferences getSharedPreferences(String name, int mode);

    PackageManager getPackageManager();

    Resources getResources();

    Object getSystemService(String name);
}
