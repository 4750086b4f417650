/*
 * Shows two swipeable tabs, each a single-column GridView: a ranking list built from
 * market-specific config, and a list of custom groups from the custom-list database or config.
 * onCreate loads properties and the market code, and onCreateView sets up the action bar, builds
 * the grids, wires the pager and tab strip, then shows tab 0. Tab clicks and page swipes both go
 * through showTab, which records currentTab, toggles the note and saves the tab index in
 * preferences. Tapping an item sends a bundle event to the host carrying its name, code, tab type
 * and both full lists.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OddSectionTabFragment extends BaseFragment {
    /**
     * Index into tabTypes. The item click listener reads it to fill FunctionType and Custom, so it
     * must follow the visible page.
     */
    private int currentTab;
    /**
     * Order must match getTabGroups: index 0 is the ranking map and index 1 the custom groups.
     * initGridViews builds one grid per entry here.
     */
    private String[] tabTypes = {"OdRanking", "FinanceList"};
    /**
     * Page titles in the same order as tabTypes; PagerTabAdapter looks them up by position.
     */
    private String[] tabTitleResources = {"零股排行", "自選報價的商品"};
    /**
     * Used as the prefix of the config keys read in getMarketRanking.
     */
    private String marketCode;
    private ViewPager viewPager;
    private PagerTabAdapter pagerAdapter;
    private ArrayList<View> gridViews;
    private ArrayList<RankingListAdapter> listAdapters;

    private View rootView = null;
    private View actionBarView = null;
    private View backButton;
    private TextView noteView;
    private List<String> tabTitles;

    public OddSectionTabFragment() {
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Reattaches the adapter to the grid on each switch and records the choice in currentTab.
     * onCreateView must already have run, because viewPager, gridViews and noteView come from it.
     */
    private void showTab(int position) {
        this.currentTab = position;
        final String type = this.tabTypes[position];
        this.viewPager.setCurrentItem(position);
        ((GridView) this.gridViews.get(position)).setNumColumns(1);
        ((GridView) this.gridViews.get(position)).setAdapter(this.listAdapters.get(position));

        // The note is shown only on the second tab, the custom-group list.
        if (position == 1) {
            noteView.setVisibility(View.VISIBLE);
        } else {
            noteView.setVisibility(View.GONE);
        }

        this.listAdapters.get(position).notifyDataSetChanged();
        // Opens the preference store on every tab switch and writes the tab index under
        // OddQuoteTabPageFrameTAB.
        PreferenceStore store = new PreferenceStore(activity);
        store.open();
        store.putInt("OddQuoteTabPageFrameTAB", position);
    }

    private void initGridViews() {
        // Needs rootView to be inflated and listAdapters created in onCreate. get(i) needs at
        // least as many maps as tabTypes entries.
        final List<LinkedHashMap<String, String>> listMapData = getTabGroups();
        viewPager = rootView.findViewById(IdRes.viewpager);
        gridViews = new ArrayList<View>();
        // Clearing the adapters and replacing gridViews keeps the lists from growing when the view
        // is created again, so index i still pairs a grid with its adapter.
        listAdapters.clear();
        for (int i = 0; i < tabTypes.length; i++) {
            GridView gridView = new GridView(activity);
            gridView.setContentDescription("GridView");
            gridView.setCacheColorHint(0x00000000);
            RankingListAdapter adapter = new RankingListAdapter(listMapData.get(i));
            listAdapters.add(adapter);
            gridView.setNumColumns(1);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The adapter is taken from the clicked grid, so one listener body serves both
                    // tabs.
                    RankingListAdapter adapter = (RankingListAdapter) parent.getAdapter();
                    Bundle message = new Bundle();
                    message.putString("FunctionType", "EventManager");

                    Bundle config = new Bundle();
                    config.putString("FunctionName", (String) adapter.getItem(position));
                    config.putString("FunctionCode", adapter.getCode(position));
                    // The tab type comes from currentTab, which showTab sets, not from the grid's
                    // own index.
                    config.putString("FunctionType", tabTypes[currentTab]);
                    config.putBoolean("Custom", tabTypes[currentTab].equals("FinanceList"));
                    // Copies of the whole code and name lists go with the click, and position
                    // indexes into both arrays.
                    config.putStringArray("GroupCodeArray", adapter.getCodes().toArray(new String[0]));
                    config.putStringArray("GroupNameArray", adapter.getNames().toArray(new String[0]));
                    config.putInt("position", position);

                    message.putString("FunctionEvent", "OddFinanceListManager");
                    message.putBundle("Config", config);
                    host.doFunctionEvent(message);
                }
            });
            gridViews.add(gridView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here because getMarketRanking and getCustomGroups read configProperties when
        // onCreateView builds the grids.
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);
        currentTab = 0;
        String type = tabTypes[currentTab];
        new HashMap<>();
        new HashMap<>();
        gridViews = new ArrayList<View>();
        tabTitles = Arrays.asList(tabTitleResources);
        listAdapters = new ArrayList<RankingListAdapter>();
        // Saved state takes precedence; otherwise the MarketType entry of the base class's config
        // is used, defaulting to OD.
        if (savedInstanceState != null) {
            marketCode = savedInstanceState.getString("MarketCode");
        } else {
            marketCode = config.getString("MarketType", "OD");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        host.setActionBarVisible(true);
        rootView = inflater.inflate(LayoutIds.fragment_odd_section_tab_page, container, false);
        FunctionUtil.initLayout(activity, rootView);
        actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        backButton = actionBarView.findViewById(IdRes.actionbar_left);
        noteView = (TextView) rootView.findViewById(IdRes.note);

        ((DratetoActionBarButton) backButton).setText(getTextProperties(activity).getProperty("BACK", ""));
        DratetoTextView title = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
        title.setTextSize(ViewUtil.dpToPx(activity, 20));
        title.setGravity(Gravity.CENTER);
        title.setText("零股專區");

        // Pops the back stack, the same action onKeyDown takes for the back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // 16: show the custom view
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        // Must run before the pager adapter is made, since PagerTabAdapter keeps the gridViews
        // list built here.
        initGridViews();
        pagerAdapter = new PagerTabAdapter(gridViews, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        PagerSlidingTabStrip tabStrip = rootView.findViewById(IdRes.tabs);
        // Tab clicks and page changes both call showTab, so either way of switching updates
        // currentTab and the note.
        tabStrip.setOnTabListener(new PagerSlidingTabStrip.OnTabListener() {
            @Override
            public void onTabSelected(int position) {
                showTab(position);
            }
        });
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int position) {
                showTab(position);
            }
        });
        // Always opens on the ranking tab; the stored tab index is not read here.
        showTab(0);
        return rootView;
    }


    /**
     * Source order: the DRATETO custom list, then the SECURITIES list, then the CUSTOMER_Code and
     * CUSTOMER_Name config pair. The result maps each group code to its display name, in insertion
     * order.
     */
    protected LinkedHashMap<String, String> getCustomGroups() {
        // Filled in insertion order, so the tab lists groups in the order they are put here.
        LinkedHashMap<String, String> customGroups = new LinkedHashMap<String, String>();
        // the Drateto custom list first
        Bundle customListBundle = CustomListDb.getCustomListGroups(activity, EnumSet.CustomListType.DRATETO);

        // fall back to the securities list if the Drateto list is empty or null
        if (customListBundle == null || customListBundle.isEmpty()) {
            customListBundle = CustomListDb.getCustomListGroups(activity, EnumSet.CustomListType.SECURITIES);
        }

        if (customListBundle == null || customListBundle.isEmpty()) {
            // Names and codes pair up by index. The loop runs over the codes, so there must be at
            // least as many names as codes; the defaults give five pairs with codes 1 to 5.
            String strArry[] = configProperties.getProperty("CUSTOMER_Name", "自選群組一,自選群組二,自選群組三,自選群組四,自選群組五").split(",");
            String lblArry[] = configProperties.getProperty("CUSTOMER_Code", "1,2,3,4,5").split(",");

            for (int i = 0; i < lblArry.length; i++) {
                customGroups.put(lblArry[i], strArry[i]);
            }
        } else {
            for (String key : customListBundle.keySet()) {
                customGroups.put(key, customListBundle.getString(key));
            }
        }

        return customGroups;
    }

    /**
     * Index 0 is the ranking map and index 1 the custom groups, matching tabTypes and
     * tabTitleResources.
     */
    protected List<LinkedHashMap<String, String>> getTabGroups() {
        LinkedHashMap<String, String> rankingMap = getMarketRanking();
        LinkedHashMap<String, String> customGroup = getCustomGroups();
        ArrayList<LinkedHashMap<String, String>> tabGroups = new ArrayList<LinkedHashMap<String, String>>();

        tabGroups.add(rankingMap);
        tabGroups.add(customGroup);
        return tabGroups;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * With the default market OD, the keys read are OD_Name and OD_Code. The defaults give four
     * entries with codes 0 to 3. A repeated code keeps its first position but takes the later
     * name, so the map shrinks.
     */
    protected LinkedHashMap<String, String> getMarketRanking() {

        LinkedHashMap<String, String> rankingMap = new LinkedHashMap<String, String>();
        String strArry = configProperties.getProperty(marketCode + "_Name", "盤中零股單量排行,盤中零股總量排行,盤中零股成交價差排行,盤中零股成交價差%排行");
        String lblArry[] = configProperties.getProperty(marketCode + "_Code", "0,1,2,3").split(",");

        String str[] = strArry.split(",");
        for (int i = 0; i < lblArry.length; i++) {
            rankingMap.put(lblArry[i], str[i]);
        }

        return rankingMap;
    }


    @Override
    public void onResume() {
        super.onResume();
    }





    private class RankingListAdapter extends BaseAdapter {
        private List<String> names;
        private List<String> codes;

        /**
         * Builds two parallel lists from the map's entries in iteration order, so index i in names
         * and codes belongs to the same entry.
         */
        public RankingListAdapter(LinkedHashMap<String, String> mapData) {
            names = new ArrayList<String>();
            codes = new ArrayList<String>();
            for (Map.Entry<String, String> entry : mapData.entrySet()) {
                String key = entry.getKey();
                names.add(entry.getValue());
                codes.add(key);
            }
        }

        /**
         * Returns an empty string instead of throwing when the position is past the end.
         */
        public String getCode(int position) {
            if (codes != null && position < codes.size()) {
                return codes.get(position);
            } else
                return "";
        }

        public List<String> getCodes() {
            return codes;
        }

        public List<String> getNames() {
            return names;
        }

        @Override
        public int getCount() {
            if (names == null)
                return 0;
            else
                return names.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions give an empty string, matching getCode.
            if (names != null && position < names.size()) {
                return names.get(position);
            } else
                return "";
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever the list contents change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only inflation is skipped on reuse; colour, gravity, size and text are reapplied on
            // every call, so recycled views always show the current position.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common_v5, parent, false);
            }
            DratetoTextView item = (DratetoTextView) convertView.findViewById(IdRes.item);
            item.setTextColor(Color.BLACK);
            item.setBackgroundColor(Color.LTGRAY);
            item.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) item.getLayoutParams();
            param.height = (int) ViewUtil.dpToPx(activity, 36);
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;

            item.setTextSize(ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_font_size)));
            item.setText((String) getItem(position));

            item.invalidate();
            return convertView;
        }
    }

    /**
     * Serves the prebuilt grid views themselves as pages. instantiateItem attaches the stored
     * view, destroyItem detaches it, and isViewFromObject compares by identity.
     */
    private class PagerTabAdapter extends PagerAdapter {
        private List<View> pages;
        private List<String> titles;

        public PagerTabAdapter(ArrayList<View> pages, List<String> titles) {
            this.pages = pages;
            this.titles = titles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            // The same view instance is added each time a page is created, so destroyItem must
            // remove it first or the next add fails.
            container.addView(view, 0);
            return view;
        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }


    /**
     * Returns true for every key, so this fragment consumes all keys it receives; only the back
     * key has an effect.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getFragmentManager().popBackStack();
        }
        return true;
    }


}
