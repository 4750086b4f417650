package com.drateto.variable.object;

import android.os.Bundle;
import android.util.Log;

/**
 * Receives the end of a device authorization (AuthorizeTask). The task reports onResult (type 0:
 * authorized; otherwise the server's error code, the message under "Message") or onCancel when
 * the user gave up. By default onResult splits into onSuccess and onFailure and onCancel counts as
 * a failure; a listener overrides the pair it needs.
 */
public interface OnAuthorizeListener {

    String TAG = "OnAuthorizeListener";

    default void onResult(int type, Bundle bundle) {
        if (type == 0) {
            onSuccess(type, bundle);
        } else {
            onFailure(type, bundle);
        }
    }

    default void onCancel(int type, Bundle bundle) {
        onFailure(type, bundle);
    }

    default void onSuccess(int type, Bundle bundle) {
        Log.d(TAG, "authorized");
    }

    default void onFailure(int type, Bundle bundle) {
        Log.w(TAG, "authorization failed (" + type + "): " + (bundle == null ? "" : bundle.getString("Message", "")));
    }
}
