/*
 * Lists the watch trading logins stored locally for the user and the first account, with delete,
 * change and unlock actions on each row. loadAccountList queries the database into accountRecords,
 * which WatchAccountAdapter reads on every bind. A confirmed delete queries that list again and
 * posts to refreshHandler, which redraws the rows and re-checks the add button. The add, change
 * and unlock buttons edit nothing here: each sends an AddWatchTradeAccount event whose INFO string
 * has the "action,account" form that AccountPasswordFragment.onCreate splits.
 */
package com.drateto.trade.account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;

import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.AppUtils;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

public class WatchAccountManagerFragment extends BaseFragment {

    private ViewGroup rootView;
    private DratetoDatabase database;
    private ACCInfo accInfo;
    private UserGroup userGroup;
    private String[] accountNames;
    /**
     * Each record is a String array. Index 1 is read as the account number, and index 4 as a
     * status where "0" means the row offers change rather than unlock.
     */
    private ArrayList<String[]> accountRecords;
    private WatchAccountAdapter adapter;
    private Button addButton;
    private Toast toast = null;

    /**
     * Created along with the fragment, so its messages run on the thread that built it; it
     * refreshes the list and the add button after a delete.
     */
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
            updateAddButton();
        }
    };

    /**
     * Shows the add button while more than one account has no stored login. For example, 3 names
     * and 1 record gives 2 and shows it, while 3 names and 2 records gives 1 and hides it. A null
     * record list shows it without reading accountNames. addButton must already be assigned.
     */
    private void updateAddButton() {
        if (accountRecords == null || accountNames.length - accountRecords.size() > 1) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setText("新增");
        } else {
            addButton.setVisibility(View.INVISIBLE);
            addButton.setText("");
        }
    }

    /**
     * Header text sizes are scaled from 16 for the screen.
     */
    private void loadAccountList() {
        ((TextView) rootView.findViewById(ViewIds.title_delete)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(hostActivity, 16));
        ((TextView) rootView.findViewById(ViewIds.title_account)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(hostActivity, 16));
        ((TextView) rootView.findViewById(ViewIds.title_pw)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getScaledSize(hostActivity, 16));

        // This database instance is also used by the delete dialog in the adapter.
        database = new DratetoDatabase(getActivity());

        accountRecords = database.queryWatchAccounts(accInfo.getUserId(), userGroup.getAccount(0).getAccountNo());
        ListView listView = ((ListView) rootView.findViewById(ViewIds.account_listview));
        adapter = new WatchAccountAdapter();
        listView.setAdapter(adapter);

        // Must run after setupActionBar, which assigns addButton.
        updateAddButton();
    }

    private void setupActionBar(final View actionBar) {
        getActionBarCompat().setDisplayShowCustomEnabled(true);
        getActionBarCompat().setDisplayShowHomeEnabled(false);

        getActionBarCompat().setBackgroundDrawable(null);
        getActionBarCompat().setCustomView(actionBar);

        ((TextView) actionBar.findViewWithTag("Text")).setText(languageProperties.getProperty("WATCH_ACCOUNT_MANAGER_TITLE", "交易登入清單"));

        ((Button) actionBar.findViewWithTag("BtnLeft")).setText(languageProperties.getProperty("BACK", "返回"));

        if (GlobalConfig.buildNumber == 0) {
            actionBar.findViewWithTag("BtnLeft").setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        }

        actionBar.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hostActivity.onBackPressed();
            }

        });

        // Kept in a field so updateAddButton can hide or show it later.
        addButton = (Button) actionBar.findViewWithTag("BtnRight");
        addButton.setText(languageProperties.getProperty("ALERT_NOTIFICATION_ADD", "新增"));
        actionBar.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "AddWatchTradeAccount");
                Bundle config = new Bundle();
                // The trailing comma is dropped by split on the receiving side, leaving only the
                // action.
                config.putString("INFO", "新增交易登入帳號,");
                bundle.putBundle("Config", config);
                functionHost.doFunctionEvent(bundle);
            }

        });
    }

    private void showToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        userGroup = UserGroup.getInstance();
        accInfo = ACCInfo.getInstance();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LayoutInflater actionBarInflater = hostActivity.getLayoutInflater();
        rootView = (ViewGroup) actionBarInflater.inflate(LayoutRes.watch_account_editor, null);

        View actionBar = actionBarInflater.inflate(LayoutRes.trade_actionbar_normal, container, false);

        // When getLogin7005 is true, every account number is packed into the first account's
        // comma-separated string.
        if (accInfo.getLogin7005()) {
            accountNames = userGroup.getAccount(0).getAccountNo().split(",");
        } else {
            accountNames = userGroup.getAccountList();
        }

        setupActionBar(actionBar);

        loadAccountList();
        setMenuVisibility(true);
        return rootView;
    }

    /**
     * Caches a row's child views. defaultBackground is captured once at inflation, so a recycled
     * row that was turned red for unlock can get its original background back.
     */
    private class ViewHolder {
        int position;
        ImageView icon;
        TextView title;
        DratetoButton actionButton;
        Drawable defaultBackground;
    }

    private class WatchAccountAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return accountRecords != null ? accountRecords.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Items are identified by position only; getItem returns the index, not the record.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled: child views are looked up only when a row is first inflated, and
            // otherwise the holder comes from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                final LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(LayoutRes.watch_account_list_item, parent, false);
                holder.icon = (ImageView) convertView.findViewById(ViewIds.imgView);
                holder.title = (TextView) convertView.findViewById(ViewIds.txtView);
                holder.actionButton = (DratetoButton) convertView.findViewById(ViewIds.btnView);
                holder.defaultBackground = holder.actionButton.getBackground();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.position = position;
            holder.title.setText(AppUtils.formatAccount(accountRecords.get(position)[1]));

            // Both branches set the background, so a recycled row never keeps the other state's
            // look.
            if (accountRecords.get(position)[4].equals("0")) {
                holder.actionButton.setText("變更");
                holder.actionButton.setBackground(holder.defaultBackground);
            } else {
                holder.actionButton.setText("解鎖");
                holder.actionButton.setBackgroundColor(Color.RED);
            }

            // Listeners are set again on every bind and capture the final position, so a recycled
            // row acts on the record it currently shows.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new AlertDialog.Builder(getActivity())
                            .setTitle("確認視窗")
                            .setMessage("確定刪除\"" + accountRecords.get(position)[1] + "\"的WATCH交易登入帳號?")
                            .setPositiveButton(accInfo.translate("OK"), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On success, the list is queried again rather than edited in
                                    // place, and then the handler redraws it; on failure, the list
                                    // is left untouched.
                                    if (database.deleteWatchAccount(accInfo.getUserId(), accountRecords.get(position)[1])) {
                                        accountRecords = database.queryWatchAccounts(accInfo.getUserId(), userGroup.getAccount(0).getAccountNo());
                                        refreshHandler.sendEmptyMessage(0);
                                        showToast("刪除成功！");
                                    } else {
                                        showToast("刪除失敗！");
                                    }
                                }
                            })
                            .setNegativeButton(accInfo.translate("CANCEL"), new DialogInterface.OnClickListener() {

                                // Cancel only closes the dialog, which AlertDialog does for its
                                // buttons.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }

                            })
                            .show();
                }

            });

            // Both branches send the same event and differ only in the action string placed before
            // the account number in INFO.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (accountRecords.get(position)[4].equals("0")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "AddWatchTradeAccount");
                        Bundle config = new Bundle();
                        config.putString("INFO", "變更手錶密碼," + accountRecords.get(position)[1]);
                        bundle.putBundle("Config", config);
                        functionHost.doFunctionEvent(bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "AddWatchTradeAccount");
                        Bundle config = new Bundle();
                        config.putString("INFO", "解鎖交易登入帳號," + accountRecords.get(position)[1]);
                        bundle.putBundle("Config", config);
                        functionHost.doFunctionEvent(bundle);
                    }
                }
            });

            return convertView;
        }
    }
}
