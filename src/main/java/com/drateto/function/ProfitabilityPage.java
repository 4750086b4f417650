/*
 * Fills a finance table with profitability rows for one stock. bindItems collects a period label
 * from each item's yq field and styles the header title cell. It then hands the items to the base
 * class and sets seven column keys. The request uses the SpNewFinRatio1 command, or its simulated
 * form when GlobalConfig is in simulated mode. Two tabs switch the table between quarterData and
 * cumulativeData.
 */
package com.drateto.function;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.utility.ViewUtil;

import com.drateto.telegram.request.RequestBuilder;

public class ProfitabilityPage extends FinanceTableFragment
{
    public ProfitabilityPage(Context c, String commodity)
    {
        super(c, commodity);
    }

    @Override
    protected void bindItems(FinancialItem[] items)
    {
        // Allocated on the first call and again whenever the item count changes; otherwise the
        // array is reused.
        if(periods == null || periods.length != items.length)
        {
            periods = new String[items.length];
        }

        for (int i = 0; i < items.length; i++)
        {
            periods[i] = items[i].yq;
        }
        
        // The header cell is styled before super.bindItems runs. Its width is changed by editing
        // its existing layout params in place.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerTitleView.getLayoutParams();
        headerTitleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        layoutParams.width = titleWidth;
        headerTitleView.setBackgroundColor(0xFF090A0B);
        ViewUtil.fitTextWithColor(headerTitleView, "科目", titleWidth, ViewUtil.dpToPx(context, 12), 0xFFA3AEB2);
        
        super.bindItems(items);
        // The keys are set after super.bindItems returns, in this exact order of seven.
        tableAdapter.setColumnKeys(new String[]{"a", "b", "c", "d", "g", "e", "f"});
    }
    
    @Override
    protected String[] getRowtitle()
    {
        // The property is a comma-separated list, and each entry becomes one row title in order.
        return tableProperties.getProperty("PROFITABLITY_ROW", "").split(",");
    }

    @Override
    protected String get_header()
    {
        return tableProperties.getProperty("PROFITABILITY");
    }

    @Override
    protected String getcommend()
    {
        if(GlobalConfig.isSimulatedMode())
        {
           return RequestBuilder.getInstance().buildSimulatedCommand("SpNewFinRatio1", stockCode);
        }
        return RequestBuilder.getInstance().buildCommand("SpNewFinRatio1", stockCode);
    }
    
    @Override
    protected void initLabels()
    {
        String s = textProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "當季合併,累計合併");
        // The default yields two labels, which matches switchTab's two cases.
        tabLabels = s.split(",");

        // tabLabels must be filled before the base initLabels runs, because it builds the tabs
        // from them.
        super.initLabels();
    }
    
    @Override
    protected void switchTab(int index)
    {
        // Index 0 shows quarterData; any other index shows cumulativeData.
        if(index == 0)
        {
            tableAdapter.setData(quarterData);
        }
        else
        {
            tableAdapter.setData(cumulativeData);
        }

        // Needed after setData so the table redraws with the new data set.
        tableAdapter.notifyDataSetChanged();
    }
}
