package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The funds flow of a market (config "MarketType": "01ZZ" listed, "02ZZ" OTC; title in
 * "FunctionName"): the traded amount of each item of the market (deal x volume x unit) and its
 * share of the market's total, money flowing in for items that rose and out for those that fell,
 * largest first, with the totals in and out on top. The items come from the quote server (PAGE of
 * the market) and are read again on every resume. With useDefaultActionBar the page shows a
 * simple action bar with the title; pages that install their own bar clear it on attach.
 */
public class FundsFlowFragment extends BaseFragment {

    private static final int PAGE_SIZE = 500;

    /** The market whose funds flow is shown (an index market type such as "01ZZ"). */
    protected String marketType = "01ZZ";

    /** Set by attachActivity; a page that installs its own action bar clears it. */
    protected boolean useDefaultActionBar = true;

    private LinearLayout listView;
    private TextView summaryView;
    private int requestId = -1;

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        if (config != null && config.getString("MarketType") != null) {
            marketType = config.getString("MarketType");
        }
        if (textProperties == null) {
            textProperties = getTextProperties(activity);
        }
    }

    /** The market code of the quote server's PAGE for marketType ("01ZZ" -> "01"). */
    protected String marketCode() {
        return marketType.endsWith("ZZ") ? marketType.substring(0, marketType.length() - 2) : marketType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.onCreateView(inflater, container, savedState);
        if (textProperties == null) {
            textProperties = getTextProperties(activity);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.setBackgroundColor(Color.BLACK);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content);
        int pad = ViewUtil.dpToPx(activity, 8);

        summaryView = new TextView(activity);
        summaryView.setTextColor(Color.WHITE);
        summaryView.setBackgroundColor(0xFF1A2125);
        summaryView.setPadding(pad, pad, pad, pad);
        content.addView(summaryView);

        content.addView(row(textProperties.getProperty("FUNDS_FLOW_NAME", "商品"),
                textProperties.getProperty("FUNDS_FLOW_AMOUNT", "成交金額"),
                textProperties.getProperty("FUNDS_FLOW_RATIO", "比重"), 0xFFA3AEB2));
        listView = new LinearLayout(activity);
        listView.setOrientation(LinearLayout.VERTICAL);
        content.addView(listView);

        if (useDefaultActionBar && getActionBar() != null) {
            View bar = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
            ((TextView) bar.findViewById(IdRes.actionbar_title)).setText(
                    config == null ? "" : config.getString("FunctionName", ""));
            View back = bar.findViewById(IdRes.actionbar_left);
            ((TextView) back).setText(textProperties.getProperty("BACK", ""));
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.goBack();
                }
            });
            getActionBar().setCustomView(bar);
        }
        return scroll;
    }

    private View row(String name, String amount, String ratio, int color) {
        LinearLayout r = new LinearLayout(activity);
        r.setOrientation(LinearLayout.HORIZONTAL);
        int pad = ViewUtil.dpToPx(activity, 6);
        r.setPadding(pad, pad, pad, pad);
        String[] texts = {name, amount, ratio};
        float[] weights = {2, 2, 1};
        for (int i = 0; i < texts.length; i++) {
            TextView t = new TextView(activity);
            t.setText(texts[i]);
            t.setTextColor(color);
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
            t.setGravity(i == 0 ? Gravity.LEFT : Gravity.RIGHT);
            r.addView(t, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weights[i]));
        }
        return r;
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeRefresh();
    }

    /** Called on every resume; pages add their own refresh work after it. */
    public void onResumeRefresh() {
        if (listView != null) {
            refreshData();
        }
    }

    /** Asks the quote server for the market's items and shows their funds flow. */
    protected void refreshData() {
        if (requestId >= 0) {
            PublishTelegram.getInstance().cancel(requestId);
        }
        requestId = PublishTelegram.getInstance().send(
                RequestBuilder.getInstance().buildPageQuery(marketCode(), null, 0, PAGE_SIZE),
                new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        requestId = -1;
                        if (response.status != 0 || response.errorCode != 0 || listView == null) {
                            ToastUtil.show(activity, response.message);
                            return;
                        }
                        ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.data);
                        show(result.items);
                    }

                    @Override
                    public void onTimeout() {
                        requestId = -1;
                        ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    }
                });
        if (requestId < 0) {
            ToastUtil.show(activity, getErrorMessage(requestId));
        }
    }

    private static BigDecimal number(String s) {
        try {
            return s == null || s.trim().length() == 0 ? null : new BigDecimal(s.trim().replace("+", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The traded amount of an item, signed by its change (in for a rise, out for a fall). */
    static BigDecimal[] amountOf(STKItem item) {
        BigDecimal deal = number(item.deal);
        BigDecimal volume = number(item.volume);
        if (deal == null || volume == null) {
            return null;
        }
        BigDecimal unit = number(item.unit);
        BigDecimal amount = deal.multiply(volume).multiply(unit == null ? BigDecimal.ONE : unit);
        BigDecimal range = number(item.range);
        int sign = range == null ? 0 : range.signum();
        return new BigDecimal[] {amount, BigDecimal.valueOf(sign)};
    }

    private void show(List<STKItem> items) {
        final List<Object[]> rows = new ArrayList<Object[]>();
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal in = BigDecimal.ZERO;
        BigDecimal out = BigDecimal.ZERO;
        for (STKItem item : items) {
            if (STKItem.isIndex(item)) {
                continue;
            }
            BigDecimal[] a = amountOf(item);
            if (a == null) {
                continue;
            }
            total = total.add(a[0]);
            if (a[1].signum() > 0) {
                in = in.add(a[0]);
            } else if (a[1].signum() < 0) {
                out = out.add(a[0]);
            }
            rows.add(new Object[] {item, a[0], a[1]});
        }
        Collections.sort(rows, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] x, Object[] y) {
                return ((BigDecimal) y[1]).compareTo((BigDecimal) x[1]);
            }
        });
        listView.removeAllViews();
        BigDecimal million = BigDecimal.valueOf(1000000);
        for (Object[] r : rows) {
            STKItem item = (STKItem) r[0];
            BigDecimal amount = (BigDecimal) r[1];
            String share = total.signum() == 0 ? "0.00%"
                    : amount.multiply(BigDecimal.valueOf(100)).divide(total, 2, RoundingMode.HALF_UP).toPlainString() + "%";
            int sign = ((BigDecimal) r[2]).signum();
            int color = sign > 0 ? 0xFFFF3030 : sign < 0 ? 0xFF20C020 : Color.WHITE;
            listView.addView(row(item.name, amount.divide(million, 2, RoundingMode.HALF_UP).toPlainString() + "M", share, color));
        }
        summaryView.setText(textProperties.getProperty("FUNDS_FLOW_IN", "流入") + " "
                + in.divide(million, 2, RoundingMode.HALF_UP).toPlainString() + "M    "
                + textProperties.getProperty("FUNDS_FLOW_OUT", "流出") + " "
                + out.divide(million, 2, RoundingMode.HALF_UP).toPlainString() + "M");
    }
}
