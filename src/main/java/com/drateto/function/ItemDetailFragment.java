/*
 * Displays one trade record: a date, a buy value, a sell value, a deal price and a deal count,
 * each in its own TextView. bindItem fills every view in one pass. When there is no item, or a
 * value is "0" or "-", it shows "-" instead. onItemSelected2 stores the item and binds it, and
 * onDataLoaded binds the stored item again. onPairSelected shows the second item of a pair without
 * storing it. onCreateView must set rootView and dateView before any binding, because bindItem
 * reads both. A double tap is passed to the parent fragment's onActivityResult.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.skin.theme.color.ThemeColors;

/**
 * Fragment for showing market transaction information.
 */
public class ItemDetailFragment extends BaseFragment {
    /** Root view */
    private View rootView;

    /** The date TextView of show date */
    private TextView dateView;

    /** The left head TextView of show buy information */
    private TextView leftHeadView;

    /** The left content TextView of show buy value */
    private TextView leftContentView;

    /** The right head TextView of show sell information */
    private TextView rightHeadView;

    /** The right content TextView of show sell value */
    private TextView rightContentView;

    /** The deal price title TextView of show deal price information */
    private TextView dealPriceTitleView;

    /** The deal price TextView of show deal price */
    private TextView dealPriceView;

    /** The deal count title TextView of show deal count information */
    private TextView dealCountTitleView;

    /** The deal count TextView of show deal count */
    private TextView dealCountView;

    /** The item selected from outside layout */
    private STKItem item;

