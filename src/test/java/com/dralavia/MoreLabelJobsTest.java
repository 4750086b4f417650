package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Issue 97: the shortcut toolbar's More cell reads 更多, on 指數報價 and in 系統服務 → 捷徑編輯. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreLabelJobsTest extends AppJobsBase {

    @Test
    public void moreCellReadsItsWord() throws Exception {
        ConfigReachTest.tap(main, 0, "指數報價");
        assertTrue(texts(main), waitForText(main, "系統服務\n更多\n"));
        main.showMainMenu();
        AppRunner.idle();
        ConfigReachTest.tap(main, 3, "捷徑編輯");
        List<TextView> labels = new ArrayList<>();
        LoginRulesTest.collect((ViewGroup) main.findViewById(R.id.main_cell_toolbar), TextView.class, labels);
        assertEquals("更多", labels.get(labels.size() - 1).getText().toString());
    }
}
