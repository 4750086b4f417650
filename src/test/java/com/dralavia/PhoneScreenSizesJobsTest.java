package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.widget.SimpleFivePriceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** On a phone's screen (xxhdpi, density 3) texts are 3 × their mdpi pixel size, and read whole. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class PhoneScreenSizesJobsTest extends AppJobsBase {

    /** The text at 3 × its mdpi size (mdpi px), whole on one line in its box. */
    private static void readsAt(TextView text, float mdpi) {
        String what = text.getText() + " " + text.getTextSize() + "px (mdpi " + mdpi + ") in " + text.getWidth() + "x" + text.getHeight();
        assertTrue(what, Math.abs(text.getTextSize() - 3 * mdpi) < 0.5f && AppRunner.readsWhole(text) && text.getLineCount() == 1);
    }

    /** The size (px) the view draws each of its texts at. */
    private static Map<String, Float> drawnSizes(View view) {
        Map<String, Float> sizes = new HashMap<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                sizes.put(text, paint.getTextSize());
            }
        });
        return sizes;
    }

    /**
     * 經典模式 → 上市類股: the title (20 at mdpi), the codes (16 dp of a 360 dp width) and the names; 台積電's and
     * 鴻海's detail (V3): its 報價's 開盤 (14) and the top's best five's column titles, as large as its prices as at mdpi.
     */
    @Test
    public void classicListAndQuoteTabReadAtThreeTimesMdpi() throws Exception {
        ConfigReachTest.showMode(main, "經典模式");
        for (String code : new String[] {"2330", "2317"}) {
            main.showMainMenu();
            AppRunner.idle();
            ConfigReachTest.tap(main, 0, "上市類股");
            assertTrue(texts(main), waitForText(main, "鴻海群益5C購01"));
            readsAt(DetailOptionsRulesTest.withText(main.getSupportActionBar().getCustomView(), "上市類股"), 20);
            View list = main.getWindow().getDecorView();
            readsAt(DetailOptionsRulesTest.withText(list, code), 16 * 411 / 360f);
            for (String name : new String[] {"台積電", "鴻海", "元大台灣50", "鴻海群益5C購01"}) {
                TextView row = DetailOptionsRulesTest.withText(list, name);
                assertTrue(name + " " + row.getTextSize() + "px in " + row.getWidth(), AppRunner.readsWhole(row) && row.getLineCount() == 1);
            }
            ConfigReachTest.tapRow(main, code);
            assertTrue(texts(main), waitForText(main, "開盤"));
            ViewGroup open = (ViewGroup) main.getWindow().getDecorView().findViewWithTag("OPEN");
            readsAt((TextView) open.getChildAt(0), 14);
            readsAt((TextView) open.getChildAt(1), 14);
            List<SimpleFivePriceView> fives = new ArrayList<>();
            LoginRulesTest.collect(main.getWindow().getDecorView(), SimpleFivePriceView.class, fives);
            Map<String, Float> five = drawnSizes(fives.get(0));
            float titles = five.get("買價");
            assertTrue(code + " " + five, five.size() > 4 && five.values().stream().allMatch(size -> size <= titles));
        }
    }
}
