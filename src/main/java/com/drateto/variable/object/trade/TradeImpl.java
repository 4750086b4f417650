package com.drateto.variable.object.trade;

import android.app.Activity;

import com.drateto.variable.utility.PropertyLoader;

/**
 * The trade side as the watch list names it (TradeManager under another name): tradeInfo the
 * trade texts and cloud setting, helper the trade actions on groups, account the sign-in state.
 */
public final class TradeImpl {

    private TradeImpl() {
    }

    public static final Info tradeInfo = new Info();
    public static final Helper helper = new Helper();
    public static final Account account = new Account();

    public static final class Info {
        /** A text of the app's messages (e.g. BACK_LIST_TITLE), the key itself when missing. */
        public String getMessage(String key) {
            android.content.Context context = com.drateto.variable.utility.ColorUtil.appContext();
            if (context == null) {
                return key;
            }
            return PropertyLoader.loadMessages(context).getProperty(key, key);
        }

        /** Whether the broker's cloud manages the custom groups. */
        public boolean isCloudEnabled() {
            return com.drateto.variable.object.CommonInfo.cloudSync;
        }
    }

    public static final class Helper {
        /** The group data to send instead of groupData while the cloud manages the groups, or null. */
        public String getGroupAlias(String groupData) {
            return TradeManager.instance.resolveGroupName(groupData);
        }

        /** Shows the trade information of the codes (comma separated) of kind. */
        public void openFunction(Activity activity, int kind, String codes) {
            TradeManager.TradeInfoDialog.show(activity, kind, codes);
        }
    }

    public static final class Account {
        public boolean isLogin() {
            return TradeManager.loginState.isLoggedIn();
        }
    }
}
