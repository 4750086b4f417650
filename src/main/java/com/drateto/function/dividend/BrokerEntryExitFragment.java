/*
 * A stock detail pager page whose title is the BROKERS_ENTRY_EXIT text property. It shows a
 * NetDealerPage when KBarHelper reports the item's market type as special, and a BrokerageFragment
 * otherwise.
 */
package com.drateto.function.dividend;

import com.drateto.function.BaseFragment;
import com.drateto.variable.object.KBarHelper;
import com.drateto.variable.object.STKItem;

public class BrokerEntryExitFragment extends StockDetailPager{
    @Override
    protected String getHeaderTitle() {
        return getTextProperties(activity).getProperty("BROKERS_ENTRY_EXIT");
    }

    @Override
    protected BaseFragment createDetailFragment(STKItem item) {
        return KBarHelper.isSpecialMarket(activity, item.marketType)
                ? new NetDealerPage() : new BrokerageFragment();
    }

}
