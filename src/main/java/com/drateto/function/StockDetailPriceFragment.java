/*
 * Shows the price detail for one stock out of a list, using two child fragments plus code, name
 * and time text views, and keeps it current first from a query reply and then from push updates.
 * The list, the current index and a code-to-index table come from one of three places: saved
 * state, a stored event bundle, or firstList built from the saved group in onAttach.
 * onSaveInstanceState writes them back under the keys that onCreate reads. Each onResume sends a
 * query for the current code, and a good reply merges into the stored item, refreshes the views
 * and subscribes to pushes for that code. onDestroyView clears pending messages, unsubscribes and
 * unregisters the push listener.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.drateto.finance.chart.util.ChartHelper;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;
import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import java.util.ArrayList;

public class StockDetailPriceFragment extends BaseFragment{

    private static String logTag = StockDetailPriceFragment.class.getSimpleName();
    /**
     * When false, every debug Log.d call in this class is skipped.
     */
    private static boolean debugEnabled = false;

    /**
     * Maps each item code to its index in itemList. When codes repeat, the later index wins; for
     * codes A, B, A the table holds A to 2 and B to 1.
     */
    protected Bundle itemPositionTable;
    protected ArrayList<STKItem> itemList;
    /**
     * Index in itemList of the stock shown on screen, starting at 0 on the non-event path.
     */
    protected int currentPosition;

    /**
     * Child fragments placed in quotes_up_frame and quotes_center_frame; onActivityCreated finds
     * them by class-name tag or creates them.
     */
    private BaseFragment quotesUpFragment, quotesCenterFragment;

    private PushListener pushListener = new PushListener() {
        @Override
        public void onPushData(String topic, String apno, byte[] content) {
            // Only the first parsed item of the push payload is used.
            final STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, content).items.get(0);
            // Pushes are ignored unless the list exists and its current entry has the pushed code,
            // so data for other stocks never reaches the screen.
            if (itemList != null && itemList.get(currentPosition).code.equals(item.code)) {
                // Bundle.getInt without a default returns 0 for an absent code, so this lookup
                // falls to index 0 when the table lacks the code.
                STKItem stkItem = itemList.get(itemPositionTable.getInt(item.code));
                StockItemUtil.merge(stkItem, item);
                itemList.set(itemPositionTable.getInt(item.code), stkItem);

                // The -1 default means an absent code never matches the current index, so no UI
                // message is posted for it.
                if (itemPositionTable.getInt(item.code, -1) == currentPosition){
                    Message msg = new Message();
                    msg.what = 1;
                    // The pushed item itself is sent, not the merged one. handleMessage reads the
                    // merged item from itemList and gives both to the child fragments.
                    msg.obj = item;
                    uiHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onPushNotify(String topic, String apno) {
        }
    };

    /**
     * Handles two message codes: 0 shows msg.obj as a message dialog, and 1 forwards a push to
     * both child fragments and rewrites the time text. Any other code returns false, so the
     * message counts as not handled.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    String message = (String) msg.obj;
                    DialogHelper.createMessageDialog(activity, message).show();
                    break;
                }
                case 1: {
                    STKItem currentItem = itemList.get(currentPosition);
                    quotesUpFragment.pushUpdate(currentItem, (STKItem) msg.obj);
                    quotesCenterFragment.pushUpdate(currentItem, (STKItem) msg.obj);
                    try {
                        // Each missing time part becomes "--". If every part is null, the text is
                        // "--/-- --:--:--", the same as the fallback in the catch block.
                        String str = currentItem.month == null ? "--" : currentItem.month;
                        String str2 = currentItem.day == null ? "--" : currentItem.day;
                        String str3 = currentItem.hour == null ? "--" : currentItem.hour;
                        String str4 = currentItem.minute == null ? "--" : currentItem.minute;
                        String str5 = currentItem.second == null ? "--" : currentItem.second;

                        timeView.setText(String.format("%s/%s %s:%s:%s", str, str2, str3, str4, str5));
                    } catch (Exception e) {
                        timeView.setText("--/-- --:--:--");
                    }
                    break;
                }
                default:
                    return false;
            }


            return true;
        }
    });
    private View rootView;
    private TextView nameView;
    private TextView codeView;
    private TextView timeView;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActionBar().hide();

        Bundle bundle = new Bundle();
        bundle.putSerializable("stkItem", itemList);
        bundle.putInt("currentPosition", currentPosition);


        // After the fragment is recreated, the child manager may already hold the children, so
        // they are looked up by the same class-name tags that the add calls below use.
        quotesUpFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(StockQuotePriceFragment.class.getName());
        quotesCenterFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(DetailQuoteFragment.class.getName());

        if (quotesUpFragment == null){
            quotesUpFragment = new StockQuotePriceFragment();
            quotesUpFragment.setArguments(bundle);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.quotes_up_frame, quotesUpFragment, quotesUpFragment.getClass().getName());
            // commitAllowingStateLoss lets the add go through even when the state has already been
            // saved, at the cost of possibly losing it on restore.
            transaction.commitAllowingStateLoss();
        }else {
            Fragment.instantiate(activity, quotesUpFragment.getClass().getName(), bundle);
        }

        if (quotesCenterFragment == null){
            // The bundle is copied before Composite is added, so only the centre fragment's
            // arguments carry that flag, while the upper fragment keeps the original.
            bundle = new Bundle(bundle);
            bundle.putBoolean("Composite",true);
            quotesCenterFragment = new DetailQuoteFragment();
            quotesCenterFragment.setArguments(bundle);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.quotes_center_frame,quotesCenterFragment,quotesCenterFragment.getClass().getName());
            transaction.commitAllowingStateLoss();
        }else {
            Fragment.instantiate(activity, quotesCenterFragment.getClass().getName(), bundle);
        }



    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // ChartHelper is initialised with the activity before either branch below runs.
        ChartHelper.init(activity);
        // For the TV_STOCK_DETAIL event the config is stored for onCreate to read back. Otherwise
        // firstList is built from the saved group before onCreate runs.
        if (config.getInt("EventType") == EnumSet.EventType.TV_STOCK_DETAIL.ordinal()) {
            FunctionUtil.storeEventBundle(config);
        } else {
            initItemList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without saved state, the list comes from the event bundle or from firstList. With saved
        // state, it comes from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            if (config.getInt("EventType") == EnumSet.EventType.TV_STOCK_DETAIL.ordinal()) {
                if (debugEnabled) {
                    Log.d(logTag, "     from inside");
                }
                Bundle b = FunctionUtil.getEventBundle();
                itemList = b.getParcelableArrayList(ArgumentKeys.BundleKeys.ITEM_LIST);
                currentPosition = b.getInt(ArgumentKeys.BundleKeys.ITEM_POSITION);
                itemPositionTable = b.getBundle(ArgumentKeys.BundleKeys.ITEM_TABLE);
            } else {
                if (debugEnabled) {
                    Log.d(logTag, "     from right  firstList.size  = " + firstList.size());
                }
                itemList = new ArrayList<>();
                currentPosition = 0;

                // itemList then refers to the same list object as firstList, so later merges
                // through itemList also change firstList.
                itemList = firstList;
                itemPositionTable = new Bundle();

                for (int i = 0; i < itemList.size(); i++) {
                    itemPositionTable.putInt(itemList.get(i).code, i);
                }
            }
        } else {
            itemList = savedInstanceState.getParcelableArrayList("ItemSet");
            currentPosition = savedInstanceState.getInt("ItemPosition");
            itemPositionTable = savedInstanceState.getBundle("ItemTable");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets the shared QUERY_STATE to 0 each time the view is built.
        AppState.sharedState.putInt(ArgumentKeys.BundleKeys.QUERY_STATE, 0);
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);
        getActionBar().hide();

        rootView = inflater.inflate(R.layout.tv_detail_quotes_price, container, false);
        rootView.setBackgroundColor(0xff202020);


        //股票資訊@key,name,time
        codeView = (TextView) rootView.findViewById(R.id.tv_item_code);
        nameView = (TextView) rootView.findViewById(R.id.tv_item_name);
        timeView = (TextView) rootView.findViewById(R.id.tv_item_time);


        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 10));


        // Runs before any query reply arrives, so it shows whatever the list already holds, or
        // dashes if reading it throws.
        updateCodeAndTime();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending messages are removed first, so a queued code-1 message cannot touch views or
        // children after the view is gone.
        uiHandler.removeCallbacksAndMessages(null);
        // Unsubscribes from AppState.subscribedCode, the code stored by the last successful query
        // in sendSubscribe.
        sendUnsubscribe();
        PushManager.getInstance().unregister(pushListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The query and subscription are sent again on every resume, so the data is refreshed
        // whenever the screen returns to the foreground.
        sendSubscribe();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("ItemSet", itemList);
        outState.putBundle("ItemTable", itemPositionTable);
        outState.putInt("ItemPosition", currentPosition);
    }

    private void sendUnsubscribe() {
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        publishTelegram.unsubscribe(publishTelegram.getServerName(AppState.subscribedCode, false), AppState.subscribedCode.toString());
    }

    private void sendSubscribe() {
        // With an empty list it returns before showing progress, so no dismiss is needed.
        if (itemList.size() <= 0) {
            return;
        }
        final STKItem itemTemp = itemList.get(currentPosition);
        String code = itemTemp.code;
        String query = RequestBuilder.getInstance().buildQuery(code);

        host.showProgress();

        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        int status = publishTelegram.send(publishTelegram.getServerName(code, true), query, new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                // A reply counts as success only when both status and errorCode are 0. Anything
                // else sends response.message to uiHandler as a code-0 dialog.
                if (response.status == 0 && response.errorCode == 0) {
                    STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, PropertyLoader.decodeData(response.data)).items.get(0);
                    // The reply is matched to a stored item by its own code through the table, not
                    // by currentPosition.
                    final STKItem current = itemList.get(itemPositionTable.getInt(item.code));
                    StockItemUtil.merge(current, item);
                    itemList.set(itemPositionTable.getInt(current.code), current);

                    Bundle b = new Bundle();
                    b.putBoolean("IsStockDetailFrame", true);


                    // View and child-fragment updates are posted to the UI thread through the
                    // activity.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateCodeAndTime();
                            quotesUpFragment.setStockItem(current);
                            quotesUpFragment.refreshView();
                            quotesCenterFragment.setStockItem(current);
                            quotesCenterFragment.refreshView();
                        }
                    });

                    // The push listener is registered at most once, and the subscription is made
                    // only while the view still exists, so a late reply after onDestroyView does
                    // not subscribe again.
                    if (!isDestroyView) {
                        if (!PushManager.getInstance().isRegistered(pushListener)) {
                            PushManager.getInstance().register(pushListener);
                        }
                        PublishTelegram publishTelegram = PublishTelegram.getInstance();
                        // The code is split on commas: "A,B" subscribes to two codes, and a code
                        // without a comma gives a one-element array.
                        publishTelegram.subscribe(publishTelegram.getServerName(current.code, false), current.code.split(","), false, null);
                        AppState.subscribedCode = current.code;
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = response.message;
                    uiHandler.sendMessage(msg);
                }
                // Progress is dismissed on every way out: after a reply, on timeout, and when send
                // returns a negative status.
                host.dismissProgress();
            }

            @Override
            public void onTimeout() {
                ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                host.dismissProgress();
            }
        });
        // A negative status from send is turned into a message by getResourceText and shown as a
        // toast.
        if (status < 0) {
            String msg = getResourceText(status);
            ToastUtil.show(activity, msg);
            host.dismissProgress();
        }
    }

    /**
     * Fits the code into a fifth of the screen width, the name into three tenths and the time into
     * half. On a 1080-pixel-wide screen these are 216, 324 and 540. Any exception, such as an
     * empty list, leads to the dash placeholders in the catch block.
     */
    private void updateCodeAndTime() {
        try {
            if (debugEnabled) {
                Log.d(logTag, "    in setCodeAndTime");
            }


            ViewUtil.fitColoredText(codeView, itemList.get(currentPosition).code, (int) ((ViewUtil.getScreenWidth(activity)) / 5f), (int) ViewUtil.dpToPx(activity, 10),-256);
            ViewUtil.fitColoredText(nameView, itemList.get(currentPosition).name, (int) (ViewUtil.getScreenWidth(activity) * 3 / 10f), (int) ViewUtil.dpToPx(activity, 10),-256);

            STKItem item = itemList.get(currentPosition);


            String str0 = (null == item.month) ? "--" : item.month ;
            String str1 = (null == item.day) ? "--" : item.day  ;
            String str2 = (null == item.hour) ? "--" : item.hour ;
            String str3 = (null == item.minute) ? "--" : item.minute ;
            String str4 = (null == item.second) ? "--" : item.second ;

            ViewUtil.fitText(timeView,String.format("%s/%s %s:%s:%s",str0, str1, str2, str3, str4), (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.dpToPx(activity, 10));
        } catch (Exception e) {
            if (debugEnabled) {
                Log.d(logTag, "    in catch");
            }

            ViewUtil.fitColoredText(codeView, "-", (int) (ViewUtil.getScreenWidth(activity) / 5f), (int) ViewUtil.dpToPx(activity, 10),-256);
            ViewUtil.fitColoredText(nameView, "--", (int) (ViewUtil.getScreenWidth(activity) * 3 / 10f), (int) ViewUtil.dpToPx(activity, 10),-256);


            ViewUtil.fitText(timeView, "--/-- --:--:--", (int) (ViewUtil.getScreenWidth(activity) / 2f), ViewUtil.dpToPx(activity, 10));
        }
    }

    /**
     * Builds one STKItem per code of the saved group and appends it to firstList, which this
     * method does not clear. The group id is read from a preference keyed by account and server
     * address.
     */
    private void initItemList(){
        // 右側報價從群組拿資料 淨初始化
        groupId = PreferenceStore.getString(activity, "GID_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress);

        if (GroupUtil.peekGroupData(activity) != null){
            mPositionList = GroupUtil.getGroupData(activity).getStringArray(groupId);
            if (debugEnabled) {
                Log.d(logTag, "  mPositionList == null? " + (mPositionList == null) + "      gid = " + groupId);
            }
        } else {
            mPositionList = null;
        }

        // With no position list and an earlier info bundle, that bundle is emptied. In every other
        // case a fresh bundle replaces it.
        if (mPositionList == null && mItemInfoBundle != null) {
            mItemInfoBundle.clear();
        } else {
            mItemInfoBundle = new Bundle();
        }

        if (mPositionList != null) {
            String[] names = CustomListDb.getNames(activity, groupId);
            String[] markets = CustomListDb.getMarkets(activity, groupId);

            for (int i = 0; i < mPositionList.length; i++) {
                STKItem item = new STKItem();
                item.code = mPositionList[i];
                // Without stored names, the code is used as the name and no category or market is
                // set.
                if (names == null) {
                    item.name = mPositionList[i];
                } else {
                    try {
                        item.name = names[i];
                        if (markets != null) {
                            item.category = PropertyLoader.getItemCategory(names[i], markets[i], item);
                            item.market = markets[i];
                        }

                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        item.name = mPositionList[i];
                        item.category = null;
                        names = null;
                    }
                }
                // mItemInfoBundle maps each code to its item, and firstList keeps the items in
                // group order.
                mItemInfoBundle.putParcelable(mPositionList[i], item);
                firstList.add(item);
            }
        }
    }



    /**
     * Filled in onAttach through initItemList and read in onCreate for the non-event path.
     */
    protected ArrayList<STKItem> firstList = new ArrayList<>();
    private String groupId;
    private String[] mPositionList;
    /**
     * Code-to-item table filled by initItemList.
     */
    private Bundle mItemInfoBundle;

}
