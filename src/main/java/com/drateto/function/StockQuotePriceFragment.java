/*
 * Shows one stock's quote on a TV-style page: the last deal price, the change with its percent,
 * the best bid and ask with their volumes, and an up or down arrow. onCreate picks the current
 * item and loads properties and the font size. onCreateView inflates the views, sizes them to the
 * screen in layoutQuoteViews, which then binds the item to the views. Later callbacks
 * (setStockItem, onDataLoaded, onPairSelected, onQuoteUpdate) post message codes to a Handler, so
 * redraws run on the handler's looper. updateQuote copies price strings into fields that
 * updateTrendImage and fixDashColors read afterwards, so those two must run after it fills them.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.network.TelegramEvent;
import com.drateto.skin.theme.color.ThemeColors;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.StockItemUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

/**
 * activity, textProperties and configProperties are used here but not declared in this class, so
 * they come from the superclass chain, as does the onQuoteUpdate hook.
 */
public class StockQuotePriceFragment extends BaseFragment {

    // income
    private ArrayList<STKItem> stkItemList;
    /**
     * The single item drawn by every view; null until onCreate, a selection or setStockItem
     * supplies one, so each bind and update path checks it before use.
     */
    private STKItem currentItem;
    /**
     * Position in stkItemList of the item to show first; read from the shared bundle, or 0 when
     * the list comes from the fragment arguments.
     */
    private int stkIndex = 0;

    // view
    private View rootView;
    private DratetoTextView quotePrice;
    private TextView upDnPrice;
    private DratetoTextView buyTitle;
    private DratetoTextView buyPrice;
    private DratetoTextView buyCount;
    private DratetoTextView sellTitle;
    private DratetoTextView sellPrice;
    private DratetoTextView sellCount;
    private View quotePriceUnderLine;
    /**
     * Containers that layoutQuoteViews resizes as fixed fractions of the screen size; their sizes
     * are never read back.
     */
    private RelativeLayout upAllView, upLayout, rightLayout, underLayout,
            underAllView, buyCountLayout, tvBuyCountLayout, tvBuyTxtLayout,
            sellCountLayout, tvSellCountLayout, tvSellTxtLayout;
    private ImageView trendImage;

    // property
    private int screenWidth, screenHeight;
    /**
     * Filled only by the quote branch of updateQuote and read by updateTrendImage and
     * fixDashColors; starting them empty makes updateTrendImage hide the arrow before the first
     * quote arrives.
     */
    private String lastPrice = "", priceUnit = "", changePercentText = "", referencePrice = "", changeSign = "";
    /**
     * Integer read from a dimension resource in onCreate; the main price is drawn at fontSize dp
     * and every smaller text at fontSize / 4 with integer division, so 60 and 62 both give 15.
     */
    private int fontSize;

    /**
     * Only stores the item; nothing is redrawn until the next handler message runs updateQuote
     * with it.
     */
    @Override
    public void onItemSelected2(STKItem stkItem) {
        this.currentItem = stkItem;
    }

    /** The TV price page hands the page its queried item (setStkItem): the quote shows that item. */
    @Override
    public void setStockItem(STKItem item) {
        super.setStockItem(item);
        this.currentItem = item;
        // Posting through onDataLoaded defers the redraw to the handler instead of drawing inside
        // this call, so it also works before the views exist only if rootView-dependent code
        // tolerates that.
        onDataLoaded();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared bundle wins when it carries a stock list; its stored index then chooses the
        // starting item.
        if (FunctionUtil.getSharedBundle().containsKey(ArgumentKeys.BundleKeys.STOCK_LIST)) {
            Bundle bundle = FunctionUtil.getSharedBundle();
            stkItemList = bundle
                    .getParcelableArrayList(ArgumentKeys.BundleKeys.STOCK_LIST);
            bundle.getBundle(ArgumentKeys.BundleKeys.EXTRA_BUNDLE);

            // With a non-empty list this index must lie inside the list, or the get below throws.
            stkIndex = bundle.getInt(ArgumentKeys.BundleKeys.STOCK_INDEX);
        } else {
            // This branch needs fragment arguments holding a Serializable list under "stkItem";
            // there is no stored index, so the first entry is used.
            stkItemList = (ArrayList<STKItem>) getArguments().getSerializable("stkItem");
            stkIndex = 0;
        }

        activity.getString(StringIds.TriangleUp);
        activity.getString(StringIds.Circle);
        activity.getString(StringIds.TriangleDown);
        // textProperties must be loaded before the views bind, because bindQuoteFrame reads the
        // buy and sell titles from it.
        textProperties = PropertyLoader.getMessageProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
        // With an empty list currentItem stays null, and bindQuoteFrame then leaves the views
        // unbound.
        int stocksSize = stkItemList.size();
        if (stocksSize > 0)
            currentItem = stkItemList.get(stkIndex);
        // The group id combines the account and server address from GlobalConfig, so preferences
        // are kept per account and server pair.
        String dataGroupKey = "GID_" + GlobalConfig.account + "_"
                + GlobalConfig.serverAddress;
        PreferenceStore.setGroupId(activity, dataGroupKey);
        // fontSize must be set here, before onCreateView, because layoutQuoteViews ends in
        // bindQuoteFrame, which sizes every text from it.
        loadFontSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.quotes_tv_item, container, false);
        // Opaque dark gray background for the whole quote page.
        rootView.setBackgroundColor(0xFF202020);

