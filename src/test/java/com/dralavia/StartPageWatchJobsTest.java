package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.drateto.function.Menu;
import com.drateto.function.util.CustomListDb;
import com.drateto.variable.object.GlobalConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 系統服務 → 偏好設定 → 開啟畫面設定: its rows read, and its 自選 → 自選2 is the page a restart opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPageWatchJobsTest extends AppJobsBase {

    @After
    public void emptyGroup() {
        // the list database outlives the test
        CustomListDb.saveContent(main, "2", "");
    }

    /** 系統服務 → 偏好設定 → 開啟畫面設定. */
    private void openSetting() throws Exception {
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 3, "偏好設定");
        ConfigReachTest.tapText(main, "開啟畫面設定");
    }

    /** 開啟畫面設定, then the arrow of the row named title (its sub page). */
    private void openSubPage(String title) throws Exception {
        openSetting();
        assertTrue(texts(main), waitForText(main, title));
        View row = (View) ToolsSmartJobsTest.find(main.getWindow().getDecorView(), title).getParent();
        row.findViewById(R.id.itemGoToNextFragmentLayout).performClick();
        AppRunner.idle();
    }

    /** 開啟畫面設定's titles and its 自選 page's groups read on their white and grey rows. */
    @Test
    public void rowsRead() throws Exception {
        openSubPage("自選");
        assertTrue(texts(main), waitForText(main, "自選2"));
        for (String group : new String[] {"自選1", "自選2"}) {
            QuoteMenusReadJobsTest.assertReads(main, main.getWindow().getDecorView(), group);
        }
        main.onBackPressed();
        AppRunner.idle();
        for (String title : new String[] {"行情報價", "選單功能", "交易專區", "自選"}) {
            QuoteMenusReadJobsTest.assertReads(main, main.getWindow().getDecorView(), title);
        }
    }

    /** On a fresh install, 自選 → 自選2 → 完成; 鴻海 goes into 自選2 (加入自選); a restart opens 自選 on 自選2's list and quotes. */
    @Test
    public void watchGroupIsTheStartPage() throws Exception {
        // a fresh install: no group stored yet (earlier tests' lists outlive them)
        CustomListDb.saveGroup(main, GlobalConfig.account, GlobalConfig.serverAddress, "", null);
        openSubPage("自選");
        ConfigReachTest.tapText(main, "自選2");
        ConfigReachTest.tapText(main, "完成");
        WatchListJobsTest.longPress(main, 1, "加入自選");
        ConfigReachTest.tapText(main, "自選1 (0)");
        assertTrue(ConfigReachTest.clickInLastWindow("自選2 (0)"));
        AppRunner.idle();
        ConfigReachTest.tapText(main, "全部選取");
        ConfigReachTest.tapText(main, "完成");
        waitForText(main, "__none__");
        main = AppRunner.launch();
        assertTrue(texts(main), waitForText(main, "103.00"));
        assertEquals("FinanceListManager", page());
        String list = texts(main);
        assertTrue(list, list.contains("自選2") && list.contains("鴻海\n2317\n103.00"));
        // 交易專區 chosen after it is the title a restart shows
        openSetting();
        ConfigReachTest.tapText(main, "交易專區");
        ConfigReachTest.tapText(main, "完成");
        main = AppRunner.launch();
        assertEquals("交易專區", ((Menu) main.getCurrentFragment()).getSelectedTitle());
    }
}
