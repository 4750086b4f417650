/*
 * Shows a trading app's account functions as tabs of lists, one tab per product list in the shared
 * AccountsObject, and turns taps into server requests or navigation events. onCreate wires an
 * AccountRequester to this fragment as its event and dialog listener, and onCreateView builds the
 * action bar and, through initTabs, the tab host whose lists come from createTabContent. Server
 * replies reach onTelegramReceived, which posts typed messages to eventHandler. The handler shows
 * toasts or dialogs, or sends EventManager bundles through eventCallback. The chosen tab is kept
 * in a preference store, and detailParameter carries the tapped row's data from the click to the
 * handler.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountListView;
import com.drateto.securities.accounts.AccountMessage;
import com.drateto.securities.accounts.AccountRequester;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.LoginListener;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.AppUtils;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.R;
import com.drateto.trade.dialog.DialogUtil;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.TabHost;
import com.drateto.widget.dialog.DialogHelper;

import java.util.HashMap;
import java.util.List;

/**
 * Supplies tab content and reacts to tab changes for the custom TabHost, and receives telegram,
 * link, timeout, dialog and message callbacks from the login and AccountRequester layers through
 * the overridden methods below.
 */
public class AccountsFragment extends BaseFragment implements LoginListener, TabHost.f_2, TabHost.g_2, AccountRequester.AccountEventListener, AccountRequester.AccountDialogListener {
   /**
    * Describes the row the user opened last: function string, title, position, its row array and,
    * for URL requests, the built URL. openItem, openTListItem and openTradeListItem set it.
    * openAccountDetail, onOpenLink and handler cases 1, 2 and 4 read it, so one of the three
    * openers must run first.
    */
   AccountsDetail.Parameter detailParameter;
   /**
    * Packed into every AccountsDetail event by PassArguments, together with detailParameter.
    */
   public AccountVariable accountVariable;
   private View rootView;
   private AccountRequester accountsManager;
   private ACCInfo accInfo;
   private AccountsObject accountsObject;
   private UserGroup userGroup;
   private Activity activity;
   /**
    * Compared against fixed codes (100057, 100058, 100121) to pick a single fund or Hong Kong tab,
    * hide the account-manager button, or back out on error.
    */
   private int accountTypeCode;
   private TPLibAdapter tpAdapter;
   private boolean backOnError;
   private float fontSize;
   private AccountListView imageLoader;
   private int screenWidth = 0;
   private Dialog bottomDialog;
   /**
    * Rows of the tab bound most recently by createTabContent. Each row is read as [0] title, [1]
    * function id, [2] URL or JSON text. Every AccountListAdapter reads this field rather than its
    * own copy, so all lists show whatever the last bound tab set.
    */
   private String[][] currentRows;
   /**
    * Sub-menu rows for the bottom dialog, taken from getSubList, with the same three columns as
    * currentRows.
    */
   private String[][] buttonRows;
   ListView listView = null;
   /**
    * When true, renderTabContent draws the order and menu panels even in single-securities mode;
    * set in onCreate from isAccountTradeMenu.
    */
   private boolean skipTabs = false;
   /**
    * The no-argument Handler binds to the looper of the thread that builds the fragment. Telegram
    * callbacks post here by message code, and the dialogs and events are produced on that thread.
    */
   private Handler eventHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);

         switch (msg.what) {
            // Reply with HTML: closes the progress dialog and asks the event manager to open
            // AccountsDetail, with the reply, accountVariable and detailParameter packed under
            // Config/args.
            case 1: {
               AccountsObject accountsObject = (AccountsObject) msg.obj;
               tpAdapter.tpHelper.dismissProgressDialog();
               Bundle bundle = new Bundle();
               PassArguments passValues = new PassArguments(accountsObject, accountVariable, detailParameter);
               bundle.putString("FunctionType", "EventManager");
               bundle.putString("FunctionEvent", "AccountsDetail");
               Bundle config = new Bundle();
               config.putBundle("args", passValues.toBundle());
               bundle.putBundle("Config", config);
               eventCallback.sendEvent(bundle);
               break;
            }
            // Same as case 1, but the payload is the JSON collection of a CAP "WJIP" reply.
            case 2: {
               JSONCollection jsonCollection = (JSONCollection) msg.obj;
               tpAdapter.tpHelper.dismissProgressDialog();

               Bundle bundle = new Bundle();
               PassArguments passValues = new PassArguments(jsonCollection, accountVariable, detailParameter);
               bundle.putString("FunctionType", "EventManager");
               bundle.putString("FunctionEvent", "AccountsDetail");

               Bundle config = new Bundle();
               config.putBundle("args", passValues.toBundle());
               bundle.putBundle("Config", config);
               eventCallback.sendEvent(bundle);
               break;
            }
            // Server message without an action: shown as a toast.
            case 3: {
               String msgString = (String) msg.obj;

               showToast(msgString);
               break;
            }
            // W3333 reply: opens the reply's URL in the HTML page event, titled with the row that
            // was tapped.
            case 4: {
               Bundle bundle = new Bundle();
               AccountsObject accountsObject = (AccountsObject) msg.obj;
               bundle.putString("FunctionType", "EventManager");
               bundle.putString("FunctionEvent", "ShowHtmlPage");
               Bundle config = new Bundle();
               // For SKIS the page is loaded by POST. The URL is split at its first "?": the part
               // before it becomes the page address and the query becomes post data. For
               // "page?a=1&b=2" the address is "page" and postData is "@POSTDATA@a=1&b=2". Without
               // a "?", the address stays empty and the whole URL goes into postData unchanged.
               if ("SKIS".equals(ACCInfo.getInstance().getPropertyArray())) {
                  String url = accountsObject.getUrl();
                  String wbs01Url = "";
                  if (url != null && url.indexOf("?") != -1) {
                     wbs01Url = url.substring(0, url.indexOf("?"));
                     url = "@POSTDATA@" + url.substring(url.indexOf("?") + 1);
                  }
                  config.putString("webviewtitle", detailParameter.title);
                  config.putString("webviewrul", wbs01Url);
                  config.putBoolean("UsePostMethod", true);
                  config.putString("postData", url);
               } else {
                  config.putString("webviewtitle", detailParameter.title);
                  config.putString("webviewrul", accountsObject.getUrl());
               }
               bundle.putBundle("Config", config);
               eventCallback.sendEvent(bundle);
               break;
            }
            // Server message with a link action: shows the alert whose OK button follows the link.
            // A null payload shows nothing.
            case 5: {
               AccountMessage accountMessage = (AccountMessage) msg.obj;
               if (accountMessage != null) {
                  showAlertDialog(accountMessage.message, accountMessage.link);
               }
               break;
            }
            // Plain notification dialog. Both OK and cancel only dismiss it. The order buttons use
            // it when AccountHelper.canTrade refuses.
            case 7: {
               String msgString = (String) msg.obj;
               AlertDialog.Builder builder = new AlertDialog.Builder(activity);
               builder.setTitle(ACCInfo.translate("MSG_NOTIFICATION")).setMessage(msgString).setPositiveButton(ACCInfo.translate("OK"), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                     }
                  }
               ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface dialog) {
                     dialog.dismiss();
                  }
               }).show();
               break;
            }
            // Link request posted by onOpenLink: the URL goes to the helper's requestUrl along
            // with this fragment.
            case 24: {
               String url = (String) msg.obj;
               tpAdapter.tpHelper.requestUrl(AccountsFragment.this, url);
               break;
            }
         }
      }
   };

   /**
    * Runs for any telegram whose peter or gateway code is non-zero. It clears the user's
    * selected-account list and the progress dialog before showing the message. It leaves the
    * screen only when backOnError is set and accountTypeCode is 100121.
    */
   private void showErrorAndBack(String message) {
      userGroup.getSelectedList().clear();
      tpAdapter.tpHelper.dismissProgressDialog();
      showToast(message);

      if (backOnError && accountTypeCode == 100121) {
         activity.runOnUiThread(new Runnable() {
            public void run() {
               activity.onBackPressed();
            }
         });
      }
   }

   /**
    * Removes the saved tab choice, so the next getCurrentTabType falls back to the tab derived
    * from the lists present.
    */
   public static void clearSavedTab(Context context) {
      PreferenceStore preferenceStore = new PreferenceStore(context);
      preferenceStore.open("thi", Context.MODE_PRIVATE);
      preferenceStore.clear();
   }

   @Override
   public void onTelegramReceived(TPTelegramData tpTelegramData) {
      // Both codes zero is the success path. Any other pair goes to showErrorAndBack with the
      // telegram's own message.
      if (tpTelegramData.peterCode == 0 && tpTelegramData.gatewayCode == 0) {
         // Only a CAP broker's "WJIP" reply is treated as a JSON collection. Every other
         // successful reply is cast to AccountsObject, and a null payload of either kind is
         // dropped silently.
         if (accInfo.getPropertyArray().equals("CAP") && tpTelegramData.funcID.equals("WJIP")) {
            JSONCollection jsonCollection = (JSONCollection) tpTelegramData.tp;
            if (jsonCollection == null) {
               return;
            }
            eventHandler.sendMessage(eventHandler.obtainMessage(2, jsonCollection));
         }
         else {
            AccountsObject accountsObject = (AccountsObject) tpTelegramData.tp;
            if (accountsObject == null) {
               return;
            }

            // The message is handled before the page checks. An action starting with "@" keys into
            // getLinkFunc, and the message plus the looked-up link are posted as case 5.
            // Processing then goes on to the W3333 and HTML checks. A non-null action without "@"
            // shows nothing for the message.
            if (!TextUtils.isEmpty(accountsObject.getMsg())) {
               if (accountsObject.getMsgAct() != null) {

                  if (accountsObject.getMsgAct().startsWith("@")) {

                     String funcId = accountsObject.getMsgAct();
                     String message = (String) accountsObject.getLinkFunc().get(funcId);

                     AccountMessage accountMessage = new AccountMessage(accountsObject.getMsg(), message);
                     eventHandler.sendMessage(eventHandler.obtainMessage(5, accountMessage));
                     eventCallback.stopLoading();
                  }
               }
               else {
                  // No action: the message is toasted and loading stops. W8001 and WBNK replies
                  // end here; any other reply still goes on to the page checks.
                  eventHandler.sendMessage(eventHandler.obtainMessage(3, accountsObject.getMsg()));
                  eventCallback.stopLoading();
                  if (tpTelegramData.parse_funcID.startsWith("W8001") || tpTelegramData.parse_funcID.startsWith("WBNK")) {
                     return;
                  }
               }
            }
            // A W3333 reply always opens the HTML page (case 4) and never the detail page, even
            // when it also carries HTML.
            if (tpTelegramData.parse_funcID.startsWith("W3333")) {
               eventCallback.stopLoading();
               Message message = new Message();
               message.what = 4;
               message.obj = accountsObject;
               eventHandler.sendMessage(message);
               return;
            }
            else if (!TextUtils.isEmpty(accountsObject.getHtml())) {
               eventHandler.sendMessage(eventHandler.obtainMessage(1, accountsObject));
            }
         }
      }
      else {
         showErrorAndBack(tpTelegramData.message);
      }
   }

   @Override
   public void onLinkFunction(String funcId, String source) {
   }

   /**
    * activity is assigned from getActivity() in the same statement as tpAdapter, before every later use of
    * activity in this fragment.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      tpAdapter = TPLibAdapter.getInstance(activity = getActivity());
      userGroup = UserGroup.getInstance();
      accInfo = ACCInfo.getInstance();
      TPParameters.getInstance();
      imageLoader = new AccountListView(activity);
      accountsObject = userGroup.getAccountsObject();
      ACCInfo.getInstance();

      // Overseas-futures tab name is set from the translation table here, so tab creation, tab
      // matching and the order buttons all compare against the same text.
      AccountHelper.overseasFuturesTabName = ACCInfo.translate("ACCOUNT_TAB_OSF_NAME");

      AccountVariable tpVariables = new AccountVariable();
      // Group ids take the form "G:" plus a code: the broker property plus the broker suffix, or
      // the product code.
      tpVariables.brokerGroup = "G:" + ACCInfo.getInstance().getPropertyArray() + GlobalConfig.getBrokerSuffix();
      tpVariables.productGroup = "G:" + GlobalConfig.getProductCode();
      tpVariables.deviceId = DeviceInfo.deviceId;
      tpVariables.startTime = GlobalConfig.startTime;
      // The requester shares the helper and the AccountsObject this fragment renders. Registering
      // this fragment as both listeners routes replies back into onTelegramReceived and the other
      // callbacks.
      accountsManager = new AccountRequester(tpAdapter.tpHelper, accountsObject, tpVariables);
      accountsManager.setEventListener(this);
      accountsManager.setDialogListener(this);

      // The broker property fills the first two arguments. The final flag is true only when
      // retryCount is 100001.
      accountVariable = new AccountVariable(
         accInfo.getPropertyArray(),
         accInfo.getPropertyArray(),
         GlobalConfig.getProductName(),
         GlobalConfig.startTime,
         DeviceInfo.deviceId,
         "G:" + GlobalConfig.getProductCode(),
         accInfo.getUserId(),
         GlobalConfig.retryCount == 100001
      );

      skipTabs = accInfo.isAccountTradeMenu();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Reset on every view creation, so showErrorAndBack does not leave the screen unless
      // something sets it again.
      backOnError = false;

      screenWidth = (int) ViewUtil.getScreenWidth(activity);
      fontSize = ViewUtil.getTextSize(activity, 18);
      // Builds rootView, the view this method returns. It must run before the return and before
      // any tab callback that looks up views in rootView.
      initTabs();

      // This inflated view is only the custom action bar. The fragment's content is rootView.
      View view = inflater.inflate(R.layout.trade_actionbar_normal, container, false);
      getActionBarCompat().setDisplayShowCustomEnabled(true);
      getActionBarCompat().setDisplayShowHomeEnabled(false);
      getActionBarCompat().setBackgroundDrawable(null);
      getActionBarCompat().setCustomView(view);
      // Title width is half the screen. Multi-securities prefixes the securities name, and code
      // 100057 uses a fixed fund-quote title.
      if (ACCInfo.getInstance().isMultiSecurities()) {
         int size = (int) (ViewUtil.getScreenWidth(activity) / 2);
         ViewUtil.setTitleText((TextView) view.findViewWithTag("Text"), ACCInfo.getInstance().getSecuritiesName() + textProperties.getProperty("TRADE_TOP_NAME"), size, (int) ViewUtil.getTextSize(activity, 18), Color.WHITE);
      }
      else if (accountTypeCode == 100057) {
         int size = (int) (ViewUtil.getScreenWidth(activity) / 2);
         ViewUtil.setTitleText((TextView) view.findViewWithTag("Text"), "基金報價", size, (int) ViewUtil.getTextSize(activity, 18), Color.WHITE);
      }
      else {
         int size = (int) (ViewUtil.getScreenWidth(activity) / 2);
         ViewUtil.setTitleText((TextView) view.findViewWithTag("Text"), textProperties.getProperty("TRADE_TOP_NAME"), size, (int) ViewUtil.getTextSize(activity, 18), Color.WHITE);
      }

      ((Button) view.findViewWithTag("BtnLeft")).setText(textProperties.getProperty("BACK", "返回"));
      // With build number 0 both action-bar buttons get the transparent selector background.
      if (GlobalConfig.buildNumber == 0) {
         ((Button) view.findViewWithTag("BtnLeft")).setBackgroundResource(R.drawable.phn_btn_selector_transparent);
      }
      view.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            activity.onBackPressed();
         }
      });

      ((Button) view.findViewWithTag("BtnRight")).setText(textProperties.getProperty("ACCOUNT_MANAGER", "帳戶管理"));
      if (GlobalConfig.buildNumber == 0) {
         ((Button) view.findViewWithTag("BtnRight")).setBackgroundResource(R.drawable.phn_btn_selector_transparent);
      }

      view.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The right button opens PersonalInfo, passing the current user, when
            // isAccountsToPersonalInfo is set, and the account manager otherwise.
            if (accInfo.isAccountsToPersonalInfo) {
               Bundle bundle = new Bundle();
               bundle.putString("FunctionType", "EventManager");
               bundle.putString("FunctionEvent", "PersonalInfo");
               Bundle config = new Bundle();
               config.putSerializable("user", UserGroup.getInstance().getUser());
               bundle.putBundle("Config", config);
               eventCallback.sendEvent(bundle);
            }
            else {
               Bundle bundle = new Bundle();
               bundle.putString("FunctionType", "EventManager");
               bundle.putString("FunctionEvent", "AccountManager");
               bundle.putBundle("Config", new Bundle());
               eventCallback.sendEvent(bundle);
            }
         }
      });

      // Hidden rather than removed, so the title stays centred. This happens for login type 4
      // unless retryCount is 100003, and always for code 100057.
      if ((accInfo.getLoginType() == 4 && GlobalConfig.retryCount != 100003) || accountTypeCode == 100057) {
         ((Button)view.findViewWithTag("BtnRight")).setVisibility(View.INVISIBLE);
      }
      setMenuVisibility(true);

      if(eventHandler.hasMessages(16)){
         eventHandler.removeMessages(16);
      }
      return rootView;
   }

   /**
    * Derives a default from the first non-null list in the order list, folist, glist, elist, fund,
    * and falls back to "基金". A saved choice then overrides it. For example, only folist present
    * and nothing saved gives "期權". A saved "證券" wins even if that list is null.
    */
   public String getCurrentTabType() {
      String[][] list = accountsObject.getList();
      String currentTab = "基金";
      if (list == null) {
         if (accountsObject.getFolist() != null) {
            currentTab = "期權";
         }
         else if (accountsObject.getGlist() != null) {
            currentTab = AccountHelper.overseasStockTabName;
         }
         else if (accountsObject.getElist() != null) {
            currentTab = AccountHelper.overseasFuturesTabName;
         }
         else if (accountsObject.getFund() != null) {
            currentTab = "基金";
         }
      }
      else {
         currentTab = "證券";
      }

      // File and key are both "thi". saveCurrentTab writes the value and clearSavedTab empties the
      // file.
      PreferenceStore preferenceStore = new PreferenceStore(activity);
      preferenceStore.open("thi", Context.MODE_PRIVATE);
      currentTab = preferenceStore.getString("thi", currentTab);

      return currentTab;
   }

   /**
    * Opens row i of the trade-menu list (Tlist). i must be a valid row index, and a null object or
    * list does nothing. The function string is "id=url", and sourceType 1 plus fromTList mark
    * where the detail page came from.
    */
   public void openTListItem(int i) {
      if (accountsObject == null || accountsObject.getTlist() == null) {
         return;
      }

      String[][] currentRows = accountsObject.getTlist();

      String url = currentRows[i][2];
      String functionId = currentRows[i][1];
      detailParameter = new AccountsDetail.Parameter(functionId + "=" + url);
      detailParameter.fromTList = true;
      detailParameter.title = currentRows[i][0];
      detailParameter.position = i;
      detailParameter.rows = currentRows;
      detailParameter.sourceType = 1;

      // An id starting with "%" names a sub-menu: the bottom dialog lists its rows and sends no
      // request yet.
      if (functionId.startsWith("%")) {
         showBottomDialog(functionId, currentRows[i][0]);
      }
      else {
         accountsManager.requestFunction(functionId, url, null, null);
      }
   }

   /**
    * Same as openTListItem, but for the Tilist rows. It never opens a sub-menu and does not set
    * fromTList.
    */
   public void openTradeListItem(int i) {
      if (accountsObject == null || accountsObject.getTilist() == null) {
         return;
      }

      String[][] currentRows = accountsObject.getTilist();

      String url = currentRows[i][2];
      String functionId = currentRows[i][1];
      detailParameter = new AccountsDetail.Parameter(functionId + "=" + url);
      detailParameter.title = currentRows[i][0];
      detailParameter.position = i;
      detailParameter.rows = currentRows;
      detailParameter.sourceType = 1;

      accountsManager.requestFunction(functionId, url, null, null);
   }

   /**
    * Adapter over the shared currentRows field. getItem and getItemId both return the position.
    */
   private class AccountListAdapter extends BaseAdapter {
      AccountListAdapter() {
      }

      @Override
      public int getCount() {
         if (currentRows != null) {
            return currentRows.length;
         }

         return 0;
      }

      @Override
      public Object getItem(int position) {
         return position;
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      /**
       * Fills detailParameter from row i before any request, because openAccountDetail and the
       * later handler cases read it. A "%" id opens the sub-menu dialog, and any other id goes
       * straight to the request.
       */
      private void openItem(int i) {
         String functionUrl = currentRows[i][2];
         String sourceFunctionId = currentRows[i][1];
         String sourcePageTitle = currentRows[i][0];

         detailParameter = new AccountsDetail.Parameter(sourceFunctionId + "=" + functionUrl);
         detailParameter.position = i;
         detailParameter.rows = currentRows;
         detailParameter.title = sourcePageTitle;

         if (sourceFunctionId.startsWith("%")) {
            showBottomDialog(sourceFunctionId, sourcePageTitle);
         }
         else {
            openAccountDetail(sourceFunctionId, sourcePageTitle, functionUrl);
         }
      }

      /**
       * Reuses the holder kept in the recycled view's tag, so the image view and text view are
       * looked up only when a row is first inflated.
       */
      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {
         AccountListView.AccountItemHolder holder;
         View v = convertView;
         if (v == null) {
            holder = new AccountListView.AccountItemHolder();
            v = activity.getLayoutInflater().inflate(R.layout.account_list_item, parent, false);
            holder.imageView = (ImageView) v.findViewById(R.id.imgView);
            holder.textView = (TextView) v.findViewById(R.id.txtView);
            v.setTag(holder);
         }
         else {
            holder = (AccountListView.AccountItemHolder) convertView.getTag();
         }

         // The position is stored in the holder so the image loader can tell which row an image
         // belongs to.
         holder.position = position;

         //多券商交易帳戶頁面狀態
         if (accInfo.isMultiSecurities() && currentRows[position][1].equals("@SKIS")) {
            // In multi-securities mode the "@SKIS" and "@FTSINC" rows stay in the count but are
            // hidden.
            v.setVisibility(View.GONE);
            return v;
         }
         else if (accInfo.isMultiSecurities() && currentRows[position][1].equals("@FTSINC")) {
            v.setVisibility(View.GONE);
            return v;
         }
         else {
            // Needed because a recycled view may have been hidden for one of those rows.
            v.setVisibility(View.VISIBLE);
         }

         // The icon name is the function id with every "@" removed, looked up in the image
         // properties. "@W1001" looks up "W1001" and loads that value plus ".png".
         String imageName = imageProperties.getProperty(currentRows[position][1].replace("@", ""));
         imageLoader.loadItemImage(imageName + ".png", holder, position);
         ViewUtil.setAutoText(holder.textView, currentRows[position][0].trim(), screenWidth, fontSize);
         v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Without a network the tap only shows a toast, and no request is made or state
               // changed.
               if (!AppUtils.isNetworkAvailable(activity)) {
                  Toast.makeText(activity, "無可用網路或交易主機連線異常，暫時無法使用帳務功能。", Toast.LENGTH_LONG).show();
                  return;
               }

               // Opens the row only when the current tab's account list is not empty.
               if (checkAccountListNotEmpty()) {
                  openItem(position);
               }
            }
         });
         return v;
      }
   }

   /**
    * Maps the current tab to an account-list index: "證券" 0, "期權" 1, "複委託" 2, overseas futures 3,
    * "基金" 6. An empty list shows that tab's translated error and returns false. Any other tab name
    * returns true without a check. Each branch reads the preference again through
    * getCurrentTabType.
    */
   private boolean checkAccountListNotEmpty() {
      if (getCurrentTabType().equals("證券")) {
         if (userGroup.getAccountList(0).size() == 0) {
            showToast(ACCInfo.translate("ERR_SULIST_NULL"));
         }
         else {
            return true;
         }
      }
      else if (getCurrentTabType().equals("期權")) {
         if (userGroup.getAccountList(1).size() == 0) {
            showToast(ACCInfo.translate("ERR_FULIST_NULL"));
         }
         else {
            return true;
         }
      }
      else if (getCurrentTabType().equals("複委託")) {
         if (userGroup.getAccountList(2).size() == 0) {
            showToast(ACCInfo.translate("ERR_GULIST_NULL"));
         }
         else {
            return true;
         }
      }
      else if (getCurrentTabType().equals(AccountHelper.overseasFuturesTabName)) {
         if (userGroup.getAccountList(3).size() == 0) {
            showToast(ACCInfo.translate("ERR_EULIST_NULL"));
         }
         else {
            return true;
         }
      }
      else if (getCurrentTabType().equals("基金")) {
         if (userGroup.getAccountList(6).size() == 0) {
            showToast(ACCInfo.translate("ERR_IULIST_NULL"));
         }
         else {
            return true;
         }
      }
      else {
         return true;
      }

      return false;
   }

   /**
    * Posts to the UI thread, so telegram and requester callbacks can call it from any thread.
    */
   private void showToast(String message) {
      activity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            DialogHelper.makeToast(activity, message).show();
         }
      });
   }

   /**
    * 顯示含連結的通知對話框
    */
   private void showAlertDialog(String message, final String url) {
      new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
      .setTitle(ACCInfo.translate("MSG_NOTIFICATION")).setMessage(Html.fromHtml(message))
      .setPositiveButton(ACCInfo.translate("OK"), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            AccountsFragment.this.onOpenLink(null, url);
         }
      }).show();
   }

   /**
    * The first argument is the "%" function id used as the sub-list key, not a URL. A null
    * sub-list shows no dialog. Each call builds a new dialog and keeps it in bottomDialog for the
    * button listeners.
    */
   private void showBottomDialog(final String url, String title) {
      buttonRows = accountsObject.getSubList(url);

      if (null == buttonRows) {
         return;
      }

      LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
      View bottomDialogView = inflater.inflate(R.layout.androidcht_ui_account_bottom_dialog, null);
      bottomDialog = new Dialog(activity);
      bottomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      bottomDialog.setContentView(bottomDialogView);
      bottomDialog.setCancelable(true);
      ((TextView) bottomDialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_titleTextView)).setText(title);


      LinearLayout buttonLayout = (LinearLayout) bottomDialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_button_view);
      // One listener serves every sub-menu button. It reads the row array stored in the button's
      // tag, opens that row and then dismisses the dialog.
      View.OnClickListener listener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            String[] data = (String[]) v.getTag();
            String functionUrl = data[2];
            String sourceFunctionId = data[1];
            String sourcePageTitle = data[0];
            openAccountDetail(sourceFunctionId, sourcePageTitle, functionUrl);
            bottomDialog.dismiss();
         }
      };

      // One button per sub-list row, in row order, labelled with column 0.
      for (String[] data : buttonRows) {
         Button accountBtn = (Button) inflater.inflate(R.layout.androidcht_ui_account_button, null);
         accountBtn.setText(data[0]);
         accountBtn.setTag(data);
         accountBtn.setOnClickListener(listener);
         buttonLayout.addView(accountBtn);
      }

      // The dialog's own button only dismisses it.
      Button bottomDialogBtn = (Button) bottomDialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_button);
      bottomDialogBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            bottomDialog.dismiss();
         }
      });


      DialogUtil.show(bottomDialog);
   }

   /**
    * Requires detailParameter from a prior openItem or openTListItem, because the function string
    * and title are overwritten on it here.
    */
   private void openAccountDetail(String sourceFunctionId, String sourcePageTitle, String functionUrl) {
      detailParameter.setFunction(sourceFunctionId + "=" + functionUrl);
      detailParameter.title = sourcePageTitle;

      // 是否為 JSON 格式
      if (functionUrl.startsWith("[") || functionUrl.startsWith("{")) {
         // Text starting with "[" or "{" is treated as JSON and sent as a JSON request. Anything
         // else is a URL path.
         accountsManager.requestJson(sourceFunctionId, functionUrl, null);
      }
      else {
         // The URL is built with an empty form map. The result is kept in detailParameter.url
         // before sending, so the detail page knows which URL produced it.
         HashMap<String, String> formData = new HashMap<String, String>();
         String apiUrl = accountsManager.buildUrl(functionUrl, formData);
         detailParameter.url = apiUrl;
         accountsManager.sendRequest(apiUrl, true);
      }
   }

   /**
    * Chooses the row source and its ListView by tab name and sets currentRows. This is a side
    * effect every adapter sees. An unmatched name leaves currentRows and listView as they were.
    */
   @Override
   public View createTabContent(final String tabName) {
      if (tabName.equals("證券")) {
         currentRows = accountsObject.getList();
         listView = (ListView) rootView.findViewById(R.id.ListView_futures);
      }
      else if (tabName.equals("期權")) {
         currentRows = accountsObject.getFolist();
         listView = (ListView) rootView.findViewById(R.id.ListView_securities);
      }
      else if (tabName.equals(AccountHelper.overseasStockTabName)) {
         currentRows = accountsObject.getGlist();
         listView = (ListView) rootView.findViewById(R.id.ListView_ostock);
      }
      else if (tabName.equals(AccountHelper.overseasFuturesTabName)) {
         currentRows = accountsObject.getElist();
         listView = (ListView) rootView.findViewById(R.id.ListView_estock);
      }
      //基金
      else if (tabName.equals("基金") && accInfo.getPropertyArray().equals("SNP")) {
         // "基金" reads the fund list only for SNP brokers. Other brokers fall through to the Ilist
         // branch below.
         currentRows = accountsObject.getFund();
         listView = (ListView) rootView.findViewById(R.id.ListView_fund);
      }
      //港股
      else if (tabName.equals("港股")) {
         currentRows = accountsObject.getHklist();
         listView = (ListView) rootView.findViewById(R.id.ListView_hkstk);
      }
      //基金
      else if (tabName.equals("基金")) {
         currentRows = accountsObject.getIlist();
         listView = (ListView) rootView.findViewById(R.id.ListView_istock);
      }

      // A fresh adapter on each call, reading currentRows as set just above.
      listView.setAdapter(new AccountListAdapter());
      return listView;
   }

   /**
    * Stores the tab name under the same "thi" file and key that getCurrentTabType reads.
    */
   public void saveCurrentTab(String tabName) {
      PreferenceStore preferenceStore = new PreferenceStore(activity);
      preferenceStore.open("thi", Context.MODE_PRIVATE);
      preferenceStore.putString("thi", tabName);
   }

   /**
    * Rebuilds rootView and all tabs on each call, so the tab set follows whichever lists are
    * non-null at that time. Each tab uses this fragment as its content source.
    */
   private void initTabs() {
      rootView = LayoutInflater.from(activity).inflate(R.layout.accounts_tab_list, null);
      // The account heading is re-fitted to the screen width at the 18-unit text size.
      ViewUtil.setAutoText((TextView) rootView.findViewById(R.id.tabaccount), ((TextView) rootView.findViewById(R.id.tabaccount)).getText().toString(), (int) ViewUtil.getScreenWidth(activity), ViewUtil.getTextSize(activity, 18));

      TabHost tabHost = (TabHost) rootView.findViewById(R.id.tabhost);
      tabHost.setupTabs();

      // Codes 100057 and 100058 add one fixed tab each, fund or Hong Kong stock. This path skips
      // renderTabContent, tab selection and the tab-change listener.
      if (accountTypeCode == 100057 || accountTypeCode == 100058) {
         TabHost.h tabSpec;
         if (accountTypeCode == 100057) {
            tabSpec = tabHost.createTab("基金");
            tabSpec.setIndicator(createTabIndicator("基金"));
            tabSpec.setContent(this);
            tabHost.addTab(tabSpec);
         }
         if (accountTypeCode == 100058) {
            tabSpec = tabHost.createTab("港股");
            tabSpec.setIndicator(createTabIndicator("港股"));
            tabSpec.setContent(this);
            tabHost.addTab(tabSpec);
         }
      }
      else {
         // A tab is added only for a non-null list. Overseas tabs are also skipped in
         // multi-securities mode.
         if (accountsObject.getList() != null) {
            TabHost.h tabSpec = tabHost.createTab("證券");
            tabSpec.setIndicator(createTabIndicator("證券"));
            tabSpec.setContent(this);
            tabHost.addTab(tabSpec);
         }

         if (accountsObject.getFolist() != null) {
            TabHost.h tabSpec = tabHost.createTab("期權");
            tabSpec.setIndicator(createTabIndicator("期權"));
            tabSpec.setContent(this);
            tabHost.addTab(tabSpec);
         }

         // MLS and HNS brokers list overseas futures before overseas stock and get no fund tab.
         // renderTabContent is not called on this path.
         if (accInfo.getPropertyArray().equals("MLS") || accInfo.getPropertyArray().equals("HNS")) {
            if (accountsObject.getElist() != null && !accInfo.isMultiSecurities()) {
               TabHost.h tabSpec = tabHost.createTab(AccountHelper.overseasFuturesTabName);
               tabSpec.setIndicator(createTabIndicator(AccountHelper.overseasFuturesTabName));
               tabSpec.setContent(this);
               tabHost.addTab(tabSpec);
            }

            if (accountsObject.getGlist() != null && !accInfo.isMultiSecurities()) {
               TabHost.h tabSpec = tabHost.createTab(AccountHelper.overseasStockTabName);
               tabSpec.setIndicator(createTabIndicator(AccountHelper.overseasStockTabName));
               tabSpec.setContent(this);
               tabHost.addTab(tabSpec);
            }
         }
         else {
            if (accountsObject.getGlist() != null && !accInfo.isMultiSecurities()) {
               TabHost.h tabSpec = tabHost.createTab(AccountHelper.overseasStockTabName);
               tabSpec.setIndicator(createTabIndicator(AccountHelper.overseasStockTabName));
               tabSpec.setContent(this);
               tabHost.addTab(tabSpec);
            }


            if (accountsObject.getElist() != null && !accInfo.isMultiSecurities()) {
               TabHost.h tabSpec = tabHost.createTab(AccountHelper.overseasFuturesTabName);
               tabSpec.setIndicator(createTabIndicator(AccountHelper.overseasFuturesTabName));
               tabSpec.setContent(this);
               tabHost.addTab(tabSpec);
            }

            //基金
            if ((accountsObject.getIlist() != null || accountsObject.getTilist() != null) && !accInfo.isMultiSecurities()) {
               TabHost.h tabSpec = tabHost.createTab("基金");
               tabSpec.setIndicator(createTabIndicator("基金"));
               tabSpec.setContent(this);
               tabHost.addTab(tabSpec);
            }

            // Draws the order panel for the saved or derived tab before the tab host switches to
            // it.
            renderTabContent(getCurrentTabType());
         }

         String currentTabType = getCurrentTabType();
         // The saved or derived tab is selected only if its name is one this screen knows.
         if (currentTabType.equals("證券") || currentTabType.equals("期權") || currentTabType.equals("港股") || currentTabType.equals(AccountHelper.overseasStockTabName) || currentTabType.equals(AccountHelper.overseasFuturesTabName) || currentTabType.equals("基金") || currentTabType.equals("基金") || currentTabType.equals("基金")) {
            tabHost.setCurrentTabByTag(currentTabType);
         }

         // Registered after the initial selection.
         tabHost.setOnTabChangedListener(this);
      }
   }

   /**
    * Tab label: white, centred text fitted to the screen width on the tab indicator background.
    */
   public View createTabIndicator(String str) {
      TextView tv = new TextView(activity);
      tv.setTextColor(Color.WHITE);
      ViewUtil.setAutoText(tv, str, (int) ViewUtil.getScreenWidth(activity), ViewUtil.getTextSize(activity, 18));
      tv.setGravity(Gravity.CENTER);
      tv.setBackgroundResource(R.drawable.cht_tab_indicator_background);
      return tv;
   }

   /**
    * Link-follow path from the alert and the requester: shows the loading dialog and records the
    * URL on detailParameter, which must already be set. The request itself goes through handler
    * case 24.
    */
   @Override
   public void onOpenLink(String funcId, String url) {
      tpAdapter.tpHelper.showProgressDialog(ACCInfo.translate("A_PAGE_DATA_LOADING"));
      detailParameter.url = url;
      eventHandler.sendMessage(eventHandler.obtainMessage(24, url));
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {

      // Back is consumed and forwarded to the activity. Other keys go to the base class.
      switch (keyCode) {
         case KeyEvent.KEYCODE_BACK:
            activity.onBackPressed();
            return true;
      }
      return super.onKeyDown(keyCode, event);
   }

   /**
    * Order matters: saving first makes getCurrentTabType, which renderTabContent also reads,
    * return the new tab. createTabContent then rebinds currentRows and the list.
    */
   @Override
   public void onTabChanged(String tabname) {
      saveCurrentTab(tabname);
      renderTabContent(tabname);
      createTabContent(tabname);
   }

   /**
    * The requester's timeout ends in the same way for any request: the progress dialog closes and
    * a translated timeout toast is shown.
    */
   @Override
   public void onTimeout(String s, String s2) {
      tpAdapter.tpHelper.dismissProgressDialog();
      showToast(ACCInfo.translate("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
   }

   @Override
   public void onDialogDismiss(DialogInterface dialog, boolean reset) {
   }

   /**
    * Does nothing unless multi-securities mode or skipTabs is on. It shows the account heading and
    * then configures each order shortcut for the given tab: order, stop, option, touch, overseas
    * option and the floating menu.
    */
   private void renderTabContent(String currentTab) {
      if (accInfo.isMultiSecurities() || skipTabs) {
         try {
            ((TextView) rootView.findViewById(R.id.tabaccount)).setVisibility(View.VISIBLE);
            ViewUtil.setAutoText((TextView) rootView.findViewById(R.id.tabaccount), ((TextView) rootView.findViewById(R.id.tabaccount)).getText().toString(), (int) ViewUtil.getScreenWidth(activity), ViewUtil.getTextSize(activity, 18));
            ((TextView) rootView.findViewById(R.id.tabaccount)).setGravity(Gravity.CENTER);
         }
         catch (Exception e) {
            e.printStackTrace();
         }

         // The trade heading appears only when more than one trade type is counted.
         if (AccountHelper.getTradeTypeCount(accountTypeCode, accountsObject) > 1) {
            ((TextView) rootView.findViewById(R.id.tabaccount_tradetext)).setVisibility(View.VISIBLE);
            ViewUtil.setAutoText((TextView) rootView.findViewById(R.id.tabaccount_tradetext), ((TextView) rootView.findViewById(R.id.tabaccount_tradetext)).getText().toString(), (int) ViewUtil.getScreenWidth(activity), ViewUtil.getTextSize(activity, 18));
            ((TextView) rootView.findViewById(R.id.tabaccount_tradetext)).setGravity(Gravity.CENTER);
         }

         // The label defaults to the tab name plus "下單". Message properties can replace it for
         // futures or overseas futures, and when isUpdateRequired is set overseas futures use
         // EO_ORDER_FUTURE.
         String btnString = currentTab + "下單";
         if (currentTab.equals("期權") && PropertyLoader.getMessageProperties(activity).containsKey("OPTION_ORDER_NAME")) {
            btnString = PropertyLoader.getMessageProperties(activity).getProperty("OPTION_ORDER_NAME");
         }
         else if (currentTab.equals(AccountHelper.overseasFuturesTabName) && PropertyLoader.getMessageProperties(activity).containsKey("OVERSEA_OPTION_ORDER_NAME")) {
            btnString = PropertyLoader.getMessageProperties(activity).getProperty("OVERSEA_OPTION_ORDER_NAME");
         }
         else if(currentTab.equals(AccountHelper.overseasFuturesTabName) && GlobalConfig.isUpdateRequired){
            btnString = PropertyLoader.getMessageProperties(activity).getProperty("EO_ORDER_FUTURE");
         }

         ((TextView) rootView.findViewById(R.id.taborder)).setText(btnString);
         // The order icon always uses the W1001 image, whatever the tab.
         imageLoader.loadImage(imageProperties.getProperty("W1001") + ".png", (ImageView) rootView.findViewById(R.id.taborderImgView));

         // 非基金時才顯示下單選項
         if (!currentTab.equals("基金")) {
            ((LinearLayout) rootView.findViewById(R.id.taborderView)).setVisibility(View.VISIBLE);
         }
         else {
            ((LinearLayout) rootView.findViewById(R.id.taborderView)).setVisibility(View.GONE);
         }

         // Copied to a final local so the click listeners below can use the tab name.
         final String tabString = currentTab;
         ViewUtil.setAutoText((TextView) rootView.findViewById(R.id.taborder), btnString, (int) ViewUtil.getScreenWidth(activity), ViewUtil.getTextSize(activity, 18));
         ((LinearLayout) rootView.findViewById(R.id.taborderView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // If canTrade refuses, the tap shows the no-account dialog (case 7) and sends no
               // event.
               boolean canTransaction = AccountHelper.canTrade(tabString);
               if (!canTransaction) {
                  eventHandler.sendMessage(eventHandler.obtainMessage(7, ACCInfo.translate("NO_ACCOUNT_ERROR_MESSAGE")));
                  return;
               }

               Bundle bundle = new Bundle();
               bundle.putString("FunctionType", "EventManager");

               // Picks the order page by tab. A tab with no match here, such as "港股", sends an
               // event without FunctionEvent.
               if (tabString.equals("證券")) {
                  bundle.putString("FunctionEvent", "SO_Order");
               }
               else if (tabString.equals("期權")) {
                  bundle.putString("FunctionEvent", "FO_Order_Future");
               }
               else if (tabString.equals(AccountHelper.overseasStockTabName)) {
                  bundle.putString("FunctionEvent", "GO_Order");
               }
               else if (tabString.equals(AccountHelper.overseasFuturesTabName)) {
                  // isUpdateRequired chooses between the two overseas-futures order pages, as it
                  // does for the label above.
                  if(GlobalConfig.isUpdateRequired){
                     bundle.putString("FunctionEvent", "EO_Order_Future");
                  }else{
                     bundle.putString("FunctionEvent", "EO_Order");
                  }

               }

               bundle.putBundle("Config", new Bundle());
               eventCallback.sendEvent(bundle);
            }
         });

         // 期貨停損
         if (currentTab.equals("期權") && true == accInfo.isFoStop()) {
            ((LinearLayout) rootView.findViewById(R.id.tabstoporderView)).setVisibility(View.VISIBLE);
            // Shown only on the "期權" tab when stop orders are enabled. A PSC account skips the
            // tradable check, and a lone futures account with a notice blocks the order.
            imageLoader.loadImage(imageProperties.getProperty("StopOrder") + ".png", (ImageView) rootView.findViewById(R.id.tabstoporderImgView));
            ViewUtil.setAutoText((TextView) rootView.findViewById(R.id.tabstoporder), PropertyLoader.getMessageProperties(activity).getProperty("FO_ORDER_STOP"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.getTextSize(activity, 18));
            ((LinearLayout) rootView.findViewById(R.id.tabstoporderView)).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // 非 PSC 時需有可交易帳號
                  if (!GlobalConfig.getAccount().equals("PSC") && !AccountHelper.canTrade(tabString)) {
                     eventHandler.sendMessage(eventHandler.obtainMessage(7, ACCInfo.translate("NO_ACCOUNT_ERROR_MESSAGE")));
                     return;
                  }

                  // checkFutureAccountMessage returns true after showing the notice, so the order
                  // page is opened only when no notice was shown.
                  if (!checkFutureAccountMessage()) {
                     Bundle bundle = new Bundle();
                     bundle.putString("FunctionType", "EventManager");
                     bundle.putString("FunctionEvent", "FO_Order_Stop");
                     bundle.putBundle("Config", new Bundle());
                     eventCallback.sendEvent(bundle);
                  }
               }
            });
         }
         else {
            ((LinearLayout) rootView.findViewById(R.id.tabstoporderView)).setVisibility(View.GONE);
         }

         // 期權選擇權下單
         if (currentTab.equals("期權")) {
            ((LinearLayout) rootView.findViewById(R.id.tabOptionorderView)).setVisibility(View.VISIBLE);
            // Option order is always offered on the "期權" tab, behind the same tradable and notice
            // checks.
            imageLoader.loadImage(imageProperties.getProperty("Option") + ".png", (ImageView) rootView.findViewById(R.id.tabOptionorderImgView));
            ViewUtil.setAutoText((TextView) rootView.findViewById(R.id.tabOptionorder), "選擇權下單", (int) ViewUtil.getScreenWidth(activity), ViewUtil.getTextSize(activity, 18));
            ((LinearLayout) rootView.findViewById(R.id.tabOptionorderView)).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  boolean canTransaction = AccountHelper.canTrade(tabString);
                  if (!canTransaction) {
                     eventHandler.sendMessage(eventHandler.obtainMessage(7, ACCInfo.translate("NO_ACCOUNT_ERROR_MESSAGE")));
                     return;
                  }

                  if (!checkFutureAccountMessage()) {
                     Bundle bundle = new Bundle();
                     bundle.putString("FunctionType", "EventManager");
                     bundle.putString("FunctionEvent", "FO_Order_Option");
                     bundle.putBundle("Config", new Bundle());
                     eventCallback.sendEvent(bundle);
                  }
               }
            });
         }
         else {
            ((LinearLayout) rootView.findViewById(R.id.tabOptionorderView)).setVisibility(View.GONE);
         }

         //期權條件單
         if (getCurrentTabType().equals("期權") && true == accInfo.getFoOrderTouch()) {
            ((LinearLayout) rootView.findViewById(R.id.tabtouchorderView)).setVisibility(View.VISIBLE);
            // The touch order section reads the saved tab through getCurrentTabType instead of the
            // currentTab argument. onTabChanged saves the tab first, so the two agree there.
            imageLoader.loadImage(imageProperties.getProperty("ConditionOrder") + ".png", (ImageView) rootView.findViewById(R.id.tabtouchorderImgView));
            ViewUtil.setAutoText((TextView) rootView.findViewById(R.id.tabtouchorder), "期權條件下單", (int) ViewUtil.getScreenWidth(activity), ViewUtil.getTextSize(activity, 18));
            ((LinearLayout) rootView.findViewById(R.id.tabtouchorderView)).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  boolean canTransaction = AccountHelper.canTrade(tabString);
                  if (!canTransaction) {
                     eventHandler.sendMessage(eventHandler.obtainMessage(7, ACCInfo.translate("NO_ACCOUNT_ERROR_MESSAGE")));
                     return;
                  }
                  if (!checkFutureAccountMessage()) {
                     Bundle bundle = new Bundle();
                     bundle.putString("FunctionType", "EventManager");
                     bundle.putString("FunctionEvent", "FO_Order_Touch");
                     bundle.putBundle("Config", new Bundle());
                     eventCallback.sendEvent(bundle);
                  }
               }
            });
         }
         else {
            ((LinearLayout) rootView.findViewById(R.id.tabtouchorderView)).setVisibility(View.GONE);
         }

         //海外期權選擇權下單
         if (getCurrentTabType().equals(AccountHelper.overseasFuturesTabName)) {
            // Shown only when the MENU_Code config property contains MENU_I204. If it does not,
            // this section's visibility is left unchanged.
            if(PropertyLoader.getConfigProperties(activity).getProperty("MENU_Code").contains("MENU_I204")){
               rootView.findViewById(R.id.layout_TabEoOrderOption).setVisibility(View.VISIBLE);
               imageLoader.loadImage(imageProperties.getProperty("Option") + ".png", (ImageView) rootView.findViewById(R.id.tabEoOrderOptionImgView));
               ViewUtil.setAutoText((TextView) rootView.findViewById(R.id.TabEoOrderOption), "海外選擇權下單", (int)ViewUtil.getScreenWidth(activity), ViewUtil.getTextSize(activity, 18));
               rootView.findViewById(R.id.layout_TabEoOrderOption).setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     boolean canTransaction = AccountHelper.canTrade(tabString);
                     if (!canTransaction) {
                        eventHandler.sendMessage(eventHandler.obtainMessage(7, ACCInfo.translate("NO_ACCOUNT_ERROR_MESSAGE")));
                        return;
                     }
                     if (!checkFutureAccountMessage()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        Bundle config = new Bundle();
                        // When isUpdateRequired is set there is a dedicated option page. Otherwise
                        // the plain overseas order page is opened with OverSeasOptionOrder true.
                        if(GlobalConfig.isUpdateRequired){
                           bundle.putString("FunctionEvent", "EO_Order_Option");
                        }else{
                           bundle.putString("FunctionEvent", "EO_Order");
                           config.putBoolean("OverSeasOptionOrder",true);
                        }
                        bundle.putBundle("Config", config);
                        eventCallback.sendEvent(bundle);
                     }
                  }
               });
            }

         }
         else {
            rootView.findViewById(R.id.layout_TabEoOrderOption).setVisibility(View.GONE);
         }

         // 創建浮動按鈕表
         String menuKey = AccountHelper.getMenuKey(tabString);
         // Floating menu items come from the AccountsObject's menu helper under the tab's menu
         // key. With no key the layout is left unchanged, and with no items it is hidden.
         if (menuKey != null) {
            List<AccountMenuHelper.MenuItem> menuItems = accountsObject.getAccountMenuHelper().getMenuItems(menuKey);
            LinearLayout floatingMenuTable = (LinearLayout) rootView.findViewById(R.id.tabFloatingLayout);
            if (menuItems == null || menuItems.isEmpty()) {
               floatingMenuTable.setVisibility(View.GONE);
            }
            else {
               floatingMenuTable.setVisibility(View.VISIBLE);
               // Cleared first so a repeated render does not stack duplicate items.
               floatingMenuTable.removeAllViews();
               for (int i = 0; i < menuItems.size(); ++i) {
                  floatingMenuTable.addView(buildFloatingMenuItem(menuItems.get(i), i));
               }
            }
         }

         ((TextView) rootView.findViewById(R.id.tabaccount)).setVisibility(View.VISIBLE);
      }
   }

   /**
    * Builds one floating-menu entry. The item's position in the menu doubles as the row index into
    * Tlist or Tilist for both the icon and the click, so item i must match row i.
    */
   private View buildFloatingMenuItem(final AccountMenuHelper.MenuItem item, final int index) {
      AccountListView.AccountItemHolder holder = new AccountListView.AccountItemHolder();
      boolean attachToRoot = false;
      View v = activity.getLayoutInflater().inflate(R.layout.account_list_item, null, attachToRoot);
      holder.imageView = (ImageView) v.findViewById(R.id.imgView);

      holder.textView = (TextView) v.findViewById(R.id.txtView);
      holder.textView.setText("");
      holder.position = index;

      // menuType picks the list. Any type other than TLIST or TILIST leaves the entry with empty
      // text and no icon, and its taps do nothing.
      String[][] list = null;
      if (item.menuType.equals("TLIST")) {
         list = accountsObject.getTlist();
      }
      else if (item.menuType.equals("TILIST")) {
         list = accountsObject.getTilist();
      }

      if (list != null) {
         // The icon is chosen as in the main list: the function id without "@", looked up in the
         // image properties, plus ".png".
         String functionId = list[index][1].replace("@", "");
         String imageFileName = imageProperties.getProperty(functionId);
         imageLoader.loadItemImage(imageFileName + ".png", holder, index);
         ViewUtil.setAutoText(holder.textView, item.itemName, (int) ViewUtil.getScreenWidth(activity), ViewUtil.getTextSize(activity, 18));
      }

      v.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (item.menuType.equals("TLIST")) {
               openTListItem(index);
            }
            else if (item.menuType.equals("TILIST")) {
               openTradeListItem(index);
            }
         }
      });
      return v;
   }

   // 期權帳號僅一筆且帶有訊息時顯示訊息並回傳 true
   private boolean checkFutureAccountMessage() {
      UserGroup user = UserGroup.getInstance();

      // Only a single futures account is checked; with zero or several the order goes ahead. Its
      // entry is cast to UserDetailInfo, and a non-empty getFtime text is the notice shown.
      if (user.getAccountList(1).size() == 1) {
         String msg = ((UserDetailInfo) user.getAccountList(1).get(0)).getFtime();
         if (!msg.equals("")) {
            showToast(msg);
            return true;
         }
         else {
            return false;
         }
      }

      return false;
   }

   /**
    * Requester messages are toasted on the UI thread through showToast.
    */
   @Override
   public void onShowMessage(String interfaceMessage) {
      showToast(interfaceMessage);
   }
}