    /**
     * Update UI with the item.
     * 
     * @param item The STKItem object needed to display on TextViews
     */
    private void bindItem(STKItem item) {
        // With no item, every value becomes a placeholder: "-/- -:-" for the date and "-" for the
        // others, while the labels still come from textProperties. Each fitText call gets half the
        // screen width, so a 1080 px screen gives 540.
        if(item == null) {
            // Date
            ViewUtil.fitText(dateView, "-/- -:-", (int) (ViewUtil.getScreenWidth(activity)/2), ViewUtil.dpToPx(activity, 16) , ColorUtil.getColor(ThemeColors.textNormal));

            // Left
            leftHeadView = (TextView) rootView.findViewById(IdRes.left_head);
            // Head rows use the backgroundHead colour and content rows use backgroundContent, in
            // both branches. This keeps the empty and filled layouts looking the same.
            leftHeadView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundHead));
            ViewUtil.fitText(leftHeadView, textProperties.getProperty("PIECEMEAL_DEAL_BUY"),
                    (int) (ViewUtil.getScreenWidth(activity)/2), ViewUtil.dpToPx(activity, 16),
                    ColorUtil.getColor(ThemeColors.textNormal));
            leftContentView = (TextView) rootView.findViewById(IdRes.left_content);
            leftContentView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundContent));
            // The buy and sell content views get 24 dp where the heads and deal rows get 16 dp.
            // Buy uses the textBuy colour and sell uses textSell.
            ViewUtil.fitText(leftContentView, "-", (int) (ViewUtil.getScreenWidth(activity)/2), ViewUtil.dpToPx(activity, 24),
                    ColorUtil.getColor(ThemeColors.textBuy));

            // Right
            rightHeadView = (TextView) rootView.findViewById(IdRes.right_head);
            rightHeadView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundHead));
            ViewUtil.fitText(rightHeadView, textProperties.getProperty("PIECEMEAL_DEAL_SELL"),
                    (int) (ViewUtil.getScreenWidth(activity)/2), ViewUtil.dpToPx(activity, 16),
                    ColorUtil.getColor(ThemeColors.textNormal));
            rightContentView = (TextView) rootView.findViewById(IdRes.right_content);
            rightContentView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundContent));
            ViewUtil.fitText(rightContentView, "-", (int) (ViewUtil.getScreenWidth(activity)/2), ViewUtil.dpToPx(activity, 24),
                    ColorUtil.getColor(ThemeColors.textSell));

            // Deal price
            dealPriceTitleView = (TextView) rootView.findViewById(IdRes.deal_price_title);
            // Title views use the textTitle colour, and their values use textNormal.
            ViewUtil.fitText(dealPriceTitleView, textProperties.getProperty("PIECEMEAL_DEAL_PRICE_TITLE"),
                    (int) ViewUtil.getScreenWidth(activity)/2, (int) ViewUtil.dpToPx(activity, 16),
                    ColorUtil.getColor(ThemeColors.textTitle));
            dealPriceView = (TextView) rootView.findViewById(IdRes.deal_price);
            ViewUtil.fitText(dealPriceView, "-",
                    (int) ViewUtil.getScreenWidth(activity)/2, (int) ViewUtil.dpToPx(activity, 16),
                    ColorUtil.getColor(ThemeColors.textNormal));

            // Deal count
            dealCountTitleView = (TextView) rootView.findViewById(IdRes.deal_count_title);
            ViewUtil.fitText(dealCountTitleView, textProperties.getProperty("PIECEMEAL_DEAL_COUNT_TITLE"),
                    (int) ViewUtil.getScreenWidth(activity)/2, (int) ViewUtil.dpToPx(activity, 16),
                    ColorUtil.getColor(ThemeColors.textTitle));
            dealCountView = (TextView) rootView.findViewById(IdRes.deal_count);
            ViewUtil.fitText(dealCountView, "-",
                    (int) ViewUtil.getScreenWidth(activity)/2, (int) ViewUtil.dpToPx(activity, 16),
                    ColorUtil.getColor(ThemeColors.textNormal));

        } else {
            // Date
            String month = item.month;
            String day = item.day;
            String hour = item.hour;
            String minute = item.minute;
            // The date parts are joined exactly as stored, with no padding. Month "3", day "7",
            // hour "9" and minute "05" give "3/7 9:05".
            ViewUtil.fitText(dateView, month + "/" + day + " " + hour + ":" + minute, (int) (ViewUtil.getScreenWidth(activity)/2),
                    ViewUtil.dpToPx(activity, 16), ColorUtil.getColor(ThemeColors.textNormal));

            // Left
            leftHeadView = (TextView) rootView.findViewById(IdRes.left_head);
            leftHeadView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundHead));
            ViewUtil.fitText(leftHeadView, textProperties.getProperty("PIECEMEAL_DEAL_BUY"),
                    (int) (ViewUtil.getScreenWidth(activity)/2), ViewUtil.dpToPx(activity, 16),
                    ColorUtil.getColor(ThemeColors.textNormal));
            String leftContent;
            // A buy value of "0" or "-" shows as "-", and anything else is shown verbatim, so
            // "12.5" stays "12.5". equals is called on buyValue, so it must not be null here.
            if(item.buyValue.equals("0") || item.buyValue.equals("-")) {
                leftContent = "-";
            } else {
                leftContent = item.buyValue;
            }
            leftContentView = (TextView) rootView.findViewById(IdRes.left_content);
            leftContentView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundContent));
            ViewUtil.fitText(leftContentView, leftContent,
                    (int) (ViewUtil.getScreenWidth(activity)/2), ViewUtil.dpToPx(activity, 24),
                    ColorUtil.getColor(ThemeColors.textBuy));

            // Right
            rightHeadView = (TextView) rootView.findViewById(IdRes.right_head);
            rightHeadView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundHead));
            ViewUtil.fitText(rightHeadView, textProperties.getProperty("PIECEMEAL_DEAL_SELL"),
                    (int) (ViewUtil.getScreenWidth(activity)/2), ViewUtil.dpToPx(activity, 16),
                    ColorUtil.getColor(ThemeColors.textNormal));
            String rightContent;
            // Sell follows the same rule as buy. A value of "0" becomes "-", and sellValue must be
            // non-null.
            if(item.sellValue.equals("0") || item.sellValue.equals("-")) {
                rightContent = "-";
            } else {
                rightContent = item.sellValue;
            }
            rightContentView = (TextView) rootView.findViewById(IdRes.right_content);
            rightContentView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundContent));
            ViewUtil.fitText(rightContentView, rightContent,
                    (int) (ViewUtil.getScreenWidth(activity)/2), ViewUtil.dpToPx(activity, 24),
                    ColorUtil.getColor(ThemeColors.textSell));

            // Deal price
            dealPriceTitleView = (TextView) rootView.findViewById(IdRes.deal_price_title);
            ViewUtil.fitText(dealPriceTitleView, textProperties.getProperty("PIECEMEAL_DEAL_PRICE_TITLE"),
                    (int) ViewUtil.getScreenWidth(activity)/2, (int) ViewUtil.dpToPx(activity, 16),
                    ColorUtil.getColor(ThemeColors.textTitle));
            String dealprice;
            // Only the deal price is also checked for null. A null, "0" or "-" value all display
            // as "-".
            if(item.dealPrice == null || item.dealPrice.equals("0") || item.dealPrice.equals("-")){
                dealprice = "-";
            } else {
                dealprice = item.dealPrice;
            }
            dealPriceView = (TextView) rootView.findViewById(IdRes.deal_price);
            ViewUtil.fitText(dealPriceView, dealprice,
                    (int) ViewUtil.getScreenWidth(activity)/2, (int) ViewUtil.dpToPx(activity, 16),
                    ColorUtil.getColor(ThemeColors.textNormal));

            // Deal count
            dealCountTitleView = (TextView) rootView.findViewById(IdRes.deal_count_title);
            ViewUtil.fitText(dealCountTitleView, textProperties.getProperty("PIECEMEAL_DEAL_COUNT_TITLE"),
                    (int) ViewUtil.getScreenWidth(activity)/2, (int) ViewUtil.dpToPx(activity, 16),
                    ColorUtil.getColor(ThemeColors.textTitle));
            String dealCount;
            // A deal count of "0" is treated as no trade and shown as "-". dealCount must be
            // non-null.
            if(item.dealCount.equals("0") || item.dealCount.equals("-")) {
                dealCount = "-";
            } else {
                dealCount = item.dealCount;
            }
            dealCountView = (TextView) rootView.findViewById(IdRes.deal_count);
            ViewUtil.fitText(dealCountView, dealCount,
                    (int) ViewUtil.getScreenWidth(activity)/2, (int) ViewUtil.dpToPx(activity, 16),
                    ColorUtil.getColor(ThemeColors.textNormal));
        }
    }

    @Override
    public void onItemSelected2(STKItem item) {
        // The item is kept so that onCreateView and onDataLoaded can bind it again later.
        this.item = item;
        bindItem(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(this.composite) {
            // This runs only when shown as part of a composite, in build 3, with "Medium" set. The
            // function code is then passed to getParentFragment().onActivityResult with request code 1 and result
            // code 0.
            if(GlobalConfig.buildNumber == 3 && config.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", config.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, so the fragment framework attaches it to
        // the container.
        rootView = inflater.inflate(LayoutIds.fragment_piecemeal_deal, container, false);
        rootView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundHead));

        // Every touch on the root view is passed to the detector. The listener returns the
        // detector's result, so the detector decides whether the gesture is consumed.
        final GestureDetector gestureDetector = new GestureDetector(activity, new DoubleTapListener());
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // dateView is looked up only here, while bindItem finds the other views on each call. This
        // lookup must come before the bindItem call below.
        dateView = (TextView) rootView.findViewById(IdRes.date);
        dateView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundHead));
        bindItem(item);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // host.release() runs after the superclass has torn down the view.
        this.host.release();
    }

    @Override
    public void onPairSelected(STKItem stkItem, STKItem otherItem) {
        // The other item is shown but not stored. The next onDataLoaded therefore switches the
        // display back to the item stored by onItemSelected2.
        bindItem(otherItem);
    }

    @Override
    public void onDataLoaded() {
        bindItem(this.item);
        // After rebinding, a redraw of the whole root view is requested.
        rootView.postInvalidate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The inner class implements the SimpleOnGestureListener to handle double
     * click event.
     * 
     * 內部類別，實作SimpleOnGestureListener監控雙擊。
     * 
     * @see GestureDetector.SimpleOnGestureListener
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true on the first touch makes the touch listener consume the down event.
         * Without it, the rest of the gesture would not reach the detector and no double tap would
         * be reported.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // With "Simple" set, request code 100 is sent with the configured "Area" as the result
            // code. Otherwise request code 101 is sent with result code 0. No intent is passed in
            // either case.
            if(config.getBoolean("Simple")) {
                getParentFragment().onActivityResult(100, config.getInt("Area"), null);
            } else {
                getParentFragment().onActivityResult(101, 0, null);
            }
            return true;
        }
    }
}
