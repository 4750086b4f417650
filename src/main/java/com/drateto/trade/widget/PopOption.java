package com.drateto.trade.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.drateto.trade.order.OptionQuote;
import com.drateto.trade.order.OptionSetup;

import java.util.ArrayList;
import java.util.List;

/**
 * The option chooser of the order pages: the contract month, then the strike and call or put
 * (with the side). The pick goes to the page's handler as message 1 with an OptionQuote.
 */
public class PopOption {

    /** Single: one option; Spread: two legs (the page builds the second leg itself). */
    public enum StyleType {
        Single, Spread
    }

    private final Activity activity;
    private final String[] names;
    private final OptionSetup setup;
    private final Handler handler;
    private final boolean pickSide;

    public PopOption(Activity activity, String[] names, OptionSetup setup, Handler handler,
                     boolean pickSide, boolean spread) {
        this.activity = activity;
        this.names = names == null ? new String[0] : names;
        this.setup = setup;
        this.handler = handler;
        this.pickSide = pickSide;
        if (spread && setup != null) {
            setup.style = StyleType.Spread;
        }
    }

    /** Opens the chooser (anchored to the tapped view). */
    /** showAt under the name the style-3 option page uses. */
    public void show(View anchor) {
        showAt(anchor);
    }

    public void showAt(View anchor) {
        if (names.length == 0) {
            return;
        }
        new AlertDialog.Builder(activity).setItems(names, (d, which) -> chooseStrike(names[which])).show();
    }

    private void chooseStrike(final String month) {
        String[] strikes = setup != null && setup.details.get(month) != null ? setup.details.get(month) : new String[0];
        final List<String> labels = new ArrayList<String>();
        final List<OptionQuote> quotes = new ArrayList<OptionQuote>();
        boolean buy = setup == null || setup.isBuy;
        for (String strike : strikes) {
            labels.add(strike + " CALL");
            quotes.add(new OptionQuote(month, strike, true, buy));
            labels.add(strike + " PUT");
            quotes.add(new OptionQuote(month, strike, false, buy));
        }
        if (quotes.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(month)
                .setItems(labels.toArray(new String[0]), (d, which) -> {
                    OptionQuote quote = quotes.get(which);
                    if (pickSide) {
                        chooseSide(quote);
                    } else {
                        deliver(quote);
                    }
                }).show();
    }

    private void chooseSide(final OptionQuote quote) {
        new AlertDialog.Builder(activity).setItems(new String[]{"買進", "賣出"}, (d, which) -> {
            quote.isBuy = which == 0;
            deliver(quote);
        }).show();
    }

    private void deliver(OptionQuote quote) {
        if (setup != null) {
            setup.date = quote.dateCode;
            setup.strikePrice = quote.strikePrice;
            setup.isCall = quote.isCall;
            setup.isBuy = quote.isBuy;
        }
        if (handler != null) {
            Message msg = handler.obtainMessage(1, quote);
            handler.sendMessage(msg);
        }
    }
}
