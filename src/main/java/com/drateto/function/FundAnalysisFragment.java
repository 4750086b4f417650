/*
 * Shows a three-tab fund analysis screen. Each tab pairs a header row of column titles with a
 * ListView fed by its own adapter. onCreate reads the tab and column lists from property files or
 * the saved bundle, and onCreateView builds the headers and adapters. refreshTabs then shows the
 * selected tab and sends a fund-analysis request. The response callback parses the payload into
 * the data slot of whichever tab is current when it arrives, and the handler then notifies that
 * tab's adapter. topTabIndex is the state shared by tab clicks, the callback and the handler; in
 * composite mode, double taps are forwarded to the parent fragment or to the observer registry.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drateto.function.object.AppState;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.FundAnalysisData;
import com.drateto.variable.object.FundAnalysisItem;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;

import common.core.request.builder.TelegramRequestFactory;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.skin.theme.color.ThemeColors;

/**
 * Receives window notifications through onWindowNotify; in composite mode onPauseFragment removes
 * the WINDOW_CHANGE and WINDOW_TOUCH observers.
 */
public class FundAnalysisFragment extends BaseFragment implements StockItemListener {

    /**
     * Root of the inflated layout, returned from onCreateView; handler message 2 hides or shows it
     * as a whole.
     */
    private View contentView;
    //top tab
    private String[] topTabNames;
    private String[] topTabCodes;
    /**
     * Pixel height for 30dp; used for the tab strip and for each of the three header rows.
     */
    private int topTabHeight;
    /**
     * Selected tab: 0 analysis, 1 money, 2 type; the buttons are given the same values as view ids
     * so a click can be compared against it directly.
     */
    private int topTabIndex;
    /**
     * Pixel size for 14dp, used for the tab button labels.
     */
    private int topTabTextSize;
    private DratetoButton analysisTabButton;
    private DratetoButton moneyTabButton;
    private DratetoButton typeTabButton;

    //content
    private LinearLayout analysisContent;
    /**
     * analysisNames and analysisCodes are parallel arrays: entry i of the codes becomes the tag of
     * header view i and decides its width, so both lists need the same length.
     */
    private ListView analysisListView;
    private String[] analysisNames;
    private String[] analysisCodes;
    /**
     * Same layout as the analysis group: money titles and codes are parallel arrays read by index
     * in onCreateView.
     */
    private LinearLayout moneyContent;
    private ListView moneyListView;
    private String[] moneyNames;
    private String[] moneyCodes;
    /**
     * Type titles and codes, also parallel; a "PILLAR" code picks the narrower column width.
     */
    private LinearLayout typeContent;
    private ListView typeListView;
    private String[] typeNames;
    private String[] typeCodes;

    /**
     * Last parsed response per tab, written only by telegramCallback for the tab current at
     * arrival time.
     */
    private FundAnalysisData analysisData;
    private FundAnalysisData moneyData;
    private FundAnalysisData typeData;

    /**
     * Created in onCreateView; handler message 1 dereferences these, so that message must not run
     * before the view is built.
     */
    private TrendAnalysisAdapter analysisAdapter;
    private MoneyAnalysisAdapter moneyAdapter;
    private TypeAnalysisAdapter typeAdapter;

    /**
     * Only created in composite mode; the touch listeners that use it are attached in the same
     * branch.
     */
    private GestureDetector gestureDetector;

