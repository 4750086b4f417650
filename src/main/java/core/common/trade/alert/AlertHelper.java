package core.common.trade.alert;

import android.app.AlertDialog;
import android.content.Context;

import com.drateto.securities.object.ACCInfo;

/** A plain message dialog of the trade pages with an OK button. */
public final class AlertHelper {

    private AlertHelper() {
    }

    public static AlertDialog show(Context context, String message) {
        if (context == null) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(ACCInfo.translate("OK"), null).create();
        dialog.show();
        return dialog;
    }
}
