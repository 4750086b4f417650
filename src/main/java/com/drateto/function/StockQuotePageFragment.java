/*
 * Shows a swipeable pager of stock quote pages, one for each item in the list passed through the
 * arguments. Each page shows the deal price, change, range, buy and sell prices, start day and
 * volume, plus an alert icon and a sliding alert drawer. Outside events are turned into Handler
 * messages: data loads, pushes, telegram push events and alert query replies. The handler callback
 * does the view work on the current page, found by its "ViewPage"+position tag. All pages share
 * stkItem, currentPosition, hasAlert and the per-code layout cache in displayInfo. Page changes
 * reach the parent fragment through onActivityResult, with 1003 sent at once and 1002 sent after
 * the pager has stayed idle for 500 ms.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.network.TelegramEvent;
import com.core.ui.theme.ThemeValues;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.util.ActivityNavigator;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.widget.UpDownImage;

import java.util.ArrayList;

/**
 * Refresh work looks up the page on screen with viewPager.findViewWithTag("ViewPage" +
 * getCurrentItem()), so lookups depend on the adapter's tagging and return null while that page is
 * not attached.
 */
public class StockQuotePageFragment extends BaseFragment {
    /**
     * A dimension read through FunctionUtil.getDimenSize. It is set by initFontSize, by message 6
     * and at the end of createPage, and it is passed to dpToPx as the font size whenever alert
     * text is fitted into the drawer.
     */
    private int priceFontSize;
    private int upDnFontSize;
    private ViewPager viewPager;
    private PageAdapter pagerAdapter;
    /**
     * The stocks the pager shows, one page per element. It is set in onCreate and indexed by
     * currentPosition, so currentPosition must stay below its size.
     */
    private ArrayList<STKItem> stkItems;
    /**
     * The stock whose values refresh the current page. It is replaced on page selection, by
     * onItemPushed, by onItemSelected2 and by message 3.
     */
    private STKItem stkItem;
    /**
     * Per-stock cache for updateQuoteLayout. Under the key code it holds whether the handle shift
     * is applied, and under code+"widthPercent" and code+"leftMarginPercent" it holds the shifted
     * values. A new, empty bundle is made in each onCreate.
     */
    private Bundle displayInfo;
    /**
     * Pixel margin on all four sides of the buy and sell content. It is recomputed in every
     * createPage and never drops below 1.
     */
    private int contentMargin;
    private int upDnMargin;
    /**
     * Last state passed to onPageScrollStateChanged; 0 is the pager's idle state, and only idle
     * lets a delayed message 11 be armed.
     */
    private int scrollState;
    /**
     * True from a handled selection until message 11 reports it. A later return to idle reads it
     * to know that a report is still owed.
     */
    private boolean pageSelected;
    /**
     * True while a queued message 11 may still report. Any non-idle scroll state and onDestroyView
     * clear it, which turns queued 11s into no-ops.
     */
    private boolean notifyPending;
    /**
     * Snapshots of stkItem.deal and stkItem.yesterdayClose, taken only in updateQuote's alert-free
     * branch and compared by updateUpDownImage.
     */
    private String dealPrice = "";
    private String referencePrice = "";
    /**
     * Index of the selected stock in stkItems. It is also passed in the result-code argument of
     * the 1002 and 1003 calls to the parent fragment.
     */
    private int currentPosition = 0;
    /**
     * Quote width percent before the handle shift, captured once by updateQuoteLayout. A value of
     * 0 means nothing has been captured, and then the restore branch does nothing.
     */
    private float originalWidthPercent = 0.0F;
    /**
     * Sizes in dp for the buy and sell prices and for the title rows; createPage converts them
     * with dpToPx.
     */
    private int priceTextSize = 14;
    private int titleTextSize = 12;
    /**
     * Set by onCreateView when the pager starts at a non-zero position, and cleared by the first
     * onPageSelected that follows.
     */
    private boolean skipFirstSelect = false;
    /**
     * Whether the current stock has an alert. It is shared by all pages and reaches an icon only
     * through updateAlertIcon. Message 0 and the alert listeners set it, and each createPage
     * clears it.
     */
    private boolean hasAlert = false;

