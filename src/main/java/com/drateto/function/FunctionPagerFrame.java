/*
 * Shows one page per function code in a swipeable pager with a row of dot indicators, the page
 * list coming from the FunctionArray argument or from saved state. createPage maps each code to a
 * page fragment and gives it the composite, Area, FunctionCode and Medium arguments. A selected
 * stock is kept in currentStock and delivered only to the current page, and only after a child's
 * first request-1 result clears firstLoad; switching to a stock with another code rebuilds the
 * pages from FunctionUtil.getFunctionCodes. Page changes reach the parent as request 109 with the
 * Area and the new position.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.PageCallback;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoViewPager;

import java.util.ArrayList;

public class FunctionPagerFrame extends BaseFragment {

    /**
     * Parallel to pageFragments: the code at index i names page i, gives its title and is what
     * request-1 results are matched against.
     */
    private String[] functionCodes;
    private DratetoViewPager viewPager;
    private RelativeLayout emptyView;
    private View rootView;
    /**
     * Holds the results of createPage, so BaseFragment must implement PageCallback for these adds
     * to compile.
     */
    private ArrayList<PageCallback> pageFragments;
    private FunctionPagerAdapter pagerAdapter;
    private ImageView[] indicatorViews = null;
    /**
     * Read in onCreate, updated by page changes, saved in onSaveInstanceState and applied to the
     * pager in onResume.
     */
    private  int currentPosition;

    private ViewPager.OnPageChangeListener pageChangeListener;
    private  STKItem currentStock;
    /**
     * True until the first request-1 result; while true, onItemSelected2 only stores the stock and
     * onDataLoaded does nothing.
     */
    private boolean firstLoad = true;
    /**
     * Set when a stock change rebuilds the pages and cleared when the current page reports back or
     * when the rebuild yields no pages.
     */
    private boolean pendingRefresh = false;
    private class FunctionPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;
        private ArrayList<PageCallback> pages;
        private String[] titles;


        public FunctionPagerAdapter(FragmentManager fm, ArrayList<PageCallback> fragments, String[] titles) {
            super(fm);
            fragmentManager = fm;
            // The adapter keeps its own list, so later changes to pageFragments reach it only
            // through updatePages.
            pages = new ArrayList<>();
            for (PageCallback fragment : fragments) {
                pages.add(fragment);
            }
            this.titles = titles;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and re-create every page item rather
            // than keep the existing ones.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            if (pages==null) {
                return 0;
            }
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are looked up as "Simple_" plus the code, e.g. code NewsList reads key
            // Simple_NewsList, and are empty when the key is missing.
            return textProperties.getProperty("Simple_" + titles[position], "");
        }

        @Override
        public Fragment getItem(int position) {
            if (pages==null) {
                return null;
            }
            // Returns the fragment built by createPage rather than creating one here.
            return pages.get(position).getDetailFragment();
        }

        public void updatePages(ArrayList<PageCallback> fragments, String[] titles) {
            this.titles = titles;
            if (pages!=null) {
                // The previous page fragments are removed from the manager before the list is
                // replaced, so it no longer holds them.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for(PageCallback page : pages) {
                    ft.remove(page.getDetailFragment());
                }
                ft.commitAllowingStateLoss();
            }
            pages.clear();
            pages.addAll(fragments);
        }
    }

    /**
     * The StockNewsList case takes the text after the first underscore as SubClass and reads the
     * title under the full code; for example StockNewsList_X gives SubClass X. A code with no
     * match gets a plain BaseFragment.
     */
    private BaseFragment createPage(String code, int area) {
        BaseFragment page = null;
        Bundle b = new Bundle();
        if (code.startsWith("StockNewsList")) {
            String subClass = code.split("_")[1];
            page = new StockNewsListFragment();
            b.putString("Title", textProperties.getProperty(code));
            b.putString("SubClass", subClass);
        } else if (code.equals("DetailQuoteFrame")) {
            page = new DetailQuoteFrame2();
        } else if (code.equals("AlertNotification")) {
            page = new AlertConditionFragment2();
        } else if (code.equals("TransactionDetail")) {
            page = new TransactionDetailFragment2();
        } else if (code.equals("DealVolFrame")) {
            page = new DealVolumeFragment3();
        } else if (code.equals("BestFiveFrame")) {
            page = new BestFiveFragment2();
        } else if (code.equals("NewsList")) {
            page = new StockNewsListFragment();
        } else if (code.equals("TrendAnalysis")) {
            page = new TrendAnalysisFragment2();
        } else if (code.equals("FinanceAnalysis")) {
            page = new FinanceAnalysisFragment2();
        } else if (code.equals("Fund")) {
            page = new FundAnalysisFragment();
        } else if (code.equals("SecuritiesStock")) {
            page = new SecuritiesStockFragment();
        } else if (code.equals("SecuritiesIndex")) {
            page = new SecuritiesIndexFragment();
        } else if (code.equals("LegalPerson")) {
            page = new LegalPersonFragment();
        } else if (code.equals("BuySellAbility")) {
            page = new BuySellAbilityFragment();
        } else if (code.equals("TechniqueDiagram")) {
            page = new ChartPage();
        } else if (code.equals("RTDiagram")) {
            page = new RTDiagramFragment();
        } else if (code.equals("NoteBook")) {
            page = new StockNoteFragment();
        } else if (code.equals("PiecemealDeal")) {
            page = new ItemDetailFragment();
        } else if (code.equals("UpDownRank")) {
            page = new RankingFragment();
            b.putString("RankTabCode", code);
        } else if (code.equals("UpDownFiveMinute")) {
            page = new RankingFragment();
            b.putString("RankTabCode", code);
        } else {
            page = new BaseFragment();
        }
        // These arguments are added to every page, whichever type was chosen.
        b.putBoolean("Composite", true);
        b.putInt("Area", area);
        b.putString("FunctionCode", code);
        b.putBoolean("Medium", config.getBoolean("Medium"));
        page.setArguments(b);
        return page;
    }

    private void buildIndicators() {
        LinearLayout container = (LinearLayout) rootView.findViewById(IdRes.indicator);
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        if(functionCodes == null || functionCodes.length == 0) return;

        indicatorViews = new ImageView[functionCodes.length];

        // One LayoutParams object is shared by every dot: 8 dp square with 4 dp on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)ViewUtil.dpToPixel(activity,8),(int)ViewUtil.dpToPixel(activity,8));

        for (int i = 0; i < functionCodes.length; i++) {
            ImageView imageView = new ImageView(activity);
            imageView.setBackgroundResource(DrawableRes.finance_list_viewpager_shape);
            params.leftMargin = (int)ViewUtil.dpToPixel(activity,4);
            params.rightMargin = (int)ViewUtil.dpToPixel(activity,4);
            imageView.setLayoutParams(params);
            indicatorViews[i] = imageView;
            container.addView(indicatorViews[i]);
        }
    }

    /**
     * Every dot gets the gray shape and then the current item's dot gets the pager shape; with
     * three codes and item 1 current, dots 0 and 2 stay gray.
     */
    private void updateIndicators() {
        if(functionCodes == null || functionCodes.length == 0 || indicatorViews == null) return;

        for (int i = 0; i < functionCodes.length; i++) {
            indicatorViews[i].setImageResource(DrawableRes.shape_gray);
        }
        indicatorViews[viewPager.getCurrentItem()].setImageResource(DrawableRes.finance_list_viewpager_shape);
    }

    @Override
    public void onItemSelected2(STKItem item) {
        // A change counts only when both the old and new stock are non-null and their codes
        // differ, so the first selection never rebuilds the pages.
        boolean different = false;
        if (currentStock != null) {
            if (item != null && !currentStock.code.equals(item.code)) {
                different = true;
            }
        }

        currentStock = item;

        if (firstLoad) {
            return;
        }

        if (!different) {
            return;
        }

        pendingRefresh = true;
        pageFragments.clear();
        // The new code list depends on both this frame's Area and the newly selected stock.
        functionCodes = FunctionUtil.getFunctionCodes(activity, config.getInt("Area"), item);
        if(functionCodes != null) {
            for (String code : functionCodes) {
                pageFragments.add(createPage(code, config.getInt("Area")));
            }
        }
        // With no pages nothing will report back, so pendingRefresh is cleared and the
        // not-supported view is shown; runOnUiThread runs at once when already on the UI thread
        // and posts otherwise.
        if (pageFragments.isEmpty()) {
            pendingRefresh = false;
            if (emptyView.getVisibility()!=View.VISIBLE) {
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
           }
        } else {
            if (emptyView.getVisibility()!=View.INVISIBLE) {
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }

        // The indicators are rebuilt because the number of codes may have changed.
        pagerAdapter.updatePages(pageFragments, functionCodes);
        pagerAdapter.notifyDataSetChanged();
        buildIndicators();
        updateIndicators();
    }

    /**
     * Request 1 is a page reporting it loaded, 2 turns swiping on or off, 11 goes to the current
     * page's fragment, and every other code goes to the parent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (firstLoad || pendingRefresh) {
                // A first result from another page (an off-screen one) still ends the first load: the current
                // page, whose data-loaded calls were dropped until now, gets the stock and loads.
                if (firstLoad && !data.getStringExtra("FunctionCode").equals(functionCodes[viewPager.getCurrentItem()])) {
                    firstLoad = false;
                    pageFragments.get(viewPager.getCurrentItem()).onItemSelected2(currentStock);
                    pageFragments.get(viewPager.getCurrentItem()).onDataLoaded();
                }
                firstLoad = false;

                // Example: codes A and B with page 0 current. During the first load a result from
                // B takes the branch above and loads A, while a result from A skips it and loads A
                // here, so A is loaded once either way.
                if (data.getStringExtra("FunctionCode").equals(functionCodes[viewPager.getCurrentItem()])) {
                    if (pendingRefresh) {
                        pendingRefresh = false;
                    }
                    pageFragments.get(viewPager.getCurrentItem()).onItemSelected2(currentStock);
                    pageFragments.get(viewPager.getCurrentItem()).onDataLoaded();
                }
            }
        } else if (requestCode == 2) {
            // Swiping stays enabled when the Scroll extra is missing.
            boolean scrollEnable = data.getBooleanExtra("Scroll", true);
            viewPager.setPagingEnabled(scrollEnable);
        } else if (requestCode == 11) {
            pageFragments.get(viewPager.getCurrentItem()).getDetailFragment().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 110) {
            getParentFragment().onActivityResult(requestCode, resultCode, data);
        } else {
            getParentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState==null) {
            // The Area used for pages always comes from the arguments, only the codes and position
            // from saved state.
            functionCodes = config.getStringArray("FunctionArray");
            currentPosition = config.getInt("ViewPagerPosition");
        } else {
            functionCodes = savedInstanceState.getStringArray("FunctionArray");
            currentPosition = savedInstanceState.getInt("ViewPagerPosition");
        }

        // Pages are built once, so a repeated onCreate call does not add a second set.
        if(pageFragments==null){
            pageFragments = new ArrayList<>();
            for (String code : functionCodes) {
                pageFragments.add(createPage(code, config.getInt("Area")));
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.fragment_stock_detail_frame_v3_page,
                container, false);

        // The not-supported view is found by tag and its text size is set in pixels converted from
        // 16 dp.
        emptyView = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");
        ((TextView) emptyView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPixel(activity, 16));
        ((TextView) emptyView.findViewWithTag("Text")).setText(textProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
        viewPager = (DratetoViewPager) rootView.findViewById(IdRes.viewpager);

        // The adapter is built once and reused when the view is re-created.
        if(pagerAdapter==null) {
            pagerAdapter = new FunctionPagerAdapter(getChildFragmentManager(), pageFragments, functionCodes);
        }

        viewPager.setAdapter(pagerAdapter);
        buildIndicators();
        updateIndicators();

        // Created here but installed only in onResume.
        pageChangeListener = new ViewPager.OnPageChangeListener() {

            // Unlike onDataLoaded, a page change loads the new page even during the first load;
            // the parent is then sent request 109 with Area and ViewPagerPosition.
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                if (!pageFragments.isEmpty()) {
                    pageFragments.get(position).onItemSelected2(currentStock);
                    pageFragments.get(position).onDataLoaded();
                }

                updateIndicators();

                Intent r = new Intent();
                r.putExtra("Area", config.getInt("Area"));
                r.putExtra("ViewPagerPosition", position);
                getParentFragment().onActivityResult(109, 0, r);
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        return rootView;
    }

    @Override
    public void onPairSelected(STKItem item1, STKItem item2) {
        // Only the page currently shown gets the pair.
        if (!pageFragments.isEmpty()) {
            pageFragments.get(viewPager.getCurrentItem()).onPairSelected(item1, item2);
        }
    }

    @Override
    public void onDataLoaded() {
        if (firstLoad) {
            return;
        }

        if (!pageFragments.isEmpty()) {
            pageFragments.get(viewPager.getCurrentItem()).onDataLoaded();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The saved position is applied before the listener is installed, so this jump does not
        // run onPageSelected or send request 109.
        viewPager.setCurrentItem(currentPosition);
        viewPager.setOnPageChangeListener(pageChangeListener);
        updateIndicators();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys as the arguments, so onCreate reads either source the same way.
        outState.putStringArray("FunctionArray", functionCodes);
        outState.putInt("ViewPagerPosition", currentPosition);
    }
}
