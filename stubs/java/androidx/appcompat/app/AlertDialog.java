// Stand-in for androidx.appcompat.app.AlertDialog (AppCompat) and its Builder. The dialog itself is
// the platform android.app.AlertDialog.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {

    public static class Builder {
        final android.app.AlertDialog.Builder platform;

        public Builder(Context context) {
            platform = new android.app.AlertDialog.Builder(context);
        }

        public Builder setCancelable(boolean cancelable) {
            platform.setCancelable(cancelable);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            platform.setMessage(message);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            platform.setNegativeButton(text, listener);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            platform.setPositiveButton(text, listener);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            platform.setTitle(title);
            return this;
        }

        /** Builds the dialog and shows it. */
        public android.app.AlertDialog show() {
            // Returns the platform android.app.AlertDialog, whereas AppCompat's Builder.show
            // returns an androidx.appcompat.app.AlertDialog.
            return platform.show();
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            platform.setOnCancelListener(listener);
            return this;
        }
    }
}
