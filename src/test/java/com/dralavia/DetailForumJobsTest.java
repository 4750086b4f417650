package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.drateto.finance.sqlite.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The classic stock detail's 股市論壇 (行情報價 → 上市類股 → 台積電, its title menu, then 下一檔 to 鴻海). */
@RunWith(RobolectricTestRunner.class)
public class DetailForumJobsTest extends AppJobsBase {

    private void tap(String text) throws Exception {
        ConfigReachTest.tapText(main, text);
    }

    /** 行情報價 → 上市類股 → 台積電, then the title menu's 股市論壇 with 台積電's posts. */
    private void openForum() throws Exception {
        openListedRow(0);
        tap("個股總覽");
        ConfigKeysAuditTest.pick("股市論壇");
        assertTrue(texts(main), waitForText(main, "先進製程需求強，明年看好"));
    }

    /** 下一檔 lists 鴻海's posts in place of 台積電's. */
    @Test
    public void forumFollowsTheNextStock() throws Exception {
        openForum();
        tap("下一檔");
        assertTrue(texts(main), waitForText(main, "雲端產品出貨帶動營收"));
        assertFalse(texts(main), texts(main).contains("先進製程需求強"));
    }

    /** The page chosen after 股市論壇 (分價量表 on 台積電, 零股 on 鴻海) shows no forum bar over the detail. */
    @Test
    public void nextPageDropsTheForumBar() throws Exception {
        openForum();
        assertTrue(texts(main), texts(main).contains("自選股股吧"));
        tap("股市論壇");
        ConfigKeysAuditTest.pick("分價量表");
        assertFalse(texts(main), texts(main).contains("自選股股吧"));
        tap("下一檔");
        tap("分價量表");
        ConfigKeysAuditTest.pick("股市論壇");
        assertTrue(texts(main), waitForText(main, "雲端產品出貨帶動營收"));
        tap("股市論壇");
        ConfigKeysAuditTest.pick("零股");
        assertFalse(texts(main), texts(main).contains("自選股股吧"));
    }

    /** A post written in 鴻海's bar (after 台積電's), signed in through the forum's login, reaches the forum under 2317. */
    @Test
    public void postGoesToTheShownStocksBar() throws Exception {
        openForum();
        tap("下一檔");
        assertTrue(texts(main), waitForText(main, "雲端產品出貨帶動營收"));
        main.findViewById(R.id.post_layout).performClick();
        AppRunner.idle();
        assertTrue(ConfigReachTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "馬上登入註冊"));
        AppRunner.idle();
        ((EditText) main.findViewById(R.id.edit_name)).setText("A123456789");
        ((EditText) main.findViewById(R.id.edit_pw)).setText("1234");
        main.findViewById(R.id.btn_login).performClick();
        PreferenceStore store = new PreferenceStore(main);
        store.open();
        assertTrue(TradeJobsBase.waitFor(() -> !store.getString("GUBA_id_pw_token", "").isEmpty()));
        tap("返回");
        assertTrue(texts(main), waitForText(main, "雲端產品出貨帶動營收"));
        main.findViewById(R.id.post_layout).performClick();
        AppRunner.idle();
        ((EditText) main.findViewById(R.id.edit_post_title)).setText("營收");
        ((EditText) main.findViewById(R.id.edit_post)).setText("十一月營收年增");
        main.getWindow().getDecorView().findViewWithTag("BtnRight_setting").performClick();
        assertTrue(TradeJobsBase.waitFor(() -> !servers.http.forum.sentPosts().isEmpty()));
        assertEquals("2317", servers.http.forum.sentPosts().get(0).get("GUBA_ID"));
    }
}
