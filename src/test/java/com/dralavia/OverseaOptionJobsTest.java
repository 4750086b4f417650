package com.dralavia;

import static com.dralavia.DetailOptionsStockInfoPagesTest.texts;
import static com.dralavia.DetailOptionsStockInfoPagesTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServers;

/** 海外選擇權: the exchanges of the OLIST menu, an exchange's products, a product's option chain. */
@RunWith(RobolectricTestRunner.class)
public class OverseaOptionJobsTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StandInServers.start();
    }

    @After
    public void tearDown() {
        PushManager.getInstance().release();
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    private static void tap(MyDrateto main, String text) throws Exception {
        ConfigReachTest.tapText(main, text);
    }

    private static String page(MyDrateto main) {
        return main.getCurrentFragment().getClass().getSimpleName();
    }

    /** From the main menu to the chains of two products; the 依商品 tab shows an empty list. */
    @Test
    public void productsOfTheMenuOpenTheirChains() throws Exception {
        MyDrateto main = AppRunner.launch();
        ConfigReachTest.tap(main, 0, "海外選擇權");
        assertEquals("OverSeaOptionFrame", page(main));
        ConfigReachTest.waitFor(main, "指數選擇權");

        // the second tab has no menu: an empty list, and the frame stays
        tap(main, "依商品");
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, shownList(pager).getCount());
        tap(main, "依交易所");
        assertEquals(1, shownList(pager).getCount());

        // OLIST's entry lists its products; each opens its own chain (HSIO under the Hang Seng future, ESO)
        tap(main, "指數選擇權");
        assertEquals("OverseaSubMenuFragment", page(main));
        tap(main, "恆生指數選擇權");
        assertEquals("OptionTitleFrame", page(main));
        assertTrue(texts(main), waitForText(main, "恆生指數選擇權202612月"));
        assertTrue(texts(main), texts(main).contains("19800\n20000\n20200"));
        main.onBackPressed();
        AppRunner.idle();
        tap(main, "小型標普500選擇權");
        assertTrue(texts(main), waitForText(main, "小型標普500選擇權202603月"));
        assertTrue(texts(main), texts(main).contains("6000\n6050"));
    }

    /** Back from an exchange's products, the exchanges are listed again. */
    @Test
    public void exchangesAreListedAgainOnReturn() throws Exception {
        MyDrateto main = AppRunner.launch();
        ConfigReachTest.tap(main, 0, "海外選擇權");
        ConfigReachTest.waitFor(main, "指數選擇權");
        tap(main, "指數選擇權");
        assertEquals("OverseaSubMenuFragment", page(main));
        main.onBackPressed();
        AppRunner.idle();
        assertEquals("OverSeaOptionFrame", page(main));
        assertEquals(1, shownList((ViewPager) main.findViewById(R.id.viewpager)).getCount());
    }

    /** The pager's page laid out in its view. */
    private static ListView shownList(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == 0) {
                return (ListView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }
}
