/*
 * Lets the user pick one sub-item code for the menu named by the "MenuCode" config entry, and
 * stores that choice per account and server. onCreateView builds a code array and a code-to-name
 * bundle for the menu, picks the starting selection, then builds the action bar and the list. A
 * row click only changes selectedCode and posts a message so the handler redraws the list. Nothing
 * is written until the finish button, or the Yes answer of the back-button prompt, calls
 * saveSelection. savedCode holds the last stored value so isChanged can tell whether leaving needs
 * a prompt.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.widget.DratetoCheckBox;

import skin.theme.list.row.color.RowColors;

import java.util.ArrayList;

public class AppExecuteSettingFragment2 extends BaseFragment {

    private View rootView = null;
    private View actionBarView = null;
    private Button leftButton;
    private Button finishButton;
    private TextView titleText;
    private ListView listView;
    private TextView subtitleText;
    /**
     * Sub-item codes in display order; adapter positions index this array, and element 0 is the
     * default selection.
     */
    private String[] menuCodes;
    /**
     * Code of the checked row; row clicks overwrite it, and saveSelection stores it.
     */
    private String selectedCode = null;
    /**
     * Value last read from or committed to the store; compared with selectedCode to decide whether
     * the back button must prompt.
     */
    private String savedCode = null;

    /**
     * Maps each code in menuCodes to its display name; rows and the subtitle read names through
     * it, so a code with no entry shows a null name.
     */
    private Bundle menuNames=null;
    private ExecuteSettingAdapter adapter;

    /**
     * Runs UI work posted from getView and the click listeners: what 0 rebinds every visible row
     * so the check follows selectedCode, and what 1 shows the selected item's name in parentheses
     * under the title. Returning false lets the Handler's own handleMessage run after this
     * callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    adapter.notifyDataSetChanged();
                    break;

                case 1:

                    // Sent only when the checked row is bound, so if the stored selection lies
                    // outside the visible part of the list, the subtitle stays empty until that
                    // row is drawn.
                    subtitleText.setText("("+(String) msg.obj+")");
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * TextUtils.equals treats two nulls as equal, so two unset values count as unchanged.
     */
    private boolean isChanged() {
        return !TextUtils.equals(savedCode, selectedCode);
    }

    private void saveSelection() {
        // Writes the parent menu code and the chosen sub code under keys built from the account
        // and server address, so each account and server pair keeps its own choice. Only the
        // commit of the sub code decides whether the save counts as a success.
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();
        preferenceStore.putString(
                "APP_EXCUTE_CODE_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress,
                config.getString("MenuCode"));

        boolean result = preferenceStore.commitString(
                "APP_EXCUTE_SUB_CODE_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress,
                selectedCode);
        // savedCode moves forward only on success, so after a failed commit isChanged stays true
        // and the back button still prompts.
        if (true == result) {
            savedCode = selectedCode;
            ToastUtil.show(activity, textProperties.getProperty("APP_EXCUTE_SETTING_SUCCESS"));
        } else {
            ToastUtil.show(activity, textProperties.getProperty("APP_EXCUTE_SETTING_ERROR"));
        }

        // The settings event reaches the host whether the commit succeeded or not.
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "SystemSettingCustom");
        host.doFunctionEvent(bundle);
    }

    /**
     * Builds the custom action bar: the left button leaves the screen, and the right button saves
     * without leaving.
     */
    private void setupActionBar(LayoutInflater inflater, ViewGroup container) {
        actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button,
                container, false);
        leftButton = (Button) actionBarView.findViewById(IdRes.left);
        leftButton.setBackgroundResource(DrawableRes.btn_back_2);

        titleText = (TextView) actionBarView.findViewById(IdRes.text);

        finishButton = (Button)actionBarView.findViewById(IdRes.right);
        finishButton.setText(textProperties.getProperty("FINISH", "完成"));
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSelection();
            }
        });

        // With unsaved changes the user is asked first: Yes saves then pops, No pops without
        // saving, and cancelling the dialog also pops without saving. With no change it pops at
        // once.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChanged()) {
                    DialogHelper.helper.showConfirm(activity,
                            textProperties.getProperty("INVESTCALCULATING_NO_SAVE_ALERT", ""),
                            textProperties.getProperty("YES", "是"),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                    saveSelection();
                                    getFragmentManager().popBackStack();
                                }
                            },
                            textProperties.getProperty("NO", "否"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                    getFragmentManager().popBackStack();
                                }
                            },
                            new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    getFragmentManager().popBackStack();
                                }
                            })
                            .show();
                } else {
                    getFragmentManager().popBackStack();
                }
            }

        });

        titleText.setText(textProperties.getProperty("APP_EXCUTE_SETTING_TITLE", ""));
        // Home icon and bar background are cleared so only actionBarView shows.
        getActionBar().setDisplayShowCustomEnabled(true);

        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);
    }

    /**
     * Inflates the list with its adapter and two header lines: the menu name from config, and a
     * subtitle that stays empty until the handler fills it.
     */
    private void setupContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(LayoutIds.fragment_app_excute_setting, container, false);
        rootView.setBackgroundColor(Color.BLACK);

        listView = (ListView) rootView.findViewById(IdRes.add_excute__listview);
        adapter = new ExecuteSettingAdapter();
        listView.setAdapter(adapter);

        TextView textView = (TextView) rootView.findViewById(IdRes.title_0);
        // Header height of 48 dp matches the fixed row height set in the adapter.
        textView.setHeight((int)ViewUtil.dpToPx(activity,48));
        ViewUtil.setTextWithStyle(textView, config.getString("MenuName"),
                (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 18));

        subtitleText = (TextView) rootView.findViewById(IdRes.title_1);
        // The literal is ARGB with a full alpha byte, so the subtitle colour is opaque.
        subtitleText.setTextColor(0xff01abfb);
        ViewUtil.setTextWithStyle(subtitleText, "",
                (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 18));

        rootView.setBackgroundColor(Color.BLACK);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each branch fills menuCodes and menuNames from a pair of comma-separated lists whose
        // entries match by index. For example, codes "A,B" with names "Alpha,Beta" give A to Alpha
        // and B to Beta. The loops run over the name list, so the code list needs at least as many
        // entries.
        String code = config.getString("MenuCode");
        if (code.equalsIgnoreCase("MENU_I2") ||
                code.equalsIgnoreCase("C_MENU_5")) {
            menuNames = new Bundle();
            String[] names;
            // A retryCount of 100002 selects the CN property pair; any other value takes codes
            // from index 0 and names from index 1 of the FunctionUtil result.
            if (GlobalConfig.retryCount == 100002) {
                // With the "" default, split returns one empty code rather than an empty array.
                menuCodes = configProperties.getProperty("CN_Code", "").split(",");
                names = configProperties.getProperty("CN_Name", "").split(",");
            } else {
                String[] codeAndName = FunctionUtil.getCodeAndNames(activity);
                names = codeAndName[1].split(",");
                menuCodes = codeAndName[0].split(",");
            }
            for (int i = 0; i < names.length; i++) {
                menuNames.putString(menuCodes[i], names[i]);
            }
        } else if (code.equalsIgnoreCase("MENU_I3")) {
            // Names come from the custom-list bundle as returned, and the codes are built from
            // getCustomNames, so each code must be a key in that bundle for its row to show text.
            menuNames = CustomListDb.getCustomList(activity, EnumSet.CustomListType.ALL);
            ArrayList<String> codeList = CustomListDb.getCustomNames(activity,
                    EnumSet.CustomListType.ALL);
            menuCodes = codeList.toArray(new String[codeList.size()]);
        } else if (code.equalsIgnoreCase("MENU_I6")) {
            menuNames = new Bundle();
            String[] names = configProperties.getProperty("INTERNATIONAL_Name").split(",");
            menuCodes = configProperties.getProperty("INTERNATIONAL_Code").split(",");
            for (int i = 0; i < names.length; i++) {
                menuNames.putString(menuCodes[i], names[i]);
            }
        } else if (code.equalsIgnoreCase("MENU_I7")) {
            menuNames = new Bundle();
            menuCodes = configProperties.getProperty("NEWS_Code").split(",");
            String[] names = configProperties.getProperty("NEWS_Name").split(",");
            for (int i = 0; i < names.length; i++) {
                menuNames.putString(menuCodes[i], names[i]);
            }
        } else if (code.equalsIgnoreCase("MENU_I9")) {
            menuNames = new Bundle();
            String namesp;
            String codesp;
            // Simulated mode reads a different property pair; its codes and names must still line
            // up by index.
            if ( GlobalConfig.isSimulatedMode() ) {
                namesp = "AFTER_HOUR_DATA_MENU_NAME";
                codesp = "AFTER_HOUR_DATA_MENU_Code";
            } else {
                namesp = "MARKET_DETAIL_MENU_Name";
                codesp = "MARKET_DETAIL_MENU_Code";
            }
            String[] names = configProperties.getProperty(namesp)
                    .split(",");
            menuCodes = configProperties.getProperty(codesp)
                    .split(",");
            for (int i = 0; i < names.length; i++) {
                menuNames.putString(menuCodes[i], names[i]);
            }
        } else if (code.equalsIgnoreCase("MENU_I25")) {
            menuNames = new Bundle();
            String[] names = configProperties.getProperty("SMART_ITEM_MENU").split(",");
            menuCodes = configProperties.getProperty("SMART_ITEM_CODE").split(",");
            for (int i = 0; i < names.length; i++) {
                menuNames.putString(menuCodes[i], names[i]);
            }
        } else if (code.equalsIgnoreCase("MENU_I15")) {
            menuNames = new Bundle();
            String namesp;
            String codesp;
            // Same mode switch as the MENU_I9 branch, with its own pair of properties.
            if ( GlobalConfig.isSimulatedMode() ) {
                namesp = "MENU_NSW_Name";
                codesp = "MENU_NSW_Code";
            } else {
                namesp = "MENU_I15_Name";
                codesp = "MENU_I15_Code";
            }
            String[] names = configProperties.getProperty(namesp)
                    .split(",");
            menuCodes = configProperties.getProperty(codesp)
                    .split(",");
            for (int i = 0; i < names.length; i++) {
                menuNames.putString(menuCodes[i], names[i]);
            }
        } else if (code.equalsIgnoreCase("MENU_I18")) {
            menuNames = new Bundle();
            String[] names = configProperties.getProperty("MENU_I18_Name2").split(",");
            menuCodes = configProperties.getProperty("MENU_I18_Code2").split(",");
            for (int i = 0; i < names.length; i++) {
                menuNames.putString(menuCodes[i], names[i]);
            }
        } else if (code.equalsIgnoreCase("MENU_I22")) {
            menuNames = new Bundle();
            String[] names = configProperties.getProperty("MENU_I22_Name").split(",");
            menuCodes = configProperties.getProperty("MENU_I22_Code").split(",");
            for (int i = 0; i < names.length; i++) {
                menuNames.putString(menuCodes[i], names[i]);
            }
        } else if (code.equalsIgnoreCase("MENU_I30")) {
            menuNames = new Bundle();
            String[] names = configProperties.getProperty("Mail_Center_Name").split(",");
            menuCodes = configProperties.getProperty("Mail_Center_Code").split(",");
            for (int i = 0; i < names.length; i++) {
                menuNames.putString(menuCodes[i], names[i]);
            }
        } else if (code.equalsIgnoreCase("C_MENU_3")) {
            menuNames = new Bundle();
            menuCodes = configProperties.getProperty("HOT_Code", "").split(",");
            String[] names = configProperties.getProperty("HOT_Name", "").split(",");
            for (int i = 0; i < names.length; i++) {
                menuNames.putString(menuCodes[i], names[i]);
            }
        } else if (code.equalsIgnoreCase("C_MENU_4")) {
            menuNames = new Bundle();
            menuCodes = configProperties.getProperty("MESSAGE_Code").split(",");
            String[] names = configProperties.getProperty("MESSAGE_Name").split(",");
            for (int i = 0; i < names.length; i++) {
                menuNames.putString(menuCodes[i], names[i]);
            }
        } else if (code.equalsIgnoreCase("C_MENU_2")) {
            menuNames = new Bundle();
            menuCodes = configProperties.getProperty("CHARATERISTIC_Code").split(",");
            String[] names = configProperties.getProperty("CHARATERISTIC_Name").split(",");
            for (int i = 0; i < names.length; i++) {
                menuNames.putString(menuCodes[i], names[i]);
            }
        }

        // With IsSame set to Y the last stored choice is restored, falling back to the first code
        // when nothing was stored; otherwise every open starts at the first code. Either way,
        // menuCodes needs at least one entry here.
        boolean isSame = config.getString("IsSame").equalsIgnoreCase("Y");
        selectedCode = null;
        if (isSame == true) {

            PreferenceStore preferenceStore = new PreferenceStore(activity);
            preferenceStore.open();
            selectedCode = preferenceStore.getString(
                    "APP_EXCUTE_SUB_CODE_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress, "");
            if (selectedCode == null || selectedCode.isEmpty()) {
                selectedCode = menuCodes[0];
                preferenceStore.putString("APP_EXCUTE_SUB_CODE_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress, selectedCode);
            }

        } else {
            selectedCode = menuCodes[0];
        }
        // savedCode starts equal to selectedCode, so leaving without touching a row never prompts.
        savedCode = selectedCode;

        // The adapter is created inside setupContentView, after menuCodes and selectedCode are
        // set, because getCount and getView read them.
        setupActionBar(inflater, container);
        setupContentView(inflater, container);

        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    private class ItemHolder {
        LinearLayout rowLayout;
        DratetoCheckBox checkBox;
        ImageView arrowImage;
    }

    /**
     * Shows one checkbox row per code; a row is checked when its code equals selectedCode.
     */
    private class ExecuteSettingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuCodes.length;
        }

        @Override
        public Object getItem(int position) {
            return menuCodes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = activity.getLayoutInflater().inflate(
                        LayoutIds.item_app_excute_setting, parent, false);

                // -1 is MATCH_PARENT for the width; the height is fixed at 48 dp.
                convertView.setLayoutParams(new AbsListView.LayoutParams(-1, (int) ViewUtil.dpToPx(activity, 48)));

                holder.rowLayout = (LinearLayout) convertView.findViewById(IdRes.quoteV3Item);
                holder.checkBox = (DratetoCheckBox) convertView.findViewById(IdRes.itemName);
                holder.checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 18));

                holder.arrowImage = (ImageView) convertView.findViewById(IdRes.itemGoToNextFragmentArrow);
                // The arrow is a square a third of the row height, e.g. at 2 px per dp: 96 px / 3
                // = 32 px. The right margin of 10 is in raw pixels, not dp.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(ViewUtil.dpToPx(activity,48)/3f),(int)(ViewUtil.dpToPx(activity,48)/3f));
                layoutParams.rightMargin = 10;
                holder.arrowImage.setLayoutParams(layoutParams);

                convertView.setTag(holder);

            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // The arrow is sized above but kept hidden on every row of this screen.
            holder.arrowImage.setVisibility(View.INVISIBLE);
            // The check state is set on every bind because a recycled view may still carry another
            // row's state.
            if(menuCodes[position].equals(selectedCode)){
                Message message = new Message();
                message.what = 1;
                message.obj = menuNames.getString(menuCodes[position]);
                handler.sendMessage(message);
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setText(menuNames.getString(menuCodes[position]));
            // Listeners are replaced on every bind so they capture this row's position, not the
            // one the view was first built for. Both the checkbox and the whole row select in the
            // same way, then message 0 redraws the list so the old check clears.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedCode = menuCodes[position];

                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            });

            holder.rowLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedCode = menuCodes[position];

                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            });
            // Even and odd positions alternate theme row colours, set on every bind for the same
            // recycling reason.
            if (position % 2 == 0) {
                convertView.findViewById(IdRes.quoteV3Item).setBackgroundColor(ColorUtil.getColor(RowColors.evenRowColor));
            } else {
                convertView.findViewById(IdRes.quoteV3Item).setBackgroundColor(ColorUtil.getColor(RowColors.oddRowColor));
            }


            return convertView;
        }

    }
}
