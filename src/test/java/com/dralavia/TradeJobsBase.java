package com.dralavia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.SearchPopup;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.variable.object.PushManager;
import com.drateto.variable.object.trade.TradeManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServers;

/** What the trade test classes share: the stand-ins and a signed-out app per test, and the waits on its screen. */
abstract class TradeJobsBase {

    protected StandInServers servers;
    protected MyDrateto main;

    @Before
    public void setUp() throws Exception {
        PushManager.getInstance().release();
        UserGroup.getInstance().clear();
        TradeManager.instance.signOut();
        servers = StandInServers.start();
        main = AppRunner.launch();
    }

    @After
    public void tearDown() {
        PushManager.getInstance().release();
        // drop the app's connections first, so closing the servers calls back no page
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    protected String screen() {
        return AppRunner.screenText(main) + "\n--- dialog:\n" + dialogText();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : LoginRulesTest.dialogText(d);
    }

    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            AppRunner.idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    protected String page() {
        return main.getCurrentFragment().getClass().getSimpleName();
    }

    /** The first view of type under root, null without one. */
    protected static <T> T find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        LoginRulesTest.collect(root, type, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The main menu's title, then its item, as a user taps them. */
    protected void menu(String title, String item) {
        AppRunner.open(main, TradePagesTest.event("Menu", null));
        assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), title));
        AppRunner.idle();
        GridView items = main.findViewById(R.id.menu_item_grid);
        for (int i = 0; i < items.getCount(); i++) {
            View row = items.getChildAt(i);
            List<TextView> texts = new ArrayList<>();
            if (row != null) {
                LoginRulesTest.collect(row, TextView.class, texts);
            }
            if (texts.stream().anyMatch(t -> item.equals(t.getText().toString()))) {
                items.performItemClick(row, i, items.getItemIdAtPosition(i));
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item + ": " + screen());
    }

    /** 帳戶總覽 of a signed-out user leads through the sign-in flow: its notice, then its login dialog. */
    protected void signInFromTheMenu(String id, String password) throws Exception {
        menu("交易專區", "帳戶總覽");
        signInThroughTheFlow(id, password);
    }

