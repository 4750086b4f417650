/*
 * Builds a grid menu whose cells come from two parallel arrays supplied by a subclass: display
 * names and type strings. A tap on a cell becomes a Bundle passed to the host's doFunctionEvent.
 * onCreateView fetches both arrays before the adapter is attached. The adapter takes its count
 * from functionNames, and the click handler indexes marketTypes by the same position, so
 * marketTypes must be at least as long as functionNames. Subclasses supply the layout, colours and
 * column count, and can adjust each cell in onBindItem after the base binding has run.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;

import java.util.ArrayList;

/**
 * Subclasses must implement the nine abstract hooks declared below; the base class owns the grid,
 * its adapter and the click routing.
 */
public abstract class MenuGridFragment extends BaseFragment
{
    /**
     * Replaced with a freshly inflated view on every onCreateView call.
     */
    private View rootView = null;
    
    protected GridView gridView;
    private MenuGridAdapter gridAdapter;
    
    /**
     * Parallel to functionNames by grid position. The prefix found in an entry picks the branch of
     * the click handler.
     */
    protected String[] marketTypes;
    protected String[] functionNames;
    
    /**
     * Updated only on the prefix-parsing path of the click handler, not when the retryCount
     * shortcut is taken.
     */
    protected int selectedPosition = 0;
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
        // Loaded here, before any view exists, so the FF_ branch of the click handler can read its
        // labels from textProperties.
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // display bottom bar
        host.setBottomMenuVisible(true);
        
        // Both arrays are read once per view creation. The adapter reads these fields each time it
        // is asked, so it sees whatever they hold at call time.
        marketTypes = getMarketTypes();
        functionNames = getFunctionNames();
        rootView = inflater.inflate(LayoutIds.fragment_menu_common, container, false);
        rootView.setBackgroundColor(getBackgroundColor());

        gridView = (GridView) rootView.findViewById(IdRes.content);
        gridView.setContentDescription("GridView");

        gridAdapter = new MenuGridAdapter();
        gridView.setAdapter(gridAdapter);
        // A zero (transparent) cache colour hint keeps the grid from drawing an opaque fill behind
        // cells while it scrolls.
        gridView.setCacheColorHint(0);

