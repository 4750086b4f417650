/*
 * A stock detail pager page whose title is the INSTITUTIONAL_INVESTORS text property. It shows a
 * CorpBuySellPage when KBarHelper reports the item's market type as special, and a NewCorpFragment
 * otherwise.
 */
package com.drateto.function.dividend;

import com.drateto.function.BaseFragment;
import com.drateto.variable.object.KBarHelper;
import com.drateto.variable.object.STKItem;

public class InstitutionalInvestorsFragment extends StockDetailPager {
    @Override
    protected String getHeaderTitle() {
        return getTextProperties(activity).getProperty("INSTITUTIONAL_INVESTORS");
    }

    @Override
    protected BaseFragment createDetailFragment(STKItem item) {
        return KBarHelper.isSpecialMarket(activity, item.marketType)
                ? new CorpBuySellPage() : new NewCorpFragment();
    }
}
