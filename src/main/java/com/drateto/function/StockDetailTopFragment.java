/*
 * Shows the price summary and five-level price views for the current stock, with an icon marking
 * whether a price alert exists for it. All view changes go through handler: message 4 after a pair
 * selection refreshes the icon and redraws, message 6 after a data load redraws and fetches the
 * alert when the stock has no detailInfo yet, and message 0 carries the alert lookup result.
 * requestQuote picks the foreign, simulated-query or live-command request and records alertCode,
 * and the callbacks post message 0 only if the shown stock still has that code. setStockItem
 * reports a swiped-to stock's position to the parent.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drateto.function.util.FunctionUtil;
import com.drateto.loginflow.LoginHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.SimpleDetailPriceView;
import com.drateto.widget.SimpleFivePriceView;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;

public class StockDetailTopFragment extends BaseFragment {
    private View rootView;
    private View leftPanel;
    private SimpleDetailPriceView detailPriceView;
    private SimpleFivePriceView fivePriceView;
    private STKItem stkItem;
    private ImageView alertIcon;
    /**
     * Last known alert state; refreshAlertIcon re-applies it, for example when the view is created
     * again.
     */
    private boolean alertVisible;
    /**
     * Code of the stock whose alert was last requested; replies that arrive after the shown stock
     * has changed are ignored by comparing against it.
     */
    private String alertCode;
    /**
     * Built with a callback and no looper, so it runs on the looper of the thread that constructs
     * the fragment; the network callbacks hand their view work to it instead of touching views
     * themselves.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A non-null obj means the parsed reply held an entry under the stock's code,
                    // which shows the icon.
                    if (msg.obj != null) {
                        alertIcon.setVisibility(View.VISIBLE);
                        alertVisible = true;
                    } else {
                        alertIcon.setVisibility(View.INVISIBLE);
                        alertVisible = false;
                    }
                    break;
                // Pair selection redraws from the stored alert state without sending a new
                // request.
                case 4:
                    refreshAlertIcon();
                    detailPriceView.setStkItem(stkItem);
                    detailPriceView.invalidate();
                    fivePriceView.setStkItem(stkItem);
                    fivePriceView.invalidate();
                    break;
                case 6:
                    detailPriceView.setStkItem(stkItem);
                    detailPriceView.invalidate();
                    fivePriceView.setStkItem(stkItem);
                    fivePriceView.invalidate();
                    // The alert lookup is sent only while detailInfo is still missing, so a load
                    // that already filled it triggers no request.
                    if (stkItem != null) {
                        if (stkItem.detailInfo == null) {
                            requestQuote();
                        }
                    }
                    break;
            }
            // Returning false also passes the message to Handler.handleMessage, which this Handler
            // does not override.
            return false;
        }
    });

    @Override
    public void onPairSelected(STKItem instk, STKItem outstk) {
        stkItem = instk;
        handler.sendEmptyMessage(4);
    }

    @Override
    public void onItemSelected2(STKItem stk) {
        stkItem = stk;
    }

    /**
     * The frame shows another of its stocks (its name was swiped, 上一檔 / 下一檔): the frame loads
     * and follows it (1002, as the quote pager of the other builds tells it), then hands it back.
     */
    @Override
    public void setStockItem(STKItem item) {
        super.setStockItem(item);
        // The previously shown stock is kept to compare codes after stkItem is replaced.
        STKItem shown = stkItem;
        stkItem = item;
        // The argument list holds the full set of stocks and is searched by code. The loop runs
        // only when a stock was shown before, the new one is non-null and its code differs; with
        // list [A, B, C], shown A and new C, index 2 is reported. A code missing from the list
        // reports nothing.
        java.util.ArrayList<?> items = (java.util.ArrayList<?>) getArguments().getSerializable("stkItem");
        for (int i = 0; shown != null && item != null && !item.code.equals(shown.code) && i < items.size(); i++) {
            if (item.code.equals(((STKItem) items.get(i)).code)) {
                getParentFragment().onActivityResult(1002, i, null);
                break;
            }
        }
    }

    private TelegramCallback quoteCallback = new TelegramCallback() {

        @Override
        public void onResponse(TelegramResponse response) {
            if (response.status == 0 && response.errorCode == 0) {
                // Drops a late reply when the user has moved to another stock since the request,
                // so the icon is never set for the wrong code.
                if (stkItem == null || !stkItem.code.equals(alertCode)) return;
                Message msg = new Message();
                msg.what = 0;
                // The live reply is read from response.data and preprocessed before parsing;
                // looking up the stock's code in the parsed bundle yields null when there is no
                // alert.
                if (!GlobalConfig.isSimulatedMode())
                    msg.obj = ParserTelegram.parseAlert(FunctionUtil.preprocessContent(PropertyLoader.readString(response.data)))
                                    .getSerializable(stkItem.code);
                else
                    msg.obj = ParserTelegram.parseAlertQuery(response.text)
                                    .getSerializable(stkItem.code);
                handler.sendMessage(msg);

            } else {
                // Failures and timeouts show a message and close the progress indicator, leaving
                // the icon state as it was.
                ToastUtil.show(activity, response.message);
                host.dismissProgress();
            }
        }

        @Override
        public void onTimeout() {
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgress();
        }
    };

    private void openAlertSettings() {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "AlertNotification");

        Bundle data = new Bundle();
        data.putParcelable("stkItem", stkItem);
        bundle.putBundle("Config", data);

        host.doFunctionEvent(bundle);
    }

    /**
     * Sends one alert lookup for the current stock, so stkItem must be non-null here. alertCode is
     * set before sending so the callback can tell whether its reply is still current.
     */
    private void requestQuote() {
        int Seqno;
        alertCode = stkItem.code;

        // The three listed account values use the foreign alert request and parser through an
        // inline callback; every other account shares quoteCallback.
        if (GlobalConfig.account.equals("FEA") || GlobalConfig.account.equals("FET") || GlobalConfig.account.equals("FE1")) {
            Seqno = PublishTelegram.getInstance().send("S",
                RequestBuilder.getInstance().getForeignAlertCommand(stkItem.code),
                  new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        if (response.status == 0 && response.errorCode == 0) {
                            if (stkItem == null || !stkItem.code.equals(alertCode)) return;
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = ParserTelegram.parseForeignAlert(FunctionUtil.preprocessContent(PropertyLoader.readString(response.data)))
                                            .getSerializable(stkItem.code);
                            handler.sendMessage(msg);

                        } else {
                            ToastUtil.show(activity, response.message);
                            host.dismissProgress();
                        }
                    }

                    @Override
                    public void onTimeout() {
                        ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.dismissProgress();
                    }
                });
        } else {
            if (GlobalConfig.isSimulatedMode()) {
                // In simulated mode the alert is fetched as a query keyed by the login id, and the
                // reply is parsed from response.text rather than response.data.
                Seqno = PublishTelegram.getInstance().sendQuery(
                    RequestBuilder.getInstance().getAlertQuery(stkItem.code, LoginHelper.getLoginId()), quoteCallback);
            } else {
                Seqno = PublishTelegram.getInstance().send("S",
                    RequestBuilder.getInstance().getAlertCommand(stkItem.code), quoteCallback);
            }
        }

        // A negative sequence number means the send failed at once; the text from getResourceText
        // for it is shown and the progress indicator is closed.
        if (Seqno < 0) {
            ToastUtil.show(activity, getResourceText(Seqno));
            host.dismissProgress();
        }
    }

    private void refreshAlertIcon() {
        if (!alertVisible) {
            alertIcon.setVisibility(View.INVISIBLE);
        } else {
            alertIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_quote_price_frame_v2,
            container, false);

        leftPanel = rootView.findViewById(IdRes.quote_price_left_panel);

        detailPriceView = (SimpleDetailPriceView) rootView
            .findViewById(IdRes.quote_price_simple_detail_price_view);
        detailPriceView.setTopTextSize(
            ViewUtil.dpToPx(activity, 40));
        detailPriceView.setBottomTextSize(
            ViewUtil.dpToPx(activity, 30));
        detailPriceView.setRadius(
            ViewUtil.dpToPx(activity, 8));

        fivePriceView = (SimpleFivePriceView) rootView
            .findViewById(IdRes.quote_price_simple_five_price_view);
        fivePriceView.setTextSize(
            ViewUtil.dpToPx(activity, 18));

        alertIcon = (ImageView) rootView.findViewById(IdRes.img_alert);
        alertIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the alert settings screen, then sends a fresh alert lookup for the same
                // stock.
                openAlertSettings();
                requestQuote();
            }
        });

        // Applies the remembered alert state to the new view; before any reply it is false, so the
        // icon starts hidden.
        refreshAlertIcon();

        return rootView;
    }

    @Override
    public void onDataLoaded() {
        // The redraw and possible alert request are posted to the handler as message 6.
        handler.sendEmptyMessage(6);
    }

    @Override
    public void onRefresh() {
    }
}
