package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.function.util.CustomListDb;
import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PreferenceUtility;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;

/**
 * The main menu. Its titles come from the configuration's MENU_Code / MENU_Name lists, and the
 * items of the title MENU_Ix from MENU_Ix_Code / MENU_Ix_Name (comma-separated, paired by index).
 * An item code is a page name (FunctionEvent), optionally followed by its config as
 * "?key=value&key=value", or an action code that the app handles itself. Tapping a title shows
 * its items; tapping an item opens it through the main activity.
 *
 * The title views carry their position as view id, so subclasses restyle them with
 * titleLayout.findViewById(pos).
 */
public class Menu extends BaseFragment {

    /** Request code of the menu's events. */
    public static final int REQUEST_MENU = 100000;

    protected View rootView;
    protected LinearLayout titleLayout;
    protected GridView itemGrid;

    protected String[] titleCodes = new String[0];
    protected String[] titleNames = new String[0];
    protected String[] itemCodes = new String[0];
    protected String[] itemNames = new String[0];
    protected int selectedTitle = 0;

    private ItemAdapter itemAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (configProperties == null) {
            configProperties = PropertyLoader.loadConfig(activity);
        }
        rootView = inflater.inflate(R.layout.kernel_menu, container, false);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.menu_title_layout);
        itemGrid = (GridView) rootView.findViewById(R.id.menu_item_grid);

        setMenuBackground(rootView);

        titleCodes = split(configProperties.getProperty("MENU_Code"));
        titleNames = split(configProperties.getProperty("MENU_Name"));

        buildTitles();

        itemAdapter = new ItemAdapter();
        itemGrid.setAdapter(itemAdapter);
        itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(itemCodes[position], itemNames[position]);
            }
        });

        int start = savedInstanceState != null ? savedInstanceState.getInt("SelectedTitle", 0) : 0;
        selectTitle(Math.min(start, Math.max(0, titleCodes.length - 1)));
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SelectedTitle", selectedTitle);
    }

    private void buildTitles() {
        titleLayout.removeAllViews();
        int count = Math.min(titleCodes.length, titleNames.length);
        for (int i = 0; i < count; i++) {
            final int pos = i;
            DratetoTextView tv = new DratetoTextView(activity);
            tv.setId(pos);
            tv.setText(titleNames[i]);
            tv.setContentDescription(titleNames[i]);
            tv.setTextSize(ViewUtil.getTextSize(activity, 16));
            int padding = (int) ViewUtil.dpToPx(activity, 12);
            tv.setPadding(padding, padding / 2, padding, padding / 2);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTitle(pos);
                }
            });
            titleLayout.addView(tv, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

            // The default look first; a subclass that drops it restyles each title.
            styleTitleDefault(tv, false);
            if (!useDefaultStyle()) {
                setTitleBackground(pos);
                setTitleTextStyle(pos);
            }
        }
    }

    /** Shows the items of the title at pos. */
    public void selectTitle(int pos) {
        if (pos < 0 || pos >= titleCodes.length) {
            itemCodes = new String[0];
            itemNames = new String[0];
            itemAdapter.notifyDataSetChanged();
            return;
        }
        selectedTitle = pos;
        String code = titleCodes[pos];
        itemCodes = split(configProperties.getProperty(code + "_Code"));
        itemNames = split(configProperties.getProperty(code + "_Name"));
        if (code.equals("MENU_I3")) {
            // MENU_I3 is the watch groups (AppExecuteSettingFragment2, ShortCutEditFragment): an item a group
            itemCodes = CustomListDb.getGroupIds(activity, EnumSet.CustomListType.ALL).toArray(new String[0]);
            itemNames = CustomListDb.getGroupNames(activity, EnumSet.CustomListType.ALL).toArray(new String[0]);
        }
        if (itemNames.length < itemCodes.length) {
            // An item without a name shows its code.
            String[] names = new String[itemCodes.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = i < itemNames.length ? itemNames[i] : itemCodes[i];
            }
            itemNames = names;
        }
        for (int i = 0; i < titleLayout.getChildCount(); i++) {
            View child = titleLayout.getChildAt(i);
            child.setSelected(i == pos);
            if (useDefaultStyle() && child instanceof TextView) {
                styleTitleDefault((TextView) child, i == pos);
            }
        }
        itemAdapter.notifyDataSetChanged();
    }

    /** The title currently shown. */
    public String getSelectedTitle() {
        return selectedTitle < titleNames.length ? titleNames[selectedTitle] : null;
    }

    /** The names of the items now shown. */
    public String[] getItemNames() {
        return itemNames.clone();
    }

    /** Opens the shown item of this code (the start page's item), as its tap does. */
    public void openItem(String itemCode) {
        int position = java.util.Arrays.asList(itemCodes).indexOf(itemCode);
        if (position >= 0) {
            openItem(itemCodes[position], itemNames[position]);
        }
    }

    /**
     * Opens one item: through the main activity's menu handling when there is one, otherwise as a
     * page event.
     */
    protected void openItem(String itemCode, String name) {
        String code = itemCode;
        Bundle config = new Bundle();
        if ("MENU_I3".equals(titleCodes[selectedTitle])) {
            // a watch group: the custom list, on the group chosen (the keys its list pages read it from)
            PreferenceUtility.putString(activity, "GID_" + CommonInfo.productId + "_" + CommonInfo.brokerId, itemCode);
            PreferenceUtility.putString(activity, "GID_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress, itemCode);
            itemCode = "FinanceListManager?Custom=true";
        }
        int query = itemCode.indexOf('?');
        if (query >= 0) {
            code = itemCode.substring(0, query);
            for (String pair : itemCode.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String value = pair.substring(eq + 1);
                    // "true" / "false" go as the flags their pages read (BranchList's isClass)
                    if (value.equals("true") || value.equals("false")) {
                        config.putBoolean(pair.substring(0, eq), Boolean.parseBoolean(value));
                    } else if (value.matches("[1-9][0-9]{0,8}")) {
                        // a plain number goes as the int its page reads (HotGuba's groupPosition);
                        // codes with a leading zero (MarketType=01) stay text
                        config.putInt(pair.substring(0, eq), Integer.parseInt(value));
                    } else {
                        config.putString(pair.substring(0, eq), value);
                    }
                }
            }
        }
        config.putString("FunctionName", name);
        if (query < 0 && activity instanceof TradeMainActivity) {
            ((TradeMainActivity) activity).openMenu(code, REQUEST_MENU, name);
            return;
        }
        sendEvent(code, config);
    }

    private void styleTitleDefault(TextView tv, boolean selected) {
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(selected ? ColorUtil.getColor(ThemeColors.menuTitleSelectedText) : ColorUtil.getColor(ThemeColors.menuTitleText));
        tv.setBackgroundColor(selected ? ColorUtil.getColor(ThemeColors.menuTitleSelectedBackground) : Color.TRANSPARENT);
        titleLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.titleBackground));
    }

    /** Background of the title row, for the title at pos. */
    protected void setTitleBackground(int pos) {
        titleLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.titleBackground));
    }

    /** Text style of the title at pos (the title view has pos as its id). */
    protected void setTitleTextStyle(int pos) {
        DratetoTextView tv = (DratetoTextView) titleLayout.findViewById(pos);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(ColorUtil.getColor(ThemeColors.menuTitleText));
    }

    /** Background of the whole menu. */
    protected void setMenuBackground(View view) {
        view.setBackgroundColor(ColorUtil.getColor(ThemeColors.menuBackground));
    }

    /** False lets the subclass style the titles through the three hooks above. */
    protected boolean useDefaultStyle() {
        return true;
    }

    private static String[] split(String list) {
        if (TextUtils.isEmpty(list)) {
            return new String[0];
        }
        String[] parts = list.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemCodes.length;
        }

        @Override
        public Object getItem(int position) {
            return itemNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.kernel_menu_item, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.menu_item_text);
            tv.setText(itemNames[position]);
            tv.setTextColor(ColorUtil.getColor(ThemeColors.menuGridText));
            convertView.setContentDescription(itemNames[position]);
            return convertView;
        }
    }
}
