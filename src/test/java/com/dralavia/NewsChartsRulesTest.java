package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import androidx.fragment.app.Fragment;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.DiagramData;
import com.drateto.widget.DiagramView;

import android.view.View;
import android.view.ViewGroup;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules under the forum post page, the minute-price page, the JiangBo, technical and real-time diagrams. */
@RunWith(RobolectricTestRunner.class)
public class NewsChartsRulesTest extends AppJobsBase {

    private void open(String event, Bundle config) {
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", event);
        b.putBundle("Config", config);
        AppRunner.open(main, b);
    }

    /** Writes a post on the post page of a bar and presses its send button. */
    private void post(String title, String content) {
        open("Gubapost", NewsChartsPagesTest.guba());
        ((EditText) main.findViewById(R.id.edit_post_title)).setText(title);
        ((EditText) main.findViewById(R.id.edit_post)).setText(content);
        main.getWindow().getDecorView().findViewWithTag("BtnRight_setting").performClick();
        AppRunner.idle();
    }

    private void signIn() throws Exception {
        // the forum login page keeps id, password and the token it got, one a line
        String token = servers.http.forum.handle("/action/user", "login", "{\"ma\":\"A123456789\",\"mp\":\"1234\"}", null).token;
        PreferenceStore store = new PreferenceStore(main);
        store.open();
        store.putString("GUBA_id_pw_token", "A123456789\n1234\n" + token);
    }

    @Test
    public void postIsKeptByTheForumAndListedBack() throws Exception {
        signIn();
        post("除息行情", "今年填息機會高");
        for (int i = 0; i < 50 && servers.http.forum.sentPosts().isEmpty(); i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        List<Map<String, String>> sent = servers.http.forum.sentPosts();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).toString(), sent.get(0).toString().contains("今年填息機會高"));

