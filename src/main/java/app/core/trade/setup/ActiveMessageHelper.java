package app.core.trade.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.securities.object.ActiveMessage;

/**
 * Shows the trade side's notices and pushed reports (ActiveMessage) on the host activity.
 */
public final class ActiveMessageHelper {

    /** How long a notice stays over the content. */
    static final long NOTICE_MILLIS = 3000;

    private ActiveMessageHelper() {
    }

    /**
     * Shows message in a bar at the bottom of root (a RelativeLayout or FrameLayout) for a few
     * seconds; with any other root the message goes to a toast.
     */
    public static void showMessage(Activity activity, View root, String message) {
        ViewGroup.LayoutParams params;
        if (root instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params = lp;
        } else if (root instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            return;
        }
        final ViewGroup frame = (ViewGroup) root;
        final TextView bar = new TextView(activity);
        bar.setText(message);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(0xE0333333);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        frame.addView(bar, params);
        frame.postDelayed(new Runnable() {
            @Override
            public void run() {
                frame.removeView(bar);
            }
        }, NOTICE_MILLIS);
    }

    /** Shows a pushed report briefly as "title: content". */
    public static void show(Activity activity, ActiveMessage msg) {
        Toast.makeText(activity, text(msg), Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a pushed report as a dialog on host; when host is finishing it goes to root as a
     * notice instead.
     */
    public static void showDialog(Activity host, View root, ActiveMessage msg) {
        if (host.isFinishing()) {
            showMessage(host, root, text(msg));
            return;
        }
        new AlertDialog.Builder(host)
                .setTitle(msg.title)
                .setMessage(msg.content)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static String text(ActiveMessage msg) {
        return msg.title.isEmpty() ? msg.content : msg.title + ": " + msg.content;
    }
}
