// Stand-in for androidx.appcompat.app.AlertDialog (AppCompat): the plain name of b_2; its Builder
// is b_2's builder (shrunk names), shown as a platform android.app.AlertDialog.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog extends b_2 {

    public static class Builder extends b_2.a {
        public Builder(Context context) {
            super(context);
        }
    }
}
