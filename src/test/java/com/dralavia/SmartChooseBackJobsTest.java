package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drateto.telegram.publish.PublishTelegram;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServers;

/** 選單功能 → 智慧選股 → 精選: a strategy's stocks, a stock's detail, and back to the strategy's rows. */
@RunWith(RobolectricTestRunner.class)
public class SmartChooseBackJobsTest {

    private StandInServers servers;

    @Before
    public void start() throws Exception {
        servers = StandInServers.start();
    }

    @After
    public void stop() {
        // The publish telegram singleton is reset here, together with stopping the servers.
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    /** Back from a stock's detail, 多頭排列 and then 外資連買 list their own stocks again (the pager is given back its page). */
    @Test
    public void strategyRowsShownAgainAfterTheDetail() throws Exception {
        MyDrateto main = AppRunner.launch();
        ConfigReachTest.tap(main, 1, "智慧選股");
        // smart.csv: 多頭排列 2330, 2317, 2454, 0050; 外資連買 2330, 2603, 6488
        strategy(main, "多頭排列", "鴻海", "台積電\n588.00", "鴻海\n103.00", "聯發科", "元大台灣50");
        main.onBackPressed();
        AppRunner.idle();
        strategy(main, "外資連買", "長榮", "台積電\n588.00", "長榮\n", "環球晶");
    }

    private static void strategy(MyDrateto main, String name, String stock, String... rows) throws Exception {
        ConfigReachTest.waitFor(main, "精選");
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), "精選"));
        ConfigReachTest.waitFor(main, name);
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), name));
        ConfigReachTest.waitFor(main, stock);
        assertTrue(ConfigReachTest.click(main.getWindow().getDecorView(), stock));
        AppRunner.idle();
        // Only checks that the tap left the strategy page; which page opened is not asserted.
        assertTrue(!"SmartEditFragment".equals(main.getCurrentFragment().getClass().getSimpleName()));
        main.onBackPressed();
        AppRunner.idle();
        assertEquals("SmartEditFragment", main.getCurrentFragment().getClass().getSimpleName());
        // Waits for the stock's name before the screen text is read once.
        ConfigReachTest.waitFor(main, stock);
        String screen = AppRunner.screenText(main);
        // Each row is matched as a substring of the whole screen, so "長榮\n" checks only that the
        // name ends a line.
        for (String row : rows) {
            assertTrue(row + "\n" + screen, screen.contains(row));
        }
    }
}
