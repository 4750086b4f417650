package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.event;
import static com.dralavia.DetailOptionsStockInfoPagesTest.itemSet;
import static com.dralavia.DetailOptionsStockInfoPagesTest.quote;
import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.widget.FinanceListExpanableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the detail and option pages: pushed quotes, the calculators, the notebook. */
@RunWith(RobolectricTestRunner.class)
public class DetailOptionsRulesTest extends AppJobsBase {

    /** The first shown view of the page holding exactly this text. */
    static TextView withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void quoteChangeReachesOpenTickList() throws Exception {
        android.os.Bundle config = new android.os.Bundle();
        config.putParcelable("stkItem", quote("2330"));
        AppRunner.open(main, event("TransactionDetail", config));
        assertTrue(texts(main), waitForText(main, "590.00"));
        // the last column is each trade's own volume
        assertTrue(texts(main), texts(main).contains("漲跌\n單量\n"));
        // its progress view goes once the ticks are in (Mend TransactionDetailFragment2)
        View progress = main.getWindow().getDecorView().findViewWithTag("ProgressBar");
        for (int i = 0; i < 20 && progress.getVisibility() == View.VISIBLE; i++) {
            AppRunner.idle();
            Thread.sleep(50);
        }
        assertTrue(progress.getVisibility() != View.VISIBLE);
        // a trade at 612.00: the price, then the day's volume past its ticks' 4196
        servers.updateQuote("2330", "DEAL", "612.00");
        servers.updateQuote("2330", "VOL", "4197");
        assertTrue(texts(main), waitForText(main, "612.00"));
    }

    /** Opened on its own for 鴻海, the deal-volume page asks the quote, then the deals, and takes the pushed trade at 103.50. */
    @Test
    public void standaloneDealVolumeShowsTheLevelsAndFollowsPushes() throws Exception {
        android.os.Bundle config = new android.os.Bundle();
        config.putParcelable("stkItem", quote("2317"));
        AppRunner.open(main, event("DealVolFrame", config));
        assertTrue(texts(main), waitForText(main, "104.00\n103.50\n103.00\n"));
        pushHonHaiTrade();
        com.drateto.function.BaseFragment page = (com.drateto.function.BaseFragment) main.getCurrentFragment();
        for (int i = 0; i < 50 && (page.getStkItem() == null || !"103.50".equals(page.getStkItem().deal)); i++) {
            AppRunner.idle();
            Thread.sleep(100);
        }
        assertEquals("103.50", page.getStkItem() == null ? null : page.getStkItem().deal);
    }

