/*
 * Builds the easy-mode home screen. onCreateView first reads the screen height and the text
 * properties, then installs a custom action bar and inflates the main layout. It fills the titles
 * and labels with fitted text and finally sizes each section as a fraction of the screen height. A
 * nested pager adapter turns the comma-separated tab name list into top pager pages, choosing each
 * page's fragment class by name. onActivityCreated adds a TopAdFragment and a BargainingFragment
 * as child fragments into two containers of the inflated layout, and keeps any it finds already
 * present under their class-name tags. The fields screenHeight, tabNames and pageCount are shared
 * by view setup, sizing and the adapter.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoViewPager;

/**
 * Keeps the view references found in onCreateView so that adjustLayoutHeights can resize them
 * afterwards, and keeps the two child fragments added in onActivityCreated.
 */
public class HomePageFragment extends BaseFragment {
    private BaseFragment centerFragment;
    private BaseFragment bottomFragment;
    private View actionBarView;
    private RelativeLayout rightButton;
    private Button leftButton;
    private View contentView;
    private DratetoViewPager topPager;
    private FrameLayout centerFragmentContainer;
    private FrameLayout bottomFragmentContainer;
    private TextView centerTitle, todayTrendTitle, tabLeftLabel, tabCenterLabel, tabRightLabel,
            pointEventTitle;
    private TextView bargainingChipTitle, largeThreePersonLabel, tradingIndexNotYetLabel,
            optionNotYetLabel,
            marginBalanceLabel, paperBalanceLabel;
    private LinearLayout productDataLayout;
    /**
     * Screen height from ViewUtil, truncated to int and set at the start of onCreateView;
     * adjustLayoutHeights divides it, so it must be set before that call.
     */
    private int screenHeight;
    private HomePagerAdapter pagerAdapter;
    /**
     * Fixed page count for the top pager. getItem takes the position modulo this value, so
     * tabNames must hold at least this many entries for its lookup to stay in range.
     */
    private int pageCount = 2;
    /**
     * Split from the EasyHomeTop text property in onCreateView; the default gives the two names
     * Investment and Advertising.
     */
    private String[] tabNames;

    /**
     * Sets a fixed height on each section as an integer fraction of screenHeight, so the sections
     * scale with the device rather than with their content. It must run after screenHeight is set
     * and after every view it touches has been found. Example: with screenHeight 1920, the pager
     * gets 320, each 1/14 row gets 137, the center container 560, the bottom container 640 and
     * each 1/23 row 83.
     */
    private void adjustLayoutHeights() {
        // Top pager height: 1/6
        ViewGroup.LayoutParams params = topPager.getLayoutParams();
        params.height = screenHeight / 6;
        topPager.setLayoutParams(params);

        // Product data row height: 1/14
        params = productDataLayout.getLayoutParams();
        params.height = screenHeight / 14;
        productDataLayout.setLayoutParams(params);

        // Center fragment height: 7/24
        params = centerFragmentContainer.getLayoutParams();
        // Multiplying before dividing keeps precision in integer math: with a height of 1000,
        // 1000*7/24 gives 291, whereas 1000/24*7 would give 287.
        params.height = screenHeight * 7 / 24;
        centerFragmentContainer.setLayoutParams(params);

        // Bottom fragment height: 1/3
        params = bottomFragmentContainer.getLayoutParams();
        params.height = screenHeight / 3;
        bottomFragmentContainer.setLayoutParams(params);

        // Today trend title: 1/23
        params = ((RelativeLayout) contentView.findViewById(IdRes.todaytrend_rowlayout)).getLayoutParams();
        // The row is looked up by id again for each call. The cast must match the real view type
        // in the layout, or a ClassCastException is thrown.
        params.height = screenHeight / 23;
        ((RelativeLayout) contentView.findViewById(IdRes.todaytrend_rowlayout)).setLayoutParams(params);

        // Bargaining chip row: 1/14
        params = ((LinearLayout) contentView.findViewById(IdRes.bargaining_row_layout)).getLayoutParams();
        params.height = screenHeight / 14;
        ((LinearLayout) contentView.findViewById(IdRes.bargaining_row_layout)).setLayoutParams(params);

        // Point event layout: 1/23
        params = ((RelativeLayout) contentView.findViewById(IdRes.point_event_layout)).getLayoutParams();
        params.height = screenHeight / 23;
        ((RelativeLayout) contentView.findViewById(IdRes.point_event_layout)).setLayoutParams(params);

        // News layout 1: 1/14
        params = ((RelativeLayout) contentView.findViewById(IdRes.news1_layout)).getLayoutParams();
        params.height = screenHeight / 14;
        ((RelativeLayout) contentView.findViewById(IdRes.news1_layout)).setLayoutParams(params);

        // News layout 2: 1/14
        params = ((RelativeLayout) contentView.findViewById(IdRes.news2_layout)).getLayoutParams();
        params.height = screenHeight / 14;
        ((RelativeLayout) contentView.findViewById(IdRes.news2_layout)).setLayoutParams(params);
    }