    /**
     * Handler built without an explicit Looper, so it binds to the thread that constructs the
     * fragment. Message 0 re-applies the tab selection, message 1 refreshes the current tab's
     * list, and message 2 hides or shows the content on touch notifications.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Posted by the tab button clicks after topTabIndex changes.
                    refreshTabs();
                    return true;
                case 1:
                    // Only the adapter of the tab shown when the message is handled is notified;
                    // the callback has already handed its parsed data to the adapter of the tab
                    // current at response time.
                    if (topTabIndex == 0) {
                        analysisAdapter.notifyDataSetChanged();
                    } else if (topTabIndex == 1) {
                        moneyAdapter.notifyDataSetChanged();
                    } else if (topTabIndex == 2) {
                        typeAdapter.notifyDataSetChanged();
                    }
                    return true;
                case 2:
                    // Acts only when the "PAGE " value in config differs from
                    // FunctionUtil.getPage(config). Then a "TOUCH_DOWN " value under "TOUCH "
                    // hides the whole view, and any other value shows it again. The bundle comes
                    // from onWindowNotify.
                    if (config.getInt("PAGE ") != FunctionUtil.getPage(config)) {
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            contentView.setVisibility(View.GONE);
                        } else {
                            contentView.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
            }
            // Any other message code is reported as unhandled.
            return false;
        }
    });

    /**
     * Resets all three buttons to the unpressed background first, so only the selected one ends up
     * pressed. It then makes only the matching content visible. An index outside 0 to 2 leaves
     * every button unpressed and changes no visibility.
     */
    private void refreshTabs() {
        analysisTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        typeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        moneyTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        if (topTabIndex == 0) {
            analysisTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            analysisContent.setVisibility(View.VISIBLE);
            typeContent.setVisibility(View.GONE);
            moneyContent.setVisibility(View.GONE);
        } else if (topTabIndex == 1) {
            moneyTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            analysisContent.setVisibility(View.GONE);
            typeContent.setVisibility(View.GONE);
            moneyContent.setVisibility(View.VISIBLE);
        } else if (topTabIndex == 2) {
            typeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            analysisContent.setVisibility(View.GONE);
            typeContent.setVisibility(View.VISIBLE);
            moneyContent.setVisibility(View.GONE);
        }
        // A request goes out on every call, both on the first build and on each tab switch; its
        // response is stored for whatever tab is selected when it returns.
        requestData("2");
    }


    @Override
    protected void onQuoteUpdate(TelegramEvent e) {

    }

