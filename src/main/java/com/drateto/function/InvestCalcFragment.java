/*
 * Holds the investment-calculator screen, which fills in hooks that InvestAddProductBase declares
 * and uses the views it owns. It builds a simple action bar with a back button and a visible
 * right-hand button, and shows the chosen product's code and name. It sets the title captions and
 * theme colours and tints the form for buy or sell. Because buy and sell colours are set both in
 * adjustLayout and in setToggleStatus, whichever of the two the base class calls last decides the
 * toggle text colour.
 */
package com.drateto.function;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;

import com.drateto.skin.theme.color.ThemeColors;

public class InvestCalcFragment extends InvestAddProductBase
{
    @Override
    protected void inflateLayout(LayoutInflater inflater, ViewGroup container)
    {
        // The action bar is inflated unattached (false) so the base class can install it as the
        // custom view; the title, back and right views are looked up inside it.
        actionBarCustomView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        titleView = actionBarCustomView.findViewById(IdRes.actionbar_title);
        backView = actionBarCustomView.findViewById(IdRes.actionbar_left);
        chargeSettingView = actionBarCustomView.findViewById(IdRes.actionbar_right);
        // The right-hand button is hidden in the layout, so it must be made visible here to reach
        // the charge settings.
        chargeSettingView.setVisibility(View.VISIBLE);
        ((DratetoActionBarButton)backView).setText(textProperties.getProperty("BACK", ""));
    }

    @Override
    protected void fillProduct(STKItem stkItem)
    {
        // Both the code and the name must be present to fill the fields; if the item or either
        // string is null, both fields are cleared, so a half-filled product never shows.
        if(null != stkItem &&
           null != stkItem.code &&
           null != stkItem.name)
        {
            productCodeInput.setText(stkItem.code);
            productNameText.setText(stkItem.name);
        }
        else
        {
            productCodeInput.setText("");
            productNameText.setText("");
        }
    }

    @Override
    protected void setToggleStatus(int status)
    {
        // The text colour is reset first so it is the same for every status, including values
        // other than 1 or 2, which leave the backgrounds as they were.
        buyButton.setTextColor(ColorUtil.getColor(ThemeColors.toggleTextColor));
        sellButton.setTextColor(ColorUtil.getColor(ThemeColors.toggleTextColor));
        // 1 = buy, 2 = sell
        if(1 == status)
        {
            buyButton.setBackgroundResource(DrawableRes.btn_toggle_blue_toggled);
            sellButton.setBackgroundResource(DrawableRes.btn_toggle_black_selector);
            // Buy tints the form reddish and uses red action buttons; sell, below, tints it
            // greenish and uses blue ones.
            contentLayout.setBackgroundColor(Color.parseColor("#FF9797"));
            confirmButton.setBackgroundResource(DrawableRes.cht_btn_red);
            cancelButton.setBackgroundResource(DrawableRes.cht_btn_red);
        }
        else if(2 == status)
        {
            buyButton.setBackgroundResource(DrawableRes.btn_toggle_black_selector);
            sellButton.setBackgroundResource(DrawableRes.btn_toggle_blue_toggled);
            contentLayout.setBackgroundColor(Color.parseColor("#99FF99"));
            confirmButton.setBackgroundResource(DrawableRes.cht_btn_blue);
            cancelButton.setBackgroundResource(DrawableRes.cht_btn_blue);
        }
    }

    @Override
    protected void adjustLayout()
    {
        productTitleText.setTextColor(ColorUtil.getColor(ThemeColors.NAME_TEXT));
        buySellTitleText.setTextColor(ColorUtil.getColor(ThemeColors.NAME_TEXT));
        priceTitleText.setTextColor(ColorUtil.getColor(ThemeColors.NAME_TEXT));
        stockCountTitleText.setTextColor(ColorUtil.getColor(ThemeColors.NAME_TEXT));
        // Each toggle button takes a quarter of the screen width, so on a 1080 px wide screen each
        // is 270 px.
        buyButton.getLayoutParams().width = (int)(ViewUtil.getScreenWidth(activity)/4.0F);
        sellButton.getLayoutParams().width = (int)(ViewUtil.getScreenWidth(activity)/4.0F);
        buyButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
        sellButton.setTextColor(ColorUtil.getColor(ThemeColors.textColor));
        productSearchIcon.setBackgroundResource(DrawableRes.ic_arrow_right);
        // The search arrow is a 32 dp square, converted to pixels for the current density.
        productSearchIcon.getLayoutParams().width = (int)ViewUtil.dpToPx(activity, 32);
        productSearchIcon.getLayoutParams().height = (int)ViewUtil.dpToPx(activity, 32);
    }

    @Override
    protected void initTitleViews()
    {
        productTitleText.setText(textProperties.getProperty("INVESTCALCULATING_PRODUCT_TITLE"));
        buySellTitleText.setText(textProperties.getProperty("INVESTCALCULATING_BUY_SELL_BUTTON"));
        priceTitleText.setText(textProperties.getProperty("INVESTCALCULATING_PRICE_TITLE"));
        stockCountTitleText.setText(textProperties.getProperty("INVESTCALCULATING_STOCK_COUNT_TITLE"));
    }
}
