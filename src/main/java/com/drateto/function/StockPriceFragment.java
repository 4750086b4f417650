/*
 * Shows the detail quote screen for one stock chosen from a list: a header with code, name and
 * update time above two child panels, a price quote and a transaction detail. onCreate reads the
 * item list, the selected index and a code-to-index bundle from a stored bundle or from saved
 * state. Each onResume sends a query telegram. A good response is merged into the list entry,
 * refreshes the header and both children, then registers the push listener and subscribes to the
 * code. Later pushes for that code are merged into the same entry and passed to the children
 * through uiHandler, and onDestroyView removes the listener and all pending handler work.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;
import com.drateto.network.PushListener;
import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.finance.chart.util.ChartHelper;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys.BundleKeys;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.dialog.DialogHelper;

import java.util.ArrayList;

public class StockPriceFragment extends BaseFragment {
    
    /**
     * Log tag, used only by the debug lines in updateCodeAndTime.
     */
    private static String TAG = StockPriceFragment.class.getSimpleName();
    /**
     * With this false, the debug Log.d calls in updateCodeAndTime never run.
     */
    private static boolean DEBUG = false;
    
    private View rootView;
    /**
     * Children in the upper and center frames, found by class-name tag or created in
     * onActivityCreated; after a query both get setStkItem and refresh, and on each push both get
     * onPushUpdate.
     */
    private BaseFragment quotesUpFragment, quotesCenterFragment;
    /**
     * Only the entry at itemPosition is shown; query results and pushes are merged into their
     * entries in place and written back with set.
     */
    protected ArrayList<STKItem> itemSet;
    protected int itemPosition;
    /**
     * Maps each item code to its index in itemSet, read with getInt(code); for example a code
     * stored under 3 resolves to itemSet.get(3).
     */
    protected Bundle itemTable;
    private TextView codeText, nameText, timeText;
    
    private PushListener quoteListener = new PushListener() {
        
        @Override
        public void onPushReceived(String serverKey, String phoneKey, byte[] message) {
            // Only the first item parsed from the push is used.
            final STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, message).items.get(0);
            // Pushes for any code other than the one on screen are dropped. Nothing happens until
            // onCreate has filled itemSet.
            if (itemSet != null && itemSet.get(itemPosition).code.equals(item.code)) {
                // The merge is queued before message 1 below, and the handler runs queued work in
                // that order, so the view update in case 1 reads the already merged entry.
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        STKItem stkItem = itemSet.get(itemTable.getInt(item.code));
                        StockItemUtil.merge(stkItem, item);
                        itemSet.set(itemTable.getInt(item.code), stkItem);
                    }
                });
				
				// The default of -1 keeps a code missing from itemTable from matching itemPosition
				// 0.
				if (itemTable.getInt(item.code, -1) == itemPosition) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = item;
					uiHandler.sendMessage(msg);
				}
            }
        }

        @Override
        public void onPushStatus(String type, String content) {
        }
    };

    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(android.os.Message msg) {
            
            // what 0 shows msg.obj as an error dialog and 1 applies a push to the views; any other
            // value returns false as unhandled.
            switch (msg.what) {
            case 0:
                DialogHelper.createMessageDialog(activity, (String) msg.obj).show();
                return true;
            case 1:
                // stkItem is the merged list entry, while msg.obj is the raw push item; each child
                // receives both.
                STKItem stkItem = itemSet.get(itemPosition);
                
                quotesUpFragment.onPushUpdate(stkItem, (STKItem) msg.obj);
                quotesCenterFragment.onPushUpdate(stkItem, (STKItem) msg.obj);

                // Each null time field prints as "--", so a missing second gives a line ending in
                // ":--"; any exception during formatting puts the all-dash placeholder in instead.
                try {
    				timeText.setText(String.format("%s/%s %s:%s:%s", 
    						stkItem.month == null ? "--" : stkItem.month,
    						stkItem.day == null ? "--" : stkItem.day,
    						stkItem.hour == null ? "--" : stkItem.hour,
    						stkItem.minute == null ? "--" : stkItem.minute,
    						stkItem.second == null ? "--" : stkItem.second));
                } catch (Exception e) {
                    timeText.setText("--/-- --:--:--");
                }

                return true;
            default:
                break;
            }

            return false;
        }
    });
    
    /**
     * Builds a query for the displayed code, shows the host progress dialog and sends it to the
     * server that resolveServer picks for that code. The dialog is closed on a response, on a
     * timeout, or at once when send returns a negative code. onResume calls this on every resume.
     */
    private void requestQuote() {
        String code = itemSet.get(itemPosition).code;
        
        String contents = RequestBuilder.getInstance().buildQuery(code);
        host.showProgressDialog();

        PublishTelegram publisher = PublishTelegram.getInstance();
        int errorCode = publisher.send(
        		publisher.resolveServer(code, true), contents,
				new TelegramCallback() {

					@Override
					public void onResponse(TelegramResponse telegramResponse) {
						// The response is fully handled, success or error, before the progress
						// dialog is dismissed.
						sendSecondImageRequest(telegramResponse);

						host.dismissProgressDialog();
					}

					@Override
					public void onTimeout() {
						ToastUtil.showToast(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						host.dismissProgressDialog();
					}
				});

        // A negative return means the send itself failed; the toast text comes from
        // getResourceText for that code.
        if (errorCode < 0) {
            ToastUtil.showToast(activity, getResourceText(errorCode));
            host.dismissProgressDialog();
        }
    }

	/**
	 * Runs only on a response with both statusCode and errorCode equal to 0; any other response
	 * sends message 0 so uiHandler shows telegramResponse.message in a dialog.
	 */
	private void sendSecondImageRequest(TelegramResponse telegramResponse) {
		if (telegramResponse.statusCode == 0 && telegramResponse.errorCode == 0) {
			// The payload goes through PropertyLoader.decodeData before parsing, and only the
			// first parsed item is used.
			STKItem queriedItem = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
					PropertyLoader.decodeData(telegramResponse.data)).items.get(0);
			// The entry is found through the parsed item's code, not through itemPosition.
			final STKItem item = itemSet.get(itemTable.getInt(queriedItem.code));
			StockItemUtil.merge(item, queriedItem);
			itemSet.set(itemTable.getInt(item.code), item);
			
			Bundle arguments = new Bundle();
			arguments.putBoolean("IsStockDetailFrame", true);

			// Views are touched only on the UI thread, because this callback may run elsewhere.
			activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					updateCodeAndTime();

					quotesUpFragment.setStkItem(item);
					quotesUpFragment.refresh();

					quotesCenterFragment.setStkItem(item);
					quotesCenterFragment.refresh();
				}
			});

			// The hasListener check means repeated onResume queries register quoteListener once;
			// onDestroyView removes it, so the next good response adds it again.
			if (!PushManager.getInstance().hasListener(quoteListener)) {
				PushManager.getInstance().addListener(quoteListener);
			}
			
			PublishTelegram publisher = PublishTelegram.getInstance();
			// The code is split on commas, so a value such as "A,B" subscribes two codes.
			publisher.subscribe(
					publisher.resolveServer(item.code, false),
					item.code.split(","), false, null);

            AppState.pushCode = item.code;
		} else {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = telegramResponse.message;
			uiHandler.sendMessage(msg);
		}
	}

    /**
     * 設定股票代號，股票名稱，以及股票更新時間。
     */
    private void updateCodeAndTime() {
        // Widths are fractions of the screen width: code 1/5, name 3/10, time 1/2; on a 1080 px
        // screen that is 216, 324 and 540 px.
        try {
            if (DEBUG)
                Log.d(TAG, "    in setCodeAndTime");

            // 設定title的code.
            ViewUtil.setAutoColorText(codeText, itemSet.get(itemPosition).code,
                    (int) (ViewUtil.getScreenWidth(activity) / 5.0F),
                    (int) ViewUtil.getTextSize(activity, 10), Color.YELLOW);

            // 設定title的name.
            ViewUtil.setAutoColorText(nameText, itemSet.get(itemPosition).name,
                    (int) ((ViewUtil.getScreenWidth(activity) * 3.0F) / 10.0F),
                    (int) ViewUtil.getTextSize(activity, 10), Color.YELLOW);

            // 設定股票更新時間
            STKItem stkItem = itemSet.get(itemPosition);
            ViewUtil.setAutoText(timeText,
					String.format("%s/%s %s:%s:%s",
							stkItem.month == null ? "--" : stkItem.month,
							stkItem.day == null ? "--" : stkItem.day,
							stkItem.hour == null ? "--" : stkItem.hour,
							stkItem.minute == null ? "--" : stkItem.minute,
							stkItem.second == null ? "--" : stkItem.second),
                    (int) (ViewUtil.getScreenWidth(activity) / 2.0F),
                    ViewUtil.getTextSize(activity, 10));

        } catch (Exception e) {
            // 萬一出問題, 就顯示 "-" .
            if (DEBUG)
                Log.d(TAG, "    in catch");
            ViewUtil.setAutoColorText(codeText, "-", (int) (ViewUtil.getScreenWidth(activity) / 5.0F),
                    (int) ViewUtil.getTextSize(activity, 10), Color.YELLOW);
            ViewUtil.setAutoColorText(nameText, "--",
                    (int) ((ViewUtil.getScreenWidth(activity) * 3.0F) / 10.0F),
                    (int) ViewUtil.getTextSize(activity, 10), Color.YELLOW);
            ViewUtil.setAutoText(timeText, "--/-- --:--:--",
                    (int) (ViewUtil.getScreenWidth(activity) / 2.0F),
                    (ViewUtil.getTextSize(activity, 10)));
        }
    }

    /**
     * 建立或更新上方報價與中間明細兩個子版面.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The action bar is hidden here as well as in onCreateView.
        getActionBar().hide();

        // Children read the shared list under "stkItem" and the index under "currentPosition", not
        // under the keys this fragment saves.
        Bundle bundle = new Bundle();
        bundle.putSerializable("stkItem", itemSet);
        bundle.putInt("currentPosition", itemPosition);

		// Lookup uses the same class-name tags given at add time, so a child the child fragment
		// manager restored is found instead of being added twice.
		quotesUpFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(StockQuotePriceFragment.class.getName());
		quotesCenterFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(TransactionDetailFragment.class.getName());

		// A child is built and added under its class name only when the lookup returns null.
		// Otherwise the bundle is passed to instantiate with that name.
		if (quotesUpFragment == null) {
			quotesUpFragment = new StockQuotePriceFragment();
            quotesUpFragment.setArguments(bundle);
            FragmentTransaction transactionUp = getChildFragmentManager().beginTransaction();
            transactionUp.add(IdRes.quotes_up_frame, quotesUpFragment, quotesUpFragment.getClass().getName());
            // commitAllowingStateLoss lets the add go through even after state has been saved, at
            // the cost that the add may not be kept in saved state.
            transactionUp.commitAllowingStateLoss();
        } else {
			instantiate(activity, quotesUpFragment.getClass().getName(), bundle);
        }

		if (quotesCenterFragment == null) {
            // Only the center child is built with "Composite" set to true and "ItemCount" set to
            // 11.
            bundle.putBoolean("Composite", true);
            bundle.putInt("ItemCount", 11);
            quotesCenterFragment = new TransactionDetailFragment();
            quotesCenterFragment.setArguments(bundle);
            FragmentTransaction transactionCenter = getChildFragmentManager().beginTransaction();
            transactionCenter.add(IdRes.quotes_center_frame, quotesCenterFragment, quotesCenterFragment.getClass().getName());
            transactionCenter.commitAllowingStateLoss();
        } else {
			instantiate(activity, quotesCenterFragment.getClass().getName(), bundle);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // ChartHelper is set up with the activity here, before any child panel is created.
        ChartHelper.init(activity);
        // For this event type the config bundle is stored, so onCreate can read it back through
        // FunctionUtil.getStoredBundle.
        if (config.getInt("EventType") == EnumSet.EventType.TV_TRANSACTION_DERTAIL.ordinal()) {
            FunctionUtil.storeBundle(config);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the item list comes from the stored bundle. After recreation it comes
        // from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle bundle = FunctionUtil.getStoredBundle();
            itemSet = bundle.getParcelableArrayList(BundleKeys.KEY_ITEM_SET);
            itemPosition = bundle.getInt(BundleKeys.KEY_ITEM_POSITION);
            itemTable = bundle.getBundle(BundleKeys.KEY_ITEM_TABLE);
        } else {
            itemSet = savedInstanceState.getParcelableArrayList("ItemSet");
            itemPosition = savedInstanceState.getInt("ItemPosition");
            itemTable = savedInstanceState.getBundle("ItemTable");
        }
    }

    /**
     * 設定版面.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Records view mode 1 in AppState.statusStore while this screen is built.
        AppState.statusStore.putInt(BundleKeys.KEY_VIEW_MODE, 1);

        // The text properties loaded here supply the timeout toast text in requestQuote.
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);
        getActionBar().hide();

        rootView = inflater.inflate(LayoutIds.tv_detail_quotes_price, container, false);
        // Dark grey opaque background for the whole detail view.
        rootView.setBackgroundColor(0xFF202020);
        codeText = (TextView) rootView.findViewById(IdRes.tv_item_code);
        nameText = (TextView) rootView.findViewById(IdRes.tv_item_name);
        timeText = (TextView) rootView.findViewById(IdRes.tv_item_time);
        // The size comes from the same getTextSize call passed to setAutoText in
        // updateCodeAndTime, applied in pixels.
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getTextSize(
                activity, 10));
        // The header is filled from the entry already in itemSet, before the query in onResume
        // returns.
        updateCodeAndTime();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Passing null drops every pending runnable and message, so no queued merge or view update
        // runs after the views are gone.
        uiHandler.removeCallbacksAndMessages(null);
        PushManager.getInstance().removeListener(quoteListener);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Every resume sends a fresh query, which also subscribes to pushes again on success.
        requestQuote();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads when savedInstanceState is not null.
        outState.putParcelableArrayList("ItemSet", itemSet);
        outState.putBundle("ItemTable", itemTable);
        outState.putInt("ItemPosition", itemPosition);
    }
}
