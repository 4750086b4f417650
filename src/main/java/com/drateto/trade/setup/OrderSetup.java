package com.drateto.trade.setup;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.order.OptionSetup;

import java.util.Set;

/**
 * The futures/options order settings shared by the order pages: the open/close kinds an order
 * may take (auto, new, close, day trade) with their codes, which of them the page's mode offers,
 * and the option chooser's last setup. One shared instance.
 */
public class OrderSetup {

    /** The open/close kinds: labels and the codes the trade server takes. */
    public static final String[] TRADE_TYPE_NAMES = {"自動", "新倉", "平倉", "當沖"};
    public static final String[] TRADE_TYPE_CODES = {" ", "0", "1", "2"};

    private static OrderSetup instance;

    private TPParameters parameters;
    private boolean dayTradeAllowed = true;
    private RadioButton[] tradeButtons = new RadioButton[0];
    private RadioButton[] tradeButtons2 = new RadioButton[0];
    private int pageMode = 4;
    private int pageMode2 = 4;
    private OptionSetup optionSetup = new OptionSetup();

    public static synchronized OrderSetup getInstance() {
        if (instance == null) {
            instance = new OrderSetup();
        }
        return instance;
    }

    public void init(TPParameters parameters) {
        this.parameters = parameters;
    }

    /** Reads what the trade server allows: day trades unless its items leave out "DAYTRADE". */
    public void load() {
        dayTradeAllowed = true;
        productDataLoaded = true;
        if (parameters != null) {
            Set<String> items = parameters.getSupportedItems();
            if (!items.isEmpty()) {
                dayTradeAllowed = items.contains("DAYTRADE");
            }
        }
    }

    public OptionSetup getOptionSetup() {
        return optionSetup;
    }

    public void setOptionSetup(OptionSetup setup) {
        optionSetup = setup == null ? new OptionSetup() : setup;
    }

    public void setTradeButtons(RadioButton[] buttons) {
        tradeButtons = buttons == null ? new RadioButton[0] : buttons;
        label(tradeButtons);
        apply(tradeButtons, pageMode);
    }

    public void setTradeButtons2(RadioButton[] buttons) {
        tradeButtons2 = buttons == null ? new RadioButton[0] : buttons;
        label(tradeButtons2);
        apply(tradeButtons2, pageMode2);
    }

    /** The page's mode: 4 futures, 5 moving stop, 6/9 two legs, 7/8 options. */
    public void setPageMode(int mode) {
        pageMode = mode;
        apply(tradeButtons, mode);
    }

    public void setPageMode2(int mode) {
        pageMode2 = mode;
        apply(tradeButtons2, mode);
    }

    // ---- the names the style-3 futures order page uses

    /** Whether load() has read the product settings. */
    public boolean productDataLoaded;

    public void setOtradeButtons(RadioButton[] buttons) {
        setTradeButtons(buttons);
    }

    /**
     * The style-3 pages' modes: 0 a futures order (page mode 4), 1 a futures spread (6), 2 an
     * option order (7), 3 an option spread (9).
     */
    public void setMode(int mode) {
        setPageMode(mode == 1 ? 6 : mode == 2 ? 7 : mode == 3 ? 9 : 4);
    }

    /** init under the name the style-3 option page uses. */
    public void setParameters(TPParameters parameters) {
        init(parameters);
    }

    public void setPositionButtons(RadioButton[] buttons) {
        setTradeButtons(buttons);
    }

    public boolean isPositionEnabled(int index) {
        return isOtradeEnabled(index);
    }

    public String getPositionType(RadioGroup group) {
        return getTradeTypeCode(group);
    }

    /** Whether the position kind at index is offered in the current mode (day trades not for spreads). */
    public boolean isOtradeEnabled(int index) {
        return index != 3 || (dayTradeAllowed && pageMode != 6 && pageMode != 9);
    }

    public String getOtradeCode(RadioGroup group) {
        return getTradeTypeCode(group);
    }

    public String getOtradeName(RadioGroup group) {
        return getTradeTypeName(group);
    }

    // ---- the names the futures order page of order style 2 uses

    /** getOtradeCode under another name: the position code of the checked button. */
    public String getPositionCode(RadioGroup group) {
        return getOtradeCode(group);
    }

    /** getOtradeName under another name: the position name of the checked button. */
    public String getPositionText(RadioGroup group) {
        return getOtradeName(group);
    }

    /** isOtradeEnabled under another name: whether the index-th position button shows. */
    public boolean isVisible(int index) {
        return isOtradeEnabled(index);
    }

