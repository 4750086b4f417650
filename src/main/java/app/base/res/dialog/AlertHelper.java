package app.base.res.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.drateto.widget.dialog.DialogHelper;

/** Shows short alerts: a message with one confirming button. */
public final class AlertHelper {

    private AlertHelper() {
    }

    /** Shows the message in an alert that its button closes; returns the dialog shown. */
    public static AlertDialog showMessage(Context context, String message) {
        AlertDialog dialog = DialogHelper.createAlertDialog(context, message);
        dialog.show();
        return dialog;
    }
}
