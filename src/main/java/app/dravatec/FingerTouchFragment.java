/*
 * Builds a settings screen that lists accounts with their fingerprint-login switch. onCreateView
 * opens an AccountDBHelper and adds rows in two passes: first logged-in users from UserGroup, then
 * stored database records that match users who are not logged in. Every row carries a key triple:
 * the encoded display name, the encoded MP, and a "1"/"0" fingerprint flag. AccountAdapter renders
 * these rows from the shared accountItems list. Rows for logged-in users get a working switch that
 * writes the flag back to the database, and other rows get a delete button that removes their
 * record. onStop closes the helper.
 */
package app.dravatec;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.AppUtils;
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;

import com.drateto.skin.theme.color.ThemeColors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Fingerprint login
 * 指紋登入設定
 */

public class FingerTouchFragment extends BaseFragment {

    private ListView accountList;
    private View actionBarView, contentView;
    private LinearLayout titleLayout;
    private AccountAdapter accountAdapter;
    private com.drateto.finance.sqlite.AccountDBHelper accountDatabase;
    /**
     * Holds the plain, unencoded display names of logged-in users, as added by loadAccountItems.
     */
    private HashSet<String> registeredKeys;

    /**
     * Backs AccountAdapter. It is recreated on every onCreateView, with logged-in rows first and
     * matched stored records after them.
     */
    private ArrayList<AccountItem> accountItems;
    private boolean isMainAccount;

    //格式化交易帳號(是否隱封碼)
    protected String maskAccountNumber(String account) {
        // Keeps the text before the first dash and masks the part after it, except for its first
        // two and last two characters: "123-4567890" gives "123-45***90". With four or fewer
        // characters after the dash nothing is masked, and any text after a second dash is dropped
        // ("a-b-c" gives "a-b"). Text without a dash goes to AppUtils.maskString.
        StringBuilder maskedAccount = new StringBuilder();
        if(account.contains("-")){
            String accounts[] = account.split("-", -1);
            maskedAccount.append(accounts[0]).append("-");
            int length = accounts[1].length();
            for(int i=0; i<length; i++){
                if(i>1&&i<length - 2)
                    maskedAccount.append("*");
                else
                    maskedAccount.append(accounts[1].substring(i,i+1));
            }
        }
        else{
            maskedAccount.append(AppUtils.maskString(account));
        }

        return maskedAccount.toString();

    }

    private String getAccountDisplayName(UserInfo user){
        // Account-login users are named "bid-ac". Other users are named by their decoded personal
        // ID, falling back to the account ID when that is empty, so the result can still be empty.
        String accountDisplayName;
        if(user.isAccountLogin()){
            accountDisplayName = user.getLoginBidString() + "-" + user.getLoginAcString();
        } else {
            String personalId = user.getPersonalIdDecoded();
            if (TextUtils.isEmpty(personalId)) {
                personalId = user.getAccountId();
            }
            accountDisplayName = personalId;
        }
        return accountDisplayName;
    }

