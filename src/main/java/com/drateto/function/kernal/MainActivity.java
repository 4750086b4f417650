package com.drateto.function.kernal;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * The main activity as the list pages reach it for their menus: a group menu shown as the main
 * menu drops from the top of the screen ("top"), rises from the bottom ("bottom") or stays
 * centred ("both"); it closes on a touch outside it.
 */
public interface MainActivity {

    /** Places dialog as the activity's menu in mode ("top", "bottom" or "both"). */
    default void setupMenuDialog(Dialog dialog, String mode) {
        if (dialog == null) {
            return;
        }
        if (this instanceof Activity) {
            dialog.setOwnerActivity((Activity) this);
        }
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            int gravity = "top".equals(mode) ? Gravity.TOP : "bottom".equals(mode) ? Gravity.BOTTOM : Gravity.CENTER;
            window.setGravity(gravity);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Shows dialog as the activity's group menu in mode (see setupMenuDialog). */
    default void showGroupMenuDialog(Dialog dialog, String mode) {
        setupMenuDialog(dialog, mode);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Opens the page a notification names (its "EventType", the notification's values as the
     * page's Config) through the activity's dispatch.
     */
    default void openEventPage(android.os.Bundle notification) {
        if (notification == null || !(this instanceof com.drateto.variable.object.IFunction)) {
            return;
        }
        android.os.Bundle event = new android.os.Bundle();
        event.putString("FunctionType", "EventManager");
        event.putString("FunctionEvent", notification.getString("EventType", ""));
        event.putBundle("Config", new android.os.Bundle(notification));
        ((com.drateto.variable.object.IFunction) this).doFunctionEvent(event);
    }
}