        gridView.setNumColumns(getNumColumns());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // When GlobalConfig.retryCount equals 100002, every cell opens FinanceListManager
                // with the whole type string as MarketType, and the prefix parsing below is
                // skipped.
                if(GlobalConfig.retryCount == 100002)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "FinanceListManager");
                    Bundle config = new Bundle();
                    config.putString("MarketType", marketTypes[position]);
                    config.putString("FunctionName", functionNames[position]);
                    bundle.putBundle("Config", config);
                    host.doFunctionEvent(bundle);
                }
                else
                {
                    selectedPosition = position;
                    String type = marketTypes[selectedPosition];

                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");

                    // The prefixes are matched anywhere in the string and tried in order: RD_,
                    // RG_, FF_, JB_. A type containing none of them sends no event at all.
                    if (type.indexOf("RD_") > -1)
                    {
                        // Everything after the first "RD_", so "RD_OTC00" gives "OTC00".
                        String item = type.substring(type.indexOf("RD_") + 3);

                        Bundle config = new Bundle();
                        config.putString("FunctionName",functionNames[selectedPosition]);

                        ArrayList<STKItem> itemSet = new ArrayList<STKItem>();
                        STKItem stkItem = new STKItem();
                        stkItem.code = item;

                        // Only three codes set a FunctionEvent and a market type. Any other code
                        // still sends the bundle, carrying just the code and the STKItem defaults.
                        if(stkItem.code.equals("POW00"))
                        {
                            bundle.putString("FunctionEvent", "StockDetail");
                            stkItem.marketType = "01";
                            stkItem.subType = "ZZ";
                        }
                        else if(stkItem.code.equals("OTC00"))
                        {
                            bundle.putString("FunctionEvent", "StockDetail");
                            stkItem.marketType = "02";
                            stkItem.subType = "ZZ";
                        }
                        else if(stkItem.code.equals("TAIWANVIX"))
                        {
                            PreferenceStore preferenceStore = new PreferenceStore(getContext());
                            preferenceStore.open();
                            // The flag defaults to true. Until false is stored under TVIX_CAUTION,
                            // this item goes to RuleConfirmV2 instead of StockDetail.
                            boolean isCaution = preferenceStore.getBoolean("TVIX_CAUTION",true);

                            if(isCaution)
                            {
                                bundle.putString("FunctionEvent", "RuleConfirmV2");
                            }
                            else
                            {
                                bundle.putString("FunctionEvent", "StockDetail");
                            }

                            stkItem.marketType = "05";
                            stkItem.subType = "02";
                        }

                        // The item travels as a one-element parcelable list under "ItemSet".
                        itemSet.add(stkItem);
                        config.putParcelableArrayList("ItemSet", itemSet);
                        bundle.putBundle("Config", config);
                        host.doFunctionEvent(bundle);
                    } else if (type.indexOf("RG_") > -1)
                    {
                        Bundle config = new Bundle();
                        type.substring(type.indexOf("RG_") + 3);
                        // The market type is the text after "RG_", so "RG_05" gives "05".
                        config.putString("MarketType", type.substring(type.indexOf("RG_") + 3));
                        config.putString("FunctionName",functionNames[position]);
                        bundle.putString("FunctionEvent", "FinanceListManager");

                        bundle.putBundle("Config", config);
                        host.doFunctionEvent(bundle);
                    } else if(type.indexOf("FF_") > -1)
                    {
                        Bundle config = new Bundle();
                        // This takes everything after the first three characters rather than after
                        // the found prefix, so "FF_01ZZ" gives "01ZZ".
                        String marketType = type.substring(3);
                        config.putString("MarketType", marketType);
                        // The label comes from textProperties, not functionNames. "01ZZ" picks
                        // POW_FUNDS_FLOW; every other value picks OTC_FUNDS_FLOW.
                        if(marketType.equals("01ZZ"))
                        {
                            config.putString("FunctionName",textProperties.getProperty("POW_FUNDS_FLOW"));
                        }
                        else
                        {
                            config.putString("FunctionName",textProperties.getProperty("OTC_FUNDS_FLOW"));
                        }

                        bundle.putString("FunctionEvent", "IndexFundsFlowPortrait");

                        bundle.putBundle("Config", config);
                        host.doFunctionEvent(bundle);
                    }
                    else if(type.indexOf("JB_") > -1)
                    {
                        Bundle config = new Bundle();
                        // This is the same entry as type, since selectedPosition equals position
                        // here. "JB_02" gives MarketType "02".
                        String str = marketTypes[position];
                        config.putString("MarketType", str.substring(str.indexOf("JB_") + 3));
                        config.putString("FunctionName",functionNames[position]);
                        bundle.putString("FunctionEvent", "JiangBoDiagram");

                        bundle.putBundle("Config", config);
                        host.doFunctionEvent(bundle);
                    }
                }
            }
        });
        
        return rootView;
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
    }
    
    /**
     * getItemLayoutRes must inflate a layout holding a TextView with IdRes.item and an ImageView
     * with IdRes.arrow, because getView casts both without checks.
     */
    protected abstract int getItemLayoutRes();
    protected abstract AbsListView.LayoutParams getItemLayoutParams();
    protected abstract int getItemTextColor();
    protected abstract int getItemBackgroundColor(int position);
    protected abstract int getBackgroundColor();
    protected abstract void onBindItem(View view, int position);
    protected abstract String[] getMarketTypes();
    protected abstract String[] getFunctionNames();
    protected abstract int getNumColumns();
    
    /**
     * An inner class, so it reads the outer fragment's arrays and hooks directly rather than
     * holding its own copies.
     */
    private class MenuGridAdapter extends BaseAdapter
    {
        public int getCount()
        {
            // A null name array yields an empty grid instead of an exception.
            return functionNames == null ? 0 : functionNames.length;
        }
        
        public Object getItem(int i)
        {
            // Returns the display name, which getView uses as the cell text.
            return functionNames[i];
        }
        
        public long getItemId(int i)
        {
            // The id is simply the position, and the click handler ignores it.
            return i;
        }
        
        public View getView(int i, View view, ViewGroup viewgroup)
        {
            // Inflation happens only for a new cell. Recycled cells keep the previous cell's
            // state, so every property below is set again on every call.
            if (view == null)
            {
                int resId = getItemLayoutRes();
                view = activity.getLayoutInflater().inflate(resId, viewgroup, false);
            }
            
            view.setContentDescription(functionNames[i]);

            TextView tv = (TextView) view.findViewById(IdRes.item);
            tv.setTextColor(getItemTextColor());
            tv.setBackgroundColor(getItemBackgroundColor(i));
            
            String item = (String) getItem(i);
            // The text fits within half the screen width less dpToPx(activity, 10). With a
            // 1080-pixel screen and dpToPx returning 30, the limit is 510.
            int marginLeft = (int) (ViewUtil.getScreenWidth(activity) / 2.0F - ViewUtil.dpToPx(activity, 10));
            ViewUtil.fitText(tv, item, marginLeft, ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_font_size)));
            
            ImageView bt = (ImageView) view.findViewById(IdRes.arrow);
            // The arrow's size is forced to the same square on every bind, whatever the inflated
            // layout says.
            bt.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 16);
            bt.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
            
            // Runs after the base binding, so anything the subclass sets here wins over the
            // defaults above.
            onBindItem(view, i);
            
            // Set last, replacing the layout params from inflation with the subclass's params for
            // the grid.
            view.setLayoutParams(getItemLayoutParams());
            
            return view;
        }
        
    }
    
}
