package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.drateto.widget.FinanceTickView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Texts of the detail's 警示 and 分價 tabs and of 上市類股's list that must read at the start screen, 320 × 470 dp. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTabsReadJobsTest extends AppJobsBase {

    /** 簡易模式 → 上市類股 → the row; the frame's tab with this label shown. */
    private void openTab(int row, String label) throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        openListedRow(row);
        assertTrue(texts(main), ConfigReachTest.click(main.findViewById(R.id.stock_detail_frame_tab), label));
        AppRunner.idle();
    }

    /** The button's word whole in its box (across and down) and, when it can be tapped, 4.5:1 on what is drawn behind it. */
    static void readsInItsBox(TextView button) {
        String what = button.getText() + " " + button.getTextSize() + "px in " + button.getWidth() + "x" + button.getHeight();
        assertTrue(what, AppRunner.readsWhole(button) && button.getLineCount() == 1);
        assertTrue(what, button.getLayout().getHeight() <= button.getHeight() - button.getCompoundPaddingTop() - button.getCompoundPaddingBottom());
        assertTrue(what + " " + AppRunner.contrastOnScreen(button), !button.isEnabled() || AppRunner.contrastOnScreen(button) >= 4.5f);
    }

    /** 警示 tab: 收合 and 加入; 功能 → 到價提醒: 收合, 加入 and 刪除 read whole in their 40 × 25 boxes. */
    @Test
    public void alertBarButtonsRead() throws Exception {
        openTab(0, "　警示　");
        assertTrue(texts(main), waitForText(main, "新增警示條件"));
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.stock_detail_frame_view_page);
        View tab = main.getCurrentFragment().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":" + pager.getCurrentItem()).getView();
        for (String word : new String[] {"收合", "加入"}) {
            readsInItsBox(DetailOptionsRulesTest.withText(tab, word));
        }
        assertTrue(LoginRulesTest.click(main.getSupportActionBar().getCustomView(), "功能"));
        AppRunner.idle();
        ConfigKeysAuditTest.pick("到價提醒");
        AppRunner.idle();
        View page = main.findViewById(R.id.fragment_stock_detail_old);
        for (String word : new String[] {"收合", "加入", "刪除"}) {
            readsInItsBox(DetailOptionsRulesTest.withText(page, word));
        }
    }

    /**
     * The least contrast of colour on the volume bar along its middle line under the right third of the level's
     * volume, where its right-aligned digits are drawn (a FinanceTickView, not a TextView: its colour is given).
     */
    private static float contrastOnBar(View level, View bar, int colour) {
        Bitmap drawn = AppRunner.drawn(bar);
        float text = Color.luminance(colour);
        float least = 21;
        for (int x = level.getRight() - level.getWidth() / 3; x < Math.min(level.getRight(), drawn.getWidth()); x++) {
            float back = Color.luminance(drawn.getPixel(x, drawn.getHeight() / 2));
            least = Math.min(least, (Math.max(text, back) + 0.05f) / (Math.min(text, back) + 0.05f));
        }
        return least;
    }

    /** 分價 tab of 鴻海: each level's volume reads on its bar; on the 現 row the combined volume is drawn apart from the level's. */
    @Test
    public void minutePriceVolumesRead() throws Exception {
        openTab(1, "　分價　");
        View list = main.findViewById(R.id.minute_price_listview);
        List<FinanceTickView> volumes = new ArrayList<>();
        assertTrue(TradeJobsBase.waitFor(() -> {
            volumes.clear();
            LoginRulesTest.collect(list, FinanceTickView.class, volumes);
            return volumes.stream().anyMatch(v -> v.getId() == R.id.minute_price_combine_volumeText && v.getText() != null);
        }));
        int colour = main.getColor(R.color.detail_volume_text);
        for (FinanceTickView volume : volumes) {
            if (volume.getId() == R.id.minute_price_volumeText) {
                View bar = ((View) volume.getParent().getParent()).findViewById(R.id.volumeProgressBar);
                assertTrue(volume.getText() + " " + contrastOnBar(volume, bar, colour), contrastOnBar(volume, bar, colour) >= 4.5f);
            } else if (volume.getText() != null) {
                FinanceTickView level = ((View) volume.getParent()).findViewById(R.id.minute_price_volumeText);
                int[] a = new int[2];
                int[] b = new int[2];
                volume.getLocationInWindow(a);
                level.getLocationInWindow(b);
                assertTrue(volume.getText() + " at " + a[0] + "+" + volume.getWidth() + ", " + level.getText() + " at " + b[0] + "+" + level.getWidth(),
                        a[0] >= b[0] + level.getWidth() || b[0] >= a[0] + volume.getWidth());
            }
        }
    }

    /** 標準模式 → 上市類股: each row's numbers read whole on one line in their cells, and each name (a long one on two lines) keeps its code in the row. */
    @Test
    public void listedNumbersReadWhole() throws Exception {
        ConfigReachTest.tap(main, 0, "上市類股");
        assertTrue(texts(main), waitForText(main, "17301.88"));
        android.view.ViewGroup rows = DetailOptionsRulesTest.listIn(main.getCurrentFragment().getView());
        for (int r = 0; r < rows.getChildCount(); r++) {
            android.view.ViewGroup row = (android.view.ViewGroup) rows.getChildAt(r);
            TextView name = (TextView) row.getChildAt(0);
            assertTrue(name.getText() + " lines " + name.getLineCount(), name.getLineCount() >= 2
                    && name.getLayout().getLineEnd(name.getLineCount() - 1) == name.length() && name.getLayout().getHeight() <= name.getHeight());
            for (int c = 1; c < row.getChildCount(); c++) {
                TextView cell = (TextView) row.getChildAt(c);
                assertTrue(cell.getText() + " in " + cell.getWidth(), AppRunner.readsWhole(cell) && cell.getLineCount() == 1);
            }
        }
    }
}
