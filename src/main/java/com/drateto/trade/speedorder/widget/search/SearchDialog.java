/*
 * Runs one of two product pickers as a chain of AlertDialogs, chosen by which constructor built
 * the object. Without an exchange-list manager, show() lists the configuration's futures and
 * options products, sends a range query for the picked one, and lists the contracts in the answer.
 * With a manager, it walks exchange, product and contract from the "ELIST" groups, with no network
 * call. Telegram callbacks arrive off the main thread, so they are posted to the main-looper
 * handler before any Toast or dialog is built. Each path ends by calling its own listener, with
 * the pick or as a cancel.
 */
package com.drateto.trade.speedorder.widget.search;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The product search of the futures / options speed order: the products of the configuration
 * (03_Name / 03_Code futures, 04_Name / 04_Code options), then the contracts of the picked product
 * as the quote server lists them (GETRANGE); the pick goes to the listener.
 */
public class SearchDialog {

    /** A picked contract: its code, product, name, month / market and market type ("03" / "04"). */
    public static class SearchItem {
        public String stockCode = "";
        public String productCode = "";
        public String name = "";
        public String market = "";
        /**
         * Holds the configuration key ("03" or "04") that listed the product, copied from the kind
         * that add() recorded.
         */
        public String marketType = "";
    }

    /** Hears the pick: index of the product, product code, the search item and the contract's item. */
    public interface SearchListener {
        void onSearchSelected(int index, String productCode, SearchItem info, STKItem item);

        void onSearchCancelled();
    }

