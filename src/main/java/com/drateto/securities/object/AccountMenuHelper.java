package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The menus of an account page, by menu key, each a list of items (caption and function id) in
 * the order the server sent them.
 */
public class AccountMenuHelper implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, ArrayList<MenuItem>> menus = new LinkedHashMap<>();

    public AccountMenuHelper() {
    }

    protected AccountMenuHelper(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            menus.put(key, in.createTypedArrayList(MenuItem.CREATOR));
        }
    }

    public void addMenuItem(String menuKey, String title, String function) {
        ArrayList<MenuItem> items = menus.get(menuKey);
        if (items == null) {
            items = new ArrayList<>();
            menus.put(menuKey, items);
        }
        items.add(new MenuItem(title, function));
    }

    /** The items of one menu, empty when the key has none. */
    public List<MenuItem> getMenuItems(String menuKey) {
        List<MenuItem> items = menus.get(menuKey);
        return items == null ? new ArrayList<MenuItem>() : items;
    }

    /** Same as getMenuItems. */
    public List<MenuItem> getMenuItemsByKey(String menuKey) {
        return getMenuItems(menuKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(menus.size());
        for (Map.Entry<String, ArrayList<MenuItem>> e : menus.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeTypedList(e.getValue());
        }
    }

    public static final Creator<AccountMenuHelper> CREATOR = new Creator<AccountMenuHelper>() {
        @Override
        public AccountMenuHelper createFromParcel(Parcel source) {
            return new AccountMenuHelper(source);
        }

        @Override
        public AccountMenuHelper[] newArray(int size) {
            return new AccountMenuHelper[size];
        }
    };

    public static class MenuItem implements Serializable, Parcelable {

        private static final long serialVersionUID = 1L;

        public final String title;
        public final String function;
        /** The list an item opens a row of ("TLIST" or "TILIST"): its function. */
        public final String menuType;
        /** The item's caption: its title. */
        public final String itemName;
        /**
         * What the item asks the trade server for: the function (itemCommandCode) and its link
         * (itemCommand); a function given as "CODE=link" is split there, else both are the function.
         */
        public final String itemCommand;
        public final String itemCommandCode;

        public MenuItem(String title, String function) {
            this.title = title;
            this.function = function;
            this.menuType = function == null ? "" : function;
            this.itemName = title == null ? "" : title;
            int eq = menuType.indexOf('=');
            this.itemCommandCode = eq > 0 ? menuType.substring(0, eq) : menuType;
            this.itemCommand = eq > 0 ? menuType.substring(eq + 1) : menuType;
        }

        protected MenuItem(Parcel in) {
            this(in.readString(), in.readString());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(function);
        }

        public static final Creator<MenuItem> CREATOR = new Creator<MenuItem>() {
            @Override
            public MenuItem createFromParcel(Parcel source) {
                return new MenuItem(source);
            }

            @Override
            public MenuItem[] newArray(int size) {
                return new MenuItem[size];
            }
        };
    }
}
