// Stands in for ActionBarSherlock 3's android.support.v4.app.DialogFragment: a fragment that shows
// the dialog its onCreateDialog builds while it is started, and leaves the activity when that
// dialog is dismissed.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends Fragment {
    private Dialog dialog;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    public void show(FragmentManager manager, String tag) {
        // Ignores tag, which the library gives the added fragment.
        manager.beginTransaction().add(0, this).commit();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog == null) {
            dialog = onCreateDialog(null);
            dialog.setOnDismissListener(d -> {
                dialog = null;
                manager.beginTransaction().remove(this).commit();
            });
        }
        dialog.show();
    }
}