    private final Context context;
    private final SearchListener listener;
    /**
     * The last contract picked or set from outside; show() checks its product code, and each pick
     * in showContracts replaces it.
     */
    private SearchItem selected;
    /**
     * Toasts and dialogs must be created on the main thread, so the network callbacks hand their
     * work to this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * This constructor leaves eListManager null, which is what makes show() take the configuration
     * path.
     */
    public SearchDialog(Context context, SearchListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The contract picked before: its product is marked in the list. */
    public void setSelectedItem(SearchItem item) {
        selected = item;
    }

    public void show() {
        // A manager is set only by the overseas constructor, so this branch always routes that
        // flow to the exchange list.
        if (eListManager != null) {
            showExchanges();
            return;
        }
        Properties config = PropertyLoader.loadConfig(context);
        final List<String> names = new ArrayList<String>();
        final List<String> codes = new ArrayList<String>();
        final List<String> types = new ArrayList<String>();
        // Futures are appended before options, so the index passed on to onSearchSelected counts
        // futures first: with futures codes "X,A,B" and one option "C", the items are A=0, B=1,
        // C=2.
        add(config, "03", names, codes, types);
        add(config, "04", names, codes, types);
        int checked = -1;
        // The index stays -1 (nothing checked) when there is no earlier pick or its product is
        // gone; if a code appears twice, the later match wins.
        for (int i = 0; selected != null && i < codes.size(); i++) {
            if (codes.get(i).equals(selected.productCode)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(context).setTitle("商品")
                .setSingleChoiceItems(names.toArray(new String[0]), checked, (d, which) -> {
                    d.dismiss();
                    queryContracts(which, codes.get(which), names.get(which), types.get(which));
                })
                .setOnCancelListener(d -> listener.onSearchCancelled())
                .show();
    }

    /**
     * Pairs names and codes by position and drops entries past the shorter list. A missing
     * property splits into one empty entry, so nothing is added. A blank code drops its name too,
     * which keeps the three lists aligned.
     */
    private static void add(Properties config, String kind, List<String> names, List<String> codes, List<String> types) {
        String[] n = config.getProperty(kind + "_Name", "").split(",");
        String[] c = config.getProperty(kind + "_Code", "").split(",");
        // the futures list's entry 0 is no product (the futures order pages skip it)
        for (int i = "03".equals(kind) ? 1 : 0; i < n.length && i < c.length; i++) {
            if (!c[i].trim().isEmpty()) {
                names.add(n[i].trim());
                codes.add(c[i].trim());
                types.add(kind);
            }
        }
    }

    private void queryContracts(final int index, final String product, final String productName, final String kind) {
        // The request names the picked product; the answer is handled on the main thread by
        // showContracts or by the timeout branch.
        String request = RequestBuilder.getInstance().buildRange(product, 0, 100, "");
        PublishTelegram.getInstance().send("S", request, new TelegramCallback() {
            @Override
            public void onResponse(final TelegramResponse response) {
                handler.post(() -> showContracts(index, product, productName, kind, response));
            }

            @Override
            public void onTimeout() {
                handler.post(() -> {
                    Toast.makeText(context, "查詢商品逾時", Toast.LENGTH_SHORT).show();
                    // Reporting a cancel on timeout lets the caller stop waiting for a pick.
                    listener.onSearchCancelled();
                });
            }
        });
    }

    private void showContracts(final int index, final String product, final String productName, final String kind,
                               TelegramResponse response) {
        final List<STKItem> contracts = new ArrayList<STKItem>();
        if (response.isSuccess()) {
            // Only entries with a code, no error and a code not starting with "*" become choices.
            for (STKItem item : ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.content).items) {
                if (item.code != null && item.error == null && !item.code.startsWith("*")) {
                    contracts.add(item);
                }
            }
        }
        // This branch covers both a failed answer and a successful one with no usable contracts.
        // The server's message is shown when it has one.
        if (contracts.isEmpty()) {
            Toast.makeText(context, response.message == null || response.message.isEmpty() ? "查無商品" : response.message,
                    Toast.LENGTH_SHORT).show();
            listener.onSearchCancelled();
            return;
        }
        String[] labels = new String[contracts.size()];
        for (int i = 0; i < labels.length; i++) {
            STKItem item = contracts.get(i);
            // A contract without a name is listed by its code.
            labels[i] = item.name == null || item.name.isEmpty() ? item.code : item.name;
        }
        new AlertDialog.Builder(context).setTitle(productName)
                .setItems(labels, (d, which) -> {
                    STKItem item = contracts.get(which);
                    SearchItem info = new SearchItem();
                    info.stockCode = item.code;
                    info.productCode = product;
                    info.name = productName;
                    // The market is the code's tail after the product code's length: product "AB"
                    // with code "ABC5" gives "C5". Math.min keeps the cut in range, so a code
                    // shorter than the product gives "".
                    info.market = item.code.substring(Math.min(product.length(), item.code.length()));
                    info.marketType = kind;
                    // Remembering the pick makes the next show() pre-check this product.
                    selected = info;
                    listener.onSearchSelected(index, product, info, item);
                })
                .setOnCancelListener(d -> listener.onSearchCancelled())
                .show();
    }

    // ---- the overseas futures search: exchange, product, contract (the ELIST of EListManager)

    /** An exchange: its name and code. */
    public static class SearchKey {
        public final String name;
        public final String code;

        public SearchKey(String name, String code) {
            // Null name or code becomes "", so listeners never meet null here.
            this.name = name == null ? "" : name;
            this.code = code == null ? "" : code;
        }
    }

    /** A picked overseas contract: its code, contract month (yyyyMM) and the quote's extra fields. */
    public static class Selection {
        public String stockCode = "";
        public String contractMonth = "";
        public android.os.Bundle data = new android.os.Bundle();
    }

    /** Hears the overseas pick: the exchange, the product, the contract and its item. */
    public interface OnSelectListener {
        void onSelected(SearchKey key, com.drateto.securities.object.EListGroup.EListEntry product, Selection selection, STKItem item);

        void onCancel();
    }

    /** Told when the dialog opens whether the exchange list is at hand. */
    public interface OnResultListener {
        void onResult(boolean isNetworkFine);
    }

    /**
     * Non-null only through the overseas constructor; show() tests it to pick the flow.
     */
    private com.drateto.securities.object.EListManager eListManager;
    private OnSelectListener selectListener;
    private OnResultListener resultListener;
    private STKItem loadedItem;
    private Selection loadedSelection;

    public SearchDialog(Context context, com.drateto.securities.object.EListManager manager, OnSelectListener listener) {
        this.context = context;
        // The domestic listener stays null here; it is never reached because show() always
        // branches to showExchanges on this path.
        this.listener = null;
        this.eListManager = manager;
        this.selectListener = listener;
    }

    public void setResultListener(OnResultListener listener) {
        resultListener = listener;
    }

    /** The contract shown now: its exchange and product come first in the lists. */
    public void load(STKItem item, Selection selection) {
        // Of the two values, showExchanges reads only the selection's stock code, to pre-check its
        // exchange.
        loadedItem = item;
        loadedSelection = selection;
    }

    private void showExchanges() {
        final java.util.List<com.drateto.securities.object.EListGroup> groups = eListManager.getGroups("ELIST");
        if (resultListener != null) {
            // The result listener is told whether any exchanges exist before any dialog or Toast
            // appears.
            resultListener.onResult(!groups.isEmpty());
        }
        if (groups.isEmpty()) {
            Toast.makeText(context, "海期交易所清單尚未下載", Toast.LENGTH_SHORT).show();
            selectListener.onCancel();
            return;
        }
        String current = loadedSelection == null ? "" : loadedSelection.stockCode;
        int checked = -1;
        String[] names = new String[groups.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = groups.get(i).name;
            // An exchange counts as current when the shown code starts with the group's code plus
            // "/": group "X" matches "X/ABC" but not "XY/ABC". If several match, the last one
            // wins.
            if (!current.isEmpty() && current.startsWith(groups.get(i).code + "/")) {
                checked = i;
            }
        }
        new AlertDialog.Builder(context).setTitle("交易所")
                .setSingleChoiceItems(names, checked, (d, which) -> {
                    d.dismiss();
                    showProducts(groups.get(which));
                })
                .setOnCancelListener(d -> selectListener.onCancel())
                .show();
    }

    private void showProducts(final com.drateto.securities.object.EListGroup group) {
        // The entry values are copied into a list in the map's iteration order, so a tapped index
        // maps back to the same product.
        final java.util.List<com.drateto.securities.object.EListGroup.EListEntry> products =
                new ArrayList<com.drateto.securities.object.EListGroup.EListEntry>(group.entries.values());
        String[] names = new String[products.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = products.get(i).productName;
        }
        new AlertDialog.Builder(context).setTitle(group.name)
                .setItems(names, (d, which) -> showOverseasContracts(group, products.get(which)))
                .setOnCancelListener(d -> selectListener.onCancel())
                .show();
    }

    private void showOverseasContracts(final com.drateto.securities.object.EListGroup group,
                                       final com.drateto.securities.object.EListGroup.EListEntry product) {
        String[] names = product.contractNames.toArray(new String[0]);
        new AlertDialog.Builder(context).setTitle(product.productName)
                .setItems(names, (d, which) -> {
                    // contractCodes and contractNames are read at the same index, so the two lists
                    // must be parallel.
                    String code = product.contractCodes.get(which);
                    Selection selection = new Selection();
                    selection.stockCode = code;
                    // The contract month is derived from the code by TradeUtility rather than
                    // taken from the entry.
                    selection.contractMonth = com.drateto.trade.setup.TradeUtility.getContractMonth(code);
                    STKItem item = new STKItem();
                    item.code = code;
                    item.name = product.contractNames.get(which);
                    // The exchange key is rebuilt from the group's name and code for each pick.
                    selectListener.onSelected(new SearchKey(group.name, group.code), product, selection, item);
                })
                .setOnCancelListener(d -> selectListener.onCancel())
                .show();
    }
}
