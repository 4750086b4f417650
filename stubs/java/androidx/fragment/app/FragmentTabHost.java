// Stand-in for androidx.fragment.app.FragmentTabHost (AndroidX Fragment library): a platform
// TabHost whose tabs show fragments. Each tab names a Fragment class and its arguments; the
// fragment is created when its tab is first chosen and added (tagged with the tab id) to the
// container given to setup(), and detached again when another tab is chosen.
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /** The TabHost's own content for every tab: an empty view; the fragment goes elsewhere. */
    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context context;

        DummyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    private final ArrayList<TabInfo> tabs = new ArrayList<>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    private OnTabChangeListener onTabChangeListener;
    private TabInfo lastTab;
    private boolean attached;

    public FragmentTabHost(Context context) {
        super(context, null);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void ensureHierarchy(Context context) {
        if (findViewById(android.R.id.tabs) == null) {
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            addView(ll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TabWidget tw = new TabWidget(context);
            tw.setId(android.R.id.tabs);
            tw.setOrientation(TabWidget.HORIZONTAL);
            ll.addView(tw, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
            FrameLayout fl = new FrameLayout(context);
            fl.setId(android.R.id.tabcontent);
            ll.addView(fl, new LinearLayout.LayoutParams(0, 0, 0));
            fl = new FrameLayout(context);
            fl.setId(containerId);
            ll.addView(fl, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        this.containerId = containerId;
        ensureHierarchy(context);
        super.setup();
        this.context = context;
        this.fragmentManager = manager;
        super.setOnTabChangedListener(this);
        if (getId() == View.NO_ID) {
            setId(android.R.id.tabhost);
        }
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        onTabChangeListener = l;
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(context));
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clss, args);
        if (attached) {
            // A fragment left from saved state for this tab is detached until chosen.
            info.fragment = fragmentManager.findFragmentByTag(tag);
            if (info.fragment != null && !info.fragment.isDetached()) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.detach(info.fragment);
                ft.commit();
            }
        }
        tabs.add(info);
        addTab(tabSpec);
        ensureIndicator(tabSpec, tabs.size() - 1);
    }

    /**
     * A host whose TabHost keeps the tab specs without building the tab row (Robolectric's
     * ShadowTabHost) leaves the row empty: the tab's indicator is then added to the row here,
     * choosing its tab when clicked, so that the row shows every tab as on a device.
     */
    private void ensureIndicator(TabHost.TabSpec tabSpec, final int index) {
        TabWidget widget = (TabWidget) findViewById(android.R.id.tabs);
        if (widget == null || widget.getChildCount() > index) {
            return;
        }
        View indicator = null;
        try {
            java.lang.reflect.Field f = TabHost.TabSpec.class.getDeclaredField("mIndicatorStrategy");
            f.setAccessible(true);
            Object strategy = f.get(tabSpec);
            if (strategy != null) {
                java.lang.reflect.Method m = strategy.getClass().getDeclaredMethod("createIndicatorView");
                m.setAccessible(true);
                indicator = (View) m.invoke(strategy);
            } else {
                // The shadow of the tab spec keeps the indicator view itself.
                java.lang.reflect.Field d = TabHost.TabSpec.class.getDeclaredField("__robo_data__");
                d.setAccessible(true);
                Object shadow = d.get(tabSpec);
                java.lang.reflect.Method g = shadow.getClass().getDeclaredMethod("getIndicatorAsView");
                g.setAccessible(true);
                indicator = (View) g.invoke(shadow);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            return;
        }
        if (indicator == null || indicator.getParent() == widget) {
            return;
        }
        if (indicator.getParent() instanceof ViewGroup) {
            ((ViewGroup) indicator.getParent()).removeView(indicator);
        }
        widget.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        indicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(index);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String currentTag = getCurrentTabTag();
        FragmentTransaction ft = null;
        for (TabInfo tab : tabs) {
            tab.fragment = fragmentManager.findFragmentByTag(tab.tag);
            if (tab.fragment != null && !tab.fragment.isDetached()) {
                if (tab.tag.equals(currentTag)) {
                    lastTab = tab;
                } else {
                    if (ft == null) {
                        ft = fragmentManager.beginTransaction();
                    }
                    ft.detach(tab.fragment);
                }
            }
        }
        attached = true;
        ft = doTabChanged(currentTag, ft);
        if (ft != null) {
            ft.commit();
            fragmentManager.platform.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (attached) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) {
                ft.commit();
            }
        }
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }

    private FragmentTransaction doTabChanged(String tag, FragmentTransaction ft) {
        TabInfo newTab = null;
        for (TabInfo tab : tabs) {
            if (tab.tag.equals(tag)) {
                newTab = tab;
            }
        }
        if (newTab == null || lastTab == newTab) {
            return ft;
        }
        if (ft == null) {
            ft = fragmentManager.beginTransaction();
        }
        if (lastTab != null && lastTab.fragment != null) {
            ft.detach(lastTab.fragment);
        }
        if (newTab.fragment == null) {
            newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
            ft.add(containerId, newTab.fragment, newTab.tag);
        } else {
            ft.attach(newTab.fragment);
        }
        lastTab = newTab;
        return ft;
    }
}
