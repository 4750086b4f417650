/*
 * Opens an index's 分價 tab in 簡易模式 and checks both its price-and-volume rows and the volume shown
 * on its 現 row. openIndexPrices starts from the main menu, so IndexPriceFitJobsTest can also call
 * it once per index.
 */
package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drateto.widget.FinanceTickView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 簡易模式, 行情報價 → 指數報價 → an index → 分價: its volumes by price and, on the 現 row, its last trade's volume. */
@RunWith(RobolectricTestRunner.class)
public class IndexDealVolumeJobsTest extends AppJobsBase {

    @Test
    public void bothIndexesListTheirLevelsAndLastTrade() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        // Each entry holds the index name, the exact text the levels must reach, and the volume
        // expected on the 現 row. For example, 加權指數's 現 line ends in 19000, so 19000 is its third
        // field.
        String[][] indexes = {
            {"加權指數", "17330.22 高 48000\n17301.88 現 19000\n17260.10 開 12000\n17201.44 低 61000\n", "19000"},
            {"櫃買指數", "226.01 高 15600\n225.87 現 5820\n225.30 開 3900\n224.55 低 19800\n", "5820"}};
        for (String[] index : indexes) {
            openIndexPrices(this, index[0]);
            // On failure, the message shows the last levels read.
            assertTrue(DetailPushPagesJobsTest.levels(main), TradeJobsBase.waitFor(() -> DetailPushPagesJobsTest.levels(main).equals(index[1])));
            List<FinanceTickView> volumes = new ArrayList<>();
            LoginRulesTest.collect(main.getWindow().getDecorView(), FinanceTickView.class, volumes);
            // Only the first volume view with this id and non-null text is compared. If there is
            // none, the result is null and the assertion fails.
            assertEquals(index[0], index[2], volumes.stream().filter(v -> v.getId() == R.id.minute_price_combine_volumeText && v.getText() != null)
                    .map(FinanceTickView::getText).findFirst().orElse(null));
        }
    }

    /** From the main menu, 指數報價 → the index → its 分價 tab. */
    static void openIndexPrices(AppJobsBase test, String index) throws Exception {
        test.main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(test.main, 0, "指數報價");
        ConfigReachTest.tapText(test.main, index);
        // The label is padded with ideographic spaces, so the tap text must carry the same
        // padding.
        ConfigReachTest.tapText(test.main, "\u3000分價\u3000");
    }
}
