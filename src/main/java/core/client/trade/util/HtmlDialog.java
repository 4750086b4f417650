package core.client.trade.util;

import android.app.AlertDialog;
import android.content.Context;

import com.drateto.securities.object.ACCInfo;

/** A dialog of the trade pages that shows an HTML text (already turned into styled text) with an OK button. */
public final class HtmlDialog {

    private HtmlDialog() {
    }

    public static AlertDialog show(Context context, String title, CharSequence message) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(ACCInfo.translate("OK"), null).create();
        dialog.show();
        return dialog;
    }
}
