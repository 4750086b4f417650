/*
 * Shows a set of menus as swipeable tabs, each page a grid of items read from configuration
 * properties, and turns a tap on an item into a function event for the host. onCreate reads the
 * menu codes and names and, for each menu, its item names. onCreateView needs those arrays: it
 * builds one GridView and DecisionGridAdapter per menu code, puts the grids in a ViewPager behind
 * a tab strip and selects the starting tab. selectTab loads the chosen tab's item codes and labels
 * into shared fields that the click handler reads. Subclasses supply the column count, item
 * layout, colors and per-row styling.
 */
package com.drateto.function;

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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public abstract class BaseDecisionFrame extends BaseFragment {
    private View rootView;
    /**
     * Index of the tab whose itemCodes and itemLabels are loaded; the click handler also uses it
     * to pick the row of itemNames.
     */
    protected int selectedTab;
    /**
     * One adapter per menu, index-aligned with menuCodes and gridViews; filled in onCreateView,
     * not in onCreate.
     */
    protected ArrayList<DecisionGridAdapter> gridAdapters;
    private ArrayList<View> gridViews;
    private ArrayList<String> tabTitles;
    private ViewPager viewPager;
    private TabPagerAdapter tabPagerAdapter;
    /**
     * Stays 0 in this class, so every new instance starts on the first tab.
     */
    private int initialTab = 0;
    protected String[] menuNames;
    protected String[] menuCodes;
    /**
     * itemLabels and itemCodes hold only the selected tab's entries and are rewritten by
     * selectTab, while itemNames keeps one row per menu code for all tabs.
     */
    protected String[] itemLabels;
    protected String[][] itemNames;
    protected String[] itemCodes;
    protected DecisionFrameListener tabListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String menuNameKey;
        String menuCodeKey;
        if (GlobalConfig.isSimulatedMode()) {
            menuNameKey = "MENU_NSW_Name";
            menuCodeKey = "MENU_NSW_Code";
        } else {
            menuNameKey = "MENU_I15_Name2";
            menuCodeKey = "MENU_I15_Code2";
        }
        // menuCodes and menuNames are read as parallel comma lists: tab i shows menuNames[i] as
        // its title over the grid built for menuCodes[i], so a value of "A,B" gives two tabs.
        menuCodes = configProperties.getProperty(menuCodeKey).split(",");
        menuNames = configProperties.getProperty(menuNameKey).split(",");
        itemNames = new String[menuCodes.length][];
        for (int i = 0; i < menuCodes.length; i++) {
            // Each menu's names come from its code plus "_Name2", so code "A" reads "A_Name2". If
            // reading and splitting that as text throws, the raw stored value is cast to a
            // String[] instead, so the key may hold an array directly.
            try {
                itemNames[i] = configProperties.getProperty(menuCodes[i] + "_Name2").split(",");
            } catch (Exception e) {
                itemNames[i] = (String[]) configProperties.get(menuCodes[i] + "_Name2");
            }
        }

        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();
        selectedTab = preferenceStore.getInt("DECISION_TAB_INDEX", 0);
        gridAdapters = new ArrayList<>();
        // The stored tab index is replaced by the initial tab.
        selectedTab = initialTab;
    }

    /**
     * Tab items come from the keys code+"_Code2" and code+"_Item2", with the same array fallback
     * as onCreate. Their entries must line up with itemNames[tabIndex], because the click handler
     * indexes all three by the same position. This method uses viewPager and gridViews, so it can
     * only run after onCreateView.
     */
    public void selectTab(int tabIndex) {
        selectedTab = tabIndex;
        try {
            itemCodes = configProperties.getProperty(menuCodes[tabIndex] + "_Code2").split(",");
        } catch (Exception e) {
            itemCodes = (String[]) configProperties.get(menuCodes[tabIndex] + "_Code2");
        }
        try {
            itemLabels = configProperties.getProperty(menuCodes[tabIndex] + "_Item2").split(",");
        } catch (Exception e) {
            itemLabels = (String[]) configProperties.get(menuCodes[tabIndex] + "_Item2");
        }

        // Moving the pager here keeps it in step when selectTab is called directly rather than
        // from a page change.
        viewPager.setCurrentItem(tabIndex);
        ((GridView) gridViews.get(tabIndex)).setAdapter(gridAdapters.get(tabIndex));
        gridAdapters.get(tabIndex).notifyDataSetChanged();

        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();
        // The tab index is written under "BaseDecisionFrameTAB", which is a different key from the
        // one onCreate reads.
        preferenceStore.putInt("BaseDecisionFrameTAB", tabIndex);
        // The listener is optional; when set, it receives the selected grid, its adapter and the
        // tab index after the data is loaded.
        if (this.tabListener != null) {
            this.tabListener.onTabSelected(gridViews.get(selectedTab), gridAdapters.get(selectedTab), selectedTab);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {

        host.setMenuEnabled(true);
        rootView = inflator.inflate(LayoutIds.fragment_common_list, container, false);
        rootView.setBackgroundColor(getPageBackgroundColor());
        viewPager = (ViewPager) rootView.findViewById(IdRes.viewpager);
        gridViews = new ArrayList<>();

        // Adapter i is told its index, so it serves row i of itemNames; its grid and adapter are
        // added at the same index to the two lists.
        for (int i = 0; i < menuCodes.length; i++) {
            GridView gridView = new GridView(activity);
            // A cache color hint of 0 is transparent, so scrolling does not paint a solid fill
            // behind the items.
            gridView.setCacheColorHint(0);
            DecisionGridAdapter gridAdapter = new DecisionGridAdapter();
            gridAdapter.setPosition(i);
            gridAdapters.add(gridAdapter);
            gridView.setNumColumns(getColumnCount());
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // The position indexes the arrays of the selected tab, so this relies on selectTab
                // having loaded the tab being tapped. The host gets an outer bundle naming the
                // event and a nested "Config" bundle with the item's label, code, name and source.
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "WebAfterView");
                    Bundle config = new Bundle();
                    config.putString("functionItem", itemLabels[position]);
                    config.putString("functionID", itemCodes[position]);
                    config.putString("functionName", itemNames[selectedTab][position]);
                    config.putString("eventFrom", "BaseDecisionFrame");
                    bundle.putBundle("Config", config);
                    host.doFunctionEvent(bundle);
                }
            });
            gridView.setContentDescription("GridView");
            gridViews.add(gridView);
        }

        tabTitles = new ArrayList<>();
        // Tab titles must not outnumber menuCodes, because the pager counts pages by titles but
        // fetches views from gridViews.
        for (int i = 0; i < menuNames.length; i++) {
            tabTitles.add(menuNames[i]);
        }

        tabPagerAdapter = new TabPagerAdapter(gridViews, tabTitles);
        viewPager.setAdapter(tabPagerAdapter);

        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) rootView.findViewById(IdRes.tabs);
        tabStrip.setViewPager(viewPager);
        // Only onPageSelected does work. It calls selectTab with the new position, so paging to a tab also
        // reloads itemCodes and itemLabels.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int position) {
            }

            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Loads the codes and labels of the starting tab, so a tap works before any page change.
        selectTab(selectedTab);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        if (this.tabListener != null) {
            this.tabListener.onVisibilityChanged(isVisibleToUser);
        }
    }

    protected abstract int getColumnCount();

    protected abstract int getItemLayoutRes();

    protected abstract AbsListView.LayoutParams getItemLayoutParams();

    protected abstract int getItemTextColor();

    /**
     * The adapter passes the item position, so colors can vary by row.
     */
    protected abstract int getItemBackgroundColor(int i);

    protected abstract int getPageBackgroundColor();

    /**
     * Runs after the adapter has set the text colors, so a subclass can override any of them on
     * the whole row.
     */
    protected abstract void styleItemView(View view, int i);

    public interface DecisionFrameListener {
        void onTabSelected(View view, BaseAdapter baseAdapter, int i);

        void onVisibilityChanged(boolean z);
    }

    /**
     * Serves one menu's item names, the row of itemNames chosen by position; the position defaults
     * to 0 until setPosition is called.
     */
    protected class DecisionGridAdapter extends BaseAdapter {
        private int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        public int getCount() {
            // Returns 0 before onCreate has filled itemNames.
            if (itemNames == null) {
                return 0;
            }
            return itemNames[position].length;
        }

        public Object getItem(int position) {
            return itemNames[this.position][position];
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View view, ViewGroup parent) {
            View rootView;
            if (view == null) {
                // A recycled view is reused as is; only a null view is inflated from the subclass
                // layout.
                rootView = activity.getLayoutInflater().inflate(getItemLayoutRes(), parent, false);
            } else {
                rootView = view;
            }

            TextView textView = (TextView) rootView.findViewById(IdRes.item);
            textView.setTextColor(getItemTextColor());
            textView.setBackgroundColor(getItemBackgroundColor(position));
            rootView.setContentDescription((String) getItem(position));

            String ellipsizedText = (String) getItem(position);
            // The text may use at most half the screen width minus 10dp; for example, on a 1080px
            // screen at a density of 3, that is 540 - 30 = 510px.
            int maxWidth = (int) ((ViewUtil.getScreenWidth(activity) / 2.0f) - ViewUtil.dpToPx(activity, 10));
            // The integer resource is taken as a dp value and converted to pixels before being
            // handed to the auto-size helper.
            float textSize = ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_font_size));
            ViewUtil.setAutoSizeText(textView, ellipsizedText, maxWidth, textSize);

            ImageView arrowView = (ImageView) rootView.findViewById(IdRes.arrow);
            arrowView.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 16);
            arrowView.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);

            styleItemView(rootView, position);
            // Layout params are set last, so every row gets the size the subclass chooses, whether
            // the view was new or recycled.
            rootView.setLayoutParams(getItemLayoutParams());

            return rootView;
        }
    }

    /**
     * Pages are the prebuilt grids. Instantiating a page only adds its view to the pager and
     * destroying one removes it, so the grids and their adapters survive paging.
     */
    private class TabPagerAdapter extends PagerAdapter {
        private ArrayList<String> titles;
        private ArrayList<View> views;

        public TabPagerAdapter(ArrayList<View> views, ArrayList<String> tabTitles) {
            this.views = views;
            this.titles = tabTitles;
        }

        public int getCount() {
            if (views == null) {
                return 0;
            }
            // The page count follows the number of titles, taken from menuNames.
            return titles.size();
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself as the page key, so a plain identity check
            // matches them.
            return arg0 == arg1;
        }

        public void destroyItem(ViewGroup view, int position, Object arg2) {
            view.removeView((View) views.get(position));
        }

        public Object instantiateItem(ViewGroup container, int position) {
            container.addView((View) views.get(position), 0);
            return views.get(position);
        }

        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }
    }
}
