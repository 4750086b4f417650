package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** 簡易模式's detail bar names a long-named index whole. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleBarTitleJobsTest extends AppJobsBase {

    /** 簡易模式 → 指數報價 → 臺指選擇權波動率指數 → 閱讀並同意, on a phone's screen: the bar's title reads the whole name on one line. */
    @Test
    @Config(qualifiers = "w411dp-h731dp-xxhdpi")
    public void vixNameReadsWholeInTheBar() throws Exception {
        ConfigReachTest.showMode(main, "簡易模式");
        ConfigReachTest.tap(main, 0, "指數報價");
        ConfigReachTest.tapText(main, "臺指選擇權波動率指數");
        ConfigReachTest.tapText(main, "閱讀並同意");
        TextView title = main.getWindow().getDecorView().findViewWithTag("SlidingView");
        assertTrue(texts(main), TradeJobsBase.waitFor(() -> "臺指選擇權波動率指數".contentEquals(title.getText())));
        assertTrue(title.getText() + " at " + title.getTextSize() + " px in " + title.getWidth() + " px", AppRunner.readsWhole(title));
    }
}
