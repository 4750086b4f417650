package com.dralavia;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The readers of ThemeColors.textColor (#767676) on light or coloured backgrounds read
 * (contrast 3 at least): 投資試算's 新增 in both modes, 行動認證's number page and the TV's 手機認證.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadsThemeTextJobsTest extends AppJobsBase {

    /** The shown views with these ids are drawn (a width) at contrast 3 at least on what is behind them. */
    private void read(int... ids) {
        for (int id : ids) {
            TextView text = main.findViewById(id);
            float contrast = text.isShown() && text.getWidth() > 0 ? AppRunner.contrastOnScreen(text) : 0f;
            assertTrue(text.getText() + " " + text.getWidth() + " x " + text.getHeight() + ": " + contrast, contrast >= 3f);
        }
    }

    /** 理財工具 → 投資試算 → 新增, then 除權息計算機 → 投資試算 → 新增 (標準模式): the labels on the buy page's pink. */
    @Test
    public void investAddLabelsRead() throws Exception {
        for (String tool : new String[] {"投資試算", "除權息計算機"}) {
            main.showMainMenu();
            AppRunner.idle();
            ConfigReachTest.tap(main, 1, "理財工具");
            ConfigReachTest.tapText(main, tool);
            if ("除權息計算機".equals(tool)) {
                ConfigReachTest.tapText(main, "投資試算");
            }
            ConfigReachTest.tapText(main, "新增");
            read(R.id.product_title, R.id.buy_sell_title, R.id.price_title, R.id.stock_count_title);
        }
    }

    /** The same page in 經典模式: 買進, 賣出, 確定 and 清除 read on their buttons, in the buy and in the sell state. */
    @Test
    public void classicInvestAddButtonsRead() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
        ConfigReachTest.tap(main, 1, "理財工具");
        ConfigReachTest.tapText(main, "投資試算");
        ConfigReachTest.tapText(main, "新增");
        int[] buttons = {R.id.androidcht_ui_invest_calculating_add_product_toolbar_buy, R.id.androidcht_ui_invest_calculating_add_product_toolbar_sell,
                R.id.androidcht_ui_invest_calculating_add_product_confirm_button, R.id.androidcht_ui_invest_calculating_add_product_cancel_button};
        read(buttons);
        main.findViewById(R.id.androidcht_ui_invest_calculating_add_product_toolbar_sell).performClick();
        AppRunner.idle();
        read(buttons);
    }

    /** 系統服務 → 系統設定 → 行動認證 → 手機認證: 重新輸入, and after 送出 the code row's 送出, read on their blue. */
    @Test
    public void changeNumberButtonsRead() throws Exception {
        ConfigReachTest.tap(main, 3, "系統設定");
        ConfigReachTest.tapText(main, "行動認證");
        main.findViewById(R.id.mobile_authorize_setting_right_button).performClick();
        AppRunner.idle();
        read(R.id.resetMobile);
        ((EditText) main.findViewById(R.id.mobile)).setText("0912345678");
        main.findViewById(R.id.send).performClick();
        assertTrue(TradeJobsBase.waitFor(() -> main.findViewById(R.id.sendConfirmCode).isShown()));
        read(R.id.resetMobile, R.id.sendConfirmCode);
    }

    /** 選單功能 → 主選單(TV) → 手機認證: 手機號碼, both buttons and 說明: read. */
    @Test
    public void tvMobileAuthorizeReads() throws Exception {
        ConfigReachTest.tap(main, 1, "主選單(TV)");
        ConfigReachTest.tapText(main, "手機認證");
        read(R.id.mobile_authorize_setting_title, R.id.mobile_authorize_setting_left_button,
                R.id.mobile_authorize_setting_right_button, R.id.mobile_authorize_setting_description_title);
    }
}
