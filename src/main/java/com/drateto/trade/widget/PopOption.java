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
 * and the side (買進 / 賣出; a page passing keepSide true keeps the side it set). The pick goes to
 * the page's handler as message 1 with an OptionQuote.
 */
public class PopOption {

    /**
     * Single: one option; Spread: two legs (the page builds the second leg itself); Multi: two legs
     * picked here one after the other, delivered in one OptionQuote.
     */
    public enum StyleType {
        Single, Spread, Multi
    }

    private final Activity activity;
    private final String[] names;
    private final OptionSetup setup;
    private final Handler handler;
    private final boolean keepSide;

    public PopOption(Activity activity, String[] names, OptionSetup setup, Handler handler,
                     boolean keepSide, boolean spread) {
        this.activity = activity;
        this.names = names == null ? new String[0] : names;
        this.setup = setup;
        this.handler = handler;
        this.keepSide = keepSide;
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
        showMonths(null);
    }

    /** The months; first is the first leg when this picks the second one of a Multi pick. */
    private void showMonths(final OptionQuote first) {
        final String[] months = names.length == 0 && setup != null ? setup.monthNames() : names;
        if (months.length == 0) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(first == null ? null : "第二腳")
                .setItems(months, (d, which) -> chooseStrike(months[which], first)).show();
    }

    private void chooseStrike(final String month, final OptionQuote first) {
        String[] strikes = setup != null ? setup.strikesOf(month) : new String[0];
        final List<String> labels = new ArrayList<String>();
        final List<OptionQuote> quotes = new ArrayList<OptionQuote>();
        boolean buy = setup == null || setup.startsWithBuy();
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
                    if (!keepSide || (setup != null && setup.isTwoLegs())) {
                        chooseSide(quote, first);
                    } else {
                        next(quote, first);
                    }
                }).show();
    }

    private void chooseSide(final OptionQuote quote, final OptionQuote first) {
        new AlertDialog.Builder(activity).setItems(new String[]{"買進", "賣出"}, (d, which) -> {
            quote.isBuy = which == 0;
            quote.fillNames();
            next(quote, first);
        }).show();
    }

    /** A Multi pick goes on to its second leg; otherwise (or with both legs) the pick is delivered. */
    private void next(OptionQuote quote, OptionQuote first) {
        if (first != null) {
            first.setSecondLeg(quote.dateCode, quote.strikePrice, quote.isCall, quote.isBuy);
            deliver(first);
        } else if (setup != null && setup.isTwoLegs()) {
            showMonths(quote);
        } else {
            deliver(quote);
        }
    }

    private void deliver(OptionQuote quote) {
        quote.fillNames();
        if (setup != null) {
            setup.remember(quote);
        }
        if (handler != null) {
            Message msg = handler.obtainMessage(1, quote);
            handler.sendMessage(msg);
        }
    }
}
