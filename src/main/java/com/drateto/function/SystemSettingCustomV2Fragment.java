/*
 * Builds a two-tab settings screen from comma- and @-separated group and row lists held in
 * configProperties. One tab shows every group; the other shows only the groups the user touched
 * most recently. onCreate parses those lists, copies the push items into a PreferenceState and
 * loads the saved recent-group list. onCreateView picks the starting tab from the stored isFirstIn
 * flag and calls showTab, which clears tabBody and renders groups through addSettingGroups. Row
 * and switch handlers record their group through updatePreferenceGroups and persist values through
 * saveSettingFlag. Push-alert switches change only the in-memory PreferenceState, which
 * savePushStatus writes out when the view is destroyed or back is pressed.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.network.NetworkManager;
import app.common.network.ServerInfo;
import app.common.ui.theme.attr.ThemeColor;
import app.common.ui.theme.attr.ThemeOptions;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.clipboard.CopyLongClickListener;
import com.drateto.function.object.AppState;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.loginflow.LoginHelper;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.PushManager;
import com.drateto.variable.object.SettingItemList;
import com.drateto.variable.object.trade.info.TradeInfoDialog;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PreferenceUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.ObservableScrollView;
import com.drateto.widget.SwitchButton;
import com.drateto.widget.dialog.DialogHelper;

import java.math.BigInteger;
import java.util.ArrayList;

public class SystemSettingCustomV2Fragment extends BaseFragment
{
    /**
     * Root views kept so later handlers can reach them: contentView is searched by tag when a
     * phone number is edited, and actionBarView is installed as the action bar's custom view.
     */
    private View contentView, actionBarView;
    /**
     * Container that showTab empties and addSettingGroups refills, one header text plus one group
     * layout per rendered group; the ShowMode handlers also look their sibling views up in it by
     * tag.
     */
    private LinearLayout tabBody;
    /**
     * Pixel sizes and theme colours computed once in onCreate and reused by every row that
     * addSettingGroups builds; the dp values are converted through ViewUtil.dp, and the tab and
     * switch widths are fractions of the screen width.
     */
    private int tabWidth, tabHeight, tabTextSize,
            smallTextSize, textSize, hintTextSize,
            rowHeight, switchHeight, switchWidth, itemHeight,
            backgroundColor, textColor, inactiveColor, hintColor,
            scrollPosition, accentColor;
    /**
     * Group keys parsed from the comma-separated title property; index i here pairs with row i of
     * subtitles, and each key is both the textProperties lookup for the header and the name stored
     * in the recent-group list.
     */
    private String[] titles;
    /**
     * Row keys per group, produced by splitting the @-separated subtitle property into one chunk
     * per group and each chunk on commas; some entries pack several keys joined by & for
     * multi-part rows.
     */
    private String[][] subtitles;
    /**
     * The two tab buttons; their tags, TAB_PREFERENCE and TAB_ALL, are the exact strings written
     * to and compared against the stored SYETEM_SETTING_CUSTOM_V2_TAB value.
     */
    private Button preferenceTab, allTab;
    private ObservableScrollView scrollView;
    /**
     * Recreated by every showTab call and used while rows are built to map a row key to an index,
     * then to look up that index's default checked state or default value.
     */
    private SettingItemList settingHelper;
    /**
     * In-memory copy of the push items taken in onCreate; alert switches edit its checked array
     * directly, and savePushStatus later turns it back into stored state.
     */
    private PreferenceState alertState;
    /**
     * Group keys touched most recently, newest first, loaded from
     * SYSTEM_SETTING_PREFERENCE_TAB_GROUPS and rewritten by updatePreferenceGroups; the preference
     * tab renders these groups in list order.
     */
    private ArrayList<String> preferenceTabs;
    /**
     * Counter kept next to preferenceTabs and changed together with it; updatePreferenceGroups
     * compares this counter, not the list size, against five before deciding to drop an entry.
     */
    private int preferenceCount = 0;

    /**
     * Restores the scroll offset, parses the group and row lists for the current configuration,
     * computes sizes and colours, snapshots the push items and loads the recent-group list;
     * everything here must be ready before onCreateView builds rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The offset saved under scrollViewYPosition by onSaveInstanceState is reused after
        // recreation; a fresh start begins at the top.
        if(savedInstanceState != null){

            scrollPosition = savedInstanceState.getInt("scrollViewYPosition",0);

        } else {

            scrollPosition = 0;
        }

        // Each of the two tabs takes half the screen width, so together they span the full row.
        tabWidth = (int) (ViewUtil.screenWidth(activity) / 2);
        tabHeight = (int) ViewUtil.dp(activity, 36);
        tabTextSize = (int) ViewUtil.dp(activity, 16);
        smallTextSize = (int) ViewUtil.dp(activity, 16);
        textSize = (int) ViewUtil.dp(activity, 14);
        hintTextSize = (int) ViewUtil.dp(activity, 12);

        // For serverId "99" the plain title and subtitle keys are used without the FingerTouch
        // additions the next branch may append.
        if(GlobalConfig.serverId.equals("99")){

            titles = SystemSettingCustomV2Fragment.this.configProperties.getProperty("SYSTEM_SETTING_V2_TITLE").split(",");
            // Splitting on @ gives one chunk per group, so the subtitle property must hold at
            // least as many chunks as there are titles or the loop below throws
            // ArrayIndexOutOfBoundsException. For title "A,B" and subtitle "x,y@z" the result is
            // titles [A,B] and subtitles [[x,y],[z]].
            String[] temp = SystemSettingCustomV2Fragment.this.configProperties.getProperty("SYSTEM_SETTING_V2_SUBTITLE").split("@");
            // The column count given here does not matter, because the loop replaces each row with
            // its own split array, so groups can have different row counts.
            subtitles = new String[titles.length][temp.length];

            for(int i = 0 ; i < titles.length ; i++){

                subtitles[i] = temp[i].split(",");
            }

        }else if(GlobalConfig.serverId.contains(",")){
            // The raw strings are read first so that an extra group can be appended to both before
            // splitting, which keeps titles and subtitles aligned one-to-one.
            String title = SystemSettingCustomV2Fragment.this.configProperties.getProperty("SYSTEM_SETTING_V2_TITLE");
            String subtitle = SystemSettingCustomV2Fragment.this.configProperties.getProperty("SYSTEM_SETTING_V2_SUBTITLE");

            // When TradeInfoDialog reports both availability and finger-touch enabled, a
            // FingerTouch group with a single FingerTouchAccount row is added as the last group.
            if(TradeInfoDialog.isAvailable() && TradeInfoDialog.isFingerTouchEnabled()){

                title += ",FingerTouch";
                subtitle += "@FingerTouchAccount";
            }

            titles = title.split(",");
            String[] temp = subtitle.split("@");

            subtitles = new String[titles.length][temp.length];

            for(int i = 0 ; i < titles.length ; i++){

                subtitles[i] = temp[i].split(",");
            }

        } else if (GlobalConfig.retryCount == 100002){

            // When GlobalConfig.retryCount equals 100002 the _CN-suffixed keys are used instead;
            // the parsing rules are the same as in the other branches.
            titles = SystemSettingCustomV2Fragment.this.configProperties.getProperty("SYSTEM_SETTING_V2_TITLE_CN").split(",");
            String[] temp = SystemSettingCustomV2Fragment.this.configProperties.getProperty("SYSTEM_SETTING_V2_SUBTITLE_CN").split("@");
            subtitles = new String[titles.length][temp.length];

            for(int i = 0 ; i < titles.length ; i++){

                subtitles[i] = temp[i].split(",");
            }

        } else {

            titles = SystemSettingCustomV2Fragment.this.configProperties.getProperty("SYSTEM_SETTING_V2_TITLE").split(",");
            String[] temp = SystemSettingCustomV2Fragment.this.configProperties.getProperty("SYSTEM_SETTING_V2_SUBTITLE").split("@");
            subtitles = new String[titles.length][temp.length];

            for(int i = 0 ; i < titles.length ; i++){

                subtitles[i] = temp[i].split(",");
            }
        }

        // Row height is the fixed height of every row layout; switchWidth, a quarter of the
        // screen, sizes the phone and mobile buttons that sit at the right end of a row.
        rowHeight = (int) ViewUtil.dp(activity, 44);
        switchWidth = (int) (ViewUtil.screenWidth(activity) / 4);
        itemHeight = (int) ViewUtil.dp(activity, 36);
        switchHeight = (int) ViewUtil.dp(activity, 34);
        textColor = ColorUtil.getColor(ThemeColor.TEXT_COLOR);
        backgroundColor = ColorUtil.getColor(ThemeColor.BACKGROUND_COLOR);
        inactiveColor = ColorUtil.getColor(ThemeColor.INACTIVE_COLOR);
        hintColor = ColorUtil.getColor(ThemeColor.HINT_COLOR);
        accentColor = ColorUtil.getColor(ThemeColor.ACCENT_COLOR);
        PushManager pushManager = PushManager.getInstance();

        // The state arrays are sized from pushManager.getCount(), and the loop below fills them in
        // the order getItems returns them, so getItems must yield no more items than that count or
        // the index runs past the arrays.
        this.alertState = new PreferenceState();
        this.alertState.allocate(pushManager.getCount());

        int index = 0;

        // Position in this loop becomes the index used everywhere else, so alert switches
        // addressing index 1 or 2 and savePushStatus writing back through getItem(i) all depend on
        // the same ordering.
        for(PushManager.PushSettingItem item : pushManager.getItems()){

            this.alertState.keys[index] = item.key;
            this.alertState.values[index] = item.value;
            this.alertState.checked[index] = item.checked;
            this.alertState.available[index] = item.available;
            index++;
        }

        preferenceTabs = new ArrayList<>();

        PreferenceStore preferenceStore = new PreferenceStore(activity);

        preferenceStore.open();

        String[] tabStrings = null;

        // The recent-group list is read only when the key exists; without it preferenceTabs stays
        // empty and the preference tab shows nothing.
        if(preferenceStore.contains("SYSTEM_SETTING_PREFERENCE_TAB_GROUPS")){

            tabStrings = preferenceStore.getString("SYSTEM_SETTING_PREFERENCE_TAB_GROUPS", "").split(",");
        }

        if(tabStrings != null){

            for(int i = 0 ; i < tabStrings.length ; i++){

                preferenceTabs.add(tabStrings[i]);
            }
        }

        // preferenceTabs is always non-null here, so this evaluates to its size, the number of
        // stored group names.
        preferenceCount = preferenceTabs != null ? preferenceTabs.size() : 0;

        preferenceStore.getBoolean("isFirstIn",true);
    }

    /**
     * Installs the custom action bar, builds the two tabs with their switch handlers, and chooses
     * the starting tab: the preference tab only when isFirstIn is stored true and at least one
     * recent group exists, otherwise the all-groups tab.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The host's side menu is enabled, and the left action-bar button below opens it instead
        // of navigating back.
        host.setMenuEnabled(true);

        actionBarView = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
        actionBarView.setBackgroundColor(ColorUtil.getColor(ThemeColor.TITLE_BACKGROUND_COLOR));

        final Button back = (Button) actionBarView.findViewById(R.id.left);
        back.setBackgroundResource(R.drawable.btn_menu);
        ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).leftMargin = (int) ViewUtil.dp(activity, 5);
        ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).width = (int) ViewUtil.dp(activity, 30);
        ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).height = (int) ViewUtil.dp(activity, 30);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                host.showMenu();
            }
        });

        TextView title = (TextView) actionBarView.findViewById(R.id.text);
        title.setText(textProperties.getProperty("SYSTEM_SETTING_TITLE", ""));
        // Long-pressing the title goes to CopyLongClickListener, which is handed the activity.
        title.setOnLongClickListener(new CopyLongClickListener(activity));

        // The action bar is switched to show only the custom view, with the home icon hidden and
        // no background drawable, so actionBarView's own colour shows.
        this.getActionBar().setDisplayShowCustomEnabled(true);
        this.getActionBar().setDisplayShowHomeEnabled(false);
        this.getActionBar().setBackgroundDrawable(null);
        this.getActionBar().setCustomView(actionBarView);

        contentView = inflater.inflate(R.layout.fragment_system_setting_custom_v2, container, false);
        contentView.setBackgroundColor(backgroundColor);
        scrollView = (ObservableScrollView) contentView.findViewById(R.id.system_setting_custom_v2_scrollview);

        preferenceTab = (Button) contentView.findViewById(R.id.system_setting_custom_v2_preference_tab);
        // The tag is both the value persisted as the current tab and the value highlightTab checks
        // to decide which button looks pressed.
        preferenceTab.setTag("TAB_PREFERENCE");
        preferenceTab.getLayoutParams().width = tabWidth;
        preferenceTab.getLayoutParams().height = tabHeight;
        ViewUtil.setTextStyle(preferenceTab, textProperties.getProperty("SYSTEM_SETTING_CUSTOM_V2_PREFERENCE", ""), tabWidth, tabTextSize, textColor);
        // Clicking sets isFirstIn to true, then acts only if the stored current tab differs from
        // this button's tag, so tapping the tab already shown neither scrolls nor rebuilds.
        preferenceTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                final PreferenceStore preferenceStore = new PreferenceStore(activity);
                preferenceStore.open();
                preferenceStore.putBoolean("isFirstIn",true);

                if(!preferenceStore.getString("SYETEM_SETTING_CUSTOM_V2_TAB", "").equals(v.getTag().toString())){

                    // The scroll reset is posted so it runs after the rebuilt content has been
                    // laid out; scrolling immediately would act on the old content.
                    scrollView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            scrollPosition = 0;
                            scrollView.scrollToY(scrollPosition);
                        }
                    });

                    // The new tab is stored before highlighting and rebuilding, so any row handler
                    // that reads the current tab during the rebuild sees the new value.
                    preferenceStore.putString("SYETEM_SETTING_CUSTOM_V2_TAB", v.getTag().toString());
                    highlightTab(v);
                    showTab(true);
                }
            }
        });

        allTab = (Button) contentView.findViewById(R.id.system_setting_custom_v2_all_tab);
        allTab.setTag("TAB_ALL");
        allTab.getLayoutParams().width = tabWidth;
        allTab.getLayoutParams().height = tabHeight;
        ViewUtil.setTextStyle(allTab, textProperties.getProperty("SYSTEM_SETTING_CUSTOM_V2_ALL", ""), tabWidth, tabTextSize, textColor);
        // Mirror of the preference tab handler: same isFirstIn write, same skip when already on
        // this tab, but it rebuilds with every group.
        allTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                final PreferenceStore preferenceStore = new PreferenceStore(activity);
                preferenceStore.open();
                preferenceStore.putBoolean("isFirstIn",true);

                if(!preferenceStore.getString("SYETEM_SETTING_CUSTOM_V2_TAB", "").equals(v.getTag().toString())){

                    scrollView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            scrollPosition = 0;
                            scrollView.scrollToY(scrollPosition);
                        }
                    });

                    preferenceStore.putString("SYETEM_SETTING_CUSTOM_V2_TAB", v.getTag().toString());
                    highlightTab(v);
                    showTab(false);
                }
            }
        });

        tabBody = (LinearLayout) contentView.findViewById(R.id.system_setting_custom_v2_body);
        tabBody.setBackgroundColor(backgroundColor);

        // isFirstIn is read with a false default here, unlike the true default used in onCreate
        // and onDestroyView, so a missing key leads to the all-groups tab.
        final PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();

        if(preferenceStore.getBoolean("isFirstIn",false) && preferenceTabs!= null && preferenceTabs.size() > 0 ){

            // The tab backgrounds are set directly instead of through highlightTab, and the chosen
            // tab is written so later handlers and updatePreferenceGroups know which one is
            // visible.
            preferenceTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            allTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_normal);
            showTab(true);
            preferenceStore.putString("SYETEM_SETTING_CUSTOM_V2_TAB","TAB_PREFERENCE");

        }else{

            // Falling back to the all-groups tab also resets isFirstIn to true, so the next visit
            // opens the preference tab if recent groups exist by then.
            preferenceTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_normal);
            allTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            showTab(false);
            preferenceStore.putString("SYETEM_SETTING_CUSTOM_V2_TAB","TAB_ALL");
            preferenceStore.putBoolean("isFirstIn",true);
        }

        return contentView;
    }

    /**
     * Saves the push switches, then sets the flag that decides the next starting tab: leaving from
     * the preference tab forces isFirstIn true, otherwise the stored value is left as it stands.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        savePushStatus();

        final PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();

        // The default TAB_ALL means that with no stored tab, the preference-tab branch is not
        // taken.
        if(preferenceStore.getString("SYETEM_SETTING_CUSTOM_V2_TAB", "TAB_ALL").equals("TAB_PREFERENCE")){

            preferenceStore.putBoolean("isFirstIn",true);

        }else if(!preferenceStore.getBoolean("isFirstIn",true)){

            preferenceStore.putBoolean("isFirstIn",false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The offset is taken on pause so both onSaveInstanceState and the next onResume use the
        // position the user left.
        scrollPosition = scrollView.getScrollY();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Posting defers the scroll until after layout, when the content has its full height;
        // scrolling earlier could be clamped to a shorter view.
        scrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
                scrollView.scrollToY(scrollPosition);
            }
        });

        // The tips shown by startTips point at views by list position: position 0 is the
        // preference tab and position 1 the all-groups tab.
        anchorViews = new ArrayList();
        anchorViews.add(0,preferenceTab);
        anchorViews.add(1,allTab);
        startTips("SystemSettingCustomV2");
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same key is read in onCreate, so the two names must stay identical for the scroll
        // position to survive recreation.
        outState.putInt("scrollViewYPosition", scrollPosition);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
            // Back saves the push switches before leaving, because popBackStack on its own would
            // skip writing the in-memory alert state; returning true stops further handling of the
            // key.
            case KeyEvent.KEYCODE_BACK:
                savePushStatus();
                getFragmentManager().popBackStack();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empties tabBody and rebuilds it; for the preference tab it renders one group per recent
     * entry in list order, newest first, and renders nothing when the list is empty.
     */
    private void showTab(final boolean isPreferenceTab){

        if(tabBody.getChildCount() > 0){

            // Removing the old rows first is required, because addSettingGroups only appends;
            // without this a tab switch would stack both lists.
            tabBody.removeAllViews();
        }

        if(isPreferenceTab){

            if(!(preferenceTabs!= null && preferenceTabs.size() > 0) ){

                // Returning before settingHelper is replaced leaves the body empty and keeps the
                // previous helper.
                return;
            }
        }

        // A fresh SettingItemList is made per render and used by addSettingGroups while it builds
        // rows.
        settingHelper = new SettingItemList();

        if(isPreferenceTab){

            // One call per recent entry: each call walks titles, renders the first group whose key
            // equals preferenceTabs[k], and stops. For list [C,A] group C renders above group A,
            // whatever their order in titles.
            for(int k = 0 ; k < preferenceTabs.size() ; k++){

                addSettingGroups(isPreferenceTab, k);
            }

        }else{

            // The index -1 makes the match test in addSettingGroups always fail, so it renders
            // every group in titles order.
            addSettingGroups(isPreferenceTab, -1);
        }
    }

    // Adds every group when not on the preference tab, else only the group named by preferenceTabs[preferenceIndex].
    private void addSettingGroups(final boolean isPreferenceTab, final int preferenceIndex){

        // Set per group; on the preference tab it selects the matched group and, after that group
        // is added, ends the loop so one call renders at most one group.
        boolean needPreference ;

        // These LayoutParams objects are created once per call and shared by every row in it, so
        // changing one while rows are being built changes all rows that use it.
        final LinearLayout.LayoutParams titleTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
        titleTextLayoutParams.topMargin = (int) ViewUtil.dp(activity, 5);
        titleTextLayoutParams.leftMargin = (int) ViewUtil.dp(activity, 10);

        final LinearLayout.LayoutParams titleBackgroundLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        final LinearLayout.LayoutParams subtitleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
        subtitleLayoutParams.leftMargin = (int) ViewUtil.dp(activity, 2);
        subtitleLayoutParams.rightMargin = (int) ViewUtil.dp(activity, 2);

        final LinearLayout.LayoutParams subtitleWithArrowLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        subtitleWithArrowLayoutParams.weight = 1;
        subtitleWithArrowLayoutParams.leftMargin = (int) ViewUtil.dp(activity, 10);

        final LinearLayout.LayoutParams subtitleWithHintLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        subtitleWithHintLayoutParams.weight = 1;
        subtitleWithHintLayoutParams.leftMargin = (int) ViewUtil.dp(activity, 10);

        final LinearLayout.LayoutParams mobileButtonLayoutParams = new LinearLayout.LayoutParams(switchWidth, switchHeight);
        mobileButtonLayoutParams.topMargin = (int) ViewUtil.dp(activity, 5);
        mobileButtonLayoutParams.bottomMargin = (int) ViewUtil.dp(activity, 5);
        mobileButtonLayoutParams.rightMargin = (int) ViewUtil.dp(activity, 5);
        mobileButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        // The arrow icon is a square of 48dp divided by three, that is 16dp, with a 10dp gap
        // before the row's right edge.
        final LinearLayout.LayoutParams subtitleArrowButtonLayoutParams = new LinearLayout.LayoutParams((int) (ViewUtil.dp(activity, 48) / 3), (int) (ViewUtil.dp(activity, 48) / 3));
        subtitleArrowButtonLayoutParams.rightMargin = (int) ViewUtil.dp(activity, 10);

        final LinearLayout.LayoutParams switchLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        for(int i = 0 ; i < titles.length ; i++){

            // The group matches only on the preference tab, with a real index, and when its key
            // equals the requested recent entry; on the all-groups tab this is always false.
            if(isPreferenceTab && preferenceIndex > -1 && titles[i].equals(preferenceTabs.get(preferenceIndex))){

                needPreference = true;

            }else{

                needPreference = false;
            }

            if(isPreferenceTab && !needPreference){

                continue;
            }

            // Each group gets a header text in the hint colour, looked up by its key in
            // textProperties, placed above the group's row container.
            final TextView textView = new TextView(activity);
            textView.setLayoutParams(titleTextLayoutParams);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            ViewUtil.setTextStyle(textView, textProperties.getProperty(titles[i], ""), (int) ViewUtil.screenWidth(activity), textSize, hintColor);
            tabBody.addView(textView);

            final LinearLayout groupLayout = new LinearLayout(activity);
            groupLayout.setOrientation(LinearLayout.VERTICAL);
            groupLayout.setLayoutParams(titleBackgroundLayoutParams);
            groupLayout.setBackgroundColor(backgroundColor);
            // The group container is tagged with its group key, and each row below is tagged with
            // the group key, an underscore and the row key, for example
            // SYSTEM_SETTING_V2_THEME_TITLE_BLACK_THEME.
            groupLayout.setTag(titles[i]);

            for(int j = 0 ; j < subtitles[i].length ; j++){

                // The row key is turned into SettingItemList's index; that index later supplies
                // the default switch state or the default theme value for this row.
                final int settingType = settingHelper.getIndex(subtitles[i][j]);

                final LinearLayout subtitleLayout = new LinearLayout(activity);
                subtitleLayout.setOrientation(LinearLayout.HORIZONTAL);
                subtitleLayout.setTag(titles[i]+"_"+subtitles[i][j]);
                subtitleLayout.setBackgroundResource(R.drawable.item_system_setting_custom_v2_normal);
                subtitleLayout.setGravity(Gravity.CENTER_VERTICAL);
                subtitleLayout.setLayoutParams(subtitleLayoutParams);

                // Rows named here are built as a single label, multi-part labels or special
                // content plus their own tap handler; every other row goes to the name-plus-hint
                // branch further down.
                if(titles[i].equals("SYSTEM_SETTING_V2_MOBILE_AUTHORIZE_TITLE")
                        || titles[i].equals("SYSTEM_SETTING_V2_CS_TEL_TITLE")
                        || titles[i].equals("SYSTEM_SETTING_V2_ORDER_TEL_TITLE")
                        || titles[i].equals("SYSTEM_SETTING_V2_SALE_TEL_TITLE")
                        || titles[i].equals("SYSTEM_SETTING_V2_INVEST_CALCULATIN_COLUMN")
                        || titles[i].equals("SYSTEM_SETTING_V2_ANNOUNCEMENR_TITLE")
                        || titles[i].equals("SYSTEM_SETTING_V2_THEME_TITLE")
                        || titles[i].equals("FingerTouch")
                        || (titles[i].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE") && subtitles[i][j].equals("ShowMode_0&ShowMode_1&ShowMode_2&ShowMode_3"))
                        || (titles[i].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE") && subtitles[i][j].equals("EASY_COLUMN&MUTIPLE_COLUMN"))
                        || (titles[i].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE") && subtitles[i][j].equals("DOWN_NEW_VERSION"))
                        || (titles[i].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE") && subtitles[i][j].equals("SOFTWARE_SERVICE_PROTOCAL"))
                        || (titles[i].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE") && subtitles[i][j].equals("OfflinePushDescription"))
                        || (titles[i].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE") && subtitles[i][j].equals("PATENT"))){

                    final TextView labelTextView = new TextView(activity);
                    // Tagging the label with the row key lets the phone-number dialogs find and
                    // update this label in contentView after the number changes.
                    labelTextView.setTag(subtitles[i][j]);
                    labelTextView.setGravity(Gravity.CENTER_VERTICAL);

                    // This row packs two keys joined by &; each half becomes a centred half-width
                    // label separated by a bar, and the halves are tagged with their own keys
                    // instead of the combined one.
                    if(titles[i].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE") && subtitles[i][j].equals("EASY_COLUMN&MUTIPLE_COLUMN")){

                        ViewUtil.setTextStyle(labelTextView, textProperties.getProperty(subtitles[i][j].split("&")[0], ""), (int) (ViewUtil.screenWidth(activity) / 2), smallTextSize, textColor);
                        labelTextView.setGravity(Gravity.CENTER);
                        labelTextView.setTag(subtitles[i][j].split("&")[0]);
                        subtitleLayout.addView(labelTextView, subtitleWithArrowLayoutParams);

                        final TextView line = new TextView(activity);
                        line.setText("|");
                        line.setTextColor(textColor);

                        subtitleLayout.addView(line);

                        final TextView rightTextView = new TextView(activity);
                        rightTextView.setGravity(Gravity.CENTER);
                        rightTextView.setTag(subtitles[i][j].split("&")[1]);
                        ViewUtil.setTextStyle(rightTextView, textProperties.getProperty(subtitles[i][j].split("&")[1], ""), (int) (ViewUtil.screenWidth(activity) / 2), smallTextSize, textColor);
                        subtitleLayout.addView(rightTextView, subtitleWithArrowLayoutParams);

                        PropertyLoader.load(activity);

                        final PreferenceStore preferenceStore = new PreferenceStore(activity);
                        preferenceStore.open();

                        // The label colours show the stored FinanceListMode: 0 brightens the left
                        // label and dims the right, 1 does the opposite, and any other value
                        // leaves both in the normal text colour.
                        final int mode = preferenceStore.getInt("FinanceListMode", 0);

                        if(mode == 0){
                            labelTextView.setTextColor(textColor);
                            rightTextView.setTextColor(inactiveColor);
                        }else if(mode ==1){
                            labelTextView.setTextColor(inactiveColor);
                            rightTextView.setTextColor(textColor);
                        }

                    }else if(titles[i].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE") && subtitles[i][j].equals("ShowMode_0&ShowMode_1&ShowMode_2&ShowMode_3")){

                        // Four centred labels share the row with equal weight; their texts come
                        // from the four &-separated keys, so the row key must hold four parts or
                        // the split index throws.
                        final LinearLayout.LayoutParams subtitleForModeLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                        subtitleForModeLayoutParams.weight = 1;

                        final TextView textView_Mode0 = new TextView(activity);
                        ViewUtil.setTextStyle(textView_Mode0, textProperties.getProperty(subtitles[i][j].split("&")[0], ""), (int) (ViewUtil.screenWidth(activity) / 3), smallTextSize, textColor);
                        textView_Mode0.setGravity(Gravity.CENTER);
                        textView_Mode0.setTag("ShowMode_0");
                        textView_Mode0.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Each mode label first records this group in the recent list,
                                // then re-colours all four labels, looking them up by their
                                // ShowMode_n tags in tabBody and skipping any that are missing.
                                updatePreferenceItem("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE");

                                if (tabBody.findViewWithTag("ShowMode_" + 0) != null) {

                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 0)).setTextColor(accentColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 0)).setBackgroundResource(R.drawable.bg_mode_pressed);

                                }

                                if (tabBody.findViewWithTag("ShowMode_" + 1) != null) {

                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 1)).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 1)).setBackgroundResource(R.drawable.bg_mode_normal);

                                }

                                if (tabBody.findViewWithTag("ShowMode_" + 2) != null) {

                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 2)).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 2)).setBackgroundResource(R.drawable.bg_mode_normal);

                                }

                                if (tabBody.findViewWithTag("ShowMode_" + 3) != null) {

                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 3)).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 3)).setBackgroundResource(R.drawable.bg_mode_normal);

                                }

                                PreferenceStore store = new PreferenceStore(activity);
                                store.open();

                                // GlobalConfig.buildNumber holds the current mode. Choosing mode 0
                                // from any other mode stores it and fires a SystemSettingCustom
                                // event with Back set to false; choosing it again only re-stores
                                // 0.
                                if(GlobalConfig.buildNumber != 0){

                                    store.putInt("ShowMode", 0);
                                    GlobalConfig.buildNumber = 0;

                                    Bundle bundle = new Bundle();
                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent", "SystemSettingCustom");

                                    if(SystemSettingCustomV2Fragment.this.config == null){

                                        SystemSettingCustomV2Fragment.this.config = new Bundle();
                                    }

                                    SystemSettingCustomV2Fragment.this.config.putBoolean("Back", false);
                                    bundle.putBundle("Config", SystemSettingCustomV2Fragment.this.config);

                                    SystemSettingCustomV2Fragment.this.host.doFunctionEvent(bundle);

                                }else{

                                    store.putInt("ShowMode", 0);
                                    GlobalConfig.buildNumber = 0;

                                }
                            }
                        });
                        subtitleLayout.addView(textView_Mode0, subtitleForModeLayoutParams);

                        final TextView textView_Mode1 = new TextView(activity);
                        ViewUtil.setTextStyle(textView_Mode1, textProperties.getProperty(subtitles[i][j].split("&")[1], ""), (int) (ViewUtil.screenWidth(activity) / 3), smallTextSize, textColor);
                        textView_Mode1.setGravity(Gravity.CENTER);
                        textView_Mode1.setTag("ShowMode_1");
                        textView_Mode1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                updatePreferenceItem("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE");

                                if (tabBody.findViewWithTag("ShowMode_" + 0) != null) {

                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 0)).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 0)).setBackgroundResource(R.drawable.bg_mode_normal);

                                }

                                if (tabBody.findViewWithTag("ShowMode_" + 1) != null) {

                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 1)).setTextColor(accentColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 1)).setBackgroundResource(R.drawable.bg_mode_pressed);

                                }

                                if (tabBody.findViewWithTag("ShowMode_" + 2) != null) {

                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 2)).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 2)).setBackgroundResource(R.drawable.bg_mode_normal);

                                }

                                if (tabBody.findViewWithTag("ShowMode_" + 3) != null) {

                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 3)).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 3)).setBackgroundResource(R.drawable.bg_mode_normal);

                                }

                                PreferenceStore store = new PreferenceStore(activity);
                                store.open();

                                // Mode 1 fires the SystemSettingCustom event only when switching
                                // from mode 3; from 0, 2 or any other value it just stores 1 and
                                // updates buildNumber. For example, 0 to 1 stores 1 without an
                                // event, while 3 to 1 stores 1 and fires the event.
                                if(GlobalConfig.buildNumber != 1){

                                    if(GlobalConfig.buildNumber == 3){

                                        store.putInt("ShowMode", 1);
                                        GlobalConfig.buildNumber = 1;

                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "SystemSettingCustom");

                                        if(SystemSettingCustomV2Fragment.this.config == null){

                                            SystemSettingCustomV2Fragment.this.config = new Bundle();
                                        }

                                        SystemSettingCustomV2Fragment.this.config.putBoolean("Back", false);
                                        bundle.putBundle("Config", SystemSettingCustomV2Fragment.this.config);

                                        SystemSettingCustomV2Fragment.this.host.doFunctionEvent(bundle);

                                    }else{

                                        store.putInt("ShowMode", 1);
                                        GlobalConfig.buildNumber = 1;

                                    }

                                }else{

                                    store.putInt("ShowMode", 1);
                                    GlobalConfig.buildNumber = 1;

                                }
                            }
                        });
                        subtitleLayout.addView(textView_Mode1, subtitleForModeLayoutParams);

                        final TextView textView_Mode2 = new TextView(activity);
                        ViewUtil.setTextStyle(textView_Mode2, textProperties.getProperty(subtitles[i][j].split("&")[2], ""), (int) (ViewUtil.screenWidth(activity) / 3), smallTextSize, textColor);
                        textView_Mode2.setGravity(Gravity.CENTER);
                        textView_Mode2.setTag("ShowMode_2");
                        textView_Mode2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                updatePreferenceItem("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE");

                                if (tabBody.findViewWithTag("ShowMode_" + 0) != null) {

                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 0)).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 0)).setBackgroundResource(R.drawable.bg_mode_normal);

                                }

                                if (tabBody.findViewWithTag("ShowMode_" + 1) != null) {

                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 1)).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 1)).setBackgroundResource(R.drawable.bg_mode_normal);

                                }

                                if (tabBody.findViewWithTag("ShowMode_" + 2) != null) {

                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 2)).setTextColor(accentColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 2)).setBackgroundResource(R.drawable.bg_mode_pressed);

                                }

                                if (tabBody.findViewWithTag("ShowMode_" + 3) != null) {

                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 3)).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 3)).setBackgroundResource(R.drawable.bg_mode_normal);

                                }

                                PreferenceStore store = new PreferenceStore(activity);
                                store.open();

                                // Mode 2 follows the same rule as mode 1: only a switch from mode
                                // 3 fires the event, every other change just stores 2.
                                if(GlobalConfig.buildNumber != 2){

                                    if(GlobalConfig.buildNumber == 3){

                                        store.putInt("ShowMode", 2);
                                        GlobalConfig.buildNumber = 2;

                                        Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "SystemSettingCustom");

                                        if(SystemSettingCustomV2Fragment.this.config == null){

                                            SystemSettingCustomV2Fragment.this.config = new Bundle();
                                        }

                                        SystemSettingCustomV2Fragment.this.config.putBoolean("Back", false);
                                        bundle.putBundle("Config", SystemSettingCustomV2Fragment.this.config);

                                        SystemSettingCustomV2Fragment.this.host.doFunctionEvent(bundle);

                                    }else{

                                        store.putInt("ShowMode", 2);
                                        GlobalConfig.buildNumber = 2;
                                    }

                                }else{

                                    store.putInt("ShowMode", 2);
                                    GlobalConfig.buildNumber = 2;

                                }

                            }
                        });
                        subtitleLayout.addView(textView_Mode2, subtitleForModeLayoutParams);

                        final TextView textView_Mode3 = new TextView(activity);
                        ViewUtil.setTextStyle(textView_Mode3, textProperties.getProperty(subtitles[i][j].split("&")[3], ""), (int) (ViewUtil.screenWidth(activity) / 3), smallTextSize, textColor);
                        textView_Mode3.setGravity(Gravity.CENTER);
                        textView_Mode3.setTag("ShowMode_3");
                        textView_Mode3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                updatePreferenceItem("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE");

                                if (tabBody.findViewWithTag("ShowMode_" + 0) != null) {

                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 0)).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 0)).setBackgroundResource(R.drawable.bg_mode_normal);

                                }

                                if (tabBody.findViewWithTag("ShowMode_" + 1) != null) {

                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 1)).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 1)).setBackgroundResource(R.drawable.bg_mode_normal);

                                }

                                if (tabBody.findViewWithTag("ShowMode_" + 2) != null) {

                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 2)).setTextColor(textColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 2)).setBackgroundResource(R.drawable.bg_mode_normal);

                                }

                                if (tabBody.findViewWithTag("ShowMode_" + 3) != null) {

                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 3)).setTextColor(accentColor);
                                    ((TextView) tabBody.findViewWithTag("ShowMode_" + 3)).setBackgroundResource(R.drawable.bg_mode_pressed);

                                }

                                PreferenceStore store = new PreferenceStore(activity);
                                store.open();

                                // Mode 3 behaves like mode 0: any change into it fires the event,
                                // so moving into or out of mode 3 always goes through the host.
                                if(GlobalConfig.buildNumber != 3){

                                    store.putInt("ShowMode", 3);
                                    GlobalConfig.buildNumber = 3;

                                    Bundle bundle = new Bundle();
                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent", "SystemSettingCustom");

                                    if (SystemSettingCustomV2Fragment.this.config == null) {

                                        SystemSettingCustomV2Fragment.this.config = new Bundle();
                                    }

                                    SystemSettingCustomV2Fragment.this.config.putBoolean("Back", false);
                                    bundle.putBundle("Config", SystemSettingCustomV2Fragment.this.config);

                                    SystemSettingCustomV2Fragment.this.host.doFunctionEvent(bundle);

                                }else{

                                    store.putInt("ShowMode", 3);
                                    GlobalConfig.buildNumber = 3;

                                }

                            }
                        });
                        subtitleLayout.addView(textView_Mode3, subtitleForModeLayoutParams);

                        final PreferenceStore preferenceStore = new PreferenceStore(activity);
                        preferenceStore.open();

                        // The highlight is drawn from the stored ShowMode with a default of 1, so
                        // with nothing stored the second label starts selected; values outside 0
                        // to 3 leave every label uncoloured.
                        if (preferenceStore.getInt("ShowMode", 1) == 0){

                            textView_Mode0.setTextColor(accentColor);
                            textView_Mode0.setBackgroundResource(R.drawable.bg_mode_pressed);

                            textView_Mode1.setTextColor(textColor);
                            textView_Mode1.setBackgroundResource(R.drawable.bg_mode_normal);

                            textView_Mode2.setTextColor(textColor);
                            textView_Mode2.setBackgroundResource(R.drawable.bg_mode_normal);

                            textView_Mode3.setTextColor(textColor);
                            textView_Mode3.setBackgroundResource(R.drawable.bg_mode_normal);

                        }else if (preferenceStore.getInt("ShowMode", 1) == 1){

                            textView_Mode0.setTextColor(textColor);
                            textView_Mode0.setBackgroundResource(R.drawable.bg_mode_normal);

                            textView_Mode1.setTextColor(accentColor);
                            textView_Mode1.setBackgroundResource(R.drawable.bg_mode_pressed);

                            textView_Mode2.setTextColor(textColor);
                            textView_Mode2.setBackgroundResource(R.drawable.bg_mode_normal);

                            textView_Mode3.setTextColor(textColor);
                            textView_Mode3.setBackgroundResource(R.drawable.bg_mode_normal);

                        }else if (preferenceStore.getInt("ShowMode", 1) == 2){

                            textView_Mode0.setTextColor(textColor);
                            textView_Mode0.setBackgroundResource(R.drawable.bg_mode_normal);

                            textView_Mode1.setTextColor(textColor);
                            textView_Mode1.setBackgroundResource(R.drawable.bg_mode_normal);

                            textView_Mode2.setTextColor(accentColor);
                            textView_Mode2.setBackgroundResource(R.drawable.bg_mode_pressed);

                            textView_Mode3.setTextColor(textColor);
                            textView_Mode3.setBackgroundResource(R.drawable.bg_mode_normal);

                        }else if (preferenceStore.getInt("ShowMode", 1) == 3){

                            textView_Mode0.setTextColor(textColor);
                            textView_Mode0.setBackgroundResource(R.drawable.bg_mode_normal);

                            textView_Mode1.setTextColor(textColor);
                            textView_Mode1.setBackgroundResource(R.drawable.bg_mode_normal);

                            textView_Mode2.setTextColor(textColor);
                            textView_Mode2.setBackgroundResource(R.drawable.bg_mode_normal);

                            textView_Mode3.setTextColor(accentColor);
                            textView_Mode3.setBackgroundResource(R.drawable.bg_mode_pressed);
                        }


                        // Outside serverId "99", only modes listed in GlobalConfig.indexes stay
                        // visible. With indexes {0,2}, labels 0 and 2 show and 1 and 3 are hidden;
                        // a null array or one with at most one entry hides the whole row.
                        if(!(GlobalConfig.serverId.equals("99"))) {

                            if(GlobalConfig.indexes != null && GlobalConfig.indexes.length > 1){

                                textView_Mode0.setVisibility(View.GONE);
                                textView_Mode1.setVisibility(View.GONE);
                                textView_Mode2.setVisibility(View.GONE);
                                textView_Mode3.setVisibility(View.GONE);

                                for(int m = 0 ; m<  GlobalConfig.indexes.length ; m++){

                                    if(GlobalConfig.indexes[m] == 0) textView_Mode0.setVisibility(View.VISIBLE);
                                    if(GlobalConfig.indexes[m] == 1) textView_Mode1.setVisibility(View.VISIBLE);
                                    if(GlobalConfig.indexes[m] == 2) textView_Mode2.setVisibility(View.VISIBLE);
                                    if(GlobalConfig.indexes[m] == 3) textView_Mode3.setVisibility(View.VISIBLE);

                                }

                            }else{

                                subtitleLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                    else if(titles[i].equals("SYSTEM_SETTING_V2_MOBILE_AUTHORIZE_TITLE")){

                        // This row shows the bound mobile number from LoginHelper; the remove and
                        // change buttons are added later by the trailing-controls section.
                        ViewUtil.setTextStyle(labelTextView, LoginHelper.getMobileNumber(), (int) (ViewUtil.screenWidth(activity) / 2), smallTextSize, textColor);
                        subtitleLayout.addView(labelTextView, subtitleWithArrowLayoutParams);

                    } else if(titles[i].equals("SYSTEM_SETTING_V2_CS_TEL_TITLE")){

                        ViewUtil.setTextStyle(labelTextView, configProperties.getProperty("SYSTEM_SETTING_DEFAULT_CSTEL"), (int) (ViewUtil.screenWidth(activity) / 2), smallTextSize, textColor);
                        subtitleLayout.addView(labelTextView, subtitleWithArrowLayoutParams);

                    } else if(titles[i].equals("SYSTEM_SETTING_V2_ORDER_TEL_TITLE")){

                        PreferenceStore preferenceStore = new PreferenceStore(activity);
                        preferenceStore.open();
                        // The saved OrderTel value is shown, falling back to the configured
                        // default customer-service number; the order-phone dialog writes OrderTel,
                        // so an edit shows here on the next build.
                        ViewUtil.setTextStyle(labelTextView, preferenceStore.getString("OrderTel", configProperties.getProperty("SYSTEM_SETTING_DEFAULT_CSTEL")), (int) (ViewUtil.screenWidth(activity) / 2), smallTextSize, textColor);
                        subtitleLayout.addView(labelTextView, subtitleWithArrowLayoutParams);

                    } else if(titles[i].equals("SYSTEM_SETTING_V2_SALE_TEL_TITLE")){

                        PreferenceStore preferenceStore = new PreferenceStore(activity);
                        preferenceStore.open();
                        // The saved SaleTel value is shown, or the NO_SETTING text when none was
                        // saved.
                        ViewUtil.setTextStyle(labelTextView, preferenceStore.getString("SaleTel", textProperties.getProperty("NO_SETTING","")), (int) (ViewUtil.screenWidth(activity) / 2), smallTextSize, textColor);
                        subtitleLayout.addView(labelTextView, subtitleWithArrowLayoutParams);

                    } else{
                        // The remaining special groups show their row key's text at three-quarter
                        // width; their tap behaviour is chosen below by group and row key.
                        ViewUtil.setTextStyle(labelTextView, textProperties.getProperty(subtitles[i][j], ""), (int) (ViewUtil.screenWidth(activity) * 3 / 4), smallTextSize, textColor);
                        subtitleLayout.addView(labelTextView, subtitleWithArrowLayoutParams);

                        if(titles[i].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE")) {

                            // Version download: if GlobalConfig.retryCount equals 100002 a toast
                            // is shown; otherwise a confirm dialog records the user id under
                            // DownloadSystem, opens the download URL in a viewer activity and ends
                            // the process.
                            if(subtitles[i][j].equals("DOWN_NEW_VERSION")) {

                                subtitleLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v){

                                        if(GlobalConfig.retryCount == 100002){

                                            updatePreferenceItem("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE");

                                            ToastUtil.show(activity, "本功能尚未實作");

                                        }else{

                                            updatePreferenceItem("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE");

                                            DialogHelper.showConfirmDialog(activity,
                                                    textProperties.getProperty("SYSTEM_SETTING_CUSTOM_DOWNLOAD_NEWEST_VERSION_MESSAGE", ""),
                                                    textProperties.getProperty("CONFIRM", ""),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            final PreferenceStore preferenceStore = new PreferenceStore(activity);
                                                            preferenceStore.open();
                                                            preferenceStore.putString("DownloadSystem", GlobalConfig.getUserId());

                                                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FunctionUtil.getDownloadUrl(activity)));
                                                            startActivity(intent);

                                                            System.exit(0);
                                                            activity.finish();
                                                        }

                                                    },
                                                    textProperties.getProperty("CANCEL", ""),
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface arg0, int arg1) {
                                                            arg0.dismiss();
                                                        }

                                                    }).show();

                                        }
                                    }
                                });

                            }else if(subtitles[i][j].equals("SOFTWARE_SERVICE_PROTOCAL")) {

                                // The agreement, offline-push description and patent rows each
                                // send an EventManager event whose Config bundle carries a display
                                // name from textProperties and a functionID equal to the event
                                // name.
                                subtitleLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        updatePreferenceItem("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE");

                                        final Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "SYSTEM_AGREEMENT");

                                        final Bundle b = new Bundle();
                                        b.putString("functionName", SystemSettingCustomV2Fragment.this.textProperties.getProperty("SYSTEM_AGREEMENT"));
                                        b.putString("functionID", "SYSTEM_AGREEMENT");
                                        bundle.putBundle("Config", b);

                                        SystemSettingCustomV2Fragment.this.host.doFunctionEvent(bundle);
                                    }
                                });

                            }else if(subtitles[i][j].equals("OfflinePushDescription")) {

                                subtitleLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        updatePreferenceItem("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE");

                                        final Bundle bundle = new Bundle();

                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "OfflinePushDescription");

                                        final Bundle b = new Bundle();
                                        b.putString("functionName", textProperties.getProperty("OfflinePushDescription"));
                                        b.putString("functionID", "OfflinePushDescription");
                                        bundle.putBundle("Config", b);

                                        host.doFunctionEvent(bundle);
                                    }
                                });

                            }else if(subtitles[i][j].equals("PATENT")) {

                                subtitleLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        updatePreferenceItem("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE");

                                        final Bundle bundle = new Bundle();

                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "PATENT");

                                        final Bundle b = new Bundle();
                                        b.putString("functionName", textProperties.getProperty("PATENT"));
                                        b.putString("functionID", "PATENT");
                                        bundle.putBundle("Config", b);

                                        host.doFunctionEvent(bundle);
                                    }
                                });
                            }

                        } else if(titles[i].equals("SYSTEM_SETTING_V2_INVEST_CALCULATIN_COLUMN")){

                            // The two invest-column rows send their event name with no Config
                            // bundle.
                            if(subtitles[i][j].equals("InvestUnrealizeColumn")){

                                subtitleLayout.setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View view) {

                                        updatePreferenceItem("SYSTEM_SETTING_V2_INVEST_CALCULATIN_COLUMN");

                                        final Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "InvestUnrealizeColumn");

                                        host.doFunctionEvent(bundle);
                                    }
                                });
                            }else if(subtitles[i][j].equals("InvestRealizeColumn")){

                                subtitleLayout.setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View view) {

                                        updatePreferenceItem("SYSTEM_SETTING_V2_INVEST_CALCULATIN_COLUMN");

                                        final Bundle bundle = new Bundle();
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "InvestRealizeColumn");

                                        host.doFunctionEvent(bundle);
                                    }
                                });
                            }
                        } else if(titles[i].equals("SYSTEM_SETTING_V2_ANNOUNCEMENR_TITLE")){

                            // The two announcement rows send their key as both the event name and
                            // the functionID, with the display name looked up under the same key.
                            if(subtitles[i][j].equals("L_MB_MTK1")){

                                subtitleLayout.setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View view) {

                                        updatePreferenceItem("SYSTEM_SETTING_V2_ANNOUNCEMENR_TITLE");

                                        final Bundle bundle = new Bundle();

                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "L_MB_MTK1");

                                        Bundle b = new Bundle();
                                        b.putString("functionName", textProperties.getProperty("L_MB_MTK1"));
                                        b.putString("functionID", "L_MB_MTK1");
                                        bundle.putBundle("Config", b);

                                        host.doFunctionEvent(bundle);
                                    }
                                });

                            }else if(subtitles[i][j].equals("L_MB_MTK2")){

                                subtitleLayout.setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View view) {

                                        updatePreferenceItem("SYSTEM_SETTING_V2_ANNOUNCEMENR_TITLE");

                                        final Bundle bundle = new Bundle();

                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "L_MB_MTK2");

                                        Bundle b = new Bundle();
                                        b.putString("functionName", textProperties.getProperty("L_MB_MTK2"));
                                        b.putString("functionID", "L_MB_MTK2");
                                        bundle.putBundle("Config", b);

                                        host.doFunctionEvent(bundle);
                                    }
                                });
                            }

                        } else if(titles[i].equals("SYSTEM_SETTING_V2_THEME_TITLE")){

                            // The theme is stored as an int with black as the default. Tapping
                            // BLACK_THEME acts only when the stored value is not black: it stores
                            // black, passes it to GlobalConfig.setPageIndex and fires
                            // SystemSettingCustom so the host rebuilds. With nothing stored,
                            // tapping it does nothing.
                            if(subtitles[i][j].equals("BLACK_THEME")){

                                subtitleLayout.setOnClickListener(new View.OnClickListener(){

                                    @Override
                                    public void onClick(View view){

                                        updatePreferenceItem("SYSTEM_SETTING_V2_THEME_TITLE");

                                        final PreferenceStore preferenceStore = new PreferenceStore(activity);
                                        preferenceStore.open();

                                        final int category = preferenceStore.getInt("SystemSettingTheme", ThemeOptions.black);

                                        if(category != ThemeOptions.black){

                                            preferenceStore.putInt("SystemSettingTheme", ThemeOptions.black);
                                            GlobalConfig.setPageIndex(ThemeOptions.black);

                                            final Bundle bundle = new Bundle();
                                            bundle.putString("FunctionType", "EventManager");
                                            bundle.putString("FunctionEvent", "SystemSettingCustom");

                                            if(SystemSettingCustomV2Fragment.this.config == null){

                                                SystemSettingCustomV2Fragment.this.config = new Bundle();
                                            }

                                            SystemSettingCustomV2Fragment.this.config.putBoolean("Back", false);
                                            bundle.putBundle("Config", SystemSettingCustomV2Fragment.this.config);

                                            SystemSettingCustomV2Fragment.this.host.doFunctionEvent(bundle);

                                        }
                                    }
                                });

                            }else{

                                // Any other row in the theme group selects white on the same
                                // terms: nothing happens if white is already stored, otherwise it
                                // stores white and asks the host to rebuild.
                                subtitleLayout.setOnClickListener(new View.OnClickListener(){

                                    @Override
                                    public void onClick(View view){

                                        updatePreferenceItem("SYSTEM_SETTING_V2_THEME_TITLE");

                                        final PreferenceStore preferenceStore = new PreferenceStore(activity);
                                        preferenceStore.open();

                                        final int mode = preferenceStore.getInt("SystemSettingTheme", ThemeOptions.black);

                                        if(mode != ThemeOptions.white){

                                            preferenceStore.putInt("SystemSettingTheme", ThemeOptions.white);
                                            GlobalConfig.setPageIndex(ThemeOptions.white);

                                            final Bundle bundle = new Bundle();
                                            bundle.putString("FunctionType", "EventManager");
                                            bundle.putString("FunctionEvent", "SystemSettingCustom");

                                            if(SystemSettingCustomV2Fragment.this.config == null){

                                                SystemSettingCustomV2Fragment.this.config = new Bundle();
                                            }

                                            SystemSettingCustomV2Fragment.this.config.putBoolean("Back", false);
                                            bundle.putBundle("Config", SystemSettingCustomV2Fragment.this.config);

                                            SystemSettingCustomV2Fragment.this.host.doFunctionEvent(bundle);
                                        }
                                    }
                                });
                            }

                        } else if(titles[i].equals("SYSTEM_SETTING_V2_CHARGE_TITLE")){

                            subtitleLayout.setOnClickListener(new View.OnClickListener(){

                                @Override
                                public void onClick(View v)
                                {
                                    updatePreferenceItem("SYSTEM_SETTING_V2_CHARGE_TITLE");

                                    final Bundle bundle = new Bundle();
                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent", "Charge");

                                    final Bundle b = new Bundle();
                                    b.putString("functionName", textProperties.getProperty("SYSTEM_SETTING_V2_CHARGE_TITLE"));
                                    b.putString("functionID", "Charge");
                                    bundle.putBundle("Config", b);

                                    host.doFunctionEvent(bundle);
                                }
                            });
                        } else if(titles[i].equals("FingerTouch")){

                            // The finger-touch row sends its event without calling
                            // updatePreferenceItem, so using it neither changes the recent-group
                            // list nor writes isFirstIn.
                            if(subtitles[i][j].equals("FingerTouchAccount")){

                                subtitleLayout.setOnClickListener(new View.OnClickListener(){

                                    @Override
                                    public void onClick(View view){

                                        Bundle bundle = new Bundle();

                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "FingerTouchAccount");

                                        host.doFunctionEvent(bundle);
                                    }
                                });
                            }
                        }
                    }
                }
                else
                {
                    // Ordinary rows get a vertical pair: the row name in the text colour and a
                    // smaller hint below it. The hint is tagged with the row key plus the suffix
                    // hint, and its text depends on the row key.
                    final LinearLayout textLayout = new LinearLayout(activity);
                    textLayout.setOrientation(LinearLayout.VERTICAL);
                    textLayout.setLayoutParams(subtitleWithHintLayoutParams);
                    textLayout.setBackgroundColor(0);

                    final TextView nameTextView = new TextView(activity);
                    nameTextView.setTag(subtitles[i][j]);
                    ViewUtil.setTextStyle(nameTextView, textProperties.getProperty(subtitles[i][j], ""), (int) (ViewUtil.screenWidth(activity) * 3 / 4), smallTextSize, textColor);
                    nameTextView.setGravity(Gravity.CENTER_VERTICAL);
                    textLayout.addView(nameTextView);

                    final TextView hintTextView = new TextView(activity);
                    hintTextView.setTag(subtitles[i][j] + "hint");
                    hintTextView.setGravity(Gravity.CENTER_VERTICAL);
                    textLayout.addView(hintTextView);

                    final int hintWidth = (int) (ViewUtil.screenWidth(activity) * 3 / 4);

                    if(subtitles[i][j].equals("EXCUTE")){

                        ViewUtil.setTextStyle(hintTextView, textProperties.getProperty("SYSTEM_SETTING_V2_EXCUTE_HINT", ""), hintWidth, hintTextSize, hintColor);

                    }else if(subtitles[i][j].equals("ChargeV2")){

                        // The charge hint is picked from the comma list in CHARGE_TYPE by the
                        // charge value held in PreferenceUtil. For "3" the hint is the fourth
                        // entry, chargeTypes[3]; a missing or empty value, or any number other
                        // than 1 to 5, uses chargeTypes[0]. A non-numeric value makes parseInt
                        // throw NumberFormatException.
                        PreferenceStore preferenceStore = new PreferenceStore(activity);
                        preferenceStore.open();
                        preferenceStore.getString("Charge", "INTERNET");
                        textProperties.getProperty("INTERNET");
                        String[] chargeTypes = configProperties.getProperty("CHARGE_TYPE", "").split(",");

                        int chargeType;

                        if(PreferenceUtil.getString(activity, "charge") != null && !PreferenceUtil.getString(activity, "charge").equals("")){

                            chargeType = Integer.parseInt(PreferenceUtil.getString(activity, "charge"));

                        }else{

                            chargeType = 0;
                        }

                        ViewUtil.setTextStyle(hintTextView,
                                chargeType == 1 ? chargeTypes[1]
                                : chargeType == 2 ? chargeTypes[2]
                                : chargeType == 3 ? chargeTypes[3] : chargeType == 4 ? chargeTypes[4] : chargeType == 5 ? chargeTypes[5] : chargeTypes[0],
                                hintWidth, hintTextSize, hintColor);

                    }else if(subtitles[i][j].equals("FinanceListColumn")){

                        ViewUtil.setTextStyle(hintTextView, textProperties.getProperty("SYSTEM_SETTING_V2_SORT_COLUMN_HINT", ""), hintWidth, hintTextSize, hintColor);

                    }else if(subtitles[i][j].equals("FinanceKBar")){

                        ViewUtil.setTextStyle(hintTextView, textProperties.getProperty("SYSTEM_SETTING_V2_K_BAR_HINT", ""), hintWidth, hintTextSize, hintColor);

                    }else if(subtitles[i][j].equals("FinanceInOut")){

                        ViewUtil.setTextStyle(hintTextView, textProperties.getProperty("SYSTEM_SETTING_V2_IN_OUT_BAR_HINT", ""), hintWidth, hintTextSize, hintColor);

                    }else if(subtitles[i][j].equals("FlashingItemNameSetting")){

                        ViewUtil.setTextStyle(hintTextView, textProperties.getProperty("SYSTEM_SETTING_V2_NAME_HINT", ""), hintWidth, hintTextSize, hintColor);

                    }else if(subtitles[i][j].equals("StockDescriptionTagSetting")){

                        ViewUtil.setTextStyle(hintTextView, textProperties.getProperty("SYSTEM_SETTING_V2_STATUS_HINT", ""), hintWidth, hintTextSize, hintColor);

                    }else if(subtitles[i][j].equals("StockDetailLayoutEdit")){

                        ViewUtil.setTextStyle(hintTextView, textProperties.getProperty("SYSTEM_SETTING_V2_STOCK_DETAIL_LAYOUT_EDIT_HINT", ""), hintWidth, hintTextSize, hintColor);

                    }else if(subtitles[i][j].equals("Screen")){

                        ViewUtil.setTextStyle(hintTextView, textProperties.getProperty("SYSTEM_SETTING_V2_SCREEN_HINT", ""), hintWidth, hintTextSize, hintColor);

                    }else if(subtitles[i][j].equals("OfflinePushSetting")){

                        ViewUtil.setTextStyle(hintTextView, textProperties.getProperty("SYSTEM_SETTING_V2_OFFLINE_HINT", ""), hintWidth, hintTextSize, hintColor);

                    }else if(subtitles[i][j].equals("SystemSettingAlert")){

                        ViewUtil.setTextStyle(hintTextView, textProperties.getProperty("SYSTEM_SETTING_V2_ALERT_HINT", ""), hintWidth, hintTextSize, hintColor);

                    }else if(subtitles[i][j].equals("SYSTEM_ANNOUNCE")){

                        ViewUtil.setTextStyle(hintTextView, textProperties.getProperty("SYSTEM_SETTING_V2_SYSTEM_ANNOUNCE_HINT", ""), hintWidth, hintTextSize, hintColor);

                    }else if(subtitles[i][j].equals("PRODUCT_NAME")){

                        ViewUtil.setTextStyle(hintTextView, activity.getString(R.string.app_name), hintWidth, hintTextSize, hintColor);

                    }else if(subtitles[i][j].equals("Version")){

                        ViewUtil.setTextStyle(hintTextView, GlobalConfig.getVersion(), hintWidth, hintTextSize, hintColor);

                    }else if(subtitles[i][j].equals("LOGIN_ACCOUNT")){

                        ViewUtil.setTextStyle(hintTextView, GlobalConfig.account, hintWidth, hintTextSize, hintColor);

                    }else if(subtitles[i][j].equals("USE_DEADLINE")){

                        ViewUtil.setTextStyle(hintTextView, "--", hintWidth, hintTextSize, hintColor);

                    }else if(subtitles[i][j].equals("CONNECT_HOST")){

                        // Every server's host name is followed by a slash, so two servers give a
                        // string like h1/h2/ with a trailing slash; this hint uses nearly the full
                        // screen width, less 14dp, instead of the usual three quarters.
                        NetworkManager networkManager = NetworkManager.getInstance();
                        ServerInfo[] servers = networkManager.getServers();
                        StringBuilder hosts = new StringBuilder();

                        for(ServerInfo server : servers){

                            hosts.append(networkManager.getHostName(server.id));
                            hosts.append("/");
                        }

                        ViewUtil.setTextStyle(hintTextView, hosts.toString(), (int) (ViewUtil.screenWidth(activity) - ViewUtil.dp(activity, 14)), hintTextSize, hintColor);

                    }else if(subtitles[i][j].equals("NETWORK_PACKAGE")){

                        // The byte count is divided by 1024 while it exceeds 1024, up to TB. For
                        // 1536000 bytes: 1536000 / 1024 = 1500, still above 1024, so 1500 / 1024 =
                        // 1.46, shown as 1.46MB. Exactly 1024 stays 1024.00B because the test is
                        // strict, and String.format uses the default locale's decimal mark.
                        String[] units = {"B", "KB", "MB", "GB", "TB"};
                        double size = NetworkManager.getInstance().dataSize;
                        int unit = 0;

                        while(size > 1024.0 && unit < 4){

                            size /= 1024.0;
                            unit++;
                        }

                        ViewUtil.setTextStyle(hintTextView, String.format("%1$.2f", Double.valueOf(size)) + units[unit], hintWidth, hintTextSize, hintColor);
                    }

                    subtitleLayout.addView(textLayout);
                }

                // From here the trailing controls are added by group or row key: buttons for the
                // phone groups, a check image for theme rows, a switch for toggle rows, or an
                // arrow for the rest.
                if(titles[i].equals("SYSTEM_SETTING_V2_MOBILE_AUTHORIZE_TITLE")) {

                    final Button mobileEditButton = new DratetoButton(activity);
                    mobileEditButton.setBackgroundResource(ColorUtil.getColor(ThemeColor.AUTHORIZE_BUTTON_COLOR));

                    mobileEditButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view)
                        {
                            updatePreferenceItem("SYSTEM_SETTING_V2_MOBILE_AUTHORIZE_TITLE");

                            // Removing the mobile binding logs out, calls GroupUtil.bindMobile
                            // with a fixed digit string and, unless GlobalConfig.retryCount equals
                            // 100001, opens the RuleConfirm event with the PRECAUTION text as its
                            // title and Back set to false.
                            LoginHelper.logout(activity);

                            GroupUtil.bindMobile(activity, "00000000000000", null, null);

                            if(GlobalConfig.retryCount != 100001){

                                final Bundle bundle = new Bundle();

                                bundle.putString("functionName", SystemSettingCustomV2Fragment.this.textProperties.getProperty("PRECAUTION", ""));
                                bundle.putBoolean("Back", false);

                                final Bundle config = new Bundle();
                                config.putBundle("Config", bundle);
                                config.putString("FunctionType", "EventManager");
                                config.putString("FunctionEvent", "RuleConfirm");

                                host.doFunctionEvent(config);
                            }
                        }
                    });

                    ViewUtil.setTextStyle(mobileEditButton, textProperties.getProperty("DEL_MOBILE_AUTHORIZE", ""), (int) ((ViewUtil.screenWidth(activity) / 4) - ViewUtil.dp(activity, 10)), smallTextSize, textColor);
                    subtitleLayout.addView(mobileEditButton, mobileButtonLayoutParams);

                    final Button mobileChangeButton = new DratetoButton(activity);
                    mobileChangeButton.setBackgroundResource(ColorUtil.getColor(ThemeColor.CHANGE_BUTTON_COLOR));

                    mobileChangeButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            updatePreferenceItem("SYSTEM_SETTING_V2_MOBILE_AUTHORIZE_TITLE");

                            // The pending flag in AppState is set before the change-number event
                            // is sent, so it is already set when the host handles the event.
                            AppState.mobileChangePending = true;

                            final Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "MobileAuthorizeChangeNumber");

                            final Bundle config = new Bundle();
                            config.putString("functionName", textProperties.getProperty("AUTHORIZE_MOBILE_TITLE", ""));
                            bundle.putBundle("Config", config);

                            host.doFunctionEvent(bundle);

                        }
                    });

                    ViewUtil.setTextStyle(mobileChangeButton, textProperties.getProperty("CHANGE_MOBILE_NO", ""), (int) ((ViewUtil.screenWidth(activity) / 4) - ViewUtil.dp(activity, 10)), smallTextSize, textColor);
                    subtitleLayout.addView(mobileChangeButton, mobileButtonLayoutParams);
                }
                else if(titles[i].equals("SYSTEM_SETTING_V2_CS_TEL_TITLE")){

                    // Dialing opens the dialer prefilled with the configured customer-service
                    // number through ACTION_DIAL, which lets the user confirm instead of calling
                    // directly.
                    final Button dialButton = new DratetoButton(activity);
                    dialButton.setBackgroundResource(ColorUtil.getColor(ThemeColor.TEL_BUTTON_COLOR));
                    dialButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            updatePreferenceItem("SYSTEM_SETTING_V2_CS_TEL_TITLE");
                            final Uri uri = Uri.parse("tel:" + SystemSettingCustomV2Fragment.this.configProperties.getProperty("SYSTEM_SETTING_DEFAULT_CSTEL", "0212345678"));
                            final Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(intent);
                        }
                    });

                    ViewUtil.setTextStyle(dialButton, textProperties.getProperty("SYSTEM_SETTING_V2_DAIL", ""), (int) ((ViewUtil.screenWidth(activity) / 4) - ViewUtil.dp(activity, 10)), smallTextSize, textColor);
                    subtitleLayout.addView(dialButton, mobileButtonLayoutParams);
                }

                else if(titles[i].equals("SYSTEM_SETTING_V2_ORDER_TEL_TITLE"))
                {
                    final Button MobileButton = new DratetoButton(activity);
                    // The row's group and row indices are written into the tag as "i,j" because
                    // the loop counters change on every pass and cannot be captured by the
                    // listener; the dialog callback parses them back from the clicked view.
                    MobileButton.setTag(i + "," + j);
                    MobileButton.setBackgroundResource(ColorUtil.getColor(ThemeColor.CHANGE_BUTTON_COLOR));

                    MobileButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            updatePreferenceItem("SYSTEM_SETTING_V2_ORDER_TEL_TITLE");

                            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                            final View dialogView = inflater.inflate(R.layout.item_phone_setting,null);
                            (dialogView.findViewById(R.id.editText)).getLayoutParams().width = (int) (ViewUtil.screenWidth(activity)
                                    - ViewUtil.dp(activity, 40)
                                    - ViewUtil.dp(activity, 30));

                            ((DratetoEditText)dialogView.findViewById(R.id.editText)).setHint(textProperties.getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER","請輸入電話號碼"));

                            DialogHelper.showInputDialog(activity,
                                    textProperties.getProperty("SYSTEM_SETTING_V2_ORDER_TEL_TITLE", ""),
                                    dialogView,
                                    textProperties.getProperty("CONFIRM", ""),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            // The number is saved only when
                                            // GlobalConfig.retryCount equals 100002 and the field
                                            // is not empty; in every other case the verify-number
                                            // toast is shown and nothing is stored.
                                            if(GlobalConfig.retryCount == 100002 && ((DratetoEditText)dialogView.findViewById(R.id.editText)).getText().length() != 0){

                                                int i = Integer.parseInt(v.getTag().toString().split(",")[0]);
                                                int j = Integer.parseInt(v.getTag().toString().split(",")[1]);

                                                ((TextView) contentView.findViewWithTag(subtitles[i][j])).setText(((DratetoEditText)dialogView.findViewById(R.id.editText)).getText().toString());

                                                // The number is written under both ORDER_TEL and
                                                // OrderTel in both PreferenceStore and
                                                // PreferenceUtil; OrderTel is the key the row reads
                                                // when it is next built. The label lookup by row-key
                                                // tag updates the first matching view in
                                                // contentView.
                                                PreferenceStore preferenceStore = new PreferenceStore(activity);
                                                preferenceStore.open();
                                                preferenceStore.putString("ORDER_TEL", ((DratetoEditText)dialogView.findViewById(R.id.editText)).getText().toString());
                                                PreferenceUtil.putString(activity, "ORDER_TEL", ((DratetoEditText)dialogView.findViewById(R.id.editText)).getText().toString());

                                                preferenceStore.putString("OrderTel", ((DratetoEditText)dialogView.findViewById(R.id.editText)).getText().toString());
                                                PreferenceUtil.putString(activity, "OrderTel", ((DratetoEditText)dialogView.findViewById(R.id.editText)).getText().toString());

                                            }else{

                                                ToastUtil.makeText(activity, textProperties.getProperty("SYSTEM_SETTING_CUSTOM_PLEASE_VERIFY_PHONE_NUMBER", ""), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    },
                                    textProperties.getProperty("CANCEL", ""),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    });

                    ViewUtil.setTextStyle(MobileButton, textProperties.getProperty("CHANGE_MOBILE_NO", ""), (int) ((ViewUtil.screenWidth(activity) / 4) - ViewUtil.dp(activity, 10)), smallTextSize, textColor);
                    subtitleLayout.addView(MobileButton, mobileButtonLayoutParams);
                }

                else if(titles[i].equals("SYSTEM_SETTING_V2_SALE_TEL_TITLE"))
                {
                    // Same flow as the order-phone button, tagged "i,j" for the same reason, but
                    // it stores the number under SALE_TEL and SaleTel.
                    final Button saleButton = new DratetoButton(activity);
                    saleButton.setBackgroundResource(ColorUtil.getColor(ThemeColor.CHANGE_BUTTON_COLOR));
                    saleButton.setTag(i + "," + j);
                    saleButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            updatePreferenceItem("SYSTEM_SETTING_V2_SALE_TEL_TITLE");

                            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                            final View dialogView = inflater.inflate(R.layout.item_phone_setting,null);
                            (dialogView.findViewById(R.id.editText)).getLayoutParams().width = (int) (ViewUtil.screenWidth(activity)
                                    - ViewUtil.dp(activity, 40)
                                    - ViewUtil.dp(activity, 30));

                            ((DratetoEditText)dialogView.findViewById(R.id.editText)).setHint(textProperties.getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER","請輸入電話號碼"));

                            DialogHelper.showInputDialog(activity,
                                    textProperties.getProperty("SYSTEM_SETTING_V2_SALE_TEL_TITLE", ""),
                                    dialogView,
                                    textProperties.getProperty("CONFIRM", ""),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            // As with the order phone, saving requires
                                            // GlobalConfig.retryCount to equal 100002 and
                                            // non-empty input; otherwise the verify-number toast
                                            // is shown.
                                            if(GlobalConfig.retryCount == 100002 && ((DratetoEditText)dialogView.findViewById(R.id.editText)).getText().length() != 0){

                                                int i = Integer.parseInt(v.getTag().toString().split(",")[0]);
                                                int j = Integer.parseInt(v.getTag().toString().split(",")[1]);

                                                ((TextView) contentView.findViewWithTag(subtitles[i][j])).setText(((DratetoEditText)dialogView.findViewById(R.id.editText)).getText().toString());

                                                PreferenceStore preferenceStore = new PreferenceStore(activity);
                                                preferenceStore.open();
                                                preferenceStore.putString("SALE_TEL", ((DratetoEditText)dialogView.findViewById(R.id.editText)).getText().toString());
                                                PreferenceUtil.putString(activity, "SALE_TEL", ((DratetoEditText)dialogView.findViewById(R.id.editText)).getText().toString());

                                                preferenceStore.putString("SaleTel", ((DratetoEditText)dialogView.findViewById(R.id.editText)).getText().toString());
                                                PreferenceUtil.putString(activity, "SaleTel", ((DratetoEditText)dialogView.findViewById(R.id.editText)).getText().toString());

                                            }else{

                                                ToastUtil.makeText(activity, textProperties.getProperty("SYSTEM_SETTING_CUSTOM_PLEASE_VERIFY_PHONE_NUMBER", ""), Toast.LENGTH_SHORT).show();

                                            }
                                        }
                                    },
                                    textProperties.getProperty("CANCEL", ""),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    });
                    ViewUtil.setTextStyle(saleButton, SystemSettingCustomV2Fragment.this.textProperties.getProperty("SET_TEL_NO", ""), (int) ((ViewUtil.screenWidth(activity) / 4) - ViewUtil.dp(activity, 10)), smallTextSize, textColor);
                    subtitleLayout.addView(saleButton, mobileButtonLayoutParams);
                }
                else if((titles[i].equals("SYSTEM_SETTING_V2_FINANCE_TITLE") && subtitles[i][j].equals("StockDetailLayoutEdit"))
                        || titles[i].equals("SYSTEM_SETTING_V2_THEME_TITLE"))
                {
                    if(!(titles[i].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE") && subtitles[i][j].equals("EASY_COLUMN&MUTIPLE_COLUMN"))
                            && !(titles[i].equals("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE") && subtitles[i][j].equals("ShowMode_1&ShowMode_2&ShowMode_3"))){

                        if(titles[i].equals("SYSTEM_SETTING_V2_THEME_TITLE")){

                            // Theme rows get a 14dp state image that shows the check drawable when
                            // this row's theme is the stored one.
                            final ImageView stateImageView = new ImageView(activity);
                            stateImageView.setTag(subtitles[i][j]);
                            final LinearLayout.LayoutParams statelayoutParams = new LinearLayout.LayoutParams( (int)ViewUtil.dp(activity, 14), (int)ViewUtil.dp(activity, 14));
                            statelayoutParams.rightMargin = (int)ViewUtil.dp(activity, 10);
                            stateImageView.setLayoutParams(statelayoutParams);
                            subtitleLayout.addView(stateImageView);

                            final PreferenceStore preferenceStore = new PreferenceStore(activity);
                            preferenceStore.open();

                            // The stored SystemSettingTheme value is compared with the default
                            // taken from settingHelper's value for this row, which must parse as
                            // an int. Value 0 checks BLACK_THEME and 1 checks WHITE_THEME; any
                            // other value leaves both unchecked.
                            if(preferenceStore.getInt("SystemSettingTheme", Integer.parseInt(settingHelper.getValue(settingType, activity))) == 0
                                    && subtitles[i][j].equals("BLACK_THEME")){

                                stateImageView.setBackgroundResource(R.drawable.chk);
                            }

                            if(preferenceStore.getInt("SystemSettingTheme", Integer.parseInt(settingHelper.getValue(settingType, activity))) == 1
                                    && subtitles[i][j].equals("WHITE_THEME")){

                                stateImageView.setBackgroundResource(R.drawable.chk);
                            }

                        }else if(titles[i].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE")){


                        }

                    }

                }
                else if(subtitles[i][j].equals("FinanceKBar")
                        || subtitles[i][j].equals("FinanceInOut")
                        || subtitles[i][j].equals("FlashingItemNameSetting")
                        || subtitles[i][j].equals("StockDescriptionTagSetting")
                        || subtitles[i][j].equals("Screen")
                        || subtitles[i][j].equals("OfflinePushSetting")
                        || subtitles[i][j].equals("SystemSettingAlert")
                        || subtitles[i][j].equals("SYSTEM_ANNOUNCE"))
                {
                    // Toggle rows get a SwitchButton; its starting position comes from the boolean
                    // stored under the row key, defaulting to settingHelper's checked state for
                    // this row.
                    final SwitchButton switchButton = new SwitchButton(activity);
                    switchButton.init();
                    switchButton.setPadding(0,0,10,0);
                    switchButton.setGravity(Gravity.CENTER_VERTICAL);
                    switchButton.setLayoutParams(switchLayoutParams);

                    subtitleLayout.addView(switchButton);

                    final boolean isOn = settingHelper.isChecked(settingType, activity);
                    PreferenceStore preferenceStore = new PreferenceStore(activity);
                    preferenceStore.open();

                    // The state is set before any change listener is attached, so whatever setOn
                    // or setOff does, no handler below reacts to this initial setting.
                    if(preferenceStore.getBoolean(subtitles[i][j], isOn))
                    {
                        switchButton.setOn();
                    }
                    else
                    {
                        switchButton.setOff();
                    }

                    if(subtitles[i][j].equals("FinanceKBar"))
                    {
                        // These empty click listeners make the row take taps without doing
                        // anything; only the switch changes the setting.
                        subtitleLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });

                        // Each toggle first records its group through updatePreferenceGroups with
                        // useSwitchButton true, which keeps isFirstIn true, then writes the new
                        // value under both a flag key and the row key through saveSettingFlag.
                        switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged(final boolean on)
                            {
                                updatePreferenceGroups("SYSTEM_SETTING_V2_FINANCE_TITLE", true);

                                if(on)
                                {
                                    saveSettingFlag("kBarShowEnable", true);
                                    saveSettingFlag("FinanceKBar", true);
                                }
                                else
                                {
                                    saveSettingFlag("kBarShowEnable", false);
                                    saveSettingFlag("FinanceKBar", false);
                                }
                            }
                        });
                    }
                    else if(subtitles[i][j].equals("FinanceInOut"))
                    {
                        subtitleLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                /**
                                 * 不予理會
                                 */
                            }
                        });

                        switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged(final boolean on)
                            {
                                updatePreferenceGroups("SYSTEM_SETTING_V2_FINANCE_TITLE", true);

                                if(on)
                                {
                                    saveSettingFlag("inOutShowEnable", true);
                                    saveSettingFlag("FinanceInOut", true);
                                }
                                else
                                {
                                    saveSettingFlag("inOutShowEnable", false);
                                    saveSettingFlag("FinanceInOut", false);
                                }
                            }
                        });
                    }
                    else if(subtitles[i][j].equals("FlashingItemNameSetting"))
                    {
                        subtitleLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });

                        switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged(final boolean on)
                            {
                                updatePreferenceGroups("SYSTEM_SETTING_V2_FINANCE_TITLE", true);

                                if(on)
                                {
                                    // Turning this switch on shows a dialog first: confirming
                                    // stores true, while the cancel button or dismissing the
                                    // dialog turns the switch back off and stores false; turning
                                    // it off stores false at once.
                                    DialogHelper.showFlashingDialog(activity,
                                            textProperties.getProperty("FLASHING_NAME_COLUMN_DESCRIPTION_V3", ""),
                                            textProperties.getProperty("FLASHING_NAME_COLUMN_OPEN"),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    saveSettingFlag("FlashingItemNameSetting", true);
                                                }
                                            },
                                            textProperties.getProperty("CANCEL"),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    switchButton.setOff();
                                                    saveSettingFlag("FlashingItemNameSetting", false);
                                                }
                                            },
                                            new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    dialog.dismiss();
                                                    switchButton.setOff();
                                                    saveSettingFlag("FlashingItemNameSetting", false);
                                                }
                                            }
                                    ).show();
                                }
                                else
                                {
                                    saveSettingFlag("FlashingItemNameSetting", false);
                                }
                            }
                        });
                    }
                    else if(subtitles[i][j].equals("StockDescriptionTagSetting"))
                    {
                        subtitleLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                        switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged(final boolean on)
                            {
                                updatePreferenceGroups("SYSTEM_SETTING_V2_FINANCE_TITLE", true);

                                if(on)
                                {
                                    saveSettingFlag("StockDescriptionTagSetting", true);
                                }
                                else
                                {
                                    saveSettingFlag("StockDescriptionTagSetting", false);
                                }
                            }
                        });
                    } else if(subtitles[i][j].equals("Screen"))
                    {

                        subtitleLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                        switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged(final boolean on)
                            {
                                updatePreferenceGroups("SYSTEM_SETTING_V2_NORMAL_TITLE", true);

                                if(on)
                                {
                                    saveSettingFlag("screenOn", true);
                                    saveSettingFlag("Screen", true);
                                    // Besides saving the flags, the screen-on setting is applied
                                    // to the activity right away through FunctionUtil.setScreenOn.
                                    FunctionUtil.setScreenOn(activity, true);
                                }
                                else
                                {
                                    saveSettingFlag("screenOn", false);
                                    saveSettingFlag("Screen", false);
                                    FunctionUtil.setScreenOn(activity, false);
                                }
                            }
                        });
                    } else if(subtitles[i][j].equals("OfflinePushSetting")){

                        subtitleLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                        switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged(final boolean on)
                            {
                                updatePreferenceGroups("SYSTEM_SETTING_V2_ALERT_TITLE", true);

                                if(on)
                                {
                                    saveSettingFlag("offlinePushStatus", true);
                                    saveSettingFlag("OfflinePushSetting", true);

                                }
                                else
                                {
                                    saveSettingFlag("offlinePushStatus", false);
                                    saveSettingFlag("OfflinePushSetting", false);
                                }
                            }
                        });
                    }
                    else if(subtitles[i][j].equals("SystemSettingAlert")){

                        subtitleLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });


                        // This switch reflects push item index 1 of alertState and overrides the
                        // stored row value only when that item is available; otherwise the stored
                        // row value set above stays.
                        if(true == alertState.available[1])
                        {
                            if(true == alertState.checked[1])
                            {
                                switchButton.setOn();
                            }
                            else
                            {
                                switchButton.setOff();
                            }
                        }

                        // Toggling changes only alertState.checked[1], and only when the item is
                        // available; nothing is written until savePushStatus runs on back or when
                        // the view is destroyed.
                        switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged(final boolean on)
                            {
                                updatePreferenceGroups("SYSTEM_SETTING_V2_ALERT_TITLE", true);

                                if(true == alertState.available[1])
                                {
                                    alertState.checked[1] = on;
                                }
                            }
                        });
                    }
                    else if(subtitles[i][j].equals("SYSTEM_ANNOUNCE")){

                        subtitleLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });


                        // Same handling as the alert switch, using push item index 2.
                        if(true == alertState.available[2])
                        {
                            if(true == alertState.checked[2])
                            {
                                switchButton.setOn();
                            }
                            else
                            {
                                switchButton.setOff();
                            }
                        }

                        switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged(final boolean on)
                            {
                                updatePreferenceGroups("SYSTEM_SETTING_V2_ALERT_TITLE", true);

                                if(true == alertState.available[2])
                                {
                                    alertState.checked[2] = on;
                                }

                            }
                        });
                    }
                }
                else
                {
                    // Remaining rows get a next-arrow and, depending on their key, a handler that
                    // opens another screen.
                    final TextView arrowText = new TextView(activity);
                    arrowText.setBackgroundResource(R.drawable.icon_function_next);
                    arrowText.setGravity(Gravity.CENTER_VERTICAL);
                    subtitleLayout.addView(arrowText, subtitleArrowButtonLayoutParams);

                    if(subtitles[i][j].equals("FinanceListColumn")){

                        final PreferenceStore preferenceStore = new PreferenceStore(activity);
                        preferenceStore.open();

                        // FinanceListMode is read once when the row is built: in mode 2 a tap only
                        // shows a not-supported toast, and a mode change after this point is not
                        // seen until the rows are rebuilt.
                        if(preferenceStore.getInt("FinanceListMode", 0) == 2){

                            subtitleLayout.setOnClickListener(new View.OnClickListener(){

                                @Override
                                public void onClick(View view)
                                {
                                    ToastUtil.show(activity, textProperties.getProperty("FINANCE_LIST_MANAGER_DON_NOT_SUPPORT_EDIT"));
                                }
                            });

                        }else{

                            subtitleLayout.setOnClickListener(new View.OnClickListener(){

                                @Override
                                public void onClick(View view)
                                {
                                    updatePreferenceItem("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE");

                                    boolean isMutiple = true;

                                    // In the editable case the mode is read again at tap time: 0
                                    // sends MutipleMode true, any other value sends false.
                                    if(preferenceStore.getInt("FinanceListMode", 0) == 0){

                                        isMutiple = true;

                                    }else{

                                        isMutiple = false;
                                    }

                                    final Bundle B = new Bundle();

                                    B.putString("FunctionType", "EventManager");
                                    B.putString("FunctionEvent", "FinanceListColumn");

                                    final Bundle config = new Bundle();
                                    config.putString("functionName", textProperties.getProperty("FinanceListColumn"));
                                    config.putString("functionID", "FinanceListColumn");
                                    config.putBoolean("MutipleMode", isMutiple);
                                    B.putBundle("Config", config);

                                    host.doFunctionEvent(B);

                                }
                            });

                        }

                    }
                    else if(subtitles[i][j].equals("StockDetailLayoutEdit"))
                    {
                        subtitleLayout.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View view)
                            {
                                updatePreferenceItem("SYSTEM_SETTING_V2_QOUTE_COLUMN_TITLE");

                                final Bundle B = new Bundle();

                                B.putString("FunctionType", "EventManager");
                                B.putString("FunctionEvent", "StockDetailLayoutEdit");

                                host.doFunctionEvent(B);
                            }
                        });
                    }

                    else if(titles[i].equals("SYSTEM_SETTING_V2_CHARGE_TITLE")){

                        if(subtitles[i][j].equals("ChargeV2")){

                            subtitleLayout.setOnClickListener(new View.OnClickListener(){

                                @Override
                                public void onClick(View view)
                                {
                                    updatePreferenceItem("SYSTEM_SETTING_V2_CHARGE_TITLE");

                                    final Bundle B = new Bundle();

                                    B.putString("FunctionType", "EventManager");
                                    B.putString("FunctionEvent", "Charge");

                                    final Bundle config = new Bundle();
                                    config.putString("functionName", textProperties.getProperty("CHARGE_TITLE"));
                                    config.putString("functionID", "Charge");
                                    B.putBundle("Config", config);

                                    host.doFunctionEvent(B);
                                }
                            });
                        }

                    } else if(titles[i].equals("SYSTEM_SETTING_V2_QUOTE_TITLE")){

                        if(subtitles[i][j].equals("EXCUTE")){

                            subtitleLayout.setOnClickListener(new View.OnClickListener(){

                                @Override
                                public void onClick(View view)
                                {
                                    updatePreferenceItem("SYSTEM_SETTING_V2_QUOTE_TITLE");

                                    final Bundle B = new Bundle();

                                    B.putString("FunctionType", "EventManager");
                                    B.putString("FunctionEvent", "AppExcuteSetting");

                                    host.doFunctionEvent(B);
                                }
                            });
                        }


                    } else if(titles[i].equals("FingerTouch")){


                    }else if(titles[i].equals("SYSTEM_SETTING_V2_SYSTEM_INFO_TITLE")) {

                        // System-info rows without a tap action hide their arrow; the four rows
                        // that open something keep it.
                        if(!subtitles[i][j].equals("DOWN_NEW_VERSION")
                                && !subtitles[i][j].equals("SOFTWARE_SERVICE_PROTOCAL")
                                && !subtitles[i][j].equals("OfflinePushDescription")
                                && !subtitles[i][j].equals("PATENT")
                                ){

                            arrowText.setVisibility(View.GONE);
                        }
                    }
                }

                // The row is added to its group after its trailing control, so children run label
                // then control from left to right.
                groupLayout.addView(subtitleLayout);
            }

            tabBody.addView(groupLayout);

            // On the preference tab the loop stops once the requested group is added, so each call
            // renders only the first group whose key matches.
            if(isPreferenceTab && needPreference){

                break;
            }
        }
    }

    /**
     * Records a tap on a row of the given group; passing false means a tap made on the all-groups
     * tab sets isFirstIn to false.
     */
    private void updatePreferenceItem(String tabGroup) {

        updatePreferenceGroups(tabGroup, false);
    }

    /**
     * Writes isFirstIn from the current tab and the kind of control, then, unless the preference
     * tab is showing, moves the group to the front of the recent list and stores the list joined
     * by commas.
     */
    private void updatePreferenceGroups(String tabGroup, boolean useSwitchButton){

        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();

        // isFirstIn becomes true when any tab other than TAB_ALL is stored; on the all-groups tab
        // a switch sets it true and a row tap sets it false, which decides the starting tab next
        // time.
        if(!preferenceStore.getString("SYETEM_SETTING_CUSTOM_V2_TAB", "TAB_ALL").equals("TAB_ALL")){

            preferenceStore.putBoolean("isFirstIn",true);

        }else{

            if(useSwitchButton){

                preferenceStore.putBoolean("isFirstIn",true);

            }else{

                preferenceStore.putBoolean("isFirstIn",false);
            }
        }

        if(preferenceTabs == null){

            return;
        }

        // The list is left unchanged while the preference tab is showing, so the groups on screen
        // keep their order while being used.
        if(preferenceStore.getString("SYETEM_SETTING_CUSTOM_V2_TAB", "TAB_ALL").equals("TAB_PREFERENCE")){

            return;
        }

        // With five entries recorded, the group is removed if present, otherwise the oldest entry
        // at index 4 is dropped. For [A,B,C,D,E], touching F gives [F,A,B,C,D] and touching C
        // gives [C,A,B,D,E].
        if(preferenceCount == 5){

            if(preferenceTabs.contains(tabGroup)){

                // Because tabGroup is a String, this uses remove by object, not the int-index
                // overload used for the drop at index 4.
                preferenceTabs.remove(tabGroup);

            }else{

                preferenceTabs.remove(4);
            }

            preferenceCount --;

        }else{

            // Below five entries, an existing group is taken out so the insert below moves it to
            // the front without creating a duplicate.
            if(preferenceTabs.contains(tabGroup)){

                preferenceTabs.remove(tabGroup);
                preferenceCount --;
            }
        }

        if(!preferenceTabs.contains(tabGroup)){

            preferenceTabs.add(0,tabGroup);
            preferenceCount ++;
        }

        // Entries are joined with commas and no trailing separator, matching the split on commas
        // in onCreate.
        StringBuilder preferenceTabString = new StringBuilder();

        for(int k = 0 ; k < preferenceTabs.size() ; k++){

            if(k == preferenceTabs.size() - 1){

                preferenceTabString.append(preferenceTabs.get(k));

            }else{

                preferenceTabString.append(preferenceTabs.get(k)+",");
            }
        }

        preferenceStore.putString("SYSTEM_SETTING_PREFERENCE_TAB_GROUPS", preferenceTabString.toString());
    }

    /**
     * Turns alertState into stored state: a message listing each available item as key,Y or key,N;
     * a flag string made of an enabled digit followed by the decimal sum of 2 raised to each
     * checked item's key; and each checked value copied back onto the matching PushManager item.
     */
    private void savePushStatus()
    {
        int i;
        PushManager pushManager = PushManager.getInstance();
        String flag = "0";
        String msg = "";
        BigInteger notifyFlagBigInt = new BigInteger("0");
        BigInteger value = new BigInteger("2");

        for(i=0; i<alertState.size; i++)
        {
            if(true == alertState.available[i])
            {
                if(true == alertState.checked[i])
                {
                    // Each checked key adds bit 2^key, so keys must parse as non-negative ints; a
                    // negative key makes BigInteger.pow throw ArithmeticException. For checked
                    // keys "0" and "3" the sum is 1 + 8 = 9.
                    notifyFlagBigInt = notifyFlagBigInt.add(value.pow(Integer.parseInt(alertState.keys[i])));
                }

                // Unavailable items are left out of both the message and the flag and are not
                // copied back; for keys "1" checked and "2" unchecked the message is 1,Y;2,N;.
                msg += alertState.keys[i] + "," + (alertState.checked[i] ? "Y" : "N") + ";";
                pushManager.getItem(i).checked = alertState.checked[i];
            }
        }

        if(true == pushManager.isEnabled())
        {
            // The enabled digit comes first, then the bit sum, so with push enabled and sum 9 the
            // saved flag is "19", and with push disabled it is "09".
            flag = "1";
        }

        flag += notifyFlagBigInt.toString();

        PreferenceUtil.putString(activity, "pushMessageStatus", msg);

        FunctionUtil.saveNotifyStatus(activity, flag);
    }

    /**
     * Writes one setting to both stores: a boolean in PreferenceStore and the text true or false
     * in PreferenceUtil, so readers of either store see the same value.
     */
    private void saveSettingFlag(final String flag, final boolean value)
    {
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();
        preferenceStore.putBoolean(flag, value);
        PreferenceUtil.putString(activity, flag, Boolean.toString(value));
    }

    /**
     * Chooses the button to show pressed by the clicked view's tag: TAB_PREFERENCE highlights the
     * preference tab, and any other tag highlights the all-groups tab.
     */
    private void highlightTab(final View v) {

        if(v.getTag().toString().equals("TAB_PREFERENCE")){

            preferenceTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            allTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

        }else{

            preferenceTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            allTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        }
    }

    /**
     * Parallel arrays describe the push items by position: index k in keys, values, checked and
     * available all refer to the same item, and size is the count used by savePushStatus.
     */
    private class PreferenceState
    {
        public String[] keys;
        public String[] values;
        public boolean[] checked;
        public boolean[] available;
        public int size;

        /**
         * Replaces all four arrays with new ones of the given length, so earlier contents are
         * dropped; checked and available start false and keys and values start null until onCreate
         * fills them.
         */
        public void allocate(final int size)
        {
            this.size = size;
            keys = new String[size];
            values = new String[size];
            checked = new boolean[size];
            available = new boolean[size];
        }
    }
}