    /** The sign-in flow that a signed-out user's trade page leads through: its notice, then its login dialog. */
    protected void signInThroughTheFlow(String id, String password) throws Exception {
        assertTrue(screen(), waitFor(() -> "WebPageFragment".equals(page())));
        assertTrue(LoginRulesTest.click(main.getWindow().getDecorView(), "返回"));
        assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText().contains("密碼中心")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        LoginRulesTest.collect(dialog.getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText(id);
        fields.get(1).setText(password);
        assertTrue(LoginRulesTest.click(dialog.getWindow().getDecorView(), ACCInfo.translate("LOGIN_OK")));
        assertTrue(screen(), waitFor(() -> TradeManager.loginState.isLoggedIn()
                && !"LoginManager".equals(page())));
    }

    /** The one-list account page (AccountsV2) at its tab. */
    protected void accountTab(String tab) {
        AppRunner.open(main, TradePagesTest.event("AccountsV2", new Bundle()));
        tab(tab);
    }

    /** Signed in through the app's dialog as C323456789: 交易專區 → 帳戶總覽 → 期權, then the row showing text. */
    protected void optionsTabRow(String text) throws Exception {
        signInFromTheMenu("C323456789", "5678");
        menu("交易專區", "帳戶總覽");
        tab("期權");
        assertTrue(screen(), tapRow(text));
    }

    /** 帳戶總覽 → 期權 → 期貨下單, signed in through the app's dialog; opened on 小台指 (MXFL6 17291). */
    protected View futuresOrderPage() throws Exception {
        optionsTabRow("期貨下單");
        assertTrue(screen(), waitFor(() -> "NewOrderFrame".equals(page())));
        View page = framePage(com.drateto.trade.order.FuturesOrderPage2.class);
        assertTrue(screen(), waitFor(() -> "17291".equals(((EditText) page.findViewById(R.id.ET_Price)).getText().toString())));
        return page;
    }

    /** Taps the shown tab named name. */
    protected void tab(String name) {
        assertTrue(screen(), LoginRulesTest.click(main.getWindow().getDecorView(), name));
        AppRunner.idle();
    }

    /** Taps the account page's row showing text (its frame takes the tap), scrolling its list to the end when it is below the screen. */
    protected boolean tapRow(String text) {
        if (tapShownRow(text)) {
            return true;
        }
        List<ListView> lists = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), ListView.class, lists);
        for (ListView list : lists) {
            list.setSelection(list.getCount() - 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        return tapShownRow(text);
    }

    private boolean tapShownRow(String text) {
        List<TextView> views = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), TextView.class, views);
        for (TextView v : views) {
            if (text.equals(v.getText().toString().trim()) && v.isShown() && v.getHeight() > 0) {
                for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                    if (p.hasOnClickListeners()) {
                        return p.performClick();
                    }
                }
            }
        }
        return false;
    }

    /** The html the account function's page (AccountsDetail) shows, "" until it shows one. */
    protected String queryPage() {
        if (!"AccountsDetail".equals(page())) {
            return "";
        }
        WebView view = find(main.getCurrentFragment().getView(), WebView.class);
        return view == null || shadowOf(view).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** A tap on v as a finger gives it (down, then up). */
    protected static void touch(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The speed order's 商品 search: the keyword searched, the match labelled label picked. */
    protected void lookUp(String keyword, String label) throws Exception {
        main.findViewById(R.id.speedorder_search).performClick();
        assertTrue(screen(), waitFor(() -> SearchPopup.activeSearch != null));
        View content = SearchPopup.activeSearch.getContentView();
        find(content, EditText.class).setText(keyword);
        assertTrue(LoginRulesTest.click(content, "搜尋"));
        ListView list = find(content, ListView.class);
        assertTrue(screen(), waitFor(() -> list.getCount() > 0 && label.equals(list.getItemAtPosition(0))));
        list.performItemClick(null, 0, 0);
        AppRunner.idle();
    }

    /**
     * A ladder tap, OK on its confirm, then the stand-in keeps the order (count orders in all) and the app shows its
     * answer (委託成功, a toast or a dialog): until the answer has run, a page may ignore the next tap.
     */
    protected void place(Runnable tap, int count) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        tap.run();
        confirmDialog(before);
        assertTrue("order not kept: " + servers.orders() + screen(), waitFor(() -> servers.orders().size() == count));
        assertTrue(screen(), waitFor(() -> ShadowToast.shownToastCount() > toasts && ShadowToast.getTextOfLatestToast().contains("委託成功")
                || ShadowDialog.getLatestDialog() != before && dialogText().contains("委託成功")));
    }

    /** place, its confirm first showing text. */
    protected void place(Runnable tap, String confirm, int count) throws Exception {
        place(() -> {
            tap.run();
            try {
                assertTrue(screen(), waitFor(() -> dialogText().contains(confirm)));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }, count);
    }

    /** A buy of the stock order page: code looked up, price and count typed, 下單 confirmed; the order kept. */
    protected java.util.Map<String, String> stockBuyOrder(View page, String code, String stockName, String priceText, String qty, int count) throws Exception {
        return stockBuyOrder(page, code, stockName, priceText, qty, "", count);
    }

    /** stockOrder, its confirm first showing text. */
    protected java.util.Map<String, String> stockBuyOrder(View page, String code, String stockName, String priceText, String qty, String confirm, int count) throws Exception {
        EditText codeField = (EditText) page.findViewById(R.id.ET_ITEMID_INPUT);
        // the user touches the code field, types the code and taps the lookup button
        touch(codeField);
        codeField.setText(code);
        page.findViewById(R.id.But_Change).performClick();
        TextView name = (TextView) page.findViewById(R.id.StockNameTextView);
        assertTrue(screen(), waitFor(() -> stockName.equals(name.getText().toString())));
        page.findViewById(R.id.s_rb_buy).performClick();
        ((EditText) page.findViewById(R.id.ET_Price)).setText(priceText);
        ((EditText) page.findViewById(R.id.ET_VOL)).setText(qty);
        place(() -> assertTrue(LoginRulesTest.click(page, "下單")), confirm, count);
        // the answer: 確定 closes it
        assertTrue(screen(), waitFor(() -> dialogText().contains("委託成功")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        return servers.orders().get(count - 1);
    }

    /** The speed-order ladder's row of price, brought on the screen (the ladder shows a few rows at a time). */
    protected ViewGroup ladderRow(String price) {
        List<ListView> lists = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), ListView.class, lists);
        for (ListView list : lists) {
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                if (item instanceof Price && price.equals(((Price) item).text)) {
                    list.setSelection(i);
                    list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                    for (int c = 0; c < list.getChildCount(); c++) {
                        ViewGroup row = (ViewGroup) list.getChildAt(c);
                        if (price.equals(((TextView) row.getChildAt(1)).getText().toString())) {
                            return row;
                        }
                    }
                }
            }
        }
        return null;
    }

    /** The page view of the order frame's tab of that class. */
    protected View framePage(Class<?> page) {
        return main.getCurrentFragment().getChildFragmentManager().getFragments().stream().filter(page::isInstance).findFirst().get().getView();
    }

    /** Types code into the overseas page's item field and waits for its quote price. */
    protected void eoItem(View page, String code, String quote) throws Exception {
        page.findViewById(R.id.tv_item).performClick();
        List<EditText> fields = new ArrayList<>();
        // the item dialog with its code field
        assertTrue(screen(), waitFor(() -> {
            fields.clear();
            LoginRulesTest.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, fields);
            return !fields.isEmpty();
        }));
        fields.get(0).setText(code);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText price = (EditText) page.findViewById(R.id.eo_et_price);
        assertTrue(screen(), waitFor(() -> quote.equals(price.getText().toString())));
    }

    /** OK on the confirm that came up after before. */
    protected void confirmDialog(Dialog before) throws Exception {
        String ok = ACCInfo.translate("OK");
        // the confirm is up once it shows its text and its OK button (a busy machine fills them late)
        assertTrue(screen(), waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing()
                && LoginRulesTest.dialogText(ShadowDialog.getLatestDialog()).contains(ok)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE) != null
                && ok.equals(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString())) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            assertTrue(dialogText(), LoginRulesTest.click(dialog.getWindow().getDecorView(), ok));
        }
        AppRunner.idle();
    }
}
