/*
 * Checks the app's start from launch: the main menu fragment appears with every title and every
 * first-title item listed in the config properties, tapping the second title switches the item
 * grid, and tapping a grid item opens its page.
 */
package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.GridView;

import com.drateto.function.MenuPageFragment;
import com.drateto.variable.utility.PropertyLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

/** The app starts as Android starts it and shows its main menu, whose taps switch titles and open pages. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchShowsMainMenuFromConfig() throws Exception {
        MyDrateto main = AppRunner.launch();
        assertEquals(ThemedMenu.class, main.getCurrentFragment().getClass());
        Properties config = PropertyLoader.loadConfig(main);
        String screen = AppRunner.screenText(main);
        // MENU_Name and MENU_I1_Name are comma-separated lists, and each entry must appear
        // somewhere in the screen text.
        for (String title : config.getProperty("MENU_Name").split(",")) {
            assertTrue(title, screen.contains(title));
        }
        for (String item : config.getProperty("MENU_I1_Name").split(",")) {
            assertTrue(item, screen.contains(item));
        }
    }

    @Test
    public void titleTapSwitchesItems() throws Exception {
        MyDrateto main = AppRunner.launch();
        ViewGroup titles = main.findViewById(R.id.menu_title_layout);
        // Child 1 is the second title; its items include 空白頁, and the first title's 上市類股 must be
        // gone.
        titles.getChildAt(1).performClick();
        AppRunner.idle();
        String screen = AppRunner.screenText(main);
        assertTrue(screen, screen.contains("空白頁"));
        assertFalse(screen, screen.contains("上市類股"));
    }

    @Test
    public void itemTapOpensItsPage() throws Exception {
        MyDrateto main = AppRunner.launch();
        GridView items = main.findViewById(R.id.menu_item_grid);
        // the fourth item of the first title is MenuPage, the overseas futures menu
        items.performItemClick(items.getChildAt(3), 3, items.getItemIdAtPosition(3));
        AppRunner.idle();
        assertEquals(MenuPageFragment.class, main.getCurrentFragment().getClass());
        assertTrue(AppRunner.screenText(main).contains("海外期貨"));
    }
}