    // ---- the names the option order pages use

    private com.drateto.trade.order.OptionSelection selection = new com.drateto.trade.order.OptionSelection();
    private com.drateto.trade.order.PopOptionParams popParams = new com.drateto.trade.order.PopOptionParams();

    /** The chooser's setup as the two-leg option page fills it. */
    public com.drateto.trade.order.OptionSelection getSelection() {
        return selection;
    }

    public void setSelection(com.drateto.trade.order.OptionSelection selection) {
        this.selection = selection == null ? new com.drateto.trade.order.OptionSelection() : selection;
    }

    /** setMode under the name the style-4 option page uses. */
    public void setSelection(int mode) {
        setMode(mode);
    }

    /** The chooser's setup as the option page fills it. */
    public com.drateto.trade.order.PopOptionParams getPopParams() {
        return popParams;
    }

    public void setPopParams(com.drateto.trade.order.PopOptionParams params) {
        popParams = params == null ? new com.drateto.trade.order.PopOptionParams() : params;
    }

    public void setButtons(RadioButton[] buttons) {
        setTradeButtons(buttons);
    }

    /** Re-reads what the trade server allows (load) and re-applies it to the buttons. */
    public void refresh() {
        load();
        apply(tradeButtons, pageMode);
        apply(tradeButtons2, pageMode2);
    }

    /** Forgets the chooser's last picks, so it starts afresh. */
    public void clear() {
        optionSetup = new OptionSetup();
        selection = new com.drateto.trade.order.OptionSelection();
        popParams = new com.drateto.trade.order.PopOptionParams();
    }

    /** Checks the first open/close kind (auto) again. */
    public void clearOtrade() {
        for (RadioButton[] buttons : new RadioButton[][]{tradeButtons, tradeButtons2}) {
            if (buttons.length > 0 && buttons[0] != null) {
                buttons[0].setChecked(true);
            }
        }
    }

    /** Forgets the picks and checks the first open/close kind. */
    public void reset() {
        clear();
        clearOtrade();
    }

    private void label(RadioButton[] buttons) {
        for (int i = 0; i < buttons.length && i < TRADE_TYPE_NAMES.length; i++) {
            if (buttons[i] != null) {
                buttons[i].setText(TRADE_TYPE_NAMES[i]);
                buttons[i].setTag(TRADE_TYPE_CODES[i]);
            }
        }
    }

    /** Day trades are offered for one-leg orders only, and only when the server allows them. */
    private void apply(RadioButton[] buttons, int mode) {
        boolean dayTrade = dayTradeAllowed && mode != 6 && mode != 9;
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] == null) {
                continue;
            }
            boolean visible = i != 3 || dayTrade;
            buttons[i].setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
            if (!visible && buttons[i].isChecked() && buttons[0] != null) {
                buttons[0].setChecked(true);
            }
        }
        if (buttons.length > 0 && buttons[0] != null && buttons[0].getParent() instanceof RadioGroup
                && ((RadioGroup) buttons[0].getParent()).getCheckedRadioButtonId() == android.view.View.NO_ID) {
            buttons[0].setChecked(true);
        }
    }

    private int checkedIndex(RadioGroup group) {
        if (group == null) {
            return 0;
        }
        int id = group.getCheckedRadioButtonId();
        for (RadioButton[] buttons : new RadioButton[][]{tradeButtons, tradeButtons2}) {
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i] != null && buttons[i].getId() == id && buttons[i].getParent() == group) {
                    return i;
                }
            }
        }
        return 0;
    }

    /** The code of the kind checked in group (" " auto when none). */
    public String getTradeTypeCode(RadioGroup group) {
        return TRADE_TYPE_CODES[checkedIndex(group)];
    }

    /** The label of the kind checked in group. */
    public String getTradeTypeName(RadioGroup group) {
        return TRADE_TYPE_NAMES[checkedIndex(group)];
    }

    // ---- the stock order page (StockOrderPage)

    /** The account the stock order settings are kept for. */
    private String account = "";

    public void setAccount(String account) {
        this.account = account == null ? "" : account;
    }

    public String getAccount() {
        return account;
    }

    /** Whether the trade server limits ETF prices (its items name "ETFLIMIT"). */
    public boolean isEtfLimit() {
        return parameters != null && parameters.getSupportedItems().contains("ETFLIMIT");
    }

    /** Whether the page orders equities (stock page mode, page mode 1) rather than futures / options. */
    public boolean isEquityOrder() {
        return pageMode == 1;
    }
}
