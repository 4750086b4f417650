package com.drateto.function.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.drateto.variable.object.GlobalConfig;

/**
 * A long press on a page title copies the app and device details that support asks for (version,
 * account, device model and push token) to the clipboard.
 */
public class CopyLongClickListener implements View.OnLongClickListener {

    private final Context context;

    public CopyLongClickListener(Context context) {
        this.context = context;
    }

    /** The copied text, one "name: value" line per detail. */
    public static String buildSupportText() {
        StringBuilder text = new StringBuilder();
        text.append("Version: ").append(GlobalConfig.versionName).append('\n');
        text.append("Account: ").append(GlobalConfig.account).append('\n');
        text.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        text.append("Token: ").append(GlobalConfig.pushToken);
        return text.toString();
    }

    @Override
    public boolean onLongClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        String text = buildSupportText();
        clipboard.setPrimaryClip(ClipData.newPlainText("support", text));
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        return true;
    }
}
