package com.dralavia;

import com.drateto.telegram.publish.PublishTelegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServers;

/** The tools and smart stock picking jobs, from the main menu, on the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class ToolsSmartJobsTest {

    private StandInServers servers;

    @Before
    public void start() throws Exception {
        servers = StandInServers.start();
    }

    @After
    public void stop() {
        // drop the app's connections first, so closing the servers calls back no page
        PublishTelegram.getInstance().reset();
        servers.stop();
    }

    private static MyDrateto open(String event, Bundle config) throws Exception {
        MyDrateto main = AppRunner.launch();
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", event);
        if (config != null) {
            b.putBundle("Config", config);
        }
        AppRunner.open(main, b);
        return main;
    }

    @Test
    public void explore() throws Exception {
        MyDrateto main = open("SmartChooseMain", null);
        ToolsEasyQuoteListsPagesTest.waitForText(main, "__none__");
        View plus = main.findViewById(com.drateto.function.IdRes.actionbar_smart_addnewcondition_home);
        System.out.println("PLUS " + (plus != null && plus.isShown()));
        System.out.println("SCREEN1\n" + AppRunner.screenText(main));
        plus.performClick();
        ToolsEasyQuoteListsPagesTest.waitForText(main, "__none__");
        System.out.println("SCREEN2 " + main.getCurrentFragment() + "\n" + AppRunner.screenText(main));
        click(main, "多頭排列");
        ToolsEasyQuoteListsPagesTest.waitForText(main, "__none__");
        System.out.println("SCREEN3\n" + AppRunner.screenText(main));
        click(main, "外資連買");
        ToolsEasyQuoteListsPagesTest.waitForText(main, "__none__");
        System.out.println("SCREEN4\n" + AppRunner.screenText(main));
        click(main, "下一步");
        ToolsEasyQuoteListsPagesTest.waitForText(main, "__none__");
        System.out.println("SCREEN5 " + main.getCurrentFragment() + "\n" + AppRunner.screenText(main));
        actionBarButton(main, com.drateto.function.IdRes.actionbar_smart_condition_edit).performClick();
        ToolsEasyQuoteListsPagesTest.waitForText(main, "__none__");
        System.out.println("SCREEN6 " + main.getCurrentFragment() + "\n" + AppRunner.screenText(main));
        Bundle b = new Bundle();
        b.putString("FunctionType", "EventManager");
        b.putString("FunctionEvent", "SmartChooseMain");
        AppRunner.open(main, b);
        ToolsEasyQuoteListsPagesTest.waitForText(main, "__none__");
        System.out.println("SCREEN7 " + main.getCurrentFragment() + "\n" + AppRunner.screenText(main));
        click(main, "選股群組1");
        ToolsEasyQuoteListsPagesTest.waitForText(main, "__none__");
        System.out.println("SCREEN8 " + main.getCurrentFragment() + "\n" + AppRunner.screenText(main));
        main.findViewById(com.drateto.function.IdRes.overday_already_outitem).performClick();
        ToolsEasyQuoteListsPagesTest.waitForText(main, "__none__");
        System.out.println("SCREEN9 " + main.getCurrentFragment() + "\n" + AppRunner.screenText(main));
    }

    /**
     * A button of the page's action bar. The group page inside the pager clears the bar's custom view
     * (host.resetActionBar, mended on the kernel branch); until then the button is taken from the page's bar layout.
     */
    static View actionBarButton(MyDrateto main, int id) throws Exception {
        View v = main.findViewById(id);
        if (v == null) {
            java.lang.reflect.Field f = main.getCurrentFragment().getClass().getDeclaredField("actionBarLayout");
            f.setAccessible(true);
            v = ((View) f.get(main.getCurrentFragment())).findViewById(id);
        }
        return v;
    }

    static void click(MyDrateto main, String text) {
        View v = find(main.getWindow().getDecorView(), text);
        assertTrue("no view " + text, v != null);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppRunner.idle();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
