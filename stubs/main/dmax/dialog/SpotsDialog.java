// Stand-in for the SpotsDialog progress dialog, whose library no registry serves: a plain
// AlertDialog holding a spinning ProgressBar, with the constructor the app calls.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class SpotsDialog extends AlertDialog {

    public SpotsDialog(Context context, int theme) {
        super(context, theme);
        setView(new ProgressBar(context));
        setCancelable(false);
    }
}
