/*
 * Shows two swipeable pages of menu names, one list for the ELIST file and one for the PLIST file,
 * and sends a sub-menu event when an item is tapped. Selecting a tab calls loadMenu. It either
 * reads names already held in the shared MenuCache singleton, or sends a telegram request, caches
 * the returned or local menu and marks that file loaded in static flags. Both paths pass the names
 * to messageHandler in a Message bundle, and the handler puts them into the matching list's
 * adapter. onCreateView must build listViews before onActivityCreated starts the first load.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.MenuCache;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Properties;

public class MenuPageFragment extends BaseFragment {
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private View actionBarView;
    private View backButton;
    private View titleView;

    private View rootView;
    private ArrayList<String> tabTitles;
    /**
     * Index 0 holds the ELIST list and index 1 the PLIST list, matching the pager positions and
     * the handler's routing.
     */
    private ArrayList<View> listViews;
    // Fragment handler start
    private Handler messageHandler = new Handler(new Handler.Callback() {

        // The handler is created without a Looper argument, so it binds to the looper of the
        // thread that constructs the fragment, and messages sent from the telegram callback are
        // handled there.
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // The File key picks the target list: ELIST goes to list 0 and any other name goes to
            // list 1. The MenuName array replaces that list's items.
            if (bundle.getString("File").equals("ELIST")) {
                // The size checks drop a message that arrives after onDestroyView has cleared listViews, for
                // example a response that comes back after the view was torn down.
                if (!listViews.isEmpty()) {
                    MenuListAdapter adapter = (MenuListAdapter) ((ListView) listViews.get(0)).getAdapter();
                    adapter.setItems(bundle.getStringArray("MenuName"));
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (listViews.size() > 1) {
                    MenuListAdapter adapter = (MenuListAdapter) ((ListView) listViews.get(1)).getAdapter();
                    adapter.setItems(bundle.getStringArray("MenuName"));
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    });
    // Fragment handler end


    private void loadMenu(final String fileName) {
        // isSend becomes true only while the static loaded flag for this file is false. Once the
        // flag is set, later tab selections reuse the cache without a request, and a name other
        // than ELIST or PLIST never sends one.
        boolean isSend = false;
        // 如果還沒有其市場的選單，發電文抓選單
        if ((fileName.equals("ELIST") && !MenuCache.elistLoaded) ||
                (fileName.equals("PLIST") && !MenuCache.plistLoaded)) {
            isSend = true;
        }
        if (!isSend) {
            // Cached names still go through the handler rather than straight to the adapter, so
            // the cached path and the network path update the list the same way.
            MenuCache cache = MenuCache.getInstance();
            cache.selectFile(fileName);
            //表示目前不需要發電文更新子選單
            Message msg = new Message();
            Bundle bundle = new Bundle();

            bundle.putString("File", fileName);
            bundle.putStringArray("MenuName", cache.getMenuNames());
            msg.setData(bundle);
            messageHandler.sendMessage(msg);

            return;
        } else {
            //表示目前需要發電文去更新子選單
            host.showProgressDialog();

            String pcomsPath = "PCOMS\\" + GlobalConfig.account;
            String type = "E";

            // The request carries the file name, the version the cache holds for it, a per-account
            // path and the .txt extension.
            String id = RequestBuilder.getInstance().buildFileRequest(fileName, MenuCache.getInstance().getVersion(fileName), pcomsPath, ".txt");

            // onResponse does the parsing and caching, while onTimeout only shows the timeout text
            // and closes the progress dialog opened above.
            int errorId = PublishTelegram.getInstance().send(type, id, new TelegramCallback() {
                @Override
                public void onResponse(TelegramResponse response) {
                    // Only a response with both resultCode and statusCode at zero is parsed;
                    // anything else shows the response's own message.
                    if ((response.resultCode == 0) && (response.statusCode == 0)) {

                        Bundle data = ParserTelegram.parseFileResponse(PropertyLoader.decode(response.content));
                        String fileNameTxt = fileName + ".txt";

                        MenuCache cache = MenuCache.getInstance();
                        byte[] menuByte = null;
                        // 為 true 時表示 menu 取自本地檔案，不需再存檔及更新版本
                        boolean loadedFromFile = false;

                        // STATUS 0 or 2 takes the menu from the saved local file, and STATUS 1
                        // takes it from the response's DATA bytes. Any other STATUS leaves
                        // menuByte null, so the fallback read below supplies it.
                        if (data.getByte("STATUS") == 0 ||
                                data.getByte("STATUS") == 2) {
                            try {
                                //直接讀取本地檔案
                                menuByte = PropertyLoader.readFile(activity, fileNameTxt);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            loadedFromFile = true;
                        } else if (data.getByte("STATUS") == 1) {
                            //需要取 menu 檔進行存放
                            boolean hasException = false;

                            try {
                                menuByte = data.getByteArray("DATA");
                            } catch (Exception e) {
                                e.printStackTrace();
                                hasException = true;
                            }

                            // If reading DATA throws, the local file is read instead; if DATA is
                            // simply absent, loadedFromFile is also set so nothing is saved later.
                            if (hasException) {
                                menuByte = PropertyLoader.readFile(activity, fileNameTxt);
                            } else if (menuByte == null) {
                                //沒有取到DATA時讀取本地檔案
                                try {
                                    menuByte = PropertyLoader.readFile(activity, fileNameTxt);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                loadedFromFile = true;
                            }
                        }
                        //先將byte轉成properties進行存放
                        try {

                            // Whatever path left menuByte null tries the local file once more. If
                            // that is null too, NO_MATCH_PRODUCT is shown and the method returns
                            // with the loaded flag unset, so the next selection of this tab sends
                            // the request again.
                            if (menuByte == null) {
                                menuByte = PropertyLoader.readFile(activity, fileNameTxt);
                                if (menuByte == null) {
                                    ToastUtil.show(activity, textProperties.getProperty("NO_MATCH_PRODUCT"));
                                    host.dismissProgressDialog();
                                    return;
                                }
                            }

                            Properties p = PropertyLoader.toProperties(menuByte);

                            //拿到menu後對其進行資料的存放
                            cache.setMenu(p, fileName);


                            //此表示有從電文取到menu,此時存檔並更新版本
                            if (data.getByte("STATUS") == 1 && !loadedFromFile) {
                                // For example, STATUS 1 with DATA present keeps loadedFromFile
                                // false. The bytes are then saved as ELIST.txt or PLIST.txt, and
                                // the VERSION bytes, read as properties, become the version
                                // getVersion supplies to the next request.
                                PropertyLoader.writeFile(activity, fileNameTxt, menuByte);
                                p = PropertyLoader.toProperties(data.getByteArray("VERSION"));
                                cache.setVersion(fileName, p);
                            }

                            // The loaded flag is set only after the menu was parsed and cached, so
                            // an exception above leaves it false and a later tab selection
                            // retries.
                            if (fileName.equals("ELIST")) {//標記此電文已送出
                                MenuCache.elistLoaded = true;
                            } else if (fileName.equals("PLIST")) {
                                MenuCache.plistLoaded = true;
                            }

                            // The file is selected right before reading names, so the names sent
                            // are this file's even if the other tab selected its own file while
                            // the request was pending.
                            cache.selectFile(fileName);
                            //通知更新子選單
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("File", fileName);
                            bundle.putStringArray("MenuName", cache.getMenuNames());
                            msg.setData(bundle);
                            messageHandler.sendMessage(msg);
                        } catch (Exception e) {
                            ToastUtil.show(activity, textProperties.getProperty("NO_MATCH_PRODUCT"));
                            host.dismissProgressDialog();
                        } finally {
                            // finally closes the dialog on every exit from the try, including the
                            // early return when no menu bytes were found.
                            host.dismissProgressDialog();
                        }

                    } else {
                        ToastUtil.show(activity, response.message);
                        host.dismissProgressDialog();
                    }

                }

                @Override
                public void onTimeout() {
                    ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    host.dismissProgressDialog();
                }
            });
            // A negative id means the request could not be sent, so its text is shown and the
            // dialog is closed here instead of in the callback.
            if (errorId < 0) {
                ToastUtil.show(activity, getResourceText(errorId));
                host.dismissProgressDialog();
            }
        }
    }

    /**
     * Position 0 loads ELIST, position 1 loads PLIST, and any other position does nothing.
     */
    private void onTabSelected(int pos) {
        switch (pos) {
            case 0:
                loadMenu("ELIST");
                break;
            case 1:
                loadMenu("PLIST");
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MenuCache cache = MenuCache.getInstance();
        cache.selectFile("ELIST");
        // The pager's first page does not fire onPageSelected, so tab 0 is loaded here by hand;
        // this runs after onCreateView has filled listViews.
        int pos = 0;
        onTabSelected(pos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        host.setMenuEnabled(true);
        // Text and config properties are reloaded on each view creation, before any label below is
        // read from them.
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);
        //action bar
        if (com.drateto.variable.object.GlobalConfig.buildNumber == 3) {
            // Build number 3 uses a layout whose left button toggles the host's menu; other builds
            // use a simple bar whose left button pops the back stack.
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            backButton = actionBarView.findViewById(IdRes.left);
            backButton.setBackgroundResource(DrawableRes.btn_menu);
            titleView = actionBarView.findViewById(IdRes.text);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.toggleMenu();
                }
            });

            ((TextView) titleView).setTextColor(Color.WHITE);
            ((TextView) titleView).setText(textProperties.getProperty("OVERSEAS_FUTURES", ""));

        } else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
            backButton = actionBarView.findViewById(IdRes.actionbar_left);
            ((DratetoActionBarButton) backButton).setText(textProperties.getProperty("BACK", ""));
            titleView = actionBarView.findViewById(IdRes.actionbar_title);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });

            ((DratetoTextView) titleView).setText(textProperties.getProperty("OVERSEAS_FUTURES", ""));
            ((DratetoTextView) titleView).setTextSize(ViewUtil.dpToPx(activity, 20));
            ((DratetoTextView) titleView).setGravity(Gravity.CENTER);

        }

        // 16: 顯示自訂 action bar
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        //main view
        rootView = inflater.inflate(LayoutIds.fragment_over_sea_frame, container, false);
        viewPager = (ViewPager) rootView.findViewById(IdRes.viewpager);

        // listViews is rebuilt on each onCreateView because onDestroyView clears it.
        listViews = new ArrayList<>();
        int lvSize = 2;

        // 建立ViewPager底下listView
        for (int j = 0; j < lvSize; j++) {
            // columnIndex is captured per list so each click listener knows which file its
            // positions refer to.
            final int columnIndex = j;
            final ListView lv = new ListView(activity);
            lv.setCacheColorHint(0);
            MenuListAdapter menuListAdapter = new MenuListAdapter();

            lv.setAdapter(menuListAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    final MenuCache cache = MenuCache.getInstance();
                    if (columnIndex == 0) {
                        // Selecting the file before the lookups resolves pos against this list's
                        // menu rather than whichever file was selected last.
                        cache.selectFile("ELIST");
                    } else {
                        cache.selectFile("PLIST");
                    }
                    String[] names = cache.getNames(pos);
                    String[] values = cache.getValues(pos);
                    String[] markets = cache.getMarkets(pos);

                    Bundle bundle = new Bundle();
                    bundle.putStringArray("Name", names);
                    bundle.putStringArray("Value", values);
                    bundle.putStringArray("Market", markets);

                    // TitleName is added only when the names array exists and covers pos, so the
                    // receiver of OverSeaSubMenu may get the bundle without it.
                    if (cache.getMenuNames() != null && cache.getMenuNames().length > pos) {
                        bundle.putString("TitleName", cache.getMenuNames()[pos]);
                    }
                    sendEvent("OverSeaSubMenu", bundle);
                }
            });
            listViews.add(lv);
        }

        tabTitles = new ArrayList<>();
        // The page count follows these comma-separated titles, and instantiateItem indexes
        // listViews by position, so the property should hold no more titles than the two lists.
        String[] strTitles = textProperties.getProperty("OVER_SEA_TAB_BAR_TITLE").split(",");
        for (int j = 0; j < strTitles.length; j++) {
            tabTitles.add(strTitles[j]);
        }

        pagerAdapter = new TabPagerAdapter(listViews, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(IdRes.tabs);
        tabs.setViewPager(viewPager);

        // Only onPageSelected is used; a swipe or tab tap starts the load for the page it lands
        // on.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listViews != null) {
            listViews.clear();
        }
    }

    /**
     * Serves the prebuilt list views as pages. Each view is its own page key, so isViewFromObject
     * compares by identity. destroyItem only detaches a view that instantiateItem can add again,
     * and the view keeps its adapter data.
     */
    private class TabPagerAdapter extends PagerAdapter {

        private ArrayList<View> views;
        private ArrayList<String> titles;

        public TabPagerAdapter(ArrayList<View> views, ArrayList<String> titleList) {
            this.views = views;
            this.titles = titleList;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            // Returns 0 when no views list was given; otherwise the count comes from the titles.
            if (views == null)
                return 0;
            else
                return titles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            return views.get(position);
        }
    }

    /**
     * Holds the names for one list. Until setItems is called the array is null and getCount
     * reports 0, so getItem and getView are not reached.
     */
    private class MenuListAdapter extends BaseAdapter {
        private String[] menuItems;

        public void setItems(String[] item) {
            // The array is stored as given. Callers must follow with notifyDataSetChanged, as the
            // handler does.
            menuItems = item;
        }

        @Override
        public int getCount() {
            return (menuItems == null) ? 0 : menuItems.length;
        }

        @Override
        public Object getItem(int position) {
            return menuItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only its size, style and text are reset; a new row is
            // inflated from item_menu_common.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common, parent, false);
            }

            DratetoTextView tv = (DratetoTextView) convertView.findViewById(IdRes.item);
            // Each row is forced to 36 dp tall, and the font size is a resource integer passed
            // through dpToPx.
            tv.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 36);

            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(ViewUtil.dpToPx(activity, getResources().getInteger(DimenRes.list_font_size)));
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundColor(Color.LTGRAY);

            tv.setText(menuItems[position]);
            tv.invalidate();

            return convertView;
        }
    }

}
