/*
 * Builds a stock's long-press menu from two parallel lists, commands and labels, and shows it in
 * an ActionDialog. A tap dismisses the dialog and passes the command at the tapped position to the
 * one static listener, which is read at tap time, so setMenuListener must run before the user
 * taps. A separate dialog shows a guide picture.
 */
package com.drateto.function.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.drateto.function.object.MenuSelectListener;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/**
 * The watch list's long-press menu of a stock: custom groups offer taking it out
 * ("CUSTOM_DELETE"), delayed quotes offer renewing them ("UPDATE_DELAY_ITEM"), and every list the
 * stock's pages (function names). The command picked goes to the listener set last.
 */
public final class StockMenuHelper {

    /**
     * Shared by every menu: a later setMenuListener replaces it, even for a menu already on
     * screen.
     */
    private static MenuSelectListener menuListener;

    private StockMenuHelper() {
    }

    public static void setMenuListener(MenuSelectListener listener) {
        menuListener = listener;
    }

    public static com.drateto.widget.ActionDialog showLongClickMenu(Activity activity, STKItem item, IFunction host, Bundle config) {
        // Each command is added together with its label, so a row position in labels is also the
        // index of its command.
        final ArrayList<String> commands = new ArrayList<String>();
        ArrayList<String> labels = new ArrayList<String>();
        if (config != null && config.getBoolean("Custom", false)) {
            commands.add("CUSTOM_DELETE");
            labels.add("移出群組");
        }
        if (com.drateto.variable.object.CommonInfo.isDelayItem(item)) {
            commands.add("UPDATE_DELAY_ITEM");
            labels.add("更新延遲報價");
        }
        for (String[] entry : ActivityNavigator.DEFAULT_STOCK_MENU) {
            // "DeleteCustom" entries are dropped, so taking a stock out of a group is offered only
            // as CUSTOM_DELETE, when config has "Custom" true.
            if (!"DeleteCustom".equals(entry[0])) {
                commands.add(entry[0]);
                labels.add(entry[1]);
            }
        }
        // A null item gives an empty title, and a null name gives the code alone; name "A" with
        // code "2330" gives "A 2330".
        String title = item == null ? "" : (item.name == null ? item.code : item.name + " " + item.code);
        // A one-slot array lets the click listener reach the dialog, which is assigned only after
        // its constructor returns.
        final com.drateto.widget.ActionDialog[] dialog = new com.drateto.widget.ActionDialog[1];
        dialog[0] = new com.drateto.widget.ActionDialog(activity, title, labels.toArray(new String[0]), true,
                new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                        dialog[0].dismiss();
                        if (menuListener != null) {
                            menuListener.onSelect(commands.get(position), position);
                        }
                    }
                });
        dialog[0].show();
        return dialog[0];
    }

    /** Shows the guide picture over the page; a tap closes it. */
    public static Dialog showGuide(Activity activity, Bitmap picture) {
        final Dialog dialog = new Dialog(activity);
        ImageView image = new ImageView(activity);
        image.setImageBitmap(picture);
        image.setAdjustViewBounds(true);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(image);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }
}