    private void loadAccountItems() {
        // Expects accountDatabase, registeredKeys and accountItems to exist already; onCreateView
        // creates them before calling this. Only logged-in users are read here.
        List<UserInfo> tpList = UserGroup.getInstance().getLoggedInUsers();
        for(int i = 0; i < tpList.size(); i++) {
            UserInfo user = tpList.get(i);
            String accountDisplayName = getAccountDisplayName(user);

            // Multi-broker users without account login get the broker code from
            // TradeManager.accountNotifier as a prefix, for example "code-A12345".
            if(ACCInfo.getInstance().isMultiBrokerAccount() && !user.isAccountLogin()){
                accountDisplayName =  TradeManager.accountNotifier.getBrokerCode() + "-" + getAccountDisplayName(user);
            }

            // Overwritten on every pass, so after the loop it holds the value for the last
            // logged-in user only.
            isMainAccount = user.isAccountLogin();

            // Users whose display name is empty get no row and no registered key.
            if(!TextUtils.isEmpty(accountDisplayName)) {
                String[] keysOfAccount = new String[3];
                keysOfAccount[0] = com.drateto.finance.sqlite.util.EncodeUtil.encode(accountDisplayName);
                registeredKeys.add(accountDisplayName);
                keysOfAccount[1] = com.drateto.finance.sqlite.util.EncodeUtil.encode(user.getMP());
                // A user with no stored record defaults to "0", so the switch starts off.
                if(accountDatabase.hasAccount(keysOfAccount[0], GlobalConfig.account)) {
                    boolean isUsingTouch = accountDatabase.isFingerTouchOn(keysOfAccount[0], GlobalConfig.account);
                    keysOfAccount[2] = isUsingTouch ? "1" : "0";
                }
                else {
                    keysOfAccount[2] = "0";
                }
                accountItems.add(new AccountItem(user, keysOfAccount));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helper opened here is closed in onStop.
        accountDatabase = new com.drateto.finance.sqlite.AccountDBHelper(hostActivity);
        ArrayList<String[]> tpList = new ArrayList<>();
        registeredKeys = new HashSet<>();
        accountItems = new ArrayList<>();

        // loadAccountItems runs before the stored records are scanned, so logged-in rows come
        // first and registeredKeys is filled before it is consulted.
        UserGroup ugGroup = UserGroup.getInstance();
        loadAccountItems();
        tpList = accountDatabase.getAccounts(GlobalConfig.account);
        // getAccounts may return null; an empty list then lets the scan below do nothing.
        if (tpList == null) {
            tpList = new ArrayList<>();
        }

        List<String[]> matchedKeyList = new ArrayList<>();

        // Walks the stored records from last to first and stops at the first one whose key is in
        // registeredKeys, so earlier records are never examined. With records R0, R1, R2 and R1's
        // key registered, only R2 is checked.
        for (int i = tpList.size() - 1; i >= 0; i--) {
            String key = tpList.get(i)[0];
            if (registeredKeys.contains(key))
                break;

            boolean isFound = false;
            List<UserInfo> userList = ugGroup.getUsers();
            for (UserInfo user : userList) {
                // Logged-in users are skipped because loadAccountItems already gave them rows.
                if (user.isLogin()) {
                    continue;
                }

                String accountDisplayName = getAccountDisplayName(user);

                // The stored key is compared with the encoded display name, and the first matching
                // user wins. The stored triple itself becomes the row's keys, so the flag comes
                // from the database.
                if (!TextUtils.isEmpty(accountDisplayName)
                        && key.equals(com.drateto.finance.sqlite.util.EncodeUtil.encode(accountDisplayName))) {

                    String[] keysOfAccount = tpList.get(i);
                    AccountItem item = new AccountItem(user, keysOfAccount);
                    accountItems.add(item);
                    isFound = true;
                    break;
                }
            }

            if (isFound) {
                matchedKeyList.add(tpList.get(i));
            }
        }

        //依選項對應key值文字
        systemProperties = PropertyLoader.getProperties(hostActivity);

        // buildNumber 3 uses the v2 action bar with a drawable back button. Any other value uses
        // the simple style with a "BACK" text button and a themed background. Both buttons pop the
        // fragment back stack.
        if (GlobalConfig.buildNumber == 3){
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
            Button backButton = (Button) actionBarView.findViewById(ViewIds.left);
            backButton.setBackgroundResource(DrawableRes.btn_back_2);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
            TextView titleView = (TextView) actionBarView.findViewById(ViewIds.text);
            titleView.setText(systemProperties.getProperty("FINGER_TOUCH_LOGIN"));
        }
        else {
            actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
            DratetoActionBarButton backButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
            backButton.setText(systemProperties.getProperty("BACK"));
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
            DratetoTextView titleView = (DratetoTextView)actionBarView.findViewById(ViewIds.actionbar_title);
            titleView.setTextSize(ViewUtil.dpToPx(hostActivity, 20));
            titleView.setGravity(Gravity.CENTER);
            titleView.setText(systemProperties.getProperty("FINGER_TOUCH_LOGIN"));
            actionBarView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));
        }

        // 16 = DISPLAY_SHOW_CUSTOM
        getActionBarCompat().setDisplayOptions(16);
        // The inflated bar is installed as the custom view that the display option above enables.
        getActionBarCompat().setCustomView(actionBarView);
        getActionBarCompat().show();


        //內容
        contentView = inflater.inflate(LayoutRes.fragment_finger_touch_account, container, false);
        titleLayout = (LinearLayout) contentView.findViewById(ViewIds.view_title);
        titleLayout.getLayoutParams().height = (int) ViewUtil.dpToPx(hostActivity, 30);
        titleLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.titleBackgroundColor));
        // The title row's children are cast by position, so the layout must keep the delete, ID
        // and on columns as children 0, 1 and 2.
        DratetoTextView deleteView = (DratetoTextView) titleLayout.getChildAt(0);
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setText(systemProperties.getProperty("FINGER_TOUCH_DELETE"));
        deleteView.setTextSize(ViewUtil.dpToPx(hostActivity, 16));
        deleteView.setTextColor(ColorUtil.getColor(ThemeColors.titleTextColor));

        DratetoTextView idView = (DratetoTextView) titleLayout.getChildAt(1);
        idView.setGravity(Gravity.CENTER);
        idView.setText(systemProperties.getProperty("FINGER_TOUCH_DIALOG_ID"));
        idView.setTextSize(ViewUtil.dpToPx(hostActivity, 16));
        idView.setTextColor(ColorUtil.getColor(ThemeColors.titleTextColor));

        DratetoTextView onView = (DratetoTextView) titleLayout.getChildAt(2);
        onView.setGravity(Gravity.CENTER);
        onView.setText(systemProperties.getProperty("FINGER_TOUCH_ON"));
        onView.setTextSize(ViewUtil.dpToPx(hostActivity, 16));
        onView.setTextColor(ColorUtil.getColor(ThemeColors.titleTextColor));

        contentView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));
        accountList = (ListView) contentView.findViewById(ViewIds.listview);

        // An adapter kept from an earlier view is reused. It reads the accountItems field on each
        // call, so it sees the list rebuilt above.
        if (accountAdapter == null) {
            accountAdapter = new AccountAdapter();
        }
        accountList.setAdapter(accountAdapter);
        return contentView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The helper is closed here, and the next onCreateView opens a new one.
        accountDatabase.close();
    }
    // 該類代表一個帳號及其金鑰及設定
    private class AccountItem {
        /**
         * Pairs a user with its key triple (encoded name, encoded MP, flag). For rows from the
         * database scan, the triple is the array that getAccounts returned.
         */
        UserInfo account;
        String[] keys;

        public AccountItem(UserInfo account, String[] keysOfAccount){
            this.account = account;
            keys = keysOfAccount;
        }

        // 傳入要取得的key的index
        public String getKey(int index){
            // Returns "" when keys is null; an index outside the triple still throws.
            if(keys != null)
                return keys[index];

            return "";
        }

        String[] getKeys() {
            return keys;
        }
    }

    private class AccountAdapter extends BaseAdapter {
        /**
         * Rows map one-to-one onto accountItems, and item ids are simply positions.
         */
        @Override
        public int getCount() {
            return accountItems.size();
        }

        @Override
        public Object getItem(int position) {
            return accountItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 移除某個item
        private void removeItem(int position) {
            // Only the list and the view change here; the click handler deletes the database
            // record first.
            accountItems.remove(position);
            notifyDataSetChanged();
        }

        // 判斷該item是否能夠刪除, 登入中的帳號不能刪除
        private boolean isDeletable(int position) {
            // Logged-in users cannot be deleted, and for them the switch is the editable control.
            AccountItem tp = (AccountItem) getItem(position);
            return !tp.account.isLogin();
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled through ViewHolder, so every listener, visibility and switch
            // state is set again on each call rather than only when the view is inflated.
            final AccountItem item = (AccountItem) getItem(position);
            ViewHolder holder;
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(hostActivity).inflate(LayoutRes.item_finger_touch_account, parent, false);

                holder.deleteButton = (DratetoButton) convertView.findViewById(ViewIds.delete);
                holder.nameText = (TextView) convertView.findViewById(ViewIds.text1);
                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(hostActivity,18));
                holder.switchButton = (SwitchButton) convertView.findViewById(ViewIds.switch_button);
                holder.disableMask = convertView.findViewById(ViewIds.switch_button_disable_mask);
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams)convertView.getLayoutParams();
                // The inflated view carries AbsListView.LayoutParams because it was inflated
                // against the list parent; its height is fixed at 48dp here.
                lp.height = (int) ViewUtil.dpToPx(hostActivity, 48);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The encoded name in key 0 is decoded for display only; the database calls keep using
            // the encoded form.
            String account = com.drateto.finance.sqlite.util.EncodeUtil.decode(item.getKey(0));
            // For multi-broker rows of users that are not account-login, drops the broker prefix:
            // "code-A12345" shows as "A12345". Names with more than one dash are kept whole and
            // masked by the dash rule.
            if(account.contains("-") && ACCInfo.getInstance().isMultiBrokerAccount() && !item.account.isAccountLogin()) {
                String tempAccountView[] = account.split("-");
                if(tempAccountView.length == 2)
                    account = tempAccountView[1];
            }
            final String maskedAccount = maskAccountNumber(account);
            holder.nameText.setText(maskedAccount);

            boolean isDeletable = isDeletable(position);
            // INVISIBLE rather than GONE keeps the button's space, so names stay aligned across
            // rows.
            holder.deleteButton.setVisibility(isDeletable ? View.VISIBLE : View.INVISIBLE);
            holder.deleteButton.setBackgroundColor(Color.RED);
            holder.deleteButton.setText(systemProperties.getProperty("FINGER_TOUCH_DELETE"));
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 刪除目前帳號
                    accountDatabase.deleteAccount(item.getKey(0), GlobalConfig.account);
                    removeItem(position);
                }
            });

            // Clearing the listener before setOn or setOff keeps the restored state from reaching
            // a listener left over from the row this view showed before.
            holder.switchButton.setOnCheckedChangeListener(null);
            boolean isChecked = item.keys[2].equals("1");
            if(isChecked) {
                holder.switchButton.setOn();
            }
            else {
                holder.switchButton.setOff();
            }

            // Only rows that cannot be deleted, meaning logged-in users, get a listener; the
            // switches on other rows stay without one and are disabled below.
            if(!isDeletable) {
                holder.switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(boolean enabled) {
                        // The flag is changed inside the row's own key array, so a later getView
                        // shows the new state, and it is then persisted with updateAccount using
                        // the encoded name and MP.
                        if(enabled) {
                            String isOn = "1";
                            item.getKeys()[2] = isOn;
                            ToastUtil.showToast(hostActivity, systemProperties.getProperty("FINGER_TOUCH_TOAST_ON"));
                        }
                        else {
                            String isOn = "0";
                            item.getKeys()[2] = isOn;
                            ToastUtil.showToast(hostActivity, systemProperties.getProperty("FINGER_TOUCH_TOAST_OFF"));
                        }
                        accountDatabase.updateAccount(item.getKey(0), item.getKey(1), GlobalConfig.account, item.keys[2]);
                    }
                });
            }

            // The mask covers the disabled switch, and bringToFront draws it above the switch.
            holder.switchButton.setEnabled(!isDeletable);
            holder.disableMask.setBackgroundResource(DrawableRes.switch_btn_disable_mask);
            if(!holder.switchButton.isEnabled()) {
                holder.disableMask.setVisibility(View.VISIBLE);
                holder.disableMask.bringToFront();
            }
            else {
                holder.disableMask.setVisibility(View.GONE);
            }

            // With no current user, every switch is disabled and masked, including switches on
            // logged-in rows that still have a listener.
            if (UserGroup.getInstance().getCurrentUser() == null) {
                holder.switchButton.setEnabled(false);
                holder.disableMask.setVisibility(View.VISIBLE);
                holder.disableMask.bringToFront();
            }

            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    private class ViewHolder {
        TextView nameText;
        DratetoButton deleteButton;
        SwitchButton switchButton;
        View disableMask;
    }

}
