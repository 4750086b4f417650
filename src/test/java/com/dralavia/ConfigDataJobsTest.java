/*
 * Drives the app from the main menu with user-style taps and checks what each page shows, using
 * data that comes from the configuration. The private tap waits until a text is on screen, clicks
 * it and lets the main looper idle, so each step sees the page the last one opened. The tests
 * cover the US exchanges' stock lists and search, the TV menu's market cells, and the service
 * branches' map pages. branchMap returns the body that the map page's URL serves over HTTP, so its
 * caller can check the branch's location in it.
 */
package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.drateto.function.KeyEventHub;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Jobs that rest on the configuration's data, tried from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ConfigDataJobsTest extends AppJobsBase {
    /**
     * Rereads the whole window's text on each call, so a check after an idle sees the page as it
     * is now.
     */
    private String screen() {
        return AppRunner.screenText(main);
    }

    /**
     * Waiting first gives lists that fill in later time to arrive, and the failure message carries
     * the screen text. The idle after the click runs the fragment change before the next step
     * looks.
     */
    private void tap(String text) throws Exception {
        assertTrue(text + "\n" + screen(), ToolsEasyQuoteListsPagesTest.waitForText(main, text));
        assertTrue(text, ConfigReachTest.click(main.getWindow().getDecorView(), text));
        AppRunner.idle();
    }

    /** 國際行情 → 美股: each exchange lists its own stocks (its board, 11 / 12); an unknown code finds nothing. */
    @Test
    public void usExchangesListTheirOwnStocks() throws Exception {
        ConfigReachTest.tap(main, 0, "國際行情");
        tap("美股");
        tap("紐約證交所");
        tap("紐約證交所個股");
        assertTrue(screen(), ToolsEasyQuoteListsPagesTest.waitForText(main, "可口可樂"));
        assertTrue(screen(), screen().contains("可口可樂\nKO.US\n62.55\n+0.45") && !screen().contains("蘋果"));
        // Back leaves the stock list, and 返回 climbs one page further so that 那斯達克 is on screen to
        // tap.
        main.onBackPressed();
        AppRunner.idle();
        tap("返回");
        tap("那斯達克");
        tap("那斯達克個股");
        assertTrue(screen(), ToolsEasyQuoteListsPagesTest.waitForText(main, "蘋果"));
        assertTrue(screen(), screen().contains("蘋果\nAAPL.US\n196.89") && screen().contains("微軟\nMSFT.US\n406.22")
                && !screen().contains("可口可樂"));
        // the menu's search: a code no exchange has finds nothing, an AMEX code finds its stock
        main.onBackPressed();
        AppRunner.idle();
        tap("返回");
        // The field is taken from the current fragment's view, so it is the menu page's own field
        // and not one on a page kept behind it.
        EditText search = main.getCurrentFragment().getView().findViewById(R.id.search_edittext);
        search.setText("QQQZ");
        tap("搜尋");
        View noMatch = main.getCurrentFragment().getView().findViewById(R.id.no_match_result);
        // The no-match view is polled until it shows, since the search's answer can come after the
        // idle.
        assertTrue(screen(), TradeJobsBase.waitFor(() -> noMatch.getVisibility() == View.VISIBLE));
        assertFalse(screen(), screen().contains(".US"));
        search.setText("IMO");
        tap("搜尋");
        assertTrue(screen(), ToolsEasyQuoteListsPagesTest.waitForText(main, "帝國石油"));
    }

    /** 主選單(TV) → 股市行情: the 元大台灣50 cell lists 0050's quote, 上市股票 the listed stocks. */
    @Test
    public void tvStockMarketCellsListTheirQuotes() throws Exception {
        ConfigReachTest.tap(main, 1, "主選單(TV)");
        // Kept so the centre pane can be read through this fragment's child manager after the
        // taps.
        KeyEventHub hub = (KeyEventHub) main.getCurrentFragment();
        tap("股市行情");
        tap("元大台灣50");
        assertTrue(screen(), ToolsEasyQuoteListsPagesTest.waitForText(main, "145.90"));
        assertEquals("FinanceListFragment4", hub.getChildFragmentManager().findFragmentById(R.id.tv_Center_layout).getClass().getSimpleName());
        assertTrue(screen(), screen().contains("元大台灣50\n145.90\n+0.60") && !screen().contains("台積電"));
        // back from 股市行情's markets to the left menu
        KernelJobsTest.back(main);
        tap("股市行情");
        tap("上市股票");
        assertTrue(screen(), ToolsEasyQuoteListsPagesTest.waitForText(main, "台積電"));
        // 上市股票 lists 0050 along with 台積電, while the 元大台灣50 cell listed 0050 alone.
        assertTrue(screen(), screen().contains("台積電\n588.00\n+8.00") && screen().contains("元大台灣50\n145.90\n+0.60"));
    }

    /** The map page that 看地圖 opens for a tapped branch. */
    private String branchMap(String area, String branch) throws Exception {
        tap(area);
        ListView rows = main.getCurrentFragment().getView().findViewById(R.id.showData);
        assertTrue(screen(), ToolsEasyQuoteListsPagesTest.waitForText(main, branch));
        // A tap on the first row opens a dialog. Its first list's second item is the choice that
        // leads to WebMapFragment.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AppRunner.idle();
        List<ListView> choices = new ArrayList<>();
        LoginRulesTest.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, choices);
        choices.get(0).performItemClick(null, 1, 1);
        AppRunner.idle();
        assertEquals("WebMapFragment", main.getCurrentFragment().getClass().getSimpleName());
        assertTrue(screen(), screen().contains(branch));
        List<WebView> webs = new ArrayList<>();
        LoginRulesTest.collect(main.getCurrentFragment().getView(), WebView.class, webs);
        // Robolectric's WebView only records the URL it was given, so the page is fetched here
        // directly and must answer 200.
        HttpURLConnection http = (HttpURLConnection) new URL(Shadows.shadowOf(webs.get(0)).getLastLoadedUrl()).openConnection();
        assertEquals(200, http.getResponseCode());
        // The try block closes the stream, and the body is read as UTF-8 so the Chinese text
        // compares correctly.
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** 系統服務 → 服務據點: a branch's 看地圖 page shows where that branch is; a search for no branch lists none. */
    @Test
    public void branchMapShowsTheBranchsLocation() throws Exception {
        ConfigReachTest.tap(main, 3, "服務據點");
        EditText search = main.getCurrentFragment().getView().findViewById(R.id.search_branch);
        // The field filters the branch list as it is typed: after 台南, no 分公司 row is left. Emptying
        // it brings the full list back before the areas are tapped.
        search.setText("台南");
        AppRunner.idle();
        assertFalse(screen(), screen().contains("分公司"));
        search.setText("");
        AppRunner.idle();
        String page = branchMap("中區", "台中分公司");
        assertTrue(page, page.contains("分公司地圖（stand-in: no map is drawn）") && page.contains("北緯 24.1500°，東經 120.6610°"));
        main.onBackPressed();
        AppRunner.idle();
        // Back and then 返回 return to the areas, so 北區 can be tapped.
        tap("返回");
        page = branchMap("北區", "台北總公司");
        assertTrue(page, page.contains("北緯 25.0420°，東經 121.5130°"));
    }
}
