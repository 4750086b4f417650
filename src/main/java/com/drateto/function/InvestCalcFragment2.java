/*
 * Builds the investment-calculator input screen on top of InvestAddProductBase by filling in its
 * hook methods. inflateLayout builds the action bar, and fillProduct shows the chosen product's
 * code and name in the product input. setToggleStatus restyles the inputs and the buy/sell buttons
 * for status 1 (buy hints) or 2 (sell hints). adjustLayout applies theme text colors and dp-based
 * sizes, and initTitleViews loads the section titles from textProperties. Every hook works on view
 * fields inherited from the base class, so those views must exist before any hook runs.
 */
package com.drateto.function;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.skin.theme.color.ThemeColors;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;

public class InvestCalcFragment2 extends InvestAddProductBase {
    @Override
    protected void inflateLayout(LayoutInflater inflater, ViewGroup container)
    {
        // Inflated without attaching it to container. The left, text and right views below are
        // looked up inside this inflated view, so they belong to this bar only.
        actionBarCustomView = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button, container, false);
        backView = (Button) actionBarCustomView.findViewById(IdRes.left);
        backView.setBackgroundResource(DrawableRes.btn_back_2);
        titleView = (TextView) actionBarCustomView.findViewById(IdRes.text);
        chargeSettingView = (Button) actionBarCustomView.findViewById(IdRes.right);
    }

    @Override
    protected void fillProduct(STKItem stkItem)
    {
        // If the item, its code or its name is null, the input is cleared instead of showing
        // "null". For example, code "A1" with name "Alpha" shows as "A1 Alpha".
        if(stkItem != null && stkItem.code != null && stkItem.name != null)
            productCodeInput.setText(stkItem.code + " " + stkItem.name);
        else
            productCodeInput.setText("");
    }

    @Override
    protected void setToggleStatus(int status)
    {
        ((LinearLayout.LayoutParams) productCodeInput.getLayoutParams()).leftMargin = (int)ViewUtil.dpToPx(activity, 10);
        ((LinearLayout.LayoutParams) priceInput.getLayoutParams()).leftMargin = (int)ViewUtil.dpToPx(activity, 10);
        ((LinearLayout.LayoutParams) stockAmountInput.getLayoutParams()).leftMargin = (int)ViewUtil.dpToPx(activity, 10);
        ((LinearLayout.LayoutParams) buyButton.getLayoutParams()).leftMargin = (int)ViewUtil.dpToPx(activity, 10);

        // Status 1 gives the buy look (buy button pressed, buy hints) and status 2 gives the sell
        // look. Any other value changes only the margins above and leaves colors and hints as they
        // were.
        if (status == 1)
        {
            productCodeInput.setBackgroundColor(ColorUtil.getColor(ThemeColors.inputBackground));
            priceInput.setBackgroundColor(ColorUtil.getColor(ThemeColors.inputBackground));
            priceInput.setHint(textProperties.getProperty("INVEST_PRICE_BUY_HINT"));
            stockAmountInput.setBackgroundColor(ColorUtil.getColor(ThemeColors.inputBackground));
            stockAmountInput.setHint(textProperties.getProperty("INVEST_STOCK_COUNT_BUY_HINT"));
            buyButton.setBackgroundResource(DrawableRes.btn_invest_add_red_pressed);
            sellButton.setBackgroundResource(DrawableRes.btn_invest_add_red);
            contentLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.background));
            confirmButton.setBackgroundResource(ColorUtil.getColor(ThemeColors.confirmButtonBackground));
            cancelButton.setBackgroundResource(ColorUtil.getColor(ThemeColors.cancelButtonBackground));
        }
        else if (status == 2)
        {
            // Same as the buy branch except for the sell hints and the green drawables, with the
            // sell button shown pressed.
            productCodeInput.setBackgroundColor(ColorUtil.getColor(ThemeColors.inputBackground));
            priceInput.setBackgroundColor(ColorUtil.getColor(ThemeColors.inputBackground));
            priceInput.setHint(textProperties.getProperty("INVEST_PRICE_SELL_HINT"));
            stockAmountInput.setBackgroundColor(ColorUtil.getColor(ThemeColors.inputBackground));
            stockAmountInput.setHint(textProperties.getProperty("INVEST_STOCK_COUNT_SELL_HINT"));
            buyButton.setBackgroundResource(DrawableRes.btn_invest_add_green);
            sellButton.setBackgroundResource(DrawableRes.btn_invest_add_green_pressed);
            contentLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.background));
            confirmButton.setBackgroundResource(ColorUtil.getColor(ThemeColors.confirmButtonBackground));
            cancelButton.setBackgroundResource(ColorUtil.getColor(ThemeColors.cancelButtonBackground));
        }
    }

    @Override
    protected void adjustLayout()
    {
        //商品Title
        productTitleText.setTextColor(ColorUtil.getColor(ThemeColors.textColor));

        //單筆買賣Title
        buySellTitleText.setTextColor(ColorUtil.getColor(ThemeColors.textColor));

        priceTitleText.setTextColor(ColorUtil.getColor(ThemeColors.textColor));

        stockCountTitleText.setTextColor(ColorUtil.getColor(ThemeColors.textColor));

        // The same LayoutParams variable is reused for each view. Each cast assumes the view's
        // parent is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buyButton.getLayoutParams();
        buyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = (int)ViewUtil.dpToPx(activity, 40);
        layoutParams.topMargin = (int)ViewUtil.dpToPx(activity, 5);
        layoutParams.bottomMargin = (int)ViewUtil.dpToPx(activity, 5);

        // Unlike the buy button, the sell button also gets a 5 dp right margin. The buy button's
        // left margin comes from setToggleStatus.
        layoutParams = (LinearLayout.LayoutParams) sellButton.getLayoutParams();
        sellButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = (int)ViewUtil.dpToPx(activity, 40);
        layoutParams.topMargin = (int)ViewUtil.dpToPx(activity, 5);
        layoutParams.rightMargin = (int)ViewUtil.dpToPx(activity, 5);
        layoutParams.bottomMargin = (int)ViewUtil.dpToPx(activity, 5);

        // Confirm and cancel both have weight 1, so they split the free width equally. Their
        // margins are 10 dp on each outer edge and 5+5 dp between them.
        layoutParams = (LinearLayout.LayoutParams) confirmButton.getLayoutParams();
        confirmButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
        layoutParams.weight = 1.f;
        layoutParams.leftMargin = (int)ViewUtil.dpToPx(activity, 10);
        layoutParams.rightMargin = (int)ViewUtil.dpToPx(activity, 5);
        layoutParams.height = (int)ViewUtil.dpToPx(activity, 40);

        layoutParams = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
        cancelButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
        layoutParams.weight = 1.f;
        layoutParams.height = (int)ViewUtil.dpToPx(activity, 40);
        layoutParams.leftMargin = (int)ViewUtil.dpToPx(activity, 5);
        layoutParams.rightMargin = (int)ViewUtil.dpToPx(activity, 10);

        // The separate name text is hidden because fillProduct already puts the code and the name
        // together in the input.
        productNameText.setVisibility(View.GONE);
        productSearchIcon.setBackgroundResource(DrawableRes.tbar_search_n);
        productSearchIcon.getLayoutParams().width = (int)ViewUtil.dpToPx(activity, 40);
        productSearchIcon.getLayoutParams().height = (int)ViewUtil.dpToPx(activity, 40);

        // Weight 1 lets the input take the width left over in its LinearLayout parent.
        layoutParams = (LinearLayout.LayoutParams) productCodeInput.getLayoutParams();
        productCodeInput.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
        productCodeInput.setGravity(Gravity.LEFT);
        layoutParams.topMargin = (int)ViewUtil.dpToPx(activity, 5);
        layoutParams.weight = 1.f;

        layoutParams = (LinearLayout.LayoutParams) priceInput.getLayoutParams();
        priceInput.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
        layoutParams.topMargin = (int)ViewUtil.dpToPx(activity, 5);

        layoutParams = (LinearLayout.LayoutParams) stockAmountInput.getLayoutParams();
        stockAmountInput.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
        layoutParams.topMargin = (int)ViewUtil.dpToPx(activity, 5);
    }

    @Override
    protected void initTitleViews()
    {
        // split(":")[0] keeps only the text before the first colon, so "Price:" becomes "Price",
        // and a value with no colon is kept whole. Each key must exist, because getProperty
        // returns null for a missing key and the split call would then throw.
        productTitleText.setText(textProperties.getProperty("INVESTCALCULATING_PRODUCT_TITLE").split(":")[0]);
        buySellTitleText.setText(textProperties.getProperty("INVESTCALCULATING_BUY_SELL_BUTTON").split(":")[0]);
        priceTitleText.setText(textProperties.getProperty("INVESTCALCULATING_PRICE_TITLE").split(":")[0]);
        stockCountTitleText.setText(textProperties.getProperty("INVESTCALCULATING_STOCK_COUNT_TITLE").split(":")[0]);
    }

}