        open("Gubastock", NewsChartsPagesTest.guba());
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "今年填息機會高"));
    }

    /** 讚 on 鴻海's post (no lauds yet) lauds that post, and its button shows lauded when the bar opens again. */
    @Test
    public void goodOnAPostLaudsThatPost() throws Exception {
        signIn();
        Bundle bar = NewsChartsPagesTest.of("code", "stock_2317", "name", "鴻海吧");
        open("Gubastock", bar);
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "雲端產品出貨帶動營收"));
        TextView good = main.findViewById(R.id.listview_all).findViewById(R.id.btn_good);
        assertEquals(android.graphics.Color.WHITE, ((android.graphics.drawable.ColorDrawable) good.getBackground()).getColor());
        good.performClick();
        String detail = "{\"guba_id\":\"2317\",\"page\":\"0\"}";
        for (int i = 0; i < 50 && !servers.http.forum.handle("/action/noLogin", "getGubaDetail", detail, null).json.contains("\"good_flag\":\"1\""); i++) {
            Thread.sleep(100);
        }
        open("Gubastock", bar);
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "雲端產品出貨帶動營收"));
        good = main.findViewById(R.id.listview_all).findViewById(R.id.btn_good);
        assertEquals(android.graphics.Color.YELLOW, ((android.graphics.drawable.ColorDrawable) good.getBackground()).getColor());
    }

    @Test
    public void emptyPostIsRefused() throws Exception {
        signIn();
        post("除息行情", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("您尚未填入內容，請打入內容", shadowOf(dialog).getMessage().toString());
        Thread.sleep(300);
        assertTrue(servers.http.forum.sentPosts().isEmpty());
    }

    /** 2330 trades at 588 (stocks.csv); its ticks put 380 lots at 590, the only price above, and the most below, 1520, at 582. */
    @Test
    public void minutePriceLinesAreTheBusiestPricesAboveAndBelowTheDeal() throws Exception {
        // the stock detail page shares its item (stocks.csv's 2330), opens the page inside itself and
        // tells it the window is set
        FunctionUtil.getSharedData().putParcelable(ArgumentKeys.BundleKeys.STK_ITEM, NewsChartsPagesTest.tsmc());
        open("MinutePrice", NewsChartsPagesTest.composite());
        AppState.observers.notifyObservers(EnumSet.ObserverType.WINDOW_CHANGE, new Bundle(), null);
        ToolsEasyQuoteListsPagesTest.waitForText(main, "590.00");
        assertEquals("590.00", ((TextView) main.findViewById(R.id.pressureLinePrice)).getText().toString());
        assertEquals("588.00", ((TextView) main.findViewById(R.id.nowPricePrice)).getText().toString());
        assertEquals("582.00", ((TextView) main.findViewById(R.id.supportLinePrice)).getText().toString());
    }

    /** Opened on its own for a code, the page asks the quote itself, then the ticks, and follows 鴻海's pushed trade of 7 at 103.50. */
    @Test
    public void standaloneMinutePriceShowsTheLevelsAndFollowsPushes() throws Exception {
        open("MinutePrice", NewsChartsPagesTest.of("Code", "2317"));
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "現價\n103.00\n量:1,890\n"));
        pushHonHaiTrade();
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, "現價\n103.50\n量:427\n"));
    }

    /** At 13:30 of the listed market's ticks (271 minutes with trades): 2330, 2603 and 0050 above, 2317 below its close (2454 at it); 208 trades at the ask, 97 at the bid. */
    @Test
    public void jiangBoBreadthComesFromTheTicks() throws Exception {
        open("JiangBoDiagram", new Bundle());
        Fragment page = main.getCurrentFragment();
        Field views = page.getClass().getDeclaredField("diagramViews");
        views.setAccessible(true);
        for (int i = 0; i < 50 && views.get(page) == null; i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        DiagramData data = ((DiagramView[]) views.get(page))[0].getData();
        int last = data.count - 1;
        assertEquals(271, data.count);
        assertEquals(3.0, data.valueList.get(last)[0], 0);       // up
        assertEquals(1.0, data.secondValueList.get(last)[0], 0); // down
        assertEquals(208.0, data.valueList.get(last)[1], 0);      // trades at the ask or above
        assertEquals(97.0, data.secondValueList.get(last)[1], 0); // at the bid or below
    }

    // ---------------------------------------------------------------- technical and real-time diagrams

    /** The rows of a stand-in data file (stubs/data) for one code, in the file's order. */
    static List<Map<String, String>> rows(String file, String code) throws Exception {
        List<Map<String, String>> out = new ArrayList<>();
        String[] header = null;
        for (String line : Files.readAllLines(Paths.get("stubs/data", file), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",", -1);
            if (header == null) {
                header = f;
                continue;
            }
            if (f[0].equals(code)) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) {
                    row.put(header[i], f[i]);
                }
                out.add(row);
            }
        }
        return out;
    }

    /** daily.csv's bars of a code, oldest first (the file is not in date order). */
    static List<Map<String, String>> daily(String code) throws Exception {
        List<Map<String, String>> bars = rows("daily.csv", code);
        bars.sort((a, b) -> a.get("DATE").compareTo(b.get("DATE")));
        return bars;
    }

    static double[] column(List<Map<String, String>> bars, String name) {
        double[] v = new double[bars.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = Double.parseDouble(bars.get(i).get(name));
        }
        return v;
    }

    /** The mean of the last n values. */
    static double lastMean(double[] v, int n) {
        double sum = 0;
        for (int i = v.length - n; i < v.length; i++) {
            sum += v[i];
        }
        return sum / n;
    }

    /**
     * K9 and D9 at the last bar: from the 9th bar on, RSV = (close - lowest low) / (highest high -
     * lowest low) * 100 over the last 9 bars, K = 2/3 K' + 1/3 RSV, D = 2/3 D' + 1/3 K, both from 50.
     */
    static double[] kd(List<Map<String, String>> bars) {
        double[] c = column(bars, "CLOSE"), h = column(bars, "HIGH"), l = column(bars, "LOW");
        double k = 50, d = 50;
        for (int i = 8; i < c.length; i++) {
            double hi = Double.NEGATIVE_INFINITY, lo = Double.POSITIVE_INFINITY;
            for (int j = i - 8; j <= i; j++) {
                hi = Math.max(hi, h[j]);
                lo = Math.min(lo, l[j]);
            }
            double rsv = hi > lo ? (c[i] - lo) / (hi - lo) * 100 : 50;
            k = k * 2 / 3 + rsv / 3;
            d = d * 2 / 3 + k / 3;
        }
        return new double[] {k, d};
    }

    static STKItem honhai() {
        STKItem item = new STKItem("2317", "鴻海");
        item.marketType = "01";
        item.yesterdayClose = "104.50";
        item.deal = "103.00";
        return item;
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private Object waitForField(Fragment page, String name) throws Exception {
        for (int i = 0; i < 80 && field(page, name) == null; i++) {
            Thread.sleep(100);
            AppRunner.idle();
        }
        AppRunner.idle();
        return field(page, name);
    }

    /** Opens the technical diagram of item as its senders do and waits for its daily bars. */
    private Fragment openTech(STKItem item) throws Exception {
        FunctionUtil.getSharedData().putParcelable(ArgumentKeys.BundleKeys.STK_ITEM, item);
        Bundle config = new Bundle();
        config.putParcelable("stkItem", item);
        open("TechniqueDiagram", config);
        Fragment page = main.getCurrentFragment();
        assertEquals("TechDiagramFragment", page.getClass().getSimpleName());
        assertNotNull("no bars for " + item.code, waitForField(page, "chartData"));
        return page;
    }

    /** The visible texts inside a view, in order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The label panel shows "NAME value" with the decimals of the price; the value equals expected to them. */
    private void assertShown(int panel, String name, double expected) throws InterruptedException {
        List<String> shown = null;
        String text = null;
        // the panel is filled on the main thread just after the bars arrive ("--" until then)
        for (int i = 0; i < 50 && (text == null || text.equals("--")); i++, Thread.sleep(100), AppRunner.idle()) {
            shown = texts(main.findViewById(panel));
            text = null;
            for (String t : shown) {
                if (t.startsWith(name + " ")) {
                    text = t.substring(name.length() + 1).trim();
                }
            }
        }
        assertNotNull(name + " not in " + shown, text);
        int decimals = text.contains(".") ? text.length() - text.indexOf('.') - 1 : 0;
        double half = 0.5 * Math.pow(10, -decimals) + 1e-6;
        assertEquals(name + " " + text + " vs " + expected, expected, Double.parseDouble(text), half);
    }

    /** The main chart's MA lines and the KD sub chart at the last bar are daily.csv's closes worked by hand. */
    private void indicatorsAreTheDailyBars(STKItem item) throws Exception {
        openTech(item);
        List<Map<String, String>> bars = daily(item.code);
        double[] close = column(bars, "CLOSE");
        assertShown(R.id.pnl_chart_main_value, "MA5", lastMean(close, 5));
        assertShown(R.id.pnl_chart_main_value, "MA10", lastMean(close, 10));
        assertShown(R.id.pnl_chart_main_value, "MA20", lastMean(close, 20));
        // the first sub chart is the volume with its own averages, the second KD
        double[] vol = column(bars, "VOL");
        assertShown(R.id.pnl_chart_sub1_value, "VOL", vol[vol.length - 1]);
        assertShown(R.id.pnl_chart_sub1_value, "MA5", lastMean(vol, 5));
        double[] kd = kd(bars);
        assertShown(R.id.pnl_chart_sub2_value, "K9", kd[0]);
        assertShown(R.id.pnl_chart_sub2_value, "D9", kd[1]);
    }

    @Test
    public void techIndicatorsOf2330AreItsDailyBars() throws Exception {
        indicatorsAreTheDailyBars(NewsChartsPagesTest.tsmc());
    }

    @Test
    public void techIndicatorsOf2317AreItsDailyBars() throws Exception {
        indicatorsAreTheDailyBars(honhai());
    }

    /** The first choice named name in the page's popup area. */
    private View choice(String name) {
        ViewGroup popup = (ViewGroup) main.findViewById(R.id.pnl_popup_window);
        ArrayList<View> found = new ArrayList<>();
        popup.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(name)) {
                return v;
            }
        }
        throw new AssertionError(name + " not offered: " + texts(popup));
    }

    /** The volume sub chart switched to KD through its menu shows KD; a menu cancelled changes nothing. */
    @Test
    public void subChartIndicatorSwitchesAndACancelledMenuKeepsIt() throws Exception {
        openTech(NewsChartsPagesTest.tsmc());
        TextView button = (TextView) main.findViewById(R.id.btn_chart_sub1);
        assertEquals("成交量", button.getText().toString());

        button.performClick();
        AppRunner.idle();
        choice("KD").performClick();
        AppRunner.idle();
        assertEquals("KD", button.getText().toString());
        assertTrue(texts(main.findViewById(R.id.pnl_popup_window)).isEmpty());
        double[] kd = kd(daily("2330"));
        assertShown(R.id.pnl_chart_sub1_value, "K9", kd[0]);
        assertShown(R.id.pnl_chart_sub1_value, "D9", kd[1]);
        List<String> shown = texts(main.findViewById(R.id.pnl_chart_sub1_value));
        assertFalse(shown.toString(), shown.toString().contains("VOL"));

        // opened again and cancelled: the menu closes, KD stays
        button.performClick();
        AppRunner.idle();
        assertFalse(texts(main.findViewById(R.id.pnl_popup_window)).isEmpty());
        choice("取消").performClick();
        AppRunner.idle();
        assertTrue(texts(main.findViewById(R.id.pnl_popup_window)).isEmpty());
        assertEquals("KD", button.getText().toString());
        assertEquals(shown, texts(main.findViewById(R.id.pnl_chart_sub1_value)));
    }

    /** Opens the real-time diagram of item as its senders do and waits for its minute diagram. */
    private Fragment openRealtime(STKItem item) throws Exception {
        Bundle config = new Bundle();
        config.putParcelable("stkItem", item);
        open("RTDiagram", config);
        Fragment page = main.getCurrentFragment();
        assertEquals("RTDiagramFragment", page.getClass().getSimpleName());
        assertNotNull("no minute diagram for " + item.code, waitForField(page, "ncData"));
        return page;
    }

    /** Each tick of ticks.csv is a point at its minute since the 09:00 open (the open being 1), at its price. */
    private void minuteDiagramIsTheTicks(STKItem item) throws Exception {
        NCData nc = (NCData) field(openRealtime(item), "ncData");
        List<Map<String, String>> ticks = rows("ticks.csv", item.code);
        List<Double> prices = new ArrayList<>();
        List<Integer> points = new ArrayList<>();
        for (Map<String, String> t : ticks) {
            prices.add(Double.parseDouble(t.get("PRICE")));
            String hhmmss = t.get("TIME");
            points.add((Integer.parseInt(hhmmss.substring(0, 2)) - 9) * 60 + Integer.parseInt(hhmmss.substring(2, 4)) + 1);
        }
        assertEquals(prices, nc.closeValues);
        assertEquals(points, nc.barIndexes);
    }

    @Test
    public void minuteDiagramOf2330IsItsTicks() throws Exception {
        minuteDiagramIsTheTicks(NewsChartsPagesTest.tsmc());
    }

    @Test
    public void minuteDiagramOf2317IsItsTicks() throws Exception {
        minuteDiagramIsTheTicks(honhai());
    }

    /** The shown real-time diagram is in the foreground and takes a trade pushed after it opened into its last minute. */
    @Test
    public void pushedTradeReachesShownMinuteDiagram() throws Exception {
        Fragment page = openRealtime(honhai());
        assertTrue(com.drateto.function.state.ForegroundState.getInstance().isForeground());
        // the last tick, 13:30:00 at 103.00, is minute 271 since the 09:00 open
        NCData nc = (NCData) field(page, "ncData");
        assertEquals(Double.valueOf(103.00), nc.closeValues.get(nc.closeValues.size() - 1));
        pushHonHaiTrade();
        // the diagram polls every five seconds after a push; 13:30:10 at 103.50 is in the same minute
        for (int i = 0; i < 30 && nc.closeValues.get(nc.closeValues.size() - 1) != 103.50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Thread.sleep(100);
            nc = (NCData) field(page, "ncData");
        }
        assertEquals(Integer.valueOf(271), nc.barIndexes.get(nc.barIndexes.size() - 1));
        assertEquals(Double.valueOf(103.50), nc.closeValues.get(nc.closeValues.size() - 1));
    }

    /** The "1月" range draws the daily closes of the month up to daily.csv's last bar. */
    @Test
    public void monthRangeDrawsTheDailyCloses() throws Exception {
        Fragment page = openRealtime(NewsChartsPagesTest.tsmc());
        ViewGroup ranges = (ViewGroup) field(page, "rangeGroup");
        assertEquals(Arrays.asList("即時", "1月", "3月", "1年"), texts(ranges));
        ranges.findViewById(1).performClick();
        Chart2Data chart = (Chart2Data) waitForField(page, "chartData");
        assertNotNull("1月 loaded nothing", chart);

        // the month up to the last bar, 20261212: 20261112 on
        List<Map<String, String>> bars = daily("2330");
        String last = bars.get(bars.size() - 1).get("DATE");
        String from = java.time.LocalDate.parse(last, java.time.format.DateTimeFormatter.BASIC_ISO_DATE).minusMonths(1)
                .format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        List<String> dates = new ArrayList<>();
        List<Double> closes = new ArrayList<>();
        for (Map<String, String> b : bars) {
            if (b.get("DATE").compareTo(from) >= 0) {
                dates.add(b.get("DATE"));
                closes.add(Double.parseDouble(b.get("CLOSE")));
            }
        }
        assertEquals(dates, chart.dates);
        assertEquals(closes, chart.closes);
        assertEquals(View.VISIBLE, ((View) field(page, "chartView")).getVisibility());
        assertEquals(View.GONE, ((View) field(page, "ncView")).getVisibility());
    }
}
