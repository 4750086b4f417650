package com.drateto.securities.accounts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * Loads the icons of the account pages' items: an image the app downloaded into its files
 * directory, else the drawable of the same name (without ".png"); an unknown icon leaves the
 * image empty.
 */
public class AccountListView {

    /** The views of one list row and the position it shows. */
    public static class AccountItemHolder {
        public ImageView imageView;
        public TextView textView;
        /** The row's whole view (the tabbed page's rows). */
        public android.widget.LinearLayout frame;
        public int position;
        /** The row's icon, title, divider and count badge (the one-list account page's rows). */
        public ImageView icon;
        public TextView titleText;
        public android.view.View divider;
        public TextView numberText;
    }

    private final Activity activity;

    public AccountListView(Activity activity) {
        this.activity = activity;
    }

    /** Shows fileName in the row's image if the row still shows position. */
    public void loadItemImage(String fileName, AccountItemHolder holder, int position) {
        if (holder.position == position && holder.imageView != null) {
            loadImage(fileName, holder.imageView);
        }
    }

    public void loadImage(String fileName, ImageView imageView) {
        if (fileName == null || imageView == null) {
            return;
        }
        File file = new File(activity.getFilesDir(), fileName);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }
        }
        String name = fileName.endsWith(".png") ? fileName.substring(0, fileName.length() - 4) : fileName;
        int id = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
        if (id != 0) {
            imageView.setImageResource(id);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    /** Shows the icon named key (key + ".png") in the row's icon if the row still shows position. */
    public void bindItem(String key, AccountItemHolder holder, int position) {
        if (holder.position == position) {
            loadImage(key + ".png", holder.icon);
        }
    }

    /** Shows the order icon named name (name + ".png"). */
    public void bindOrderIcon(String name, ImageView icon) {
        loadImage(name + ".png", icon);
    }
}