    @Test
    public void warrantCalculatorSendsEnteredUnderlyingPrice() throws Exception {
        AppRunner.open(main, event("StockOptionCalculator", null));
        View root = main.getWindow().getDecorView();
        ((TextView) root.findViewById(R.id.warrant_calculator_search_title_edit)).setText("030101");
        root.findViewById(R.id.warrant_calculator_search_button).performClick();
        TextView strike = root.findViewById(R.id.warrant_calculator_input_edit2);
        for (int i = 0; i < 50 && !"600.00".equals(strike.getText().toString()); i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        assertEquals("600.00", strike.getText().toString());
        // the underlying at 700 against the strike 600, 0.1 share a warrant: intrinsic value 10
        ((TextView) root.findViewById(R.id.warrant_calculator_input_edit4)).setText("700");
        root.findViewById(R.id.warrant_calculator_button_submit).performClick();
        assertTrue(texts(main), waitForText(main, "10.00"));
        assertEquals("WarrantResultFragment", main.getCurrentFragment().getClass().getSimpleName());
    }

    @Test
    public void drcReferencePriceSnapsToTick() throws Exception {
        AppRunner.open(main, event("ExcludeDRCalculatorV3", null));
        View root = main.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.androidcht_ui_calculating_tabcontent1_last_closing_price)).setText("100");
        ((EditText) root.findViewById(R.id.androidcht_ui_calculating_tabcontent1_stock_dividends)).setText("1");
        ((EditText) root.findViewById(R.id.androidcht_ui_calculating_tabcontent1_cash_dividends)).setText("2");
        root.findViewById(R.id.androidcht_ui_calculating_tabcontent1_calculating).performClick();
        AppRunner.idle();
        // (100 - 2) / 1.1 = 89.0909, on the 0.1 tick of the 50-100 band
        String price = ((TextView) root.findViewById(R.id.androidcht_ui_calculating_tabcontent1_reference_price)).getText().toString();
        assertEquals(89.1, Double.parseDouble(price), 1e-9);
    }

    @Test
    public void savedNoteIsListedBack() throws Exception {
        AppRunner.open(main, event("NoteBook", itemSet(quote("2330"))));
        withText(main.getWindow().getDecorView(), "新增").performClick();
        AppRunner.idle();
        assertEquals("NoteEditFragment", main.getCurrentFragment().getClass().getSimpleName());
        ((EditText) main.getWindow().getDecorView().findViewWithTag("NoteEdit")).setText("法說會後加碼");
        main.getWindow().getDecorView().findViewWithTag("Save").performClick();
        AppRunner.idle();
        assertEquals("StockNoteFragment", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(texts(main), waitForText(main, "法說會後加碼"));
    }

    /** The texts of a page's own views: its TextViews and the rows of its tick lists. */
    static String pageText(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return out.toString();
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof com.drateto.widget.FinanceTickView && ((com.drateto.widget.FinanceTickView) view).getTickData() != null) {
            out.append(String.join(" ", ((com.drateto.widget.FinanceTickView) view).getTickData())).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pageText(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out.toString();
    }

    @Test
    public void detailFramePagesEachShowTheItem() throws Exception {
        // the pages of STOCK_DETAIL_LAYOUT_EDIT_REGION_*_DEFAULT_FUNCTIONS, each with a text of its own
        String[][] pages = {
            {"RTDiagramFragment", "台積電(2330)"},
            {"ChartPage", "MA5 576.60"},
            {"DetailQuoteFrame2", "580.00"},
            {"OddLotFragment", "零股成交價(a)"},
            {"BestFiveFragment2", "+8.00"},
            {"TransactionDetailFragment2", "587.00 588.00 588.00 4196"},
            {"DealVolumeFragment3", "584.00"},  // a price row from ticks.csv, not the header's deal
            {"StockNewsListFragment", "台積電法說會釋出正向展望"},
            {"StockInfoFragment", "公司資料"},
            {"StockNoteFragment", "筆記本"},
            {"AlertNotificationFragment", "新增警示條件"},
        };
        AppRunner.open(main, event("NewStockDetail", itemSet(quote("2330"))));
        androidx.fragment.app.Fragment frame = main.getCurrentFragment();
        assertEquals("StockDetailFrame", frame.getClass().getSimpleName());
        androidx.viewpager.widget.ViewPager pager = main.getWindow().getDecorView().findViewById(R.id.stock_detail_frame_view_page);
        assertEquals(pages.length, pager.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            pager.setCurrentItem(i);
            AppRunner.idle();
            // the pager tags each page by its position
            androidx.fragment.app.Fragment page = frame.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
            assertEquals(pages[i][0], page.getClass().getSimpleName());
            String shown = "";
            for (int k = 0; k < 50 && !shown.contains(pages[i][1]); k++) {
                // let the page's clock run (its requests answer on other threads)
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(50);
                shown = pageText(page.getView(), new StringBuilder());
            }
            assertTrue(pages[i][0] + ": " + shown, shown.contains(pages[i][1]));
        }
    }

    @Test
    public void detailMenuOpensStockInfoMenuInsideTheFrame() throws Exception {
        // the show mode set to 1 (as the mode switch page sets it): the menu opens its choice in the frame
        com.drateto.variable.object.GlobalConfig.buildNumber = 1;
        try {
            AppRunner.open(main, event("StockDetail", itemSet(quote("2330"))));
            assertTrue(texts(main), waitForText(main, "588.00"));
            com.drateto.function.StockDetailFragment3 frame = (com.drateto.function.StockDetailFragment3) main.getCurrentFragment();
            // the action bar's menu button runs this
            frame.showDetailMenu(main, quote("2330"));
            AppRunner.idle();
            android.widget.ListView choices = listIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
            int info = 0;
            while (!"個股資訊".equals(String.valueOf(choices.getAdapter().getItem(info)))) {
                info++;
            }
            choices.performItemClick(null, info, info);
            AppRunner.idle();
            androidx.fragment.app.Fragment page = frame.getChildFragmentManager().findFragmentById(R.id.fragment_stock_detail_old);
            assertEquals("StockInfoMenuFragment", page.getClass().getSimpleName());
            // its first tab (法人買賣) lists 2330's institutional trades
            assertTrue(texts(main), waitForText(main, "26,902"));
            assertTrue(pageText(page.getView(), new StringBuilder()).contains("26,902"));
        } finally {
            com.drateto.variable.object.GlobalConfig.buildNumber = 0;
        }
    }

    /** A stock handed to the detail's stock information menu before its view is made is shown once the view is made. */
    @Test
    public void stockInfoMenuShowsAStockGivenBeforeItsView() throws Exception {
        com.drateto.variable.object.GlobalConfig.buildNumber = 1;
        try {
            AppRunner.open(main, event("StockDetail", itemSet(quote("2330"))));
            assertTrue(texts(main), waitForText(main, "588.00"));
            com.drateto.function.StockDetailFragment3 frame = (com.drateto.function.StockDetailFragment3) main.getCurrentFragment();
            androidx.fragment.app.FragmentManager fm = frame.getChildFragmentManager();
            // the menu as the frame opens it, handed the stock before its opening has run
            com.drateto.variable.object.STKItem tsmc = quote("2330");
            com.drateto.function.StockInfoMenuFragment menu = new com.drateto.function.StockInfoMenuFragment();
            android.os.Bundle config = new android.os.Bundle();
            config.putParcelable("stkItem", tsmc);
            config.putString("stkID", tsmc.code);
            config.putBoolean("isComposite", false);
            menu.setArguments(config);
            frame.getView().findViewById(R.id.fragment_stock_detail_old).setVisibility(View.VISIBLE);
            fm.beginTransaction().replace(R.id.fragment_stock_detail_old, menu).commitAllowingStateLoss();
            menu.onItemSelected2(tsmc);
            fm.executePendingTransactions();
            menu.onDataLoaded();
            // its first tab (法人買賣) lists 2330's institutional trades
            assertTrue(texts(main), waitForText(main, "26,902"));
        } finally {
            com.drateto.variable.object.GlobalConfig.buildNumber = 0;
        }
    }

    /** 權證專區's row name, tapped as the user does; the page it opens; and the title its action bar shows. */
    private String openFromWarrantMenu(String row) {
        ConfigReachTest.tap(main, 0, "權證專區");
        assertTrue(texts(main), ConfigReachTest.click(main.getWindow().getDecorView(), row));
        AppRunner.idle();
        View bar = main.getSupportActionBar().getCustomView();
        return main.getCurrentFragment().getClass().getSimpleName() + " " + ((TextView) bar.findViewById(R.id.actionbar_title)).getText();
    }

    @Test
    public void hotWarrantsShowTheirBarOnFirstOpen() throws Exception {
        // a new process: no hot-warrant page has been shown yet
        com.drateto.function.FunctionState.actionBarReady = false;
        assertEquals("WarrantHotRankFragment 熱門權證", openFromWarrantMenu("熱門權證"));
        // its 返回 leads back to the list
        main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_left).performClick();
        AppRunner.idle();
        assertEquals("StockOptionV2", main.getCurrentFragment().getClass().getSimpleName());
    }

    @Test
    public void warrantFilterShowsItsTitle() throws Exception {
        assertEquals("WarrantFilterFragment 權證篩選", openFromWarrantMenu("權證篩選"));
    }

    /** Opens the warrant filter, picks for each (row, option) pair that option in that criterion's dialog, and filters. */
    private void filterWarrants(int... rowOption) throws Exception {
        AppRunner.open(main, event("WarrantFilter", null));
        assertEquals("WarrantFilterFragment", main.getCurrentFragment().getClass().getSimpleName());
        View root = main.getWindow().getDecorView();
        android.widget.ListView criteria = root.findViewById(R.id.warrant_filter_list);
        for (int i = 0; i < rowOption.length; i += 2) {
            criteria.performItemClick(null, rowOption[i], rowOption[i]);
            AppRunner.idle();
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            android.widget.ListView options = listIn(dialog.getWindow().getDecorView());
            options.performItemClick(null, rowOption[i + 1], rowOption[i + 1]);
            AppRunner.idle();
        }
        root.findViewById(R.id.warrant_filter_button).performClick();
        AppRunner.idle();
        assertEquals("WarrantOptionListFragment", main.getCurrentFragment().getClass().getSimpleName());
    }

    static android.widget.ListView listIn(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void warrantFilterListsMatchingWarrants() throws Exception {
        // rows of WARRANT_FILTER: 0 發行券商 (不限, then SOS_Name: 元大,凱基,群益,統一), 1 認購/認售 (不限,認購,認售)
        filterWarrants(0, 1);
        // warrants.csv: issuer 元大 has 030101 and 03011P, not 凱基's 030102
        assertTrue(texts(main), waitForText(main, "台積電元大5A購01"));
        assertTrue(texts(main), waitForText(main, "台積電元大5A售01"));
        assertTrue(texts(main), !texts(main).contains("台積電凱基5B購02"));
        // 統一 issues only a call (030301): 統一 puts match nothing
        filterWarrants(0, 4, 1, 2);
        // the page builds its column titles once the answer is in; it has no "no data" text of its own,
        // so an empty answer shows the titles over no rows
        assertTrue(texts(main), waitForText(main, "到期日"));
        for (String name : new String[] {"台積電元大5A購01", "台積電凱基5B購02", "台積電元大5A售01", "鴻海群益5C購01", "聯發科統一5D購01"}) {
            assertTrue(texts(main), !texts(main).contains(name));
        }
    }

    /** A tap on a warrant row's figures and a long press on the next row tell the list's listener each row's group. */
    @Test
    public void warrantRowTapAndLongPressReportTheirGroups() throws Exception {
        filterWarrants(0, 1);
        assertTrue(texts(main), waitForText(main, "台積電元大5A購01"));
        FinanceListExpanableListView list = TradeJobsBase.find(main.getWindow().getDecorView(), FinanceListExpanableListView.class);
        java.util.List<String> seen = new java.util.ArrayList<String>();
        list.setScrollListener(main, new FinanceListExpanableListView.ScrollListener() {
            public void onScroll(int dx) {
            }

            public void onFling(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j) {
            }

            public void onItemClick(int group, String code) {
                seen.add("tap " + group);
            }

            public void onItemLongClick(int group, String code) {
                seen.add("long " + group);
            }
        });
        for (int row = 0; row < 2; row++) {
            long t = android.os.SystemClock.uptimeMillis();
            float x = list.getWidth() - 5;
            float y = list.getChildAt(row).getTop() + list.getChildAt(row).getHeight() / 2f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // the second row is held past the long-press time
            org.robolectric.shadows.ShadowLooper.idleMainLooper(row * 1000 + 50, java.util.concurrent.TimeUnit.MILLISECONDS);
            list.dispatchTouchEvent(MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            AppRunner.idle();
        }
        assertEquals("[tap 0, long 1]", seen.toString());
    }
}