    /**
     * Maps a tab name to a fragment by exact, case-sensitive match: Investment gives
     * TopClFragment, Advertising gives TopAdFragment, and any other name falls back to a plain
     * BaseFragment. That includes a name with spaces left around it by the comma split.
     */
    private BaseFragment createTabFragment(String tabName) {
        if (tabName.equals("Investment"))
            return new TopClFragment();
        else if (tabName.equals("Advertising"))
            return new TopAdFragment();
        else
            return new com.drateto.function.BaseFragment();
    }

    /**
     * Supplies the top pager pages. FragmentPagerAdapter calls getItem only when it has no
     * fragment for a position yet. The adapter reads the outer pageCount and tabNames fields, so
     * both must be set before it is attached.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {
        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int pagePosition) {
            // The modulo keeps the index within pageCount. With pageCount 2, position 1 reads
            // tabNames[1] and position 0 reads tabNames[0].
            BaseFragment fragment = createTabFragment(tabNames[pagePosition % pageCount]);
            // The bundle is empty, but setting it makes getArguments return a bundle instead of
            // null inside the page.
            Bundle bundle = new Bundle();
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * The child fragments are added here rather than in onCreateView's body, because their
     * containers fragmentLayoutCenter1 and viewpagerCenter2 belong to the layout inflated there.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();

        // Center fragment
        centerFragment = (BaseFragment) fragmentManager.findFragmentByTag(TopAdFragment.class.getName());
        // The lookup by class-name tag finds a fragment the child manager has already restored,
        // for example after recreation, so that no second copy is added over it.
        if (centerFragment == null) {
            centerFragment = new TopAdFragment();
            Bundle centerArgs = new Bundle();
            centerFragment.setArguments(centerArgs);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The tag given here is the class name used by the lookup above, which keeps the two
            // in step.
            transaction.add(
                    IdRes.fragmentLayoutCenter1,
                    centerFragment,
                    centerFragment.getClass().getName()
            );
            // commitAllowingStateLoss lets the add go through even after state has been saved; the
            // add may then be missing from the saved state.
            transaction.commitAllowingStateLoss();
        } else {
            Fragment.instantiate(activity, centerFragment.getClass().getName(), new Bundle());
        }

        // Bottom fragment
        bottomFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(BargainingFragment.class.getName());
        // The same find-or-add rule as the center fragment, here with the BargainingFragment class
        // name as the tag and viewpagerCenter2 as the container.
        if (bottomFragment == null) {
            bottomFragment = new BargainingFragment();
            Bundle bottomArgs = new Bundle();
            bottomFragment.setArguments(bottomArgs);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(
                    IdRes.viewpagerCenter2,
                    bottomFragment,
                    bottomFragment.getClass().getName()
            );
            transaction.commitAllowingStateLoss();
        } else {
            Fragment.instantiate(activity, bottomFragment.getClass().getName(), new Bundle());
        }
    }

    /**
     * Runs in a fixed order. The properties are read first because tabNames and the labels use
     * them. The pager adapter is set up next, since it needs tabNames. The labels follow, and
     * adjustLayoutHeights comes last because it needs every view reference found above.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup empty, Bundle savedInstanceState) {
        screenHeight = (int) ViewUtil.getScreenHeight(activity);
        ViewUtil.getScreenWidth(activity);
        textProperties = PropertyLoader.getTextProperties(activity);
        configProperties = PropertyLoader.getConfigProperties(activity);
        // Defaults to two names when the property is missing. Each element keeps any spaces around
        // it, and createTabFragment compares names exactly.
        tabNames = textProperties.getProperty("EasyHomeTop", "Investment,Advertising").split(",");

        // Action bar setup
        actionBarView = inflater.inflate(LayoutIds.easy_homepage_actionbar_layout, empty, false);
        // Shows the inflated custom view in place of the home icon and the default background.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        leftButton = (Button) actionBarView.findViewById(IdRes.easy_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        centerTitle = (TextView) actionBarView.findViewById(IdRes.easy_action_center_title);
        // The title is fitted to a third of the screen width at 18dp; the section titles below use
        // 12dp, and the data labels use a fifth of the width.
        ViewUtil.setFittedText(
                centerTitle,
                "股市小幫手",
                (int) ViewUtil.getScreenWidth(activity) / 3,
                (int) ViewUtil.dpToPx(activity, 18)
        );

        rightButton = (RelativeLayout) actionBarView.findViewById(IdRes.easy_right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Main layout setup
        contentView = inflater.inflate(LayoutIds.easy_homepage_main_layout, empty, false);
        topPager = (DratetoViewPager) contentView.findViewById(IdRes.viewpagerTop);
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        // Uses the child fragment manager, so the pager pages are kept by this fragment's own
        // manager.
        topPager.setAdapter(pagerAdapter);

        // Setup titles and text
        todayTrendTitle = (TextView) contentView.findViewById(IdRes.homepage_today_trend);
        ViewUtil.setFittedText(
                todayTrendTitle,
                "當日走勢",
                (int) ViewUtil.getScreenWidth(activity) / 3,
                (int) ViewUtil.dpToPx(activity, 12)
        );

        tabLeftLabel = (TextView) contentView.findViewById(IdRes.trendtabL);
        tabCenterLabel = (TextView) contentView.findViewById(IdRes.trendtabC);
        tabRightLabel = (TextView) contentView.findViewById(IdRes.trendtabR);

        // Each label text comes from textProperties by key, with the literal as fallback when the
        // key is missing.
        ViewUtil.setFittedText(
                tabRightLabel,
                textProperties.getProperty("SimpleA00", "加權指"),
                (int) ViewUtil.getScreenWidth(activity) / 5,
                (int) ViewUtil.dpToPx(activity, 12)
        );
        ViewUtil.setFittedText(
                tabCenterLabel,
                textProperties.getProperty("SimpleTXF", "台指近"),
                (int) ViewUtil.getScreenWidth(activity) / 5,
                (int) ViewUtil.dpToPx(activity, 12)
        );
        ViewUtil.setFittedText(
                tabLeftLabel,
                textProperties.getProperty("SimpleOTC00", "櫃買指"),
                (int) ViewUtil.getScreenWidth(activity) / 5,
                (int) ViewUtil.dpToPx(activity, 12)
        );

        productDataLayout = (LinearLayout) contentView.findViewById(IdRes.today_productdata);

        // Fragment containers
        centerFragmentContainer = (FrameLayout) contentView.findViewById(IdRes.fragmentLayoutCenter1);
        // These two containers receive the child fragments added in onActivityCreated.
        bottomFragmentContainer = (FrameLayout) contentView.findViewById(IdRes.viewpagerCenter2);

        // Bargaining chip setup
        bargainingChipTitle = (TextView) contentView.findViewById(IdRes.homepage_bargaining_chip);
        ViewUtil.setFittedText(
                bargainingChipTitle,
                "大盤籌碼總覽",
                (int) ViewUtil.getScreenWidth(activity) / 3,
                (int) ViewUtil.dpToPx(activity, 12)
        );

        largeThreePersonLabel = (TextView) contentView.findViewById(IdRes.barthree_large);
        tradingIndexNotYetLabel = (TextView) contentView.findViewById(IdRes.bartaiindex_never);
        optionNotYetLabel = (TextView) contentView.findViewById(IdRes.bartaichan_never);
        marginBalanceLabel = (TextView) contentView.findViewById(IdRes.barfinance_together);
        paperBalanceLabel = (TextView) contentView.findViewById(IdRes.barpage_together);

        ViewUtil.setFittedText(
                largeThreePersonLabel,
                textProperties.getProperty("ThreePerson", "三大法人"),
                (int) ViewUtil.getScreenWidth(activity) / 5,
                (int) ViewUtil.dpToPx(activity, 12)
        );
        ViewUtil.setFittedText(
                tradingIndexNotYetLabel,
                textProperties.getProperty("TXFnotyet", "台指未平倉"),
                (int) ViewUtil.getScreenWidth(activity) / 5,
                (int) ViewUtil.dpToPx(activity, 12)
        );
        ViewUtil.setFittedText(
                optionNotYetLabel,
                textProperties.getProperty("A00notyet", "台權未平倉"),
                (int) ViewUtil.getScreenWidth(activity) / 5,
                (int) ViewUtil.dpToPx(activity, 12)
        );
        ViewUtil.setFittedText(
                marginBalanceLabel,
                textProperties.getProperty("TogCoinMore", "融資餘額"),
                (int) ViewUtil.getScreenWidth(activity) / 5,
                (int) ViewUtil.dpToPx(activity, 12)
        );
        ViewUtil.setFittedText(
                paperBalanceLabel,
                textProperties.getProperty("TogPaperMore", "融券餘額"),
                (int) ViewUtil.getScreenWidth(activity) / 5,
                (int) ViewUtil.dpToPx(activity, 12)
        );

        pointEventTitle = (TextView) contentView.findViewById(IdRes.homepage_point_event);
        ViewUtil.setFittedText(
                pointEventTitle,
                "重點事件",
                (int) ViewUtil.getScreenWidth(activity) / 3,
                (int) ViewUtil.dpToPx(activity, 12)
        );

        TextView news1 = (TextView) contentView.findViewById(IdRes.home_news1);
        TextView news2 = (TextView) contentView.findViewById(IdRes.home_news2);

        // Adjust layout heights
        adjustLayoutHeights();

        // Only the main content is returned; the action bar view was installed directly through
        // setCustomView.
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
