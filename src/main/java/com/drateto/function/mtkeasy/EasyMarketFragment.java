/*
 * Shows strong and weak grids of three columns for the listed and the OTC market, plus two fund
 * lists, each first filled with placeholder rows. After the placeholders are set,
 * requestRanking(0) asks the quote server for the listed page. Its callback fills the first two
 * grids of the adapter array and then calls requestRanking(1), whose answer fills the two OTC
 * grids, so the two requests run one after the other. Each adapter draws from its own list field
 * and is redrawn through notifyDataSetChanged.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertiesUtility;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.FinanceRowLayout;

import java.util.ArrayList;

public class EasyMarketFragment extends BaseFragment
{
    private View rootView;
    private GridView strongGrid, weakGrid;
    private ListView fundsList;
    private GridView cabinetStrongGrid, cabinetWeakGrid;
    private ListView cabinetFundsList;

    private FundAdapter fundAdapter, cabinetFundAdapter;
    private StrongWeakAdapter strongAdapter, weakAdapter, cabinetStrongAdapter, cabinetWeakAdapter;

    private int rowHeight, fundRowHeight, fundNameWidth, fundVolumeWidth;
    int textSizeDp = 8;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fund rows take a twelfth of the screen height, for example 160 px on a 1920-px screen.
        // The name, deal and range cells each take a quarter of the width, and the volume bar
        // takes a quarter less twice 6dp.
        fundRowHeight = (int) (ViewUtil.getScreenHeight(activity)/12);
        fundNameWidth = (int) (ViewUtil.getScreenWidth(activity) /4);
        fundVolumeWidth = (int) (ViewUtil.getScreenWidth(activity) /4 - (int)ViewUtil.dpToPx(activity, 6)*2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Each grid cell is a seventh of the screen height, which is 274 px on a 1920-px screen.
        rowHeight = (int) (ViewUtil.getScreenHeight(activity) / 7);
        textProperties = PropertiesUtility.getTextProperties(activity);
        configProperties = PropertiesUtility.getConfigProperties(activity);

        rootView = inflater.inflate(LayoutIds.price_twstock_mainlayout, container, false);
        ((FinanceRowLayout) rootView.findViewById(IdRes.onmarket_strong_title)).setIsStockV2(true);
        ((FinanceRowLayout) rootView.findViewById(IdRes.onmarket_weak_title)).setIsStockV2(true);
        ((FinanceRowLayout) rootView.findViewById(IdRes.onmarket_funds_title)).setIsStockV2(true);
        ((FinanceRowLayout) rootView.findViewById(IdRes.oncabinet_strong_title)).setIsStockV2(true);
        ((FinanceRowLayout) rootView.findViewById(IdRes.oncabinet_weak_title)).setIsStockV2(true);
        ((FinanceRowLayout) rootView.findViewById(IdRes.oncabinet_funds_title)).setIsStockV2(true);

        strongGrid = (GridView) rootView.findViewById(IdRes.onmarket_strong_gridview);
        weakGrid = (GridView) rootView.findViewById(IdRes.onmarket_weak_gridview);
        fundsList = (ListView) rootView.findViewById(IdRes.onmarket_funds_listview);

        strongGrid.setCacheColorHint(0x00000000);
        strongGrid.setNumColumns(3);
        weakGrid.setCacheColorHint(0x00000000);
        weakGrid.setNumColumns(3);

        cabinetStrongGrid = (GridView) rootView.findViewById(IdRes.oncabinet_strong_gridview);
        cabinetWeakGrid = (GridView) rootView.findViewById(IdRes.oncabinet_weak_gridview);
        cabinetFundsList = (ListView) rootView.findViewById(IdRes.oncabinet_funds_listview);

        cabinetStrongGrid.setCacheColorHint(0x00000000);
        cabinetStrongGrid.setNumColumns(3);
        cabinetWeakGrid.setCacheColorHint(0x00000000);
        cabinetWeakGrid.setNumColumns(3);

        // The shared lists are fields, so they are cleared before the sample is added. Otherwise
        // every rebuild of the view would append another sample row.
        strongWeakItems.clear();
        STKItem data = new STKItem();
        data.name = "樣本";
        data.code = "Sample";
        data.type = "1";
        data.price = "100";
        data.referencePrice = "100";
        data.upDownPrice = "10";
        data.range = "1";

        strongWeakItems.add(data);
        // The four grid adapters start on the shared sample list; each then gets its own rows.
        strongAdapter = new StrongWeakAdapter(strongWeakItems);
        strongGrid.setAdapter(strongAdapter);
        weakAdapter = new StrongWeakAdapter(strongWeakItems);
        weakGrid.setAdapter(weakAdapter);
        cabinetStrongAdapter = new StrongWeakAdapter(strongWeakItems);
        cabinetStrongGrid.setAdapter(cabinetStrongAdapter);
        cabinetWeakAdapter = new StrongWeakAdapter(strongWeakItems);
        cabinetWeakGrid.setAdapter(cabinetWeakAdapter);

        fundItems.clear();
        STKItem fund = new STKItem();
        // FundAdapter reads volumeRatio as an integer out of 1000, so this placeholder fills 58%
        // of the bar.
        fund.volumeRatio = "580";
        fund.name = "讀取中";
        fund.dealAmount = "100億";
        fund.range = "58%";
        fundItems.add(fund);
        fundAdapter = new FundAdapter(fundItems);
        fundsList.setAdapter(fundAdapter);
        cabinetFundAdapter = new FundAdapter(fundItems);
        cabinetFundsList.setAdapter(cabinetFundAdapter);

        // The listed (STK01), then the OTC (STK02) stocks from the quote server replace the sample.
        requestRanking(0);

        return rootView;
    }

    private ArrayList<STKItem> strongWeakItems = new ArrayList<STKItem>();
    private ArrayList<STKItem> fundItems = new ArrayList<STKItem>();

    /**
     * Market 0 (listed) or 1 (OTC): its risers, strongest first, go to its strong grid and its
     * fallers, weakest first, to its weak grid, nine a grid; the listed answer asks the OTC one.
     */
    private void requestRanking(final int market) {
        // Captured when the request is sent. Index 2*market is the strong grid and 2*market+1 the
        // weak one, so market 0 uses entries 0 and 1 and market 1 uses entries 2 and 3.
        final StrongWeakAdapter[] adapters = {strongAdapter, weakAdapter, cabinetStrongAdapter, cabinetWeakAdapter};
        PublishTelegram.getInstance().send(RequestBuilder.getInstance().buildPageQuery(market == 0 ? "STK01" : "STK02", null, 0, 200),
                new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        // On an error status or error code, both grids keep their current rows.
                        // The OTC request below is still sent after the listed answer.
                        if (response.status == 0 && response.errorCode == 0) {
                            ArrayList<STKItem> strong = new ArrayList<STKItem>();
                            ArrayList<STKItem> weak = new ArrayList<STKItem>();
                            for (STKItem item : ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.data).items) {
                                double range = rangeOf(item);
                                // Unchanged items, and items whose range cannot be read (rangeOf
                                // gives 0), go to neither list.
                                if (range != 0) {
                                    (range > 0 ? strong : weak).add(item);
                                }
                            }
                            // byRange sorts highest first; reversed, it sorts lowest first, so the
                            // weak grid leads with the biggest fall. For example, ranges 7, 3.2,
                            // -1.5, 0 and -4 give strong 7, 3.2 and weak -4, -1.5.
                            java.util.Comparator<STKItem> byRange = (a, b) -> Double.compare(rangeOf(b), rangeOf(a));
                            java.util.Collections.sort(strong, byRange);
                            java.util.Collections.sort(weak, byRange.reversed());
                            // Keeps at most nine rows, which fill three rows of three columns. The
                            // subList is copied into a new list, and assigning it detaches this
                            // adapter from the shared sample list.
                            adapters[2 * market].strongWeakItems = new ArrayList<STKItem>(strong.subList(0, Math.min(9, strong.size())));
                            adapters[2 * market + 1].strongWeakItems = new ArrayList<STKItem>(weak.subList(0, Math.min(9, weak.size())));
                            adapters[2 * market].notifyDataSetChanged();
                            adapters[2 * market + 1].notifyDataSetChanged();
                        }
                        // Only the listed answer chains on, so the OTC answer ends the sequence.
                        if (market == 0) {
                            requestRanking(1);
                        }
                    }
                });
    }

    private static double rangeOf(STKItem item) {
        // Removes any plus and percent signs before parsing, so +2.35% reads as 2.35 and -1.20% as
        // -1.2. A null range, or text that is not a number, is caught and read as 0.
        try {
            return Double.parseDouble(item.range.replace("+", "").replace("%", "").trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public class StrongWeakAdapter extends BaseAdapter
    {
        /** This grid's rows (the sample until the quote server answers). */
        private ArrayList<STKItem> strongWeakItems;

        public StrongWeakAdapter(ArrayList<STKItem> items)
        {
            strongWeakItems = items;
        }

        @Override
        public int getCount()
        {
            // A null list counts as no rows.
            if (strongWeakItems != null)
                return strongWeakItems.size();
            return 0;
        }

        @Override
        public Object getItem(int position)
        {
            return (strongWeakItems != null) ? strongWeakItems.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            StrongWeakRowHolder holder;
            // Each recycled cell inflates and looks up its views once and keeps them in its tag;
            // only the four texts are set on each bind.
            if (convertView == null)
            {
                holder = new StrongWeakRowHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.strong_weak_adapter_layout, parent, false);
                convertView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));

                holder.nameView = (TextView) convertView.findViewById(IdRes.strongroweak_name_txt);
                holder.priceView = (TextView) convertView.findViewById(IdRes.strongroweak_price_txt);
                holder.changeView = (TextView) convertView.findViewById(IdRes.updn_price_txt);
                holder.percentView = (TextView) convertView.findViewById(IdRes.updn_percent_txt);
                convertView.setTag(holder);
            }
            else
                holder = (StrongWeakRowHolder) convertView.getTag();

            if (strongWeakItems != null)
            {
                holder.nameView.setText(strongWeakItems.get(position).name);
                holder.priceView.setText(strongWeakItems.get(position).price);
                holder.changeView.setText(strongWeakItems.get(position).upDownPrice);
                holder.percentView.setText(strongWeakItems.get(position).range);
            }
            return convertView;
        }
    }

    public class StrongWeakRowHolder
    {
        TextView nameView, priceView, changeView, percentView;
    }

    public class FundAdapter extends BaseAdapter
    {
        private ArrayList<STKItem> items;

        public FundAdapter(ArrayList<STKItem> items)
        {
            this.items = items;
        }

        @Override
        public int getCount()
        {
            if (items == null)
                return 0;
            else
                return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return (items != null) ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            FundRowHolder holder;
            if (convertView == null)
            {
                holder = new FundRowHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.fundeasy_adapter_layout, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fundRowHeight));

                holder.nameView = (TextView) convertView.findViewById(IdRes.fundeasy_productname);
                holder.dealView = (TextView) convertView.findViewById(IdRes.fundeasy_productdeal);
                holder.rangeView = (TextView) convertView.findViewById(IdRes.fundeasy_productrange);
                holder.volumeBar = (ProgressBar) convertView.findViewById(IdRes.easyfund_volumeProgressBar);

                holder.nameView.setLayoutParams(new LinearLayout.LayoutParams(fundNameWidth, fundRowHeight));
                holder.nameView.setGravity(Gravity.CENTER);
                holder.nameView.setTextSize(textSizeDp);

                holder.dealView.setLayoutParams(new LinearLayout.LayoutParams(fundNameWidth, fundRowHeight));
                holder.dealView.setGravity(Gravity.CENTER);
                holder.dealView.setTextSize(textSizeDp);

                holder.rangeView.setLayoutParams(new LinearLayout.LayoutParams(fundNameWidth, fundRowHeight));
                holder.rangeView.setGravity(Gravity.CENTER);
                holder.rangeView.setTextSize(textSizeDp);

                ViewGroup.LayoutParams volumeLayout = holder.volumeBar.getLayoutParams();
                volumeLayout.width = fundVolumeWidth;
                // The bar is the row height less 8dp at top and bottom.
                volumeLayout.height = fundRowHeight - (int)ViewUtil.dpToPx(activity, 8) * 2;
                holder.volumeBar.setLayoutParams(volumeLayout);
                convertView.setTag(holder);
            }
            else
                holder = (FundRowHolder) convertView.getTag();

            // volumeRatio must be an integer string, read out of 1000; for example 580 fills 58%
            // of the bar. Text that is not an integer makes Integer.parseInt throw
            // NumberFormatException.
            holder.volumeBar.setMax(1000);
            holder.volumeBar.setProgress(Integer.parseInt(items.get(position).volumeRatio));
            holder.volumeBar.setPadding(0, 5, 0, 5);
            holder.nameView.setText(items.get(position).name);
            holder.dealView.setText(items.get(position).dealAmount);
            holder.rangeView.setText(items.get(position).range);
            return convertView;
        }
    }

    public class FundRowHolder
    {
        TextView nameView, dealView, rangeView;
        ProgressBar volumeBar;
    }
}