    @Override
    public void onStartFragment(Bundle parameters) {
        super.onStartFragment(parameters);
        if (composite && GlobalConfig.buildNumber == 3) {
            if (config.getBoolean("Medium")) {
                Intent i = new Intent();
                i.putExtra("FunctionCode", config.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, i);
            } else if (config.getBoolean("Simple")) {
                Intent i = new Intent();
                i.putExtra("FunctionCode", config.getString("FunctionCode"));
                getParentFragment().onActivityResult(111, config.getInt("Area"), i);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);

        if (savedInstanceState == null) {
            topTabNames = configProperties.getProperty("FUND_TOP_TAB_NAMES").split(",");
            topTabCodes = configProperties.getProperty("FUND_TOP_TAB_CODES").split(",");
            topTabHeight = (int) ViewUtil.dpToPx(activity, 30);
            // A fresh fragment always opens on the analysis tab; a recreated one restores its
            // saved index.
            topTabIndex = 0;
            topTabTextSize = (int) ViewUtil.dpToPx(activity, 14);
            analysisNames = textProperties.getProperty("FUND_ANALYSIS_TOP_TITLE_NAMES").split(",");
            analysisCodes = textProperties.getProperty("FUND_ANALYSIS_TOP_TITLE_CODES").split(",");
            moneyNames = textProperties.getProperty("FUND_MONEY_TOP_TITLE_NAMES").split(",");
            moneyCodes = textProperties.getProperty("FUND_MONEY_TOP_TITLE_CODES").split(",");
            typeNames = textProperties.getProperty("FUND_TYPE_TOP_TITLE_NAMES").split(",");
            typeCodes = textProperties.getProperty("FUND_TYPE_TOP_TITLE_CODES").split(",");
        } else {
            topTabNames = savedInstanceState.getStringArray("topTabNames");
            topTabCodes = savedInstanceState.getStringArray("topTabCodes");
            topTabHeight = savedInstanceState.getInt("topTabHeight");
            topTabIndex = savedInstanceState.getInt("topTabIndex");
            topTabTextSize = savedInstanceState.getInt("topTabTextSize");
            analysisNames = savedInstanceState.getStringArray("analysisNames");
            analysisCodes = savedInstanceState.getStringArray("analysisCodes");
            moneyNames = savedInstanceState.getStringArray("moneyNames");
            moneyCodes = savedInstanceState.getStringArray("moneyCodes");
            typeNames = savedInstanceState.getStringArray("typeNames");
            typeCodes = savedInstanceState.getStringArray("typeCodes");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the superclass call so that the base onCreateView already sees it.
        pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflater.inflate(LayoutRes.fragment_fund_v2, container, false);
        contentView.setBackgroundColor(ColorUtil.getColor(ThemeColors.contentBackground));

        ((LinearLayout) contentView.findViewById(IdRes.tab_layout)).getLayoutParams().height = topTabHeight;
        analysisTabButton = (DratetoButton) contentView.findViewById(IdRes.tab_analysis);
        // Overwrites the layout id with the tab index, so the click test can compare v.getId()
        // with topTabIndex. After this, findViewById with the layout id no longer finds this
        // button.
        analysisTabButton.setId(0);
        analysisTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // Each tab label is fitted into one third of the screen width.
        ViewUtil.setFitTextWithColor(analysisTabButton, topTabNames[0], (int) (ViewUtil.getScreenWidth(this.activity) / 3.0f), topTabTextSize, ColorUtil.getColor(ThemeColors.titleText));
        analysisTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected is ignored, so it sends no extra
                // request.
                if (v.getId() != topTabIndex) {
                    topTabIndex = 0;
                    // The visual refresh and the request happen when the handler processes message
                    // 0, not inside the click.
                    handler.sendEmptyMessage(0);
                }
            }
        });
        moneyTabButton = contentView.findViewById(IdRes.tab_money);
        moneyTabButton.setId(1);
        moneyTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        ViewUtil.setFitTextWithColor(moneyTabButton, topTabNames[1], (int) (ViewUtil.getScreenWidth(this.activity) / 3.0f), topTabTextSize, ColorUtil.getColor(ThemeColors.titleText));
        moneyTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != topTabIndex) {
                    topTabIndex = 1;
                    handler.sendEmptyMessage(0);
                }
            }
        });
        typeTabButton = contentView.findViewById(IdRes.tab_type);
        typeTabButton.setId(2);
        typeTabButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        ViewUtil.setFitTextWithColor(typeTabButton, topTabNames[2], (int) (ViewUtil.getScreenWidth(this.activity) / 3.0f), topTabTextSize, ColorUtil.getColor(ThemeColors.titleText));
        typeTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != topTabIndex) {
                    topTabIndex = 2;
                    handler.sendEmptyMessage(0);
                }
            }
        });

        analysisContent = (LinearLayout) contentView.findViewById(IdRes.content_analysis);
        analysisListView = contentView.findViewById(IdRes.analysis_listview);
        LinearLayout analysisTopTitleLayout = (LinearLayout) contentView.findViewById(IdRes.analysis_top_title_layout);
        analysisTopTitleLayout.getLayoutParams().height = topTabHeight;
        analysisTopTitleLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.titleBackground));
        int analysisCount = analysisNames.length;
        // Screen width minus 5dp of padding on each side. For example, a 1080px screen at 3x
        // density gives 1080 - 30 = 1050.
        int analysisSubWeightWidth = (int)(ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 5) * 2);
        // Width of one fixed column, a quarter of the padded width: 1050 / 4 truncates to 262.
        int analysisWeightWidth = analysisSubWeightWidth / 4;
        // Half of what three fixed columns leave: (1080 - 262 * 3) / 2 = 147. It is used as the
        // text fitting width for flexible headers.
        int nameTitleWidth = (int) ((ViewUtil.getScreenWidth(activity) - analysisWeightWidth * 3) / 2.0f);
        // Width 0 with weight 1 lets the column share the leftover space; -1 is MATCH_PARENT
        // height. One params object is reused for every flexible header.
        LinearLayout.LayoutParams layoutParamsAnalysis = new LinearLayout.LayoutParams(0, -1);
        LinearLayout.LayoutParams weightParamsAnalysis = new LinearLayout.LayoutParams(analysisWeightWidth, -1);
        for (int i = 0; i < analysisCount; i++) {
            TextView textView = new TextView(activity);
            textView.setText(analysisNames[i]);
            textView.setTag(analysisCodes[i]);
            textView.setGravity(Gravity.CENTER);
            // Columns coded PRODUCT, DAY_AVG or PILLAR get the fixed quarter width. Every other
            // column stretches by weight and has its title fitted to nameTitleWidth.
            if (!analysisCodes[i].equals("PRODUCT") &&
                    !analysisCodes[i].equals("DAY_AVG") && !analysisCodes[i].equals("PILLAR")) {
                ViewUtil.setFitTextWithColor(textView, analysisNames[i], nameTitleWidth, ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.titleText));
                layoutParamsAnalysis.weight = 1.0f;
                analysisTopTitleLayout.addView(textView, layoutParamsAnalysis);
            } else {
                ViewUtil.setFitTextWithColor(textView, analysisNames[i], analysisWeightWidth, ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.titleText));
                analysisTopTitleLayout.addView(textView, weightParamsAnalysis);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (v.getTag().toString().equals("PILLAR")) {

                    }
                }
            });
        }
        // Starting with null data makes getCount return 0 until the first response is parsed.
        analysisAdapter = new TrendAnalysisAdapter();
        analysisAdapter.setData(null);
        // getView uses weightWidth (147 in the example) for the weight and difference text, and
        // nameWidth (262) for the name, average and progress bar.
        analysisAdapter.setWeightWidth(nameTitleWidth);
        analysisAdapter.setNameWidth(analysisWeightWidth);
        analysisListView.setAdapter(analysisAdapter);

        moneyContent = (LinearLayout) contentView.findViewById(IdRes.content_money);
        moneyListView = (ListView) contentView.findViewById(IdRes.money_listview);
        LinearLayout moneyTopTitleLayout = (LinearLayout) contentView.findViewById(IdRes.money_top_title_layout);
        moneyTopTitleLayout.getLayoutParams().height = topTabHeight;
        moneyTopTitleLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.titleBackground));
        int moneyCount = moneyNames.length;
        // Every money column uses the same fixed width as the analysis fixed columns, 262px in the
        // example.
        int nameWeightWidth = analysisWeightWidth;
        LinearLayout.LayoutParams weightParamsMoney = new LinearLayout.LayoutParams(nameWeightWidth, -1);
        for (int i = 0; i < moneyCount; i++) {
            TextView textView = new TextView(activity);
            textView.setText(moneyNames[i]);
            textView.setTag(moneyCodes[i]);
            textView.setGravity(Gravity.CENTER);
            ViewUtil.setFitTextWithColor(textView, moneyNames[i], nameWeightWidth, ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.titleText));
            moneyTopTitleLayout.addView(textView, weightParamsMoney);
            textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (v.getTag().toString().equals("PILLAR")) {

                    }
                }
            });
        }
        moneyAdapter = new MoneyAnalysisAdapter();
        moneyAdapter.setData(null);
        moneyAdapter.setNameWidth(nameWeightWidth);
        moneyListView.setAdapter(moneyAdapter);

        typeContent = contentView.findViewById(IdRes.content_type);
        typeListView = (ListView) contentView.findViewById(IdRes.type_listview);
        LinearLayout typeTopTitleLayout = (LinearLayout) contentView.findViewById(IdRes.type_top_title_layout);
        typeTopTitleLayout.getLayoutParams().height = topTabHeight;
        typeTopTitleLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.titleBackground));
        int typeCount = typeNames.length;
        // Padded width minus one fixed column, split in two: (1050 - 262) / 2 = 394 in the
        // example.
        int typeTitleWidth = (analysisSubWeightWidth - analysisWeightWidth) / 2;
        LinearLayout.LayoutParams paramsTypeTitle = new LinearLayout.LayoutParams(typeTitleWidth, -1);
        LinearLayout.LayoutParams paramsTypePillar = new LinearLayout.LayoutParams(analysisWeightWidth, -1);
        for (int i = 0; i < typeCount; i++) {
            TextView textView = new TextView(activity);
            textView.setText(typeNames[i]);
            textView.setTag(typeCodes[i]);
            textView.setGravity(Gravity.CENTER);
            // The PILLAR column is laid out at the fixed quarter width and other columns at
            // typeTitleWidth. Both fit their text to a fifth of the screen, 216px on a 1080px
            // screen.
            if (typeCodes[i].equals("PILLAR")) {
                ViewUtil.setFitTextWithColor(textView, typeNames[i], (int) ViewUtil.getScreenWidth(activity) / 5, ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.titleText));
                typeTopTitleLayout.addView(textView, paramsTypePillar);
            } else {
                ViewUtil.setFitTextWithColor(textView, typeNames[i], (int) ViewUtil.getScreenWidth(activity) / 5, ViewUtil.dpToPx(activity, 14), ColorUtil.getColor(ThemeColors.titleText));
                typeTopTitleLayout.addView(textView, paramsTypeTitle);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (v.getTag().toString().equals("PILLAR")) {

                    }
                }
            });
        }
        typeAdapter = new TypeAnalysisAdapter();
        typeAdapter.setData(null);
        typeAdapter.setNameWidth(analysisWeightWidth);
        // setTitleWidth has an empty body, so only nameWidth affects the type rows.
        typeAdapter.setTitleWidth(typeTitleWidth);
        typeListView.setAdapter(typeAdapter);

        // Applies the default or restored tab and sends the first data request.
        refreshTabs();

        // The same detector is attached to the root and to all three lists, so a double tap
        // anywhere on the screen reaches FundGestureListener.
        if (composite) {
            gestureDetector = new GestureDetector(activity, new FundGestureListener());
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            analysisListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            moneyListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            typeListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }

        return contentView;
    }

    /**
     * Turns double taps into navigation for composite mode. onDown returns true so the detector
     * keeps receiving the rest of the gesture, which double-tap detection needs.
     */
    private class FundGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // On build number 3, the parent fragment gets request code 100 with the "Area" value
            // when "Simple" is set, and 101 with 0 otherwise.
            if (GlobalConfig.buildNumber == 3) {
                if (config.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100,
                            config.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101,
                            0, null);
                }
            } else {
                // Other builds broadcast NOTIFICATION_WINDOW_CHANGE carrying the "FRAME" tag;
                // without a tag nothing is sent, though the tap is still consumed.
                String frameTag = config.getString("FRAME");
                if (frameTag == null) return true;

                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frameTag);
                AppState.registry.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
                return true;
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }

    @Override
    public void onPauseFragment() {
        super.onPauseFragment();
        host.onFragmentPause();
        handler.removeCallbacksAndMessages(null);
        if (composite) {
            AppState.registry.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppState.registry.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void onDataLoaded() {
        requestData("2");
    }

    /**
     * The argument is passed unchanged to the request factory. A negative return from send means
     * the request was not sent, and its code is turned into a toast text by getResourceText; zero
     * or more shows nothing and the answer arrives through telegramCallback.
     */
    private void requestData(String filterStockIndex) {
        int result = PublishTelegram.getInstance().send(TelegramRequestFactory.getInstance().getFundAnalysis(filterStockIndex), telegramCallback);
        if (result < 0) {
            ToastUtil.showMessage(activity, getResourceText(result));
        }
    }

    /**
     * A response counts as successful only when both resultCode and statusCode are 0. Each success
     * replaces the data of exactly one tab.
     */
    private TelegramCallback telegramCallback = new TelegramCallback() {

        @Override
        public void onResponse(TelegramResponse telegramResponse) {
            if (telegramResponse.resultCode == 0 && telegramResponse.statusCode == 0) {
                // The target tab is read when the response arrives, not when it was requested. Any
                // index other than 0 or 1 stores into the type slot.
                if (topTabIndex == 0) {
                    analysisData = ParserTelegram.parseFundAnalysis(telegramResponse.content);
                    analysisAdapter.setData(analysisData);
                } else if (topTabIndex == 1) {
                    moneyData = ParserTelegram.parseFundAnalysis(telegramResponse.content);
                    moneyAdapter.setData(moneyData);
                } else {
                    typeData = ParserTelegram.parseFundAnalysis(telegramResponse.content);
                    typeAdapter.setData(typeData);
                }
                // The list redraw runs through the handler, after the adapter already holds the
                // new data.
                handler.sendEmptyMessage(1);
            } else {
                // On failure, the server's message is shown and every tab keeps its previous data.
                ToastUtil.showMessage(activity, telegramResponse.message);
            }
        }

        @Override
        public void onTimeout() {
            // A timeout only shows a toast; no tab data changes.
            ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }
    };


    /**
     * Adapter for the analysis tab: one row per FundAnalysisItem, with name, weight, value, ratio
     * text and a progress bar scaled against the sum of all ratios.
     */
    private class TrendAnalysisAdapter extends BaseAdapter {

        private FundAnalysisData data;
        private int nameWidth;
        private int weightWidth;
        /**
         * Sum of every item's ratio; used as the progress bar maximum when a row is inflated.
         */
        private float totalWeight;

        /**
         * The data must be assigned before the loop because getItem reads this.data. Each ratio
         * goes through Float.parseFloat, so a non-numeric or null ratio throws here. Example:
         * ratios "12.5", "30" and "7.5" give a total of 50.0. Null data or null items leave the
         * total at 0.
         */
        public void setData(FundAnalysisData data) {
            this.data = data;
            totalWeight = 0;
            if (data != null && data.items != null) {
                int itemSize = data.items.size();
                for (int i = 0; i < itemSize; i++) {
                    totalWeight += Float.parseFloat(((FundAnalysisItem) getItem(i)).ratio);
                }
            }
        }

        public void setWeightWidth(int weightWidth) {
            this.weightWidth = weightWidth;
        }

        public void setNameWidth(int nameWidth) {
            this.nameWidth = nameWidth;
        }

        @Override
        public int getCount() {
            return data != null && data.items != null ? data.items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // No null check: ListView only asks for positions below getCount, which is 0 when
            // there is no data.
            return data.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TrendViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new TrendViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.item_trend_analysis_v2, parent, false);
                // Every row is forced to 30dp, the same height as the header row.
                convertView.getLayoutParams().height = (int) ViewUtil.dpToPx(FundAnalysisFragment.this.activity, 30);
                viewHolder.nameView = (TextView) convertView.findViewById(IdRes.name);
                viewHolder.nameView.getLayoutParams().width = nameWidth;
                viewHolder.nameView.setTextColor(ColorUtil.getColor(ThemeColors.itemText));
                viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
                viewHolder.weightView = convertView.findViewById(IdRes.weight);
                viewHolder.weightView.setTextColor(ColorUtil.getColor(ThemeColors.itemText));
                viewHolder.weightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
                viewHolder.avgView = (TextView) convertView.findViewById(IdRes.avg);
                viewHolder.avgView.getLayoutParams().width = nameWidth;
                viewHolder.avgView.setTextColor(ColorUtil.getColor(ThemeColors.itemText));
                viewHolder.avgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
                viewHolder.differenceView = convertView.findViewById(IdRes.difference);
                viewHolder.differenceView.setTextColor(ColorUtil.getColor(ThemeColors.itemText));
                viewHolder.differenceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
                viewHolder.progressBar = (ProgressBar) convertView.findViewById(IdRes.progress);
                viewHolder.progressBar.getLayoutParams().width = nameWidth;
                // Bar height is the 30dp row minus 5dp top and bottom, 60px at 3x density.
                viewHolder.progressBar.getLayoutParams().height = (int) (ViewUtil.dpToPx(activity, 30) - ViewUtil.dpToPx(activity, 5) * 2);
                viewHolder.progressBar.setMax((int) totalWeight);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TrendViewHolder) convertView.getTag();
            }
            // Clears the reused row before filling it with this position's item.
            viewHolder.nameView.setText("");
            viewHolder.weightView.setText("");
            viewHolder.avgView.setText("");
            viewHolder.differenceView.setText("");
            viewHolder.progressBar.setProgress(0);
            ViewUtil.setFitText(viewHolder.nameView, ((FundAnalysisItem) getItem(position)).name, nameWidth, ViewUtil.dpToPx(activity, 14));
            ViewUtil.setFitText(viewHolder.weightView, ((FundAnalysisItem) getItem(position)).weight, weightWidth, ViewUtil.dpToPx(activity, 14));
            ViewUtil.setFitText(viewHolder.avgView, ((FundAnalysisItem) getItem(position)).value, nameWidth, ViewUtil.dpToPx(activity, 14));
            // Ratio text is fitted into weightWidth minus 14dp: 147 - 42 = 105px at 3x density.
            ViewUtil.setFitText(viewHolder.differenceView, ((FundAnalysisItem) getItem(position)).ratio, (int) (weightWidth - ViewUtil.dpToPx(activity, 14)), ViewUtil.dpToPx(activity, 14));
            // Progress is the ratio truncated to an int: "12.5" shows 12 of a maximum of 50.
            viewHolder.progressBar.setProgress((int) Float.parseFloat(((FundAnalysisItem) getItem(position)).ratio));
            return convertView;
        }
    }

    /**
     * Cached child views of one analysis row, stored as the row view's tag.
     */
    private class TrendViewHolder {
        TextView nameView;
        TextView weightView;
        TextView avgView;
        TextView differenceView;
        ProgressBar progressBar;
    }

    /**
     * Adapter for the money tab: name, value and weight text plus a ratio progress bar, totalled
     * the same way as the analysis adapter.
     */
    private class MoneyAnalysisAdapter extends BaseAdapter {

        private FundAnalysisData data;
        private int nameWidth;
        private float totalWeight;
        private int valueWidth;

        /**
         * Same ratio summing as the analysis adapter; a non-numeric ratio throws from
         * Float.parseFloat.
         */
        public void setData(FundAnalysisData fundAnalysisData) {
            this.data = fundAnalysisData;
            this.totalWeight = 0;
            if (fundAnalysisData != null && fundAnalysisData.items != null) {
                int size = fundAnalysisData.items.size();
                for (int i = 0; i < size; i++) {
                    this.totalWeight += Float.parseFloat(((FundAnalysisItem) getItem(i)).ratio);
                }
            }
        }

        public void setNameWidth(int i) {
            this.nameWidth = i;
        }

        @Override
        public int getCount() {
            if (this.data == null || this.data.items == null) {
                return 0;
            }
            return this.data.items.size();
        }

        @Override
        public Object getItem(int i) {
            return this.data.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return (long) i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MoneyViewHolder viewHolder;
            if (view == null) {
                viewHolder = new MoneyViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutRes.item_money_analysis_v2, viewGroup, false);
                view.getLayoutParams().height = (int) ViewUtil.dpToPx(FundAnalysisFragment.this.activity, 30);
                viewHolder.nameView = (TextView) view.findViewById(IdRes.name);
                viewHolder.nameView.setTextColor(ColorUtil.getColor(ThemeColors.itemText));
                viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
                viewHolder.moneyView = (TextView) view.findViewById(IdRes.money);
                viewHolder.moneyView.setTextColor(ColorUtil.getColor(ThemeColors.itemText));
                viewHolder.moneyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
                viewHolder.weightView = (TextView) view.findViewById(IdRes.weight);
                viewHolder.weightView.setTextColor(ColorUtil.getColor(ThemeColors.itemText));
                viewHolder.weightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
                viewHolder.progressBar = (ProgressBar) view.findViewById(IdRes.progress);
                viewHolder.progressBar.getLayoutParams().height = (int) (ViewUtil.dpToPx(activity, 30) - ViewUtil.dpToPx(activity, 5) * 2);
                viewHolder.progressBar.setMax((int) this.totalWeight);
                view.setTag(viewHolder);
            } else {
                viewHolder = (MoneyViewHolder) view.getTag();
            }
            // Clears the reused row before filling it with this position's item.
            viewHolder.nameView.setText("");
            viewHolder.moneyView.setText("");
            viewHolder.weightView.setText("");
            viewHolder.progressBar.setProgress(0);
            // Name, money and weight text are all fitted into the same nameWidth.
            ViewUtil.setFitText(viewHolder.nameView, ((FundAnalysisItem) getItem(i)).name, this.nameWidth, ViewUtil.dpToPx(activity, 14));
            ViewUtil.setFitText(viewHolder.moneyView, ((FundAnalysisItem) getItem(i)).value, this.nameWidth, ViewUtil.dpToPx(activity, 14));
            ViewUtil.setFitText(viewHolder.weightView, ((FundAnalysisItem) getItem(i)).weight, this.nameWidth, ViewUtil.dpToPx(activity, 14));
            // Ratio truncated to an int, measured against the maximum set at inflation.
            viewHolder.progressBar.setProgress((int) Float.parseFloat(((FundAnalysisItem) getItem(i)).ratio));
            return view;
        }

    }

    /**
     * Cached child views of one money row, stored as the row view's tag.
     */
    private class MoneyViewHolder {
        TextView nameView;
        TextView moneyView;
        TextView weightView;
        ProgressBar progressBar;
    }

    /**
     * Adapter for the type tab: name and value text plus a ratio progress bar of width nameWidth.
     */
    private class TypeAnalysisAdapter extends BaseAdapter {

        private FundAnalysisData data;
        private int nameWidth;
        private float totalWeight;

        /**
         * Same ratio summing as the other adapters; the total becomes the bar maximum for newly
         * inflated rows.
         */
        public void setData(FundAnalysisData fundAnalysisData) {
            this.data = fundAnalysisData;
            this.totalWeight = 0;
            if (fundAnalysisData != null && fundAnalysisData.items != null) {
                int size = fundAnalysisData.items.size();
                for (int i = 0; i < size; i++) {
                    this.totalWeight += Float.parseFloat(((FundAnalysisItem) getItem(i)).ratio);
                }
            }
        }

        public void setNameWidth(int i) {
            this.nameWidth = i;
        }

        @Override
        public int getCount() {
            if (this.data == null || this.data.items == null) {
                return 0;
            }
            return this.data.items.size();
        }

        @Override
        public Object getItem(int i) {
            return this.data.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return (long) i;
        }

        public void setTitleWidth(int i) {
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TypeViewHolder viewHolder;
            if (view == null) {
                viewHolder = new TypeViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutRes.item_type_analysis_v2, viewGroup, false);
                view.getLayoutParams().height = (int) ViewUtil.dpToPx(FundAnalysisFragment.this.activity, 30);
                viewHolder.nameView = (TextView) view.findViewById(IdRes.name);
                viewHolder.nameView.setTextColor(ColorUtil.getColor(ThemeColors.itemText));
                viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
                viewHolder.upDnView = (TextView) view.findViewById(IdRes.upDn);
                viewHolder.upDnView.setTextColor(ColorUtil.getColor(ThemeColors.itemText));
                viewHolder.upDnView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
                viewHolder.progressBar = (ProgressBar) view.findViewById(IdRes.progress);
                // The bar takes the fixed column width passed in from onCreateView.
                viewHolder.progressBar.getLayoutParams().width = this.nameWidth;
                viewHolder.progressBar.getLayoutParams().height = (int) (ViewUtil.dpToPx(activity, 30) - ViewUtil.dpToPx(activity, 5) * 2);
                viewHolder.progressBar.setMax((int) this.totalWeight);
                view.setTag(viewHolder);
            } else {
                viewHolder = (TypeViewHolder) view.getTag();
            }
            viewHolder.nameView.setText("");
            viewHolder.upDnView.setText("");
            viewHolder.progressBar.setProgress(0);
            // Both text columns share what the bar leaves: (1080 - 262) / 2 = 409px in the
            // example.
            ViewUtil.setFitText(viewHolder.nameView, ((FundAnalysisItem) getItem(i)).name, (int) ((ViewUtil.getScreenWidth(activity) - this.nameWidth) / 2.0f), ViewUtil.dpToPx(activity, 14));
            ViewUtil.setFitText(viewHolder.upDnView, ((FundAnalysisItem) getItem(i)).value, (int) ((ViewUtil.getScreenWidth(activity) - this.nameWidth) / 2.0f), ViewUtil.dpToPx(activity, 14));
            // Ratio truncated to an int, measured against the maximum set at inflation.
            viewHolder.progressBar.setProgress((int) Float.parseFloat(((FundAnalysisItem) getItem(i)).ratio));
            return view;
        }
    }

    /**
     * Cached child views of one type row, stored as the row view's tag.
     */
    private class TypeViewHolder {
        TextView nameView;
        TextView upDnView;
        ProgressBar progressBar;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("topTabNames", topTabNames);
        outState.putStringArray("topTabCodes", topTabCodes);
        outState.putInt("topTabHeight", topTabHeight);
        outState.putInt("topTabIndex", topTabIndex);
        outState.putInt("topTabTextSize", topTabTextSize);
        outState.putStringArray("analysisNames", analysisNames);
        outState.putStringArray("analysisCodes", analysisCodes);
        outState.putStringArray("moneyNames", moneyNames);
        outState.putStringArray("moneyCodes", moneyCodes);
        outState.putStringArray("typeNames", typeNames);
        outState.putStringArray("typeCodes", typeCodes);
    }

    @Override
    public void onWindowNotify(EnumSet.ObserverType type, Bundle viewState, Bundle notifyData) {
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            viewState.getInt("AFTER_STATUS");

        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = 2;
            msg.setData(notifyData);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onItemSelected1(STKItem stkItem) {

    }
}