    // 0: alert result, 3: reload page, 4: push update, 6: refresh layout, 7: close drawer,
    // 8: rebuild page, 9: open drawer, 10: rebind up/down values, 11: notify page change
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The nested ifs handle what values 0, 3 and 4 outside the switch and all other values
            // inside it. Returning false passes the message on to the Handler's own handleMessage,
            // which does nothing on a plain Handler; only case 11 returns true.
            int what = message.what;
            if (what != 0) {
                if (what != 3) {
                    if (what != 4) {
                        switch (what) {
                            case 6:
                                {
                                    // Message 6 is the full refresh. When the page exists, it sets
                                    // the height split for the stock's market: ZZ stocks get 0.48
                                    // for the price and 0.5 for the change row, and other stocks
                                    // get 0.6 and 0.38. Font dimens are then chosen by market and
                                    // buildNumber. When no page is found, the fonts are left as
                                    // they were.
                                    View page = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
                                    if (page != null) {
                                        DratetoTextView quotePrice = (DratetoTextView) page.findViewById(R.id.quotePrice);
                                        LinearLayout upDnLayout = (LinearLayout) page.findViewById(R.id.upDnlayout);
                                        if (stkItem != null && stkItem.marketType != null && stkItem.marketType.equals("ZZ")) {
                                            PercentRelativeLayout.LayoutParams priceParams = (PercentRelativeLayout.LayoutParams) quotePrice.getLayoutParams();
                                            priceParams.getPercentLayoutInfo().heightPercent = 0.48F;
                                            quotePrice.setLayoutParams(priceParams);
                                            PercentRelativeLayout.LayoutParams upDnParams = (PercentRelativeLayout.LayoutParams) upDnLayout.getLayoutParams();
                                            upDnParams.getPercentLayoutInfo().heightPercent = 0.5F;
                                            upDnLayout.setLayoutParams(upDnParams);
                                            if (GlobalConfig.buildNumber == 2) {
                                                priceFontSize = FunctionUtil.getDimenSize(activity, R.dimen.quote_price_frame_font_size_4);
                                                upDnFontSize = FunctionUtil.getDimenSize(activity, R.dimen.quote_price_frame_font_size_3);
                                            } else {
                                                priceFontSize = FunctionUtil.getDimenSize(activity, R.dimen.quote_price_frame_font_size_2);
                                                upDnFontSize = FunctionUtil.getDimenSize(activity, R.dimen.quote_price_frame_font_size_4);
                                            }
                                        } else {
                                            PercentRelativeLayout.LayoutParams priceParams = (PercentRelativeLayout.LayoutParams) quotePrice.getLayoutParams();
                                            priceParams.getPercentLayoutInfo().heightPercent = 0.6F;
                                            quotePrice.setLayoutParams(priceParams);
                                            PercentRelativeLayout.LayoutParams upDnParams = (PercentRelativeLayout.LayoutParams) upDnLayout.getLayoutParams();
                                            upDnParams.getPercentLayoutInfo().heightPercent = 0.38F;
                                            upDnLayout.setLayoutParams(upDnParams);
                                            if (GlobalConfig.buildNumber == 2) {
                                                priceFontSize = FunctionUtil.getDimenSize(activity, R.dimen.quote_price_frame_font_size_2);
                                                upDnFontSize = FunctionUtil.getDimenSize(activity, R.dimen.quote_price_frame_font_size_5);
                                            } else {
                                                priceFontSize = FunctionUtil.getDimenSize(activity, R.dimen.quote_price_frame_font_size);
                                                upDnFontSize = FunctionUtil.getDimenSize(activity, R.dimen.quote_price_frame_font_size_3);
                                            }
                                        }
                                    }
                                    // refreshQuote runs even without a page, because its helpers
                                    // return early when the page is missing and message 10 checks
                                    // for it.
                                    refreshQuote();
                                    // A stock without alertData asks the server for its alert
                                    // state, and the reply comes back as message 0. If the stock
                                    // has alertData, or stkItem is null, the icon is hidden
                                    // instead, and that step is skipped when no page is found.
                                    if (stkItem != null && stkItem.alertData == null) {
                                        requestAlertInfo();
                                        break;
                                    }
                                    if (page != null) {
                                        ((ImageView) page.findViewById(R.id.imgAlert)).setVisibility(View.INVISIBLE);
                                    }
                                    break;
                                }
                            case 7:
                                ((MultipleOrientationSlidingDrawer) viewPager.findViewWithTag("ViewPage"
                                        + viewPager.getCurrentItem()).findViewById(R.id.drawer)).animateClose();
                                break;
                            case 8:
                                // Sent when a push event for the current stock reports status 0.
                                // It runs createPage for the current index, which also clears
                                // hasAlert and registers the alert listener again.
                                createPage(viewPager.getCurrentItem());
                                break;
                            case 9:
                                ((MultipleOrientationSlidingDrawer) viewPager.findViewWithTag("ViewPage"
                                        + viewPager.getCurrentItem()).findViewById(R.id.drawer)).animateOpen();
                                break;
                            case 10:
                                {
                                    // Rebinds the change and range views to stkItem with their
                                    // display keys. refreshQuote posts this message after its own
                                    // updates, so the rebinding runs on a later pass of the
                                    // message loop.
                                    View page = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
                                    if (page != null) {
                                        DratetoTextView upDnPrice = (DratetoTextView) page.findViewById(R.id.upDnPrice);
                                        DratetoTextView range = (DratetoTextView) page.findViewById(R.id.range);
                                        UpDownImage upDownImage = (UpDownImage) page.findViewById(R.id.imgUpDn);
                                        upDnPrice.setStkItemKey("UPDN_PRICE_LAND");
                                        upDnPrice.setSTKItem(stkItem);
                                        range.setStkItemKey("RANGE");
                                        range.setSTKItem(stkItem);
                                    }
                                    break;
                                }
                            case 11:
                                // Several delayed 11 messages can be queued. The first one clears
                                // notifyPending, so the later ones fall through and getParentFragment().onActivityResult gets
                                // 1002 once per settled selection.
                                if (notifyPending) {
                                    pageSelected = false;
                                    notifyPending = false;
                                    StockQuotePageFragment.this.getParentFragment().onActivityResult(1002, currentPosition, null);
                                    return true;
                                }
                                break;
                            default:
                                break;
                        }
                    } else if (viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem()) != null) {
                        // Message 4, a push update for a page on screen. The underline under the
                        // price flashes for 800 ms when DEAL is among the changed fields. A null
                        // stkItem or null changedFields ends in the catch, which hides the line.
                        View underLine = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem())
                                .findViewById(R.id.quotePrice_under_line);
                        ImageView alertIcon = (ImageView) viewPager.findViewWithTag("ViewPage"
                                + viewPager.getCurrentItem()).findViewById(R.id.imgAlert);
                        try {
                            if (stkItem.changedFields.containsKey("DEAL")) {
                                showUnderline(underLine);
                            } else {
                                underLine.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            underLine.setVisibility(View.INVISIBLE);
                        }
                        // Passing isPush as true stops updateQuote from queuing message 9, so a
                        // push never runs the drawer's open animation again.
                        updateQuote(true);
                        updateAlertIcon(alertIcon);
                    }
                } else {
                    ((MultipleOrientationSlidingDrawer) viewPager.findViewWithTag("ViewPage"
                            + viewPager.getCurrentItem()).findViewById(R.id.drawer)).close();
                    // Message 3 closes the drawer without animation, goes back to the stock at
                    // currentPosition, and then runs the message 6 refresh.
                    stkItem = stkItems.get(currentPosition);
                    handler.sendEmptyMessage(6);
                }
            } else {
                // Message 0, the alert query reply. A non-null obj means the parsed reply held an
                // entry for the stock code, so the icon and hasAlert are turned on; a null obj
                // turns both off. Without a current page the reply is dropped and hasAlert keeps
                // its value.
                View page = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
                if (page != null) {
                    ImageView alertIcon = (ImageView) page.findViewById(R.id.imgAlert);
                    if (message.obj != null) {
                        alertIcon.setVisibility(View.VISIBLE);
                        hasAlert = true;
                    } else {
                        alertIcon.setVisibility(View.INVISIBLE);
                        hasAlert = false;
                    }
                }
            }
            return false;
        }
    });
    /**
     * Coalesces page-change notifications. onPageSelected records the new position and calls getParentFragment().onActivityResult with 1003
     * at once. The 1002 call waits for message 11, which only acts if the pager has stayed at
     * state 0 for 500 ms since the selection.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (state == 0) {
                if (pageSelected) {
                    notifyPending = true;
                    handler.sendEmptyMessageDelayed(11, 500L);
                }
            } else {
                notifyPending = false;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Set in onCreateView when the fragment starts on a non-zero position. The first onPageSelected after that
            // is swallowed: stkItem stays as loaded in onCreate and no 1003 is sent.
            if (skipFirstSelect) {
                skipFirstSelect = false;
                return;
            }
            pageSelected = true;
            currentPosition = position;
            stkItem = stkItems.get(position);
            StockQuotePageFragment.this.getParentFragment().onActivityResult(1003, currentPosition, null);
            // A selection made mid-scroll is left for onPageScrollStateChanged. That method arms the delayed message
            // once the state returns to 0.
            if (scrollState == 0) {
                notifyPending = true;
                handler.sendEmptyMessageDelayed(11, 500L);
            }
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {}
    };

    /**
     * Shows the view and hides it after 800 ms through a HideViewRunnable posted on the view. A
     * second call inside that window posts another hide, and the earlier hide still runs at its
     * own time, so the line may disappear sooner than 800 ms after the second call.
     */
    private void showUnderline(View view) {
        view.setVisibility(View.VISIBLE);
        view.postDelayed(new HideViewRunnable(view), 800L);
    }

    /**
     * Returns a page's icons to the no-alert look before updateQuote decides whether the drawer
     * comes back. The add button is shown (gone on narrow build 2 pages), the arrow is visible,
     * the alert icon follows hasAlert, and the drawer is hidden.
     */
    private void resetQuoteIcons(ImageView addCustom, UpDownImage upDownImage, ImageView alertIcon, MultipleOrientationSlidingDrawer drawer) {
        if (GlobalConfig.buildNumber == 2) {
            if (isWideLayout()) {
                addCustom.setVisibility(View.VISIBLE);
            } else {
                addCustom.setVisibility(View.GONE);
            }
        } else {
            addCustom.setVisibility(View.VISIBLE);
        }
        upDownImage.setVisibility(View.VISIBLE);
        updateAlertIcon(alertIcon);
        drawer.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the page for stkItems[position] and wires its click and drawer listeners. The
     * returned view is neither tagged nor attached; PageAdapter.instantiateItem does both. The
     * click handlers read stkItems at currentPosition when clicked, not the item this page was
     * built for.
     */
    private View createPage(int position) {
        STKItem item = stkItems.get(position);
        View view;
        if (GlobalConfig.buildNumber == 2) {
            view = LayoutInflater.from(activity).inflate(R.layout.quote_item_v2, null);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.quote_item, null);
        }
        // dpToPx is cast to int, so on a low-density screen 1 dp can become 0 px; the check keeps
        // the buy and sell margin at least 1 px.
        if ((contentMargin = (int) ViewUtil.dpToPx(activity, 1)) < 1) {
            contentMargin = 1;
        }
        ViewUtil.dpToPx(activity, 2);
        upDnMargin = (int) ViewUtil.dpToPx(activity, 5);
        PercentRelativeLayout quoteLayout = (PercentRelativeLayout) view.findViewById(R.id.quoteLayout);
        DratetoTextView quotePrice = (DratetoTextView) view.findViewById(R.id.quotePrice);
        LinearLayout upDnLayout = (LinearLayout) view.findViewById(R.id.upDnlayout);
        DratetoTextView upDnPrice = (DratetoTextView) view.findViewById(R.id.upDnPrice);
        DratetoTextView range = (DratetoTextView) view.findViewById(R.id.range);
        DratetoTextView buyTitle = (DratetoTextView) view.findViewById(R.id.buyTitle);
        DratetoTextView buyPrice = (DratetoTextView) view.findViewById(R.id.buyPrice);
        DratetoTextView startDayTitle = (DratetoTextView) view.findViewById(R.id.startDayTitle);
        DratetoTextView startDay = (DratetoTextView) view.findViewById(R.id.startDay);
        DratetoTextView totalTitle = (DratetoTextView) view.findViewById(R.id.totalTitle);
        DratetoTextView totalVol = (DratetoTextView) view.findViewById(R.id.totalVol);
        DratetoTextView sellTitle = (DratetoTextView) view.findViewById(R.id.sellTitle);
        DratetoTextView sellPrice = (DratetoTextView) view.findViewById(R.id.sellPrice);
        ImageView imgAlert = (ImageView) view.findViewById(R.id.imgAlert);
        // The underline is a fixed 3 px high, whatever the screen density.
        view.findViewById(R.id.quotePrice_under_line).getLayoutParams().height = 3;
        if (GlobalConfig.buildNumber == 2) {
            // Alert icon is 10 dp square on build 2 and 17 dp square on other builds.
            imgAlert.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 10);
            imgAlert.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 10);
        } else {
            imgAlert.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 17);
            imgAlert.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 17);
        }
        imgAlert.setBackgroundResource(R.drawable.ic_notice_alarm_normal);
        LinearLayout buyContent = (LinearLayout) view.findViewById(R.id.buy_content);
        ViewGroup.MarginLayoutParams buyContentParams = (ViewGroup.MarginLayoutParams) buyContent.getLayoutParams();
        int buyMargin = contentMargin;
        buyContentParams.setMargins(buyMargin, buyMargin, buyMargin, buyMargin);
        buyContent.setLayoutParams(buyContentParams);
        LinearLayout sellContent = (LinearLayout) view.findViewById(R.id.sell_content);
        ViewGroup.MarginLayoutParams sellContentParams = (ViewGroup.MarginLayoutParams) sellContent.getLayoutParams();
        int sellMargin = contentMargin;
        sellContentParams.setMargins(sellMargin, sellMargin, sellMargin, sellMargin);
        sellContent.setLayoutParams(sellContentParams);
        LinearLayout buy = (LinearLayout) view.findViewById(R.id.buy);
        LinearLayout sell = (LinearLayout) view.findViewById(R.id.sell);
        updateAlertIcon(imgAlert);
        // The arrow stays hidden until updateUpDownImage picks a direction for the stock.
        View imgUpDn = (UpDownImage) view.findViewById(R.id.imgUpDn);
        imgUpDn.setVisibility(View.INVISIBLE);
        ViewGroup.MarginLayoutParams upDnParams = (ViewGroup.MarginLayoutParams) imgUpDn.getLayoutParams();
        upDnParams.setMargins(upDnMargin, 0, 0, 0);
        if (GlobalConfig.buildNumber == 2) {
            upDnParams.height = (int) ViewUtil.dpToPx(activity, 10);
            upDnParams.width = (int) ViewUtil.dpToPx(activity, 10);
        }
        ImageView imgAddCustom = (ImageView) view.findViewById(R.id.imgAddCustom);
        imgAddCustom.setImageResource(R.drawable.btn_add2);
        imgAddCustom.setContentDescription("AddCustomBtn");
        imgAddCustom.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The drawer starts hidden and slides from the left. It becomes visible only when
        // updateQuote or showAlertDrawer find an alert on the stock.
        MultipleOrientationSlidingDrawer drawer = (MultipleOrientationSlidingDrawer) view.findViewById(R.id.drawer);
        drawer.setVisibility(View.INVISIBLE);
        drawer.setContentSize(2);
        drawer.setDirection(MultipleOrientationSlidingDrawer.Direction.LEFT);
        View handle = view.findViewById(R.id.handle);
        // The handle is 15 dp wide on build 2 and 25 dp elsewhere. The same widths are taken off
        // half the screen width when alert text is fitted, so the text fills the space beside the
        // handle.
        if (GlobalConfig.buildNumber == 2) {
            handle.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 15);
        } else {
            handle.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 25);
        }
        handle.setBackgroundResource(R.drawable.ic_quote_price_alert_open);
        // Tapping the handle toggles the drawer with animation. The open and close listeners below
        // then swap the handle image.
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!drawer.isOpened()) {
                    drawer.animateOpen();
                } else {
                    drawer.animateClose();
                }
            }
        });
        RelativeLayout contentLayout = (RelativeLayout) view.findViewById(R.id.contentLayout);
        contentLayout.setBackgroundResource(R.drawable.bg_board_n);
        // swallow clicks so they do not reach the quote frame below
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        TextView content = (TextView) view.findViewById(R.id.content);
        String alertType = item.alertType;
        // Alert text is read from the config properties under STOCK_ALERT_ plus alertType, with an
        // empty string when the key is missing, and is fitted to half the screen width minus the
        // handle width. For example, on a 1080 px screen where 25 dp comes to 75 px, the width is
        // 1080 / 2.0 − 75 = 465 px. When alertType is null or "0", no text is set.
        if (alertType != null && !alertType.equals("0")) {
            String key = "STOCK_ALERT_" + item.alertType;
            if (GlobalConfig.buildNumber == 2) {
                ViewUtil.setFitText(content, getConfigProperties(activity).getProperty(key, ""),
                        (int) (ViewUtil.getScreenWidth(activity) / 2.0F - ViewUtil.dpToPx(activity, 15)),
                        ViewUtil.dpToPx(activity, priceFontSize));
            } else {
                ViewUtil.setFitText(content, getConfigProperties(activity).getProperty(key, ""),
                        (int) (ViewUtil.getScreenWidth(activity) / 2.0F - ViewUtil.dpToPx(activity, 25)),
                        ViewUtil.dpToPx(activity, priceFontSize));
            }
        }
        content.setBackgroundColor(ColorUtil.toColor(ThemeValues.Colors.CONTENT_BACKGROUND));
        // Opening swaps in the close image and queues message 7 for 3 s later, so an opened drawer
        // closes by itself. Closing restores the open image and removes any queued 7, so a drawer
        // closed by hand is not closed a second time.
        drawer.setOnDrawerOpenListener(new MultipleOrientationSlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                handle.setBackgroundResource(R.drawable.ic_quote_price_alert_close);
                handler.sendEmptyMessageDelayed(7, 3000L);
            }
        });
        drawer.setOnDrawerCloseListener(new MultipleOrientationSlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                handle.setBackgroundResource(R.drawable.ic_quote_price_alert_open);
                handler.removeMessages(7, null);
            }
        });
        refreshQuoteState();
        if (view != null) {
            // The main price is bound with key DEAL_LAND at 42 dp. Tapping it opens an order of
            // kind 1 at the selected stock's deal price. Product type "05" shows the unavailable
            // message instead, and a null deal makes the tap do nothing.
            quotePrice.setStkItemKey("DEAL_LAND");
            quotePrice.setSTKItem(item);
            quotePrice.setTextMargin((int) ViewUtil.dpToPx(activity, 3));
            quotePrice.setTextSize(ViewUtil.dpToPx(activity, 42));
            quotePrice.setGravity(Gravity.CENTER);
            quotePrice.invalidate();
            quotePrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    STKItem selected = stkItems.get(currentPosition);
                    if (selected != null && selected.deal != null) {
                        if (!TextUtils.isEmpty(selected.productType) && "05".equals(selected.productType)) {
                            ToastUtil.show(activity,
                                    TradeManager.TradeSession.getMessage("O_STOCK_UNAVAILBLE"));
                        } else {
                            TradeManager.TradeAction.openOrder(activity, selected, 1, selected.deal);
                        }
                    }
                }
            });
            // The change value is right-aligned and the range left-aligned, both at 17 dp, and the
            // range draws its left/right rectangle.
            upDnPrice.setGravity(Gravity.RIGHT);
            upDnPrice.setTextSize(ViewUtil.dpToPx(activity, 17));
            upDnPrice.setStkItemKey("UPDN_PRICE_LAND");
            upDnPrice.setSTKItem(item);
            range.setGravity(Gravity.LEFT);
            range.setIsShowLeftRightRect(true);
            range.setTextSize(ViewUtil.dpToPx(activity, 17));
            range.setStkItemKey("RANGE");
            range.setSTKItem(item);
            buyTitle.setGravity(Gravity.CENTER);
            buyTitle.setText(getTextProperties(activity).getProperty("DETAIL_QUOTE_BUY_IN"));
            // -1 is 0xFFFFFFFF, opaque white; every title on the page uses this color.
            buyTitle.setTextColor(-1);
            buyTitle.setTextMargin(0);
            buyTitle.setTextSize(ViewUtil.dpToPx(activity, titleTextSize));
            buyTitle.invalidate();
            buyPrice.setGravity(Gravity.CENTER);
            buyPrice.setStkItemKey("BUY");
            buyPrice.setSTKItem(item);
            buyPrice.setTextMargin(0);
            buyPrice.setTextSize(ViewUtil.dpToPx(activity, priceTextSize));
            buyPrice.invalidate();
            startDayTitle.setGravity(Gravity.LEFT);
            startDayTitle.setText(getTextProperties(activity).getProperty("QUOTE_PRICE_FRAME_SINGLE_TITLE"));
            startDayTitle.setTextColor(-1);
            startDayTitle.setTextMargin(0);
            startDayTitle.setTextSize(ViewUtil.dpToPx(activity, titleTextSize));
            startDayTitle.invalidate();
            if (GlobalConfig.buildNumber == 2) {
                startDay.setGravity(Gravity.RIGHT);
            } else {
                startDay.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            startDay.setStkItemKey("STARTDAY");
            startDay.setSTKItem(item);
            startDay.setTextMargin(0);
            startDay.setTextSize(ViewUtil.dpToPx(activity, titleTextSize));
            startDay.invalidate();
            totalTitle.setGravity(Gravity.LEFT);
            totalTitle.setText(getTextProperties(activity).getProperty("QUOTE_PRICE_FRAME_TOTAL_TITLE"));
            totalTitle.setTextColor(-1);
            totalTitle.setTextMargin(0);
            totalTitle.setTextSize(ViewUtil.dpToPx(activity, titleTextSize));
            totalTitle.invalidate();
            if (GlobalConfig.buildNumber == 2) {
                totalVol.setGravity(Gravity.RIGHT);
            } else {
                totalVol.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            totalVol.setStkItemKey("VOLUME");
            totalVol.setSTKItem(item);
            totalVol.setTextMargin(0);
            totalVol.setTextSize(ViewUtil.dpToPx(activity, titleTextSize));
            totalVol.invalidate();
            sellTitle.setGravity(Gravity.CENTER);
            sellTitle.setText(getTextProperties(activity).getProperty("DETAIL_QUOTE_SELL_OUT"));
            sellTitle.setTextColor(-1);
            sellTitle.setTextMargin(0);
            sellTitle.setTextSize(ViewUtil.dpToPx(activity, titleTextSize));
            sellTitle.invalidate();
            sellPrice.setGravity(Gravity.CENTER);
            sellPrice.setStkItemKey("SELL");
            sellPrice.setSTKItem(item);
            sellPrice.setTextMargin(0);
            sellPrice.setTextSize(ViewUtil.dpToPx(activity, priceTextSize));
            sellPrice.invalidate();
            // The add button starts invisible, or gone on narrow build 2 pages. updateQuote shows
            // it again for stocks without alertData.
            if (GlobalConfig.buildNumber == 2) {
                if (isWideLayout()) {
                    imgAddCustom.setVisibility(View.INVISIBLE);
                } else {
                    imgAddCustom.setVisibility(View.GONE);
                }
            } else {
                imgAddCustom.setVisibility(View.INVISIBLE);
            }
            // Because hasAlert is shared, building any page, including a neighbour the pager
            // creates ahead of time, clears it and hides this icon until message 0 or an alert
            // listener sets it again.
            hasAlert = false;
            updateAlertIcon(imgAlert);
            imgUpDn.setVisibility(View.INVISIBLE);
            // A buy tap needs a stock with a non-null buy price and a live connection, otherwise
            // the disconnected message is shown. A limitMark of "/" prices the kind 2 order from
            // sell as "sell"; any other mark, null included, uses buy as "buy".
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    STKItem selected = stkItems.get(currentPosition);
                    if (selected != null && selected.buy != null) {
                        if (GlobalConfig.isConnected) {
                            if (!TextUtils.isEmpty(selected.productType) && "05".equals(selected.productType)) {
                                ToastUtil.show(activity,
                                        TradeManager.TradeSession.getMessage("O_STOCK_UNAVAILBLE"));
                            } else {
                                String limitMark = selected.limitMark;
                                String price = limitMark != null && limitMark.equals("/")
                                        ? PriceFormatUtils.formatTradePrice(selected, selected.sell, "sell")
                                        : PriceFormatUtils.formatTradePrice(selected, selected.buy, "buy");
                                TradeManager.TradeAction.openOrder(activity, selected, 2, price);
                            }
                        } else {
                            FunctionUtil.showDisconnectedMessage(activity);
                        }
                    }
                }
            });
            // A sell tap mirrors the buy tap. A limitMark of "*" prices the kind 3 order from buy
            // as "buy"; any other mark uses sell as "sell".
            sell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    STKItem selected = stkItems.get(currentPosition);
                    if (selected != null && selected.sell != null) {
                        if (GlobalConfig.isConnected) {
                            if (!TextUtils.isEmpty(selected.productType) && "05".equals(selected.productType)) {
                                ToastUtil.show(activity,
                                        TradeManager.TradeSession.getMessage("O_STOCK_UNAVAILBLE"));
                            } else {
                                String limitMark = selected.limitMark;
                                String price = limitMark != null && limitMark.equals("*")
                                        ? PriceFormatUtils.formatTradePrice(selected, selected.buy, "buy")
                                        : PriceFormatUtils.formatTradePrice(selected, selected.sell, "sell");
                                TradeManager.TradeAction.openOrder(activity, selected, 3, price);
                            }
                        } else {
                            FunctionUtil.showDisconnectedMessage(activity);
                        }
                    }
                }
            });
        }
        // The listener is registered on the class and updates the current page's alert icon. onDetach
        // unregisters it under the same buildNumber test.
        if (GlobalConfig.buildNumber == 3) {
            AlertConditionFragment2.setStateListener(new AlertConditionFragment2.StateListener() {
                @Override
                public void onStateChanged(boolean z) {
                    hasAlert = z;
                    View page = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
                    if (page != null) {
                        updateAlertIcon((ImageView) page.findViewById(R.id.imgAlert));
                    }
                }
            });
        } else {
            AlertNotificationFragment.setListener(new AlertNotificationFragment.AlertListener() {
                @Override
                public void onResult(boolean z) {
                    hasAlert = z;
                    View page = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
                    if (page != null) {
                        updateAlertIcon((ImageView) page.findViewById(R.id.imgAlert));
                    }
                }
            });
        }
        String marketType;
        // Height split for a new page: ZZ stocks get 0.5 and 0.5, other stocks 0.62 and 0.38.
        // Message 6 replaces these with its own values when it refreshes the current page. Only
        // priceFontSize is stored here, after this page's alert text has already been fitted, so
        // the new size takes effect from the next fit.
        if (item != null && (marketType = item.marketType) != null && marketType.equals("ZZ")) {
            PercentRelativeLayout.LayoutParams priceParams = (PercentRelativeLayout.LayoutParams) quotePrice.getLayoutParams();
            priceParams.getPercentLayoutInfo().heightPercent = 0.5F;
            quotePrice.setLayoutParams(priceParams);
            PercentRelativeLayout.LayoutParams upDnLayoutParams = (PercentRelativeLayout.LayoutParams) upDnLayout.getLayoutParams();
            upDnLayoutParams.getPercentLayoutInfo().heightPercent = 0.5F;
            upDnLayout.setLayoutParams(upDnLayoutParams);
            if (GlobalConfig.buildNumber == 2) {
                priceFontSize = FunctionUtil.getDimenSize(activity, R.dimen.quote_price_frame_font_size_4);
                FunctionUtil.getDimenSize(activity, R.dimen.quote_price_frame_font_size_3);
            } else {
                priceFontSize = FunctionUtil.getDimenSize(activity, R.dimen.quote_price_frame_font_size_2);
                FunctionUtil.getDimenSize(activity, R.dimen.quote_price_frame_font_size_4);
            }
        } else {
            PercentRelativeLayout.LayoutParams priceParams = (PercentRelativeLayout.LayoutParams) quotePrice.getLayoutParams();
            priceParams.getPercentLayoutInfo().heightPercent = 0.62F;
            quotePrice.setLayoutParams(priceParams);
            PercentRelativeLayout.LayoutParams upDnLayoutParams = (PercentRelativeLayout.LayoutParams) upDnLayout.getLayoutParams();
            upDnLayoutParams.getPercentLayoutInfo().heightPercent = 0.38F;
            upDnLayout.setLayoutParams(upDnLayoutParams);
            if (GlobalConfig.buildNumber == 2) {
                priceFontSize = FunctionUtil.getDimenSize(activity, R.dimen.quote_price_frame_font_size_2);
                FunctionUtil.getDimenSize(activity, R.dimen.quote_price_frame_font_size_5);
            } else {
                priceFontSize = FunctionUtil.getDimenSize(activity, R.dimen.quote_price_frame_font_size);
                FunctionUtil.getDimenSize(activity, R.dimen.quote_price_frame_font_size_3);
            }
        }
        // The wide rearrangement is used only on build 2 and only while isWideLayout is true.
        if (GlobalConfig.buildNumber == 2 && isWideLayout()) {
            adjustWideLayout(view);
        }
        return view;
    }

    /**
     * Gives priceFontSize the non-ZZ default for the build before any page exists, because
     * createPage fits alert text with it before setting a value of its own.
     */
    private void initFontSize() {
        if (GlobalConfig.buildNumber == 2) {
            priceFontSize = FunctionUtil.getDimenSize(activity, R.dimen.quote_price_frame_font_size_2);
            FunctionUtil.getDimenSize(activity, R.dimen.quote_price_frame_font_size_5);
        } else {
            priceFontSize = FunctionUtil.getDimenSize(activity, R.dimen.quote_price_frame_font_size);
            FunctionUtil.getDimenSize(activity, R.dimen.quote_price_frame_font_size_3);
        }
    }

    /**
     * Asks for the alert state of stkItem's code on channel "S". Accounts FEA, FET and FE1 use the
     * overseas request and parser, and every other account uses the standard pair. When both
     * result and errorCode are 0, the reply is decoded, parsed into a bundle, and its entry for
     * the code is sent as message 0. Every reply, and every timeout, hides the host's loading
     * indicator.
     */
    private void requestAlertInfo() {
        int result;
        if (!GlobalConfig.account.equals("FEA") && !GlobalConfig.account.equals("FET")
                && !GlobalConfig.account.equals("FE1")) {
            result = PublishTelegram.getInstance().sendQuery("S", RequestBuilder.getInstance().buildAlertQuery(stkItem.code), new TelegramCallback() {
                @Override
                public void onResponse(TelegramResponse data) {
                    if (data.result == 0 && data.errorCode == 0) {
                        Message message = new Message();
                        message.what = 0;
                        message.obj = ParserTelegram.parseAlert(FunctionUtil.decodeContent(PropertyLoader.readContent(data.content)))
                                .getSerializable(stkItem.code);
                        handler.sendMessage(message);
                    }
                    host.hideLoading();
                }

                @Override
                public void onTimeout() {
                    host.hideLoading();
                }
            });
        } else {
            result = PublishTelegram.getInstance().sendQuery("S", RequestBuilder.getInstance().buildOverseasAlertQuery(stkItem.code), new TelegramCallback() {
                @Override
                public void onResponse(TelegramResponse data) {
                    if (data.result == 0 && data.errorCode == 0) {
                        Message message = new Message();
                        message.what = 0;
                        message.obj = ParserTelegram.parseOverseasAlert(FunctionUtil.decodeContent(PropertyLoader.readContent(data.content)))
                                .getSerializable(stkItem.code);
                        handler.sendMessage(message);
                    }
                    host.hideLoading();
                }

                @Override
                public void onTimeout() {
                    host.hideLoading();
                }
            });
        }
        // A negative return from sendQuery is turned into text by getResourceText and shown as a
        // toast, and the loading indicator is hidden right away.
        if (result < 0) {
            ToastUtil.show(activity, getResourceText(result));
            host.hideLoading();
        }
    }

    /**
     * Makes room for the drawer handle on the current page while the drawer is visible, and undoes
     * the shift once it is hidden. The percent infos of the price, underline and change row are
     * changed together in every branch. displayInfo records per code whether the shift is on, so
     * later calls reapply the stored values instead of taking the handle's share off again.
     */
    private void updateQuoteLayout() {
        View page = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
        if (page == null) {
            return;
        }
        View quotePrice = (DratetoTextView) page.findViewById(R.id.quotePrice);
        View underLine = page.findViewById(R.id.quotePrice_under_line);
        ViewGroup drawer = (MultipleOrientationSlidingDrawer) page.findViewById(R.id.drawer);
        View handle = page.findViewById(R.id.handle);
        LinearLayout upDnLayout = (LinearLayout) page.findViewById(R.id.upDnlayout);
        RelativeLayout quoteLayout = (PercentRelativeLayout) page.findViewById(R.id.quoteLayout);
        PercentLayoutHelper.PercentLayoutInfo priceInfo = ((PercentRelativeLayout.LayoutParams) quotePrice.getLayoutParams()).getPercentLayoutInfo();
        PercentLayoutHelper.PercentLayoutInfo lineInfo = ((PercentRelativeLayout.LayoutParams) underLine.getLayoutParams()).getPercentLayoutInfo();
        PercentLayoutHelper.PercentLayoutInfo upDnInfo = ((PercentRelativeLayout.LayoutParams) upDnLayout.getLayoutParams()).getPercentLayoutInfo();
        // In both branches that change the layout, quoteLayout's params are replaced with
        // MATCH_PARENT params that have zero margins.
        RelativeLayout.LayoutParams params = new PercentRelativeLayout.LayoutParams(PercentRelativeLayout.LayoutParams.MATCH_PARENT, PercentRelativeLayout.LayoutParams.MATCH_PARENT);
        if (drawer.getVisibility() == View.VISIBLE) {
            if (!displayInfo.getBoolean(stkItem.code)) {
                // shift the quote area right by the width of the drawer handle
                int handleWidth = handle.getLayoutParams().width;
                params.setMargins(0, 0, 0, 0);
                quoteLayout.setLayoutParams(params);
                // The first unshifted width seen is kept for every stock and is what the restore
                // branch puts back.
                if (originalWidthPercent == 0.0F) {
                    originalWidthPercent = priceInfo.widthPercent;
                }
                // The handle width divided by the screen width is taken off each width and used as
                // the left margin. For example, if handlePercent is 0.05, a price width of 0.6
                // becomes 0.55 with a left margin of 0.05, and the underline and change row move
                // the same way.
                float handlePercent = handleWidth / ViewUtil.getScreenWidth(activity);
                priceInfo.widthPercent -= handlePercent;
                priceInfo.leftMarginPercent = handlePercent;
                lineInfo.widthPercent -= handlePercent;
                lineInfo.leftMarginPercent = handlePercent;
                upDnInfo.widthPercent -= handlePercent;
                upDnInfo.leftMarginPercent = handlePercent;
                displayInfo.putFloat(stkItem.code + "widthPercent", priceInfo.widthPercent);
                displayInfo.putFloat(stkItem.code + "leftMarginPercent", priceInfo.leftMarginPercent);
                displayInfo.putBoolean(stkItem.code, true);
            } else {
                // The stock was already shifted once, so the stored width and margin are copied
                // onto all three views instead of being computed again.
                float widthPercent = displayInfo.getFloat(stkItem.code + "widthPercent");
                upDnInfo.widthPercent = widthPercent;
                lineInfo.widthPercent = widthPercent;
                priceInfo.widthPercent = widthPercent;
                float leftMarginPercent = displayInfo.getFloat(stkItem.code + "leftMarginPercent");
                upDnInfo.leftMarginPercent = leftMarginPercent;
                lineInfo.leftMarginPercent = leftMarginPercent;
                priceInfo.leftMarginPercent = leftMarginPercent;
            }
        } else if (drawer.getVisibility() != View.VISIBLE && originalWidthPercent != 0.0F && displayInfo.getBoolean(stkItem.code)) {
            params.setMargins(0, 0, 0, 0);
            quoteLayout.setLayoutParams(params);
            float widthPercent = originalWidthPercent;
            upDnInfo.widthPercent = widthPercent;
            lineInfo.widthPercent = widthPercent;
            priceInfo.widthPercent = widthPercent;
            upDnInfo.leftMarginPercent = 0.0F;
            lineInfo.leftMarginPercent = 0.0F;
            priceInfo.leftMarginPercent = 0.0F;
            displayInfo.putBoolean(stkItem.code, false);
        }
    }

    /**
     * Shows the drawer on a page whose stock has alertData and hides the add button and arrow. The
     * drawer is animated open through message 9 after 100 ms only when alertType is set and not
     * "0", and either alertMessage is present or alertFlags pass the bit test. Whenever view is
     * non-null, message 7 is queued to close it after 1500 ms.
     */
    private void showAlertDrawer(View view) {
        if (view != null) {
            ImageView imgAddCustom = (ImageView) view.findViewById(R.id.imgAddCustom);
            View imgUpDn = (UpDownImage) view.findViewById(R.id.imgUpDn);
            DratetoTextView quotePrice = (DratetoTextView) view.findViewById(R.id.quotePrice);
            ImageView imgAlert = (ImageView) view.findViewById(R.id.imgAlert);
            ViewGroup drawer = (MultipleOrientationSlidingDrawer) view.findViewById(R.id.drawer);
            TextView content = (TextView) view.findViewById(R.id.content);
            updateAlertIcon(imgAlert);
            if (GlobalConfig.buildNumber == 2) {
                if (isWideLayout()) {
                    imgAddCustom.setVisibility(View.INVISIBLE);
                } else {
                    imgAddCustom.setVisibility(View.GONE);
                }
            } else {
                imgAddCustom.setVisibility(View.INVISIBLE);
            }
            imgUpDn.setVisibility(View.INVISIBLE);
            drawer.setVisibility(View.VISIBLE);
            String alertType = stkItem.alertType;
            if (alertType != null && !alertType.equals("0")) {
                STKItem item = stkItem;
                if (item.alertMessage != null) {
                    String key = "STOCK_ALERT_" + stkItem.alertType;
                    if (GlobalConfig.buildNumber == 2) {
                        ViewUtil.setFitText(content, getConfigProperties(activity).getProperty(key, ""),
                                (int) (ViewUtil.getScreenWidth(activity) / 2.0F
                                - ViewUtil.dpToPx(activity, 15)), ViewUtil.dpToPx(activity, priceFontSize));
                    } else {
                        ViewUtil.setFitText(content, getConfigProperties(activity).getProperty(key, ""),
                                (int) (ViewUtil.getScreenWidth(activity) / 2.0F
                                - ViewUtil.dpToPx(activity, 25)), ViewUtil.dpToPx(activity, priceFontSize));
                    }
                    quotePrice.setIsStockDetailTopQuoteFrame(true);
                    drawer.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(9, 100L);
                } else {
                    long flags = 0L;
                    try {
                        flags = Long.parseLong(item.alertFlags);
                    } catch (Exception e) {
                        // not a number: no alert flags set
                    }
                    // The drawer opens only for positive flags with none of the bits 0x80, 0x100
                    // and 0x200 set. For example, "5" opens it, "384" (0x180, which includes 0x80)
                    // does not, and null or non-numeric flags parse to 0 and do not.
                    if (flags > 0L && (flags & 0x80L) <= 0L && (flags & 0x100L) <= 0L && (flags & 0x200L) <= 0L) {
                        String currentType = stkItem.alertType;
                        if (currentType != null && !currentType.equals("0")) {
                            String key = "STOCK_ALERT_" + stkItem.alertType;
                            if (GlobalConfig.buildNumber == 2) {
                                ViewUtil.setFitText(content, getConfigProperties(activity).getProperty(key, ""),
                                        (int) (ViewUtil.getScreenWidth(activity) / 2.0F
                                        - ViewUtil.dpToPx(activity, 15)),
                                        ViewUtil.dpToPx(activity, priceFontSize));
                            } else {
                                ViewUtil.setFitText(content, getConfigProperties(activity).getProperty(key, ""),
                                        (int) (ViewUtil.getScreenWidth(activity) / 2.0F
                                        - ViewUtil.dpToPx(activity, 25)),
                                        ViewUtil.dpToPx(activity, priceFontSize));
                            }
                        }
                        quotePrice.setIsStockDetailTopQuoteFrame(true);
                        drawer.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(9, 100L);
                    }
                }
            } else {
                // With no alert type, the price leaves the top-frame mode, but the drawer made
                // visible above stays visible until message 7 closes it.
                quotePrice.setIsStockDetailTopQuoteFrame(false);
            }
            handler.sendEmptyMessageDelayed(7, 1500L);
        }
    }

    /**
     * Sets the arrow from dealPrice against referencePrice, compared as floats, so referencePrice
     * must parse whenever dealPrice is numeric. Examples against a reference of "100": "101.5"
     * shows UP, "99" shows DOWN and "100" shows BALANCE. A dealPrice of null, "" or "0" hides the
     * arrow, while "--" shows BALANCE.
     */
    private void updateUpDownImage(UpDownImage upDownImage, DratetoTextView quotePrice) {
        String price = dealPrice;
        if (price != null && !price.equals("") && !dealPrice.equals("--") && !dealPrice.equals("0")) {
            if (Float.parseFloat(dealPrice) > Float.parseFloat(referencePrice)) {
                upDownImage.setUpDownType(UpDownImage.UpDownType.UP);
                upDownImage.setVisibility(View.VISIBLE);
            } else if (Float.parseFloat(dealPrice) != Float.parseFloat(referencePrice) && !dealPrice.equals("0") && !dealPrice.equals("--")) {
                upDownImage.setUpDownType(UpDownImage.UpDownType.DOWN);
                upDownImage.setVisibility(View.VISIBLE);
            } else {
                upDownImage.setUpDownType(UpDownImage.UpDownType.BALANCE);
                upDownImage.setVisibility(View.VISIBLE);
            }
            upDownImage.invalidate();
        } else {
            String current = dealPrice;
            if (current != null && !current.equals("0") && !dealPrice.equals("")) {
                if (!dealPrice.equals("--") && Float.parseFloat(dealPrice) != Float.parseFloat(referencePrice)) {
                    if (Float.parseFloat(dealPrice) > Float.parseFloat(referencePrice)) {
                        upDownImage.setUpDownType(UpDownImage.UpDownType.UP);
                        upDownImage.setVisibility(View.VISIBLE);
                    } else {
                        upDownImage.setUpDownType(UpDownImage.UpDownType.DOWN);
                        upDownImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    upDownImage.setUpDownType(UpDownImage.UpDownType.BALANCE);
                    upDownImage.setVisibility(View.VISIBLE);
                }
            } else {
                upDownImage.setVisibility(View.INVISIBLE);
            }
            upDownImage.invalidate();
        }
        // For a dealStatus of "999999" the method returns before the "--" check, so the arrow
        // keeps whatever state the branches above gave it.
        STKItem item = stkItem;
        if (item != null) {
            String status = item.dealStatus;
            if (status != null && status.equals("999999")) {
                refreshQuoteState();
                return;
            }
        }
        // A price view showing "--" hides the arrow, even when the snapshot above chose a
        // direction.
        if (quotePrice.getText().toString().equals("--")) {
            upDownImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The order matters: values and drawer visibility first, then updateQuoteLayout, which reads
     * that visibility to apply or undo the handle shift, and finally message 10 to rebind the
     * change and range views.
     */
    private void refreshQuote() {
        updateQuote(false);
        updateQuoteLayout();
        Message message = handler.obtainMessage();
        message.what = 10;
        handler.sendMessage(message);
    }

    /**
     * Refreshes every view on the current page from stkItem; it returns at once when no page is
     * found. isPush stops the drawer's open animation from being queued again on push updates.
     */
    private void updateQuote(boolean isPush) {
        View page = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
        if (page == null) {
            return;
        }
        DratetoTextView upDnPrice = (DratetoTextView) page.findViewById(R.id.upDnPrice);
        DratetoTextView range = (DratetoTextView) page.findViewById(R.id.range);
        DratetoTextView quotePrice = (DratetoTextView) page.findViewById(R.id.quotePrice);
        DratetoTextView buyPrice = (DratetoTextView) page.findViewById(R.id.buyPrice);
        DratetoTextView sellPrice = (DratetoTextView) page.findViewById(R.id.sellPrice);
        DratetoTextView startDay = (DratetoTextView) page.findViewById(R.id.startDay);
        DratetoTextView totalVol = (DratetoTextView) page.findViewById(R.id.totalVol);
        ImageView imgAddCustom = (ImageView) page.findViewById(R.id.imgAddCustom);
        UpDownImage upDownImage = (UpDownImage) page.findViewById(R.id.imgUpDn);
        ImageView imgAlert = (ImageView) page.findViewById(R.id.imgAlert);
        MultipleOrientationSlidingDrawer drawer = (MultipleOrientationSlidingDrawer) page.findViewById(R.id.drawer);
        TextView content = (TextView) page.findViewById(R.id.content);
        new Rect().width();
        STKItem item = stkItem;
        // The two branches depend on alertData. A stock without it gets its icons reset, fresh
        // price snapshots and the add button; a stock with it is rebound and handed to
        // showAlertDrawer.
        if (item != null && item.alertData == null) {
            resetQuoteIcons(imgAddCustom, upDownImage, imgAlert, drawer);
            STKItem current = stkItem;
            // Snapshots are taken only on this branch. The alert branch below reuses the ones from
            // the last alert-free refresh.
            dealPrice = current.deal;
            String closePrice = current.closePrice;
            referencePrice = current.yesterdayClose;
            String alertType = current.alertType;
            if (alertType != null && !alertType.equals("0")) {
                STKItem alertItem = stkItem;
                if (alertItem.alertMessage != null) {
                    quotePrice.setIsStockDetailTopQuoteFrame(true);
                    String key = "STOCK_ALERT_" + stkItem.alertType;
                    if (GlobalConfig.buildNumber == 2) {
                        ViewUtil.setFitText(content, getConfigProperties(activity).getProperty(key, ""),
                                (int) (ViewUtil.getScreenWidth(activity) / 2.0F
                                - ViewUtil.dpToPx(activity, 15)), ViewUtil.dpToPx(activity, priceFontSize));
                    } else {
                        ViewUtil.setFitText(content, getConfigProperties(activity).getProperty(key, ""),
                                (int) (ViewUtil.getScreenWidth(activity) / 2.0F
                                - ViewUtil.dpToPx(activity, 25)), ViewUtil.dpToPx(activity, priceFontSize));
                    }
                    drawer.setVisibility(View.VISIBLE);
                    if (!isPush) {
                        handler.sendEmptyMessageDelayed(9, 100L);
                    }
                } else {
                    long flags = 0L;
                    try {
                        flags = Long.parseLong(alertItem.alertFlags);
                    } catch (Exception e) {
                        // not a number: no alert flags set
                    }
                    // Same flag test as in showAlertDrawer: positive, with none of the bits 0x80,
                    // 0x100 and 0x200 set. Failing it leaves the drawer hidden from
                    // resetQuoteIcons.
                    if (flags > 0L && (flags & 0x80L) <= 0L && (flags & 0x100L) <= 0L && (flags & 0x200L) <= 0L) {
                        quotePrice.setIsStockDetailTopQuoteFrame(true);
                        drawer.setVisibility(View.VISIBLE);
                        if (!isPush) {
                            handler.sendEmptyMessageDelayed(9, 100L);
                        }
                    }
                }
            } else {
                quotePrice.setIsStockDetailTopQuoteFrame(false);
            }
            quotePrice.setSTKItem(stkItem);
            quotePrice.invalidate();
            upDnPrice.setSTKItem(stkItem);
            upDnPrice.invalidate();
            range.setSTKItem(stkItem);
            range.invalidate();
            buyPrice.setSTKItem(stkItem);
            buyPrice.invalidate();
            sellPrice.setSTKItem(stkItem);
            sellPrice.invalidate();
            startDay.setSTKItem(stkItem);
            startDay.invalidate();
            totalVol.setSTKItem(stkItem);
            totalVol.invalidate();
            updateUpDownImage(upDownImage, quotePrice);
            updateAlertIcon(imgAlert);
            if (GlobalConfig.buildNumber == 2) {
                if (isWideLayout()) {
                    imgAddCustom.setVisibility(View.VISIBLE);
                } else {
                    imgAddCustom.setVisibility(View.GONE);
                }
            } else {
                imgAddCustom.setVisibility(View.VISIBLE);
            }
            // The add button loads the stored custom lists and groups of type ALL before opening
            // the add screen for stkItem as it is at click time.
            imgAddCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity context = activity;
                    EnumSet.CustomListType type = EnumSet.CustomListType.ALL;
                    CustomListDb.loadList(context, type);
                    CustomListDb.loadGroups(activity, type);
                    ActivityNavigator.openAddCustomList(activity, host, config, stkItem, false);
                }
            });
        } else {
            // Stock with alertData: the views are rebound without resetting the icons or
            // snapshots. The arrow uses the last alert-free snapshot, and showAlertDrawer then
            // brings up the drawer.
            upDnPrice.setSTKItem(item);
            upDnPrice.invalidate();
            range.setSTKItem(stkItem);
            range.invalidate();
            updateUpDownImage(upDownImage, quotePrice);
            quotePrice.setSTKItem(stkItem);
            quotePrice.invalidate();
            buyPrice.setSTKItem(stkItem);
            buyPrice.invalidate();
            sellPrice.setSTKItem(stkItem);
            sellPrice.invalidate();
            startDay.setSTKItem(stkItem);
            startDay.invalidate();
            totalVol.setSTKItem(stkItem);
            totalVol.invalidate();
            STKItem current = stkItem;
            if (current != null && current.alertData != null) {
                showAlertDrawer(page);
            }
        }
    }

    /**
     * Hidden icons use INVISIBLE, not GONE, so the row keeps the same layout whether or not there
     * is an alert.
     */
    private void updateAlertIcon(ImageView imageView) {
        if (!hasAlert) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Jumps to a stock chosen elsewhere. The target index comes from the shared argument bundle,
     * not from item, and stays as it was when there is no bundle. All queued messages, a pending
     * 11 and drawer closes included, are dropped before setCurrentItem. When that call changes the
     * index, the listener reports the change in the usual way.
     */
    @Override
    public void onItemSelected2(STKItem item) {
        stkItem = item;
        Bundle bundle = FunctionUtil.getArgumentBundle();
        if (bundle != null) {
            currentPosition = bundle.getInt(ArgumentKeys.BundleKeys.CURRENT_POSITION);
        }
        View page = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
        if (page != null) {
            ((MultipleOrientationSlidingDrawer) page.findViewById(R.id.drawer)).animateClose();
        }
        handler.removeCallbacksAndMessages(null);
        viewPager.setCurrentItem(currentPosition);
    }

    /**
     * The frame shows another of its stocks (its name was swiped): the pager turns to that stock's
     * page, and its page change tells the frame (1003, then 1002) to load and follow it.
     */
    @Override
    public void setStockItem(STKItem item) {
        super.setStockItem(item);
        // The first stock whose code matches wins. An item with a null code, or one that is not in
        // the list, leaves the pager where it is.
        for (int i = 0; viewPager != null && stkItems != null && item != null && i < stkItems.size(); i++) {
            if (item.code != null && item.code.equals(stkItems.get(i).code)) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The stock list and start index come from FunctionUtil's shared argument bundle when it
        // exists, otherwise from this fragment's arguments, where currentPosition defaults to 0.
        // stkItems must be non-null and currentPosition a valid index, or stkItems.get throws.
        if (FunctionUtil.getArgumentBundle() != null) {
            Bundle arguments = FunctionUtil.getArgumentBundle();
            stkItems = arguments.getParcelableArrayList(ArgumentKeys.BundleKeys.STOCK_ITEMS);
            arguments.getBundle(ArgumentKeys.BundleKeys.DISPLAY_INFO);
            currentPosition = arguments.getInt(ArgumentKeys.BundleKeys.CURRENT_POSITION);
        } else {
            stkItems = (ArrayList) getArguments().getSerializable("stkItem");
            currentPosition = getArguments().getInt("currentPosition", 0);
        }
        activity.getString(R.string.TriangleUp);
        activity.getString(R.string.Circle);
        activity.getString(R.string.TriangleDown);
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);
        stkItems.size();
        stkItem = stkItems.get(currentPosition);
        PreferenceStore.getString(activity,
                "GID_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress);
        initFontSize();
        displayInfo = new Bundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The inflated pager is the fragment's whole view, and the adapter reads stkItems, so
        // onCreate must run first.
        viewPager = (ViewPager) inflater.inflate(R.layout.quote_item_page, container, false);
        PageAdapter adapter = pagerAdapter = new PageAdapter();
        viewPager.setAdapter(adapter);
        // With saving turned off, the pager does not restore its own page index from saved state,
        // and currentPosition stays the only source of it.
        viewPager.setSaveEnabled(false);
        if (currentPosition != 0) {
            skipFirstSelect = true;
        }
        viewPager.addOnPageChangeListener(pageChangeListener);
        return viewPager;
    }

    @Override
    public void onDestroyView() {
        // Drops every queued message, so no delayed 7, 9 or 11 runs against a pager whose view is
        // gone.
        super.onDestroyView();
        notifyPending = false;
        setPageListener(null);
        viewPager.clearOnPageChangeListeners();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        // The listener was registered statically in createPage. It is cleared under the same
        // buildNumber test so the destroyed fragment is not called back.
        super.onDetach();
        if (GlobalConfig.buildNumber == 3) {
            AlertConditionFragment2.setStateListener(null);
        } else {
            AlertNotificationFragment.setListener(null);
        }
    }

    @Override
    public void onItemPushed(STKItem item, STKItem previous) {
        // The pushed item replaces stkItem outright; previous is not read.
        stkItem = item;
        Message.obtain(handler, 4).sendToTarget();
    }

    @Override
    public void onDataLoaded() {
        // A completed data load triggers the message 6 refresh of layout, quote and alert state.
        handler.sendEmptyMessage(6);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * Rearranges a build 2 page for wide screens. The price, underline and change row take 0.3 of
     * the width each, the alert slot 0.05, buy and sell 0.18 each, the two titles 0.05 each, and
     * start day and volume 0.12 each.
     */
    public void adjustWideLayout(View view) {
        int imgAddCustom = R.id.imgAddCustom;
        ImageView addCustom = (ImageView) view.findViewById(imgAddCustom);
        View quotePrice = (DratetoTextView) view.findViewById(R.id.quotePrice);
        LinearLayout upDnLayout = (LinearLayout) view.findViewById(R.id.upDnlayout);
        View startDayTitle = (DratetoTextView) view.findViewById(R.id.startDayTitle);
        View startDay = (DratetoTextView) view.findViewById(R.id.startDay);
        View totalTitle = (DratetoTextView) view.findViewById(R.id.totalTitle);
        View totalVol = (DratetoTextView) view.findViewById(R.id.totalVol);
        View underLine = view.findViewById(R.id.quotePrice_under_line);
        addCustom.setVisibility(View.VISIBLE);
        PercentRelativeLayout.LayoutParams priceParams = (PercentRelativeLayout.LayoutParams) quotePrice.getLayoutParams();
        priceParams.getPercentLayoutInfo().widthPercent = 0.3F;
        quotePrice.setLayoutParams(priceParams);
        PercentRelativeLayout.LayoutParams lineParams = (PercentRelativeLayout.LayoutParams) underLine.getLayoutParams();
        lineParams.getPercentLayoutInfo().widthPercent = 0.3F;
        underLine.setLayoutParams(lineParams);
        PercentRelativeLayout.LayoutParams upDnParams = (PercentRelativeLayout.LayoutParams) upDnLayout.getLayoutParams();
        upDnParams.getPercentLayoutInfo().widthPercent = 0.3F;
        upDnLayout.setLayoutParams(upDnParams);
        LinearLayout alertLayout = (LinearLayout) view.findViewById(R.id.imgAlert_layout);
        PercentRelativeLayout.LayoutParams alertParams = (PercentRelativeLayout.LayoutParams) alertLayout.getLayoutParams();
        alertParams.getPercentLayoutInfo().widthPercent = 0.05F;
        alertLayout.setLayoutParams(alertParams);
        LinearLayout buy = (LinearLayout) view.findViewById(R.id.buy);
        PercentRelativeLayout.LayoutParams buyParams = (PercentRelativeLayout.LayoutParams) buy.getLayoutParams();
        buyParams.getPercentLayoutInfo().widthPercent = 0.18F;
        buy.setLayoutParams(buyParams);
        PercentRelativeLayout.LayoutParams sellParams = (PercentRelativeLayout.LayoutParams) ((LinearLayout) view.findViewById(R.id.sell))
                .getLayoutParams();
        sellParams.getPercentLayoutInfo().widthPercent = 0.18F;
        // In RelativeLayout, rule 11 is ALIGN_PARENT_RIGHT, which is removed here, and rule 0 is
        // LEFT_OF, so sell now sits to the left of the add button.
        sellParams.addRule(11, 0);
        sellParams.addRule(0, imgAddCustom);
        PercentRelativeLayout.LayoutParams startDayTitleParams = (PercentRelativeLayout.LayoutParams) startDayTitle.getLayoutParams();
        startDayTitleParams.getPercentLayoutInfo().widthPercent = 0.05F;
        startDayTitle.setLayoutParams(startDayTitleParams);
        PercentRelativeLayout.LayoutParams startDayParams = (PercentRelativeLayout.LayoutParams) startDay.getLayoutParams();
        startDayParams.getPercentLayoutInfo().widthPercent = 0.12F;
        startDay.setLayoutParams(startDayParams);
        PercentRelativeLayout.LayoutParams totalTitleParams = (PercentRelativeLayout.LayoutParams) totalTitle.getLayoutParams();
        totalTitleParams.getPercentLayoutInfo().widthPercent = 0.05F;
        totalTitle.setLayoutParams(totalTitleParams);
        PercentRelativeLayout.LayoutParams totalVolParams = (PercentRelativeLayout.LayoutParams) totalVol.getLayoutParams();
        totalVolParams.getPercentLayoutInfo().widthPercent = 0.12F;
        totalVol.setLayoutParams(totalVolParams);
    }

    @Override
    protected void onTelegramEvent(TelegramEvent event) {
        super.onTelegramEvent(event);
        // Only a status-0 event whose key matches the push key for the current stock's code
        // rebuilds the page, through message 8.
        if (event.key.equals(PublishTelegram.getInstance().getPushKey(stkItem.code, true)) && event.status == 0) {
            handler.sendEmptyMessage(8);
        }
    }

    private void refreshQuoteState() {}

    public static void setPageListener(PageListener listener) {}

    @Override
    public void clearData() {}

    /**
     * Every wide-layout branch in this class depends on this value, and as written it returns
     * false.
     */
    public boolean isWideLayout() {
        return false;
    }

    /**
     * Each page is tagged "ViewPage" + position in instantiateItem(). Every findViewWithTag lookup in this class
     * depends on that tag.
     */
    private class PageAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list gives an empty pager.
            if (stkItems == null) {
                return 0;
            }
            return stkItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Tags the page with its position before adding it, so that every lookup by tag can
            // find it.
            View page = createPage(position);
            page.setTag("ViewPage" + position);
            container.addView(page);
            return page;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Hides the view it was given when run; showUnderline posts it to end the 800 ms underline
     * flash.
     */
    private class HideViewRunnable implements Runnable {
        View view;

        public HideViewRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            View target = view;
            if (target != null) {
                target.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Page callbacks a caller can pass to setPageListener.
     */
    public interface PageListener {
        void onItemSelected(int index);

        void onForceCollapse();

        void onScrolling();

        void onScrollStopped(int page);

        void onPageSelected(int position);
    }
}