        // Screen size truncated to whole pixels; it must be stored before layoutQuoteViews runs,
        // since every size there is derived from these two values.
        screenWidth = (int) ViewUtil.getScreenWidth(activity);
        screenHeight = (int) ViewUtil.getScreenHeight(activity);
        upAllView = (RelativeLayout) rootView.findViewById(IdRes.upAllView);
        upLayout = (RelativeLayout) rootView.findViewById(IdRes.up_layout);
        rightLayout = (RelativeLayout) rootView.findViewById(IdRes.right_layout);
        underLayout = (RelativeLayout) rootView.findViewById(IdRes.under_layout);
        underAllView = (RelativeLayout) rootView.findViewById(IdRes.underAllView);
        buyCountLayout = (RelativeLayout) rootView.findViewById(IdRes.buy_count_layout);
        tvBuyCountLayout = (RelativeLayout) rootView.findViewById(IdRes.tv_buy_count_layout);
        tvBuyTxtLayout = (RelativeLayout) rootView.findViewById(IdRes.tv_buy_txt_layout);
        sellCountLayout = (RelativeLayout) rootView.findViewById(IdRes.sell_count_layout);
        tvSellCountLayout = (RelativeLayout) rootView.findViewById(IdRes.tv_sell_count_layout);
        tvSellTxtLayout = (RelativeLayout) rootView.findViewById(IdRes.tv_sell_txt_layout);
        quotePrice = (DratetoTextView) rootView.findViewById(IdRes.tv_quotePrice);
        upDnPrice = (TextView) rootView.findViewById(IdRes.tv_upDnPrice);
        buyTitle = (DratetoTextView) rootView.findViewById(IdRes.tv_buy_txt);
        buyPrice = (DratetoTextView) rootView.findViewById(IdRes.tv_buy_price);
        buyCount = (DratetoTextView) rootView.findViewById(IdRes.tv_buy_count);
        sellTitle = (DratetoTextView) rootView.findViewById(IdRes.tv_sell_txt);
        sellPrice = (DratetoTextView) rootView.findViewById(IdRes.tv_sell_price);
        sellCount = (DratetoTextView) rootView.findViewById(IdRes.tv_sell_count);
        trendImage = (ImageView)rootView.findViewById(IdRes.imgUpDn);
        quotePriceUnderLine = rootView.findViewById(IdRes.tv_quotePrice_under_line);
        // Sets the underline's height to 3 pixels on its existing layout params object.
        ViewGroup.LayoutParams lps = quotePriceUnderLine.getLayoutParams();
        lps.height = 3;
        // Sizing and binding happen together here; later relayouts go through the same method from
        // the handler.
        layoutQuoteViews();
        return rootView;
    }

    @Override
    public void onPairSelected(STKItem stkItem, STKItem otherItem) {
        // The item is swapped first so the posted message draws the new pair's first item with a
        // brief underline flash.
        this.currentItem = stkItem;
        handler.obtainMessage(ON_PAIR_SELECTED).sendToTarget();
    }

    @Override
    public void onDataLoaded() {
        // Every data refresh goes through the handler as ON_DATA_LOADED, which runs
        // updateQuote(false).
        handler.sendEmptyMessage(ON_DATA_LOADED);
    }

    private void loadFontSize() {
        fontSize = FunctionUtil.getDimenInt(activity, DimenRes.quote_price_frame_font_size);
    }

    /**
     * Sets up every text view once for currentItem: keys, margins, sizes, gravity and titles.
     * updateQuote later only swaps the item and invalidates, so settings made here persist between
     * updates. Does nothing until both the view tree and an item exist.
     */
    private void bindQuoteFrame() {
        if (rootView != null && currentItem != null) {
            quotePrice.setStkItemKey("DEAL");
            quotePrice.setSTKItem(currentItem);
            quotePrice.setTextMargin((int)ViewUtil.dpToPx(activity, 5));
            quotePrice.setTextSize(ViewUtil.dpToPx(activity, fontSize));
            quotePrice.setGravity(Gravity.CENTER);
            quotePrice.invalidate();
            
            // Starts the change field with the placeholder "--(--%)" fitted into a third of the
            // screen width until a real quote replaces it.
            ViewUtil.fitText(upDnPrice, "--(--%)", (int)ViewUtil.getScreenWidth(activity) / 3, ViewUtil.dpToPx(activity, fontSize / 4));
            upDnPrice.setTextColor(ColorUtil.getColor(ThemeColors.DEFAULT_TEXT));
            upDnPrice.setBackgroundColor(0);

            buyTitle.setGravity(Gravity.LEFT);
            buyTitle.setText(textProperties.getProperty("TV_QUOTE_PRICE_FRAME_BUY_TITLE"));
            buyTitle.setTextColor(0xFFFFFFFF);
            buyTitle.setTextMargin(0);
            buyTitle.setTextSize(ViewUtil.dpToPx(activity, fontSize / 4));
            buyTitle.invalidate();
            buyPrice.setStkItemKey("BUY");
            buyPrice.setSTKItem(currentItem);
            buyPrice.setTextMargin((int)ViewUtil.dpToPx(activity, 2));
            buyPrice.setTextSize(ViewUtil.dpToPx(activity, fontSize / 4));
            buyPrice.invalidate();
            buyCount.setStkItemKey("CB_VOLUME");
            buyCount.setGravity(Gravity.LEFT);
            buyCount.setSTKItem(currentItem);
            buyCount.setTextMargin((int)ViewUtil.dpToPx(activity, 2));
            buyCount.setTextSize(ViewUtil.dpToPx(activity, fontSize / 4));
            buyCount.invalidate();
            
            sellTitle.setGravity(Gravity.LEFT);
            sellTitle.setText(textProperties.getProperty("TV_QUOTE_PRICE_FRAME_SELL_TITLE"));
            sellTitle.setTextColor(0xFFFFFFFF);
            sellTitle.setTextMargin(0);
            sellTitle.setTextSize(ViewUtil.dpToPx(activity, fontSize / 4));
            sellTitle.invalidate();
            sellPrice.setStkItemKey("SELL");
            sellPrice.setSTKItem(currentItem);
            sellPrice.setTextMargin((int)ViewUtil.dpToPx(activity, 2));
            sellPrice.setTextSize(ViewUtil.dpToPx(activity, fontSize / 4));
            sellPrice.invalidate();
            sellCount.setStkItemKey("CS_VOLUME");
            sellCount.setGravity(Gravity.LEFT);
            sellCount.setSTKItem(currentItem);
            sellCount.setTextMargin((int)ViewUtil.dpToPx(activity, 2));
            sellCount.setTextSize(ViewUtil.dpToPx(activity, fontSize / 4));
            sellCount.invalidate();
            
            // The arrow stays hidden until updateTrendImage decides a direction from real prices.
            trendImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Precondition: currentItem is non-null, because it is dereferenced without a check. The
     * top-quote style is turned on only when topQuoteValue is present and not "0", and statusFlags
     * is empty or a positive number with none of the 0x80, 0x100 and 0x200 bits set.
     */
    private void updateTopQuoteFrame(){
        if (rootView == null)
            return;
        
        trendImage.setVisibility(View.INVISIBLE);
        if(currentItem.topQuoteValue==null || currentItem.topQuoteValue.equals("0")){
            quotePrice.setIsStockDetailTopQuoteFrame(false);
        }else{
            // An empty or null flags string turns the top-quote style on directly; a non-empty
            // string must pass the flag test below.
            if (currentItem.statusFlags != null && !currentItem.statusFlags.equals("")) {
                long statusFlags = 0;
                try {
                    // A string that does not parse leaves statusFlags at 0, which fails the
                    // positive check, so the style keeps whatever it was. For example "1" enables
                    // it, "128" (0x80) does not, "abc" changes nothing.
                    statusFlags = Long.parseLong(currentItem.statusFlags);
                } catch (Exception e) {
                }

                if (statusFlags > 0) {
                    // only when none of the 0x80, 0x100 and 0x200 flags is set
                    if ((statusFlags & 0x80) <= 0 && (statusFlags & 0x100) <= 0 && (statusFlags & 0x200) <= 0) {
                        quotePrice.setIsStockDetailTopQuoteFrame(true);        
                    }
                }
            } else {
                quotePrice.setIsStockDetailTopQuoteFrame(true);
            }
        }
    }
    
    /**
     * Picks the arrow from lastPrice against referencePrice, both cached by updateQuote. A numeric
     * lastPrice above the reference shows the up arrow, below shows the down arrow, and equal
     * leaves the arrow as it was. Both strings must parse as floats in those comparisons or
     * NumberFormatException propagates.
     */
    private void updateTrendImage() {
        if (lastPrice!=null && !lastPrice.equals("") && !lastPrice.equals("--") && !lastPrice.equals("0")) {
            // Example: lastPrice "12.5" and referencePrice "12.0" compare as 12.5 > 12.0, so the
            // up arrow is set and shown.
            if (Float.parseFloat(lastPrice) > Float.parseFloat(referencePrice)) {
                trendImage.setImageResource(DrawableRes.tv_right_up);
                trendImage.setVisibility(View.VISIBLE);
            } else if (Float.parseFloat(lastPrice) == Float.parseFloat(referencePrice) || lastPrice.equals("0") || lastPrice.equals("--")) {
            } else {
                trendImage.setImageResource(DrawableRes.tv_right_down);
                trendImage.setVisibility(View.VISIBLE);
            }
            trendImage.invalidate();
        } else {
            // Reached only for null, "", "--" or "0"; of these "--" passes this test and then does
            // nothing, leaving the arrow as it was, while null, "" and "0" hide it.
            if (lastPrice!=null && !lastPrice.equals("0") && !lastPrice.equals("")) {
                if (lastPrice.equals("--") || Float.parseFloat(lastPrice) == Float.parseFloat(referencePrice))
                {
                } else {
                    if (Float.parseFloat(lastPrice) > Float.parseFloat(referencePrice)) {
                        trendImage.setImageResource(DrawableRes.tv_right_up);
                        trendImage.setVisibility(View.VISIBLE);
                    }else {
                        trendImage.setImageResource(DrawableRes.tv_right_down);
                        trendImage.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                trendImage.setVisibility(View.INVISIBLE);
            }
            trendImage.invalidate();
        }
        
        // Status code "999999" rebinds the whole frame, which also hides the arrow, and skips the
        // final check.
        if(currentItem != null && currentItem.statusCode != null && currentItem.statusCode.equals("999999")) {
            bindQuoteFrame();
            return;
        }
           
        // A quote text of "--" means there is no price to compare, so the arrow is hidden whatever
        // was decided above.
        if(quotePrice.getText().toString().equals("--")){
            trendImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Message codes for handler; ON_CHAR_REQUESTS_RECEIVED and ON_CROSS_QUOTE_RECEIVED lead to the
     * same relayout.
     */
    private static final int ON_DATA_LOADED                          = 1;
    private static final int ON_PAIR_SELECTED                      = 0;
    private static final int ON_CROSS_QUOTE_RECEIVED              = 2;
    private static final int ON_CHAR_REQUESTS_RECEIVED           = 3;

    /**
     * Created without an explicit Looper, so it uses the looper of the thread that constructs the
     * fragment, and every view update below runs there.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ON_PAIR_SELECTED:
                    flashView(quotePriceUnderLine);
                    updateQuote(true);
                    return true;
                case ON_DATA_LOADED:
                    refreshQuote();
                    return true;
                case ON_CROSS_QUOTE_RECEIVED:
                    // A matching quote push relays and rebinds the views, which also resets the
                    // change text to its placeholder.
                    layoutQuoteViews();
                    return true;
                case ON_CHAR_REQUESTS_RECEIVED:
                    layoutQuoteViews();
                    return true;
                default:
                    return false;
            }
        }
    });

    /**
     * Plain data refresh: no underline flash.
     */
    private void refreshQuote() {
        updateQuote(false);
    }

    /**
     * Redraws from currentItem. A present item without errorState takes the full path: cache
     * prices, update all five price views, write the change text, recolor and set the arrow.
     * Otherwise the error path shows placeholders in yellow and checks the top-quote style.
     * pairSelected is passed by the handler but the body does not read it.
     */
    private void updateQuote(boolean pairSelected) {
        boolean trueQuote = (currentItem != null && currentItem.errorState == null);
        if (trueQuote) {
            // Made visible first; updateTrendImage at the end may swap the image or hide it again.
            showTrendImage();

            lastPrice = currentItem.deal;
            priceUnit = currentItem.priceUnit;
            changePercentText = currentItem.changePercent;
            // A zero percent is shown as "--", which fixDashColors then turns into the full
            // "--(--%)" placeholder.
            if (changePercentText.equals("0"))
                changePercentText = "--";
            referencePrice = currentItem.reference;

            changeSign = currentItem.changeSign;
            if (changeSign.equals("+") || changeSign.equals("*")) {
                changeSign = "+";
            } else if (changeSign.equals("-") || changeSign.equals("/")) {
                changeSign = "-";
            } else if (changeSign.equals("=")) {
                changeSign = "";
            }
            changeSign = "";

            // Normal quotes always clear the top-quote style; only the error path re-evaluates it
            // through updateTopQuoteFrame.
            quotePrice.setIsStockDetailTopQuoteFrame(false);
            quotePrice.setSTKItem(currentItem);
            quotePrice.invalidate();
            buyPrice.setSTKItem(currentItem);
            buyPrice.invalidate();
            buyCount.setSTKItem(currentItem);
            buyCount.invalidate();
            sellPrice.setSTKItem(currentItem);
            sellPrice.invalidate();
            sellCount.setSTKItem(currentItem);
            sellCount.invalidate();
            // Width available is a third of the screen minus twice fontSize / 3 in dp, so with a
            // 1280-pixel screen, fontSize 60 and density 1 the text is fitted into 426 - 40 = 386
            // pixels at 15 dp.
            ViewUtil.fitText(upDnPrice, changeSign + PriceFormatUtils.formatPrice(currentItem.change, priceUnit) + "(" + changePercentText + ")", (int)(ViewUtil.getScreenWidth(activity) / 3.0F)-((int)ViewUtil.dpToPx(activity, fontSize / 3)*2), ViewUtil.dpToPx(activity, fontSize / 4));
            // Must follow fitText, because it inspects the text that fitText just wrote.
            fixDashColors();
            updateTrendImage();
        } else {
            // Error or missing item: arrow hidden and the change text forced yellow with a "--%"
            // percent, fitted into half the screen width less 40 dp.
            trendImage.setVisibility(View.INVISIBLE);
            upDnPrice.setTextColor(0xFFFFFF00);
            changePercentText =  "--%";
            // changeSign and priceUnit keep whatever the last successful quote left in them, and
            // "--" stands in for the change when there is no item.
            ViewUtil.fitText(upDnPrice, changeSign + (currentItem == null ? "--" : PriceFormatUtils.formatPrice(currentItem.change, priceUnit)) + "(" + changePercentText + ")", (int)(ViewUtil.getScreenWidth(activity) / 2.0F)-(int)ViewUtil.dpToPx(activity, 40), ViewUtil.dpToPx(activity, fontSize / 4));
            updateTrendImage();
            quotePrice.setSTKItem(currentItem);
            quotePrice.invalidate();
            buyPrice.setSTKItem(currentItem);
            buyPrice.invalidate();
            sellPrice.setSTKItem(currentItem);
            sellPrice.invalidate();
            // Only an item with an error state re-checks the top-quote style; a null item skips
            // it, since updateTopQuoteFrame dereferences currentItem.
            if(currentItem != null && currentItem.errorState != null){
                updateTopQuoteFrame();
            }
        }
    }

    /**
     * Any "--" in a view's text marks a missing value and gets the default theme color. Example:
     * "0.50(--)" contains "--", so it is replaced by "--(--%)" in the default color. Otherwise the
     * change text is colored by comparing referencePrice with lastPrice.
     */
    private void fixDashColors() {
        if (upDnPrice.getText().toString().indexOf("--") > -1) {
            upDnPrice.setText("--(--%)");
        } else {
            upDnPrice.setTextColor(StockItemUtil.getUpDownColor(referencePrice, lastPrice));
        }

        if (buyPrice.getText().toString().indexOf("--") > -1) {
            buyPrice.setTextColor(ColorUtil.getColor(ThemeColors.DEFAULT_TEXT));
        }

        if (sellPrice.getText().toString().indexOf("--") > -1) {
            sellPrice.setTextColor(ColorUtil.getColor(ThemeColors.DEFAULT_TEXT));
        }

        if (quotePrice.getText().toString().indexOf("--") > -1) {
            quotePrice.setTextColor(ColorUtil.getColor(ThemeColors.DEFAULT_TEXT));
        }

        if (upDnPrice.getText().toString().indexOf("--") > -1) {
            upDnPrice.setTextColor(ColorUtil.getColor(ThemeColors.DEFAULT_TEXT));
        }

    }

    private void showTrendImage() {
        trendImage.setVisibility(View.VISIBLE);
    }

    /**
     * Runnable that hides the view it was given; posted by flashView.
     */
    private class HideViewTask implements Runnable {

        View view;

        public HideViewTask(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Shows the view and hides it 800 ms later. Each call posts its own hide task, so a second
     * flash within 800 ms is cut short when the first call's task runs.
     */
    private void flashView(View view) {
        view.setVisibility(View.VISIBLE);
        view.postDelayed(new HideViewTask(view), 800);
    }

    /**
     * Reacts only to successful pushes (status 0) whose key matches the current item's code.
     * currentItem must be non-null by the time pushes arrive.
     */
    @Override
    protected void onQuoteUpdate(TelegramEvent event) {
        super.onQuoteUpdate(event);
        // The key is built from the current item's code with the flag true, so pushes for other
        // codes or with a non-zero status are ignored.
        if (event.telegramKey.equals(PublishTelegram.getInstance().getTelegramKey(
                currentItem.code,
                true))
                && event.status == 0)
            handler.sendEmptyMessage(ON_CROSS_QUOTE_RECEIVED);
    }

    /**
     * Sizes each container from the screen size, scaled from a 1280 by 768 reference; compact mode
     * uses a 403 by 192 base block and the other mode 489 by 218. Integer division applies left to
     * right, so the order of the factors changes results.
     */
    private void layoutQuoteViews() {
        if(AppState.compactLayout){
            ViewGroup.LayoutParams params = upAllView
                    .getLayoutParams();
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            // Example for a 768-pixel-high screen: 192 * 768 / 768 = 192, / 3 = 64, * 2 = 128
            // pixels.
            params.height = 192 * screenHeight / 768 / 3 * 2;
            upAllView.setLayoutParams(params);

            params = upLayout.getLayoutParams();
            // Example for a 1280-pixel-wide screen: 403 / 3 truncates to 134, then * 2 gives 268,
            // not 268.67.
            params.width = 403 * screenWidth / 1280 / 3 * 2;
            params.height = 192 * screenHeight / 768 * 21 / 50;
            upLayout.setLayoutParams(params);

            params = rightLayout.getLayoutParams();
            params.width = 403 * screenWidth / 1280 * 21 / 250;
            params.height = 192 * screenHeight / 768 * 21 / 50;
            rightLayout.setLayoutParams(params);

            params = underLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            params.height = 192 * screenHeight / 768 * 9 / 50;
            underLayout.setLayoutParams(params);

            params = underAllView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            params.height = 192 * screenHeight / 768 * 10 / 4;
            underAllView.setLayoutParams(params);

            params = buyCountLayout.getLayoutParams();
            params.width = 403 * screenWidth / 1280 / 2;
            params.height = 192 * screenHeight / 768 * 2 / 5;
            buyCountLayout.setLayoutParams(params);

            params = tvBuyCountLayout.getLayoutParams();
            params.width = 403 * screenWidth / 1280 / 2;
            params.height = 192 * screenHeight / 768 / 5;
            tvBuyCountLayout.setLayoutParams(params);

            params = tvBuyTxtLayout.getLayoutParams();
            params.width = 403 * screenWidth / 1280 / 2;
            params.height = 192 * screenHeight / 768 / 5;
            tvBuyTxtLayout.setLayoutParams(params);

            params = sellCountLayout.getLayoutParams();
            params.width = 403 * screenWidth / 1280 / 2;
            params.height = 192 * screenHeight / 768 * 2 / 5;
            sellCountLayout.setLayoutParams(params);

            params = tvSellCountLayout.getLayoutParams();
            params.width = 403 * screenWidth / 1280 / 2;
            params.height = 192 * screenHeight / 768 / 5;
            tvSellCountLayout.setLayoutParams(params);

            params = tvSellTxtLayout.getLayoutParams();
            params.width = 403 * screenWidth / 1280 / 2;
            params.height = 192 * screenHeight / 768 / 5;
            tvSellTxtLayout.setLayoutParams(params);

            params = buyPrice.getLayoutParams();
            params.width = 403 * screenWidth / 1280 / 4;
            params.height = 192 * screenHeight / 768 / 5;
            buyPrice.setLayoutParams(params);

            params = sellPrice.getLayoutParams();
            params.width = 403 * screenWidth / 1280 / 4;
            params.height = 192 * screenHeight / 768 / 5;
            sellPrice.setLayoutParams(params);
        }else{
            // Same structure with the larger base: on 1280 by 768, upAllView is 218 / 3 * 2 = 144
            // high, upLayout is 326 by 91, buyPrice is 122 wide and the buy and sell count blocks
            // are 244 by 87.
            ViewGroup.LayoutParams params = upAllView
                    .getLayoutParams();
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            params.height = 218 * screenHeight / 768 / 3 * 2;
            upAllView.setLayoutParams(params);

            params = upLayout.getLayoutParams();
            params.width = 489 * screenWidth / 1280 / 3 * 2;
            params.height = 218 * screenHeight / 768 * 21 / 50;
            upLayout.setLayoutParams(params);

            params = rightLayout.getLayoutParams();
            params.width = 489 * screenWidth / 1280 * 21 / 250;
            params.height = 218 * screenHeight / 768 * 21 / 50;
            rightLayout.setLayoutParams(params);

            params = underLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            params.height = 218 * screenHeight / 768 * 9 / 50;
            underLayout.setLayoutParams(params);

            params = underAllView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            params.height = 218 * screenHeight / 768 * 10 / 4;
            underAllView.setLayoutParams(params);

            params = buyCountLayout.getLayoutParams();
            params.width = 489 * screenWidth / 1280 / 2;
            params.height = 218 * screenHeight / 768 * 2 / 5;
            buyCountLayout.setLayoutParams(params);

            params = tvBuyCountLayout.getLayoutParams();
            params.width = 489 * screenWidth / 1280 / 2;
            params.height = 218 * screenHeight / 768 / 5;
            tvBuyCountLayout.setLayoutParams(params);

            params = tvBuyTxtLayout.getLayoutParams();
            params.width = 489 * screenWidth / 1280 / 2;
            params.height = 218 * screenHeight / 768 / 5;
            tvBuyTxtLayout.setLayoutParams(params);

            params = sellCountLayout.getLayoutParams();
            params.width = 489 * screenWidth / 1280 / 2;
            params.height = 218 * screenHeight / 768 * 2 / 5;
            sellCountLayout.setLayoutParams(params);

            params = tvSellCountLayout.getLayoutParams();
            params.width = 489 * screenWidth / 1280 / 2;
            params.height = 218 * screenHeight / 768 / 5;
            tvSellCountLayout.setLayoutParams(params);

            params = tvSellTxtLayout.getLayoutParams();
            params.width = 489 * screenWidth / 1280 / 2;
            params.height = 218 * screenHeight / 768 / 5;
            tvSellTxtLayout.setLayoutParams(params);

            params = buyPrice.getLayoutParams();
            params.width = 489 * screenWidth / 1280 / 4;
            params.height = 218 * screenHeight / 768 / 5;
            buyPrice.setLayoutParams(params);

            params = sellPrice.getLayoutParams();
            params.width = 489 * screenWidth / 1280 / 4;
            params.height = 218 * screenHeight / 768 / 5;
            sellPrice.setLayoutParams(params);
        }
        
        // Binding runs after every resize, so each relayout also resets the views' keys, sizes and
        // placeholder change text.
        bindQuoteFrame();
    }
}
