package com.dralavia;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 簡易模式's 分價: its prices read whole, each on one line in its cell, for both indexes and two stocks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexPriceFitJobsTest extends AppJobsBase {

    /** The shown 分價 prices, one a line, each followed by " whole" when it reads whole on one line. */
    private String prices() {
        List<View> rows = new ArrayList<>();
        LoginRulesTest.collect(main.getWindow().getDecorView(), View.class, rows);
        StringBuilder out = new StringBuilder();
        for (View row : rows) {
            if (row.getId() == R.id.minute_price_main && row.isShown() && row.getParent() instanceof android.widget.ListView) {
                TextView price = row.findViewById(R.id.minute_price_dealText);
                out.append(price.getText()).append(AppRunner.readsWhole(price) && price.getLineCount() == 1 ? " whole\n"
                        : " " + price.getTextSize() + "px in " + price.getWidth() + ", " + price.getLineCount() + " lines\n");
            }
        }
        return out.toString();
    }

    /** 加權指數 and 櫃買指數 from 指數報價, then 台積電 and 鴻海 from 上市類股: each 分價 reads whole. */
    @Test
    public void pricesReadWhole() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        String[][] indexes = {{"加權指數", "17330.22 whole\n17301.88 whole\n17260.10 whole\n17201.44 whole\n"},
            {"櫃買指數", "226.01 whole\n225.87 whole\n225.30 whole\n224.55 whole\n"}};
        for (String[] index : indexes) {
            IndexDealVolumeJobsTest.openIndexPrices(this, index[0]);
            assertTrue(prices(), TradeJobsBase.waitFor(() -> prices().equals(index[1])));
        }
        for (int stock = 0; stock < 2; stock++) {
            main.showMainMenu();
            AppRunner.idle();
            openListedRow(stock);
            ConfigReachTest.tapText(main, "\u3000分價\u3000");
            assertTrue(prices(), TradeJobsBase.waitFor(() -> !prices().isEmpty() && !prices().matches("(?s).*(px in|--).*")));
        }
    }
}
