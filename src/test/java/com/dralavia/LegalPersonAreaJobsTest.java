package com.dralavia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drateto.variable.object.CommonInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The classic detail's legal persons (法人) pages show the shown item's own table. */
@RunWith(RobolectricTestRunner.class)
public class LegalPersonAreaJobsTest extends AppJobsBase {

    @After
    public void resetLayout() {
        CommonInfo.layoutStyle = 0;
        com.drateto.variable.object.trade.TradeManager.instance.signOut();
    }

    /** 鴻海's 法人 page lists 鴻海's newest day (foreign, trust, dealer, total), not another code's. */
    @Test
    public void classicLegalPersonsShowTheStocksOwnTable() throws Exception {
        String shown = legalPersons("2317", "2,745");
        assertTrue(shown, shown.contains("20261214\n4,375\n146\n-1,776\n2,745\n"));
        assertFalse(shown, shown.contains("13,721"));
    }

    /** An item the stand-in has no table for (聯發科) shows the page's empty state. */
    @Test
    public void classicLegalPersonsOfAnItemWithoutDataShowNoFigures() throws Exception {
        String shown = legalPersons("2454", "法人買賣超");
        assertTrue(shown, shown.contains("法人買賣超\n法人持股\n20日\n-\n60日\n-\n"));
        assertFalse(shown, shown.contains("20261214"));
    }

    /** Signs in, picks the classic mode, opens the code from 上市類股 and its side menu's 法人; the screen once text shows. */
    private String legalPersons(String code, String text) throws Exception {
        LoginRulesTest.signIn(main);
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 0, "上市類股");
        ConfigReachTest.waitFor(main, "鴻海");
        ConfigReachTest.tapRow(main, code);
        ToolsEasyQuoteListsPagesTest.waitForText(main, "法人");
        main.findViewById(R.id.right).performClick();
        AppRunner.idle();
        android.widget.ListView menu = com.drateto.widget.MenuPanel.of(main).findViewWithTag("ListView");
        for (int i = 0; i < menu.getCount(); i++) {
            if ("LegalPerson".equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, i);
                AppRunner.idle();
            }
        }
        assertTrue(AppRunner.screenText(main), ToolsEasyQuoteListsPagesTest.waitForText(main, text));
        return AppRunner.screenText(main);
    }
}
