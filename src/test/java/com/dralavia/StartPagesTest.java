/*
 * Parameterized Robolectric check that every page in the pages() table opens through the main
 * activity's EventManager dispatch. Each row gives an event name, the exact fragment class it must
 * produce, an optional config bundle, and a text the screen must contain. For each row, opens()
 * launches the app, sends the event with its config nested under "Config", and compares the
 * current fragment's class and the screen text. After each case, backToMenu clears the after-hour
 * setting and opens the Menu event, so the page's push listener does not survive into the next
 * case.
 */
package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.drateto.function.ActionBarFragment;
import com.drateto.function.ActionBarFragment2;
import com.drateto.function.ActionBarLongButtonFragment;
import com.drateto.function.ActionBarTitleFragment;
import com.drateto.function.ActionMenuFragment;
import com.drateto.function.BlankFragment;
import com.drateto.function.HeaderMenuFragment;
import com.drateto.function.ImageActionBarFragment;
import com.drateto.function.ItemMenuFragment;
import com.drateto.function.MenuActionBarFragment;
import com.drateto.function.MenuListFragment;
import com.drateto.function.MenuListFragment2;
import com.drateto.function.MenuPageFragment;
import com.drateto.function.QuoteMenuPage;
import com.drateto.function.ServiceMenuFragment;
import com.drateto.function.SimpleActionBarFragment;
import com.drateto.function.SimpleListFragment;
import com.drateto.function.OptionTFrameV3;
import com.drateto.variable.object.GlobalConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/** Each page of the start part opens through the main activity's dispatch and shows its text. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StartPagesTest {

    /**
     * The name pattern labels each case by its event; the config builders run once here, when the
     * table is built, and each row gets its own bundle. Blank expects "", which any screen
     * contains, so for that case only the fragment class is checked. ActiveBack and MenuActionBar
     * lead to the same class and differ only in their text.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> pages() {
        return Arrays.asList(new Object[][] {
                {"MenuPage", MenuPageFragment.class, null, "海外期貨"},
                {"MenuList", MenuListFragment.class, null, "台指期"},
                {"MenuList2", MenuListFragment2.class, null, "小台指"},
                {"ServiceMenu", ServiceMenuFragment.class, null, "港股報價"},
                {"HeaderMenu", HeaderMenuFragment.class, null, "港股報價"},
                {"OptionTFrame", OptionTFrameV3.class, optionConfig(), "履約價"},
                {"Blank", BlankFragment.class, null, ""}, // an empty page: no text
                {"SimpleList", SimpleListFragment.class, null, "台指選擇權"},
                {"ActionBar", ActionBarFragment.class, null, "申購專區"},
                {"ActionBar2", ActionBarFragment2.class, subscriptionConfig(), "承銷價50.00"},
                {"SimpleActionBar", SimpleActionBarFragment.class, subscriptionConfig(), "新光新股"},
                {"MenuActionBar", MenuActionBarFragment.class, null, "通知設定"},
                {"ImageActionBar", ImageActionBarFragment.class, null, "申購專區"},
                {"ActionBarTitle", ActionBarTitleFragment.class, null, "申購提醒設定"},
                {"ActionBarLongButton", ActionBarLongButtonFragment.class, alertConfig(), "申購提醒設定"},
                {"ActionMenu", ActionMenuFragment.class, null, "大盤資訊"},
                {"ActiveBack", MenuActionBarFragment.class, null, "成交回報"},
                {"Menu", ThemedMenu.class, null, "行情報價"},
                {"FunctionList", QuoteMenuPage.class, menuConfig("FunctionList", "陸股報價"), "上海"},
                {"ItemMenu", ItemMenuFragment.class, itemMenuConfig(), "上市商品"},
        });
    }

    /**
     * The four fields hold one row of the table, filled in by the constructor.
     */
    private final String event;
    private final Class<?> fragmentClass;
    private final Bundle config;
    private final String text;
    /**
     * Set only when opens() has launched the app; backToMenu reads it.
     */
    private MyDrateto main;

    public StartPagesTest(String event, Class<?> fragmentClass, Bundle config, String text) {
        this.event = event;
        this.fragmentClass = fragmentClass;
        this.config = config;
        this.text = text;
    }

    @Test
    public void opens() throws Exception {
        // Pins the trading session before launch so that ActionMenu builds the same tabs on every
        // run; backToMenu sets it back to null.
        GlobalConfig.setAfterHour(false); // ActionMenu's tabs follow the session's clock
        main = AppRunner.launch();
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", event);
        if (config != null) {
            bundle.putBundle("Config", config);
        }
        AppRunner.open(main, bundle);
        // assertEquals on Class objects requires the exact class; a subclass of the expected
        // fragment fails.
        assertEquals(fragmentClass, main.getCurrentFragment().getClass());
        String screen = AppRunner.screenText(main);
        assertTrue(event + " shows:\n" + screen, screen.contains(text));
    }

    /** Leaves the page, so that it drops its push listener (the push service outlives a test). */
    @After
    public void backToMenu() {
        GlobalConfig.setAfterHour(null);
        // main is null if opens() failed before the launch, and then there is no page to leave.
        if (main != null) {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionEvent", "Menu");
            AppRunner.open(main, bundle);
        }
    }

    /** What the main menu passes for one of its items. */
    private static Bundle menuConfig(String code, String name) {
        // The item's name is given both as Value and as FunctionName; for the FunctionList row the
        // page titled 陸股報價 must show 上海.
        Bundle config = new Bundle();
        config.putString("MenuCode", code);
        config.putString("Value", name);
        config.putString("FunctionName", name);
        return config;
    }

    /** A market and its title, as the item menu (the order page's stock picker) is given them. */
    private static Bundle itemMenuConfig() {
        Bundle config = new Bundle();
        config.putString("MarketType", "01");
        config.putString("FunctionName", "上市商品");
        return config;
    }

    /** What the options list (SimpleList) passes when one of its options is tapped. */
    private static Bundle optionConfig() {
        // The ids and names are parallel lists, and selected is their index: 1 points at TEO and
        // 電子選擇權, the same pair given in functionID and functionName.
        Bundle config = new Bundle();
        config.putStringArrayList("functionIDs", new ArrayList<>(Arrays.asList("TXO", "TEO", "TFO")));
        config.putStringArrayList("functionNames", new ArrayList<>(Arrays.asList("台指選擇權", "電子選擇權", "金融選擇權")));
        config.putString("functionID", "TEO");
        config.putString("functionName", "電子選擇權");
        config.putInt("selected", 1);
        return config;
    }

    /** What the subscription list passes for one of its rows. */
    private static Bundle subscriptionConfig() {
        // All values are passed as strings. 50.00 appears only in sellPrice, and the ActionBar2
        // row looks for 承銷價50.00.
        Bundle config = new Bundle();
        config.putString("code", "6901");
        config.putString("name", "新光新股");
        config.putString("sellPrice", "50.00");
        config.putString("canBuyCount", "1");
        config.putString("priceDifference", "10.00");
        config.putString("deal", "60.00");
        config.putString("totalSellCount", "1000");
        config.putString("status", "1");
        config.putString("date", "12/10-12/14");
        config.putString("premium", "20.00");
        return config;
    }

    /** What the subscription list's alert button passes: the names of its stocks by code. */
    private static Bundle alertConfig() {
        // The nested bundle maps stock code to name, here the single code 6901, and is passed
        // under stkNames.
        Bundle names = new Bundle();
        names.putString("6901", "新光新股");
        Bundle config = new Bundle();
        config.putBundle("stkNames", names);
        return config;
    }
}
