/*
 * Shows a three-tab finance screen for one stock code. Tab 0 fills four labelled values, an
 * ability diagram and an appraisal widget from AnalysisData. Tab 1 lists titled finance values,
 * and tab 2 lists industry rows laid out around a centre name column. Tab clicks set currentTab
 * and post WHAT_UPDATE; updateTabState then swaps which content is visible and requests that tab's
 * data for idCode, and a successful reply is parsed, stored and redrawn through a WHAT_REFRESH
 * message. In composite mode, touches on several views feed one GestureDetector, whose taps select
 * a type row and whose double taps report to the host fragment or broadcast to observers.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramEvent;
import com.drateto.network.TelegramResponse;
import com.drateto.skin.theme.color.ThemeColors;

import com.drateto.function.object.ObserverRegistry;
import com.drateto.function.object.StockItemListener;
import com.drateto.function.util.FunctionUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AnalysisData;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.FinanceDetail;
import com.drateto.variable.object.FinanceItem;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TypeData;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.AbilityDiagram;
import com.drateto.widget.AppraiseWidget;
import com.drateto.widget.DratetoButton;

/**
 * 財務分析頁面，包含個股分析、個股財務數據、個股產業財務三個頁籤。
 */
public class FinanceAnalysisFragment2 extends BaseFragment implements StockItemListener {

    /**
     * Message codes for the handler: WHAT_UPDATE is posted by tab clicks, WHAT_REFRESH after a
     * successful response, and WHAT_TOUCH by onObserverNotify for window-touch notices.
     */
    private static final int WHAT_UPDATE = 0;
    private static final int WHAT_REFRESH = 1;
    private static final int WHAT_TOUCH = 2;

    /**
     * Inflated in onCreateView. The handler and resetValueViews look up value views through it, so
     * it must exist before either runs.
     */
    private View rootView;

    /**
     * The three tab buttons. onCreateView overwrites their view ids with 0, 1 and 2 so that a
     * click can compare the id with currentTab.
     */
    private DratetoButton analysisTab;
    private DratetoButton financeTab;
    private DratetoButton typeTab;
    /**
     * Selected tab: 0 analysis, 1 finance, 2 type. The request code is currentTab + 1 as a string.
     * The value is saved under "topTabIndex".
     */
    private int currentTab;

    /**
     * Loaded as comma-separated lists from configProperties on first creation, and carried across
     * recreation through the saved-state bundle. The first three names label the tab buttons.
     */
    private String[] topTabNames;
    private String[] topTabCodes;

    /**
     * 第二區第1-4欄的標題文字
     */
    private String[] secondAreaNames;

    /**
     * Value cells of the second area. Each is given the screen width minus the width of its title,
     * which is secondAreaTextSize times the title's character count. Each shows "--" until
     * analysis data arrives.
     */
    private TextView lineOneLeftValue;
    private TextView lineOneRightValue;
    private TextView lineTwoLeftValue;
    private TextView lineTwoRightValue;

    /**
     * 第二區第1-4欄標題
     */
    private TextView lineOneLeftTitle;
    /**
     * Title cells are sized to exactly their text: secondAreaTextSize times the title's length.
     */
    private TextView lineOneRightTitle;
    private TextView lineTwoLeftTitle;
    private TextView lineTwoRightTitle;

    /**
     * Content containers for tabs 0, 1 and 2. updateTabState keeps exactly one of them visible.
     */
    private LinearLayout analysisContent;
    private LinearLayout financeContent;
    private LinearLayout typeContent;

    /**
     * Header texts above the left and right groups of four cells on the type tab. Each is
     * typeOtherWidth wide.
     */
    private TextView typeTopLeftText;
    private TextView typeTopRightText;
    private String[] typeTopAreaTitles;
    private String[] typeTopTitles;
    /**
     * typeEmptyWidth is the centre column width: the 14-unit dimension times the length of
     * typeTopTitles[4]. typeOtherWidth is half of what remains after two 5-unit margins, and each
     * group splits it into four cells of typeOtherWidth / 4.
     */
    private int typeEmptyWidth;
    private int typeOtherWidth;
    private LinearLayout typeTopTitleLayout;
    private ListView typeListView;
    private TypeListAdapter typeAdapter;
    /**
     * Pixel size of the second-area text. It is also the per-character width used to size titles
     * and values.
     */
    private int secondAreaTextSize;

    /**
     * The tab row height and tab text size, both computed once in onCreate from dimension units.
     */
    private int topTabHeight;
    private int topTabTextSize;

    /**
     * Height and text size applied to the appraisal widget's title and content rows in
     * setupAppraiseWidget.
     */
    private int bottomHeight;
    private int bottomTextSize;
    private int abilityTextSize;

    /**
     * Update-time line on the finance tab. It always shows the configured title followed by " --",
     * both at creation and on refresh.
     */
    private TextView updateTimeText;

    private ListView financeListView;
    private FinanceListAdapter financeAdapter;

    /**
     * Row text size for both lists. The type rows are four times this tall and the finance rows
     * three times.
     */
    private int itemTextSize;
    private String[] financeContentTitles;

    /**
     * Parsed results for each tab. Each stays null until that tab's first successful response.
     * They are not written to the saved-state bundle, so after recreation they are null again
     * until a new reply arrives.
     */
    private FinanceDetail financeData;
    private TypeData typeData;
    private AnalysisData analysisData;

    /**
     * Fixed ARGB colours set in onCreate. Negative scores and the placeholder left values use
     * downColor; zero or positive scores and the placeholder right values use upColor.
     */
    private int downColor;
    private int upColor;
    /**
     * Signed sum of the four current and four previous scores. It is reset to 0 before each
     * analysis refresh and saved under "totalText".
     */
    private int totalScore;

    /**
     * Stock code sent with each request. It is "" until onItemSelected2 supplies a code, and a
     * null code also becomes "".
     */
    private String idCode;

    /**
     * Row index last touched in the type list, recorded before the event reaches gestureDetector
     * so that onSingleTapUp can select that row. It starts at 0.
     */
    private int touchedPosition;

    /**
     * Shared by every touch listener in this class. It is created near the end of onCreateView,
     * after the first updateTabState.
     */
    private GestureDetector gestureDetector;

    private AbilityDiagram abilityDiagram;
    private AppraiseWidget appraiseWidget;

    /**
     * Handler.Callback bound to the looper of the thread that constructs the fragment. All view
     * changes triggered by responses and observer notices run here instead of on the caller's
     * thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UPDATE:
                    // Tab switch: restyles the tabs, swaps the content and sends a new request for
                    // the selected tab.
                    updateTabState();
                    return true;
                case WHAT_REFRESH:
                    // WHAT_REFRESH is posted only after telegramCallback stored new data for the
                    // tab that was current then, so the branch chosen here reads the field that
                    // was just filled.
                    if (currentTab == 0) {
                        // Reads rows.get(0), so the parsed analysis must hold at least one row.
                        // The width passed is the screen width minus the title width, the same
                        // formula resetValueViews uses.
                        ViewUtil.setText(lineOneLeftValue, analysisData.rows.get(0).lineOneLeftText, (int) (ViewUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[0].length()), secondAreaTextSize, ColorUtil.getColor(ThemeColors.valueColor));
                        // The other three value views are looked up again from rootView before
                        // each write; lineOneLeftValue relies on the reference assigned in
                        // onCreateView.
                        lineOneRightValue = (TextView) rootView.findViewById(IdRes.line_one_right_value);
                        ViewUtil.setText(lineOneRightValue, analysisData.rows.get(0).lineOneRightText, (int) (ViewUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[1].length()), secondAreaTextSize, ColorUtil.getColor(ThemeColors.valueColor));
                        lineTwoLeftValue = (TextView) rootView.findViewById(IdRes.line_two_left_value);
                        ViewUtil.setText(lineTwoLeftValue, analysisData.rows.get(0).lineTwoLeftText, (int) (ViewUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[2].length()), secondAreaTextSize, ColorUtil.getColor(ThemeColors.valueColor));
                        lineTwoRightValue = (TextView) rootView.findViewById(IdRes.line_two_right_value);
                        ViewUtil.setText(lineTwoRightValue, analysisData.rows.get(0).lineTwoRightText, (int) (ViewUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[3].length()), secondAreaTextSize, ColorUtil.getColor(ThemeColors.valueColor));

                        // Same arguments as updateAbilityDiagram, repeated with the freshly parsed
                        // analysisData. A colour or size change has to be made in both places to
                        // keep creation and refresh alike.
                        abilityDiagram.setupDiagram(
                                ColorUtil.getColor(ThemeColors.abilityColor1),
                                (int) ViewUtil.getDimensionPx(activity, 2),
                                ColorUtil.getColor(ThemeColors.titleColor),
                                (int) ViewUtil.getDimensionPx(activity, 2),
                                ColorUtil.getColor(ThemeColors.abilityColor3),
                                (int) ViewUtil.getDimensionPx(activity, 2),
                                ColorUtil.getColor(ThemeColors.abilityColor4),
                                (int) ViewUtil.getDimensionPx(activity, 2),
                                ColorUtil.getColor(ThemeColors.abilityColor4),
                                0x78000000,
                                textProperties.getProperty("ABILITY_DIAGRAM_SHOW_TEXT").split(","),
                                abilityTextSize,
                                ColorUtil.getColor(ThemeColors.valueColor),
                                analysisData);

                        // Cleared so that the two fillAppraiseData calls below sum only this
                        // response. Example: current scores 3, -2, 0, 1 add 2, and previous scores
                        // -1, 1, 1, 1 add 2, giving a total of 4.
                        totalScore = 0;
                        // Fresh arrays default to 0 and false. If analysisData were null,
                        // fillAppraiseData would leave them that way and the widget would show
                        // zeros.
                        int[] leftValues = new int[4];
                        boolean[] flags = new boolean[4];
                        int[] colors = new int[4];
                        fillAppraiseData(leftValues, colors, flags, true);
                        // Left side is the current period. Bar lengths are magnitudes, with the
                        // sign carried by flags and colours; the divider uses the theme divider
                        // colour and a 1-unit width.
                        appraiseWidget.setLeftValues(leftValues, flags, colors, ColorUtil.getColor(ThemeColors.dividerColor), (int) ViewUtil.getDimensionPx(activity, 1));
                        int[] rightValues = new int[4];
                        boolean[] flags1 = new boolean[4];
                        int[] colors1 = new int[4];
                        // Right side is the previous period. Filling it after the left side makes
                        // totalScore hold both sums when setTotal reads it.
                        fillAppraiseData(rightValues, colors1, flags1, false);
                        appraiseWidget.setRightValues(rightValues, flags1, colors1, ColorUtil.getColor(ThemeColors.dividerColor), (int) ViewUtil.getDimensionPx(activity, 1));
                        // The total text is the configured label with the signed integer sum
                        // appended, for example label + "4".
                        appraiseWidget.setTotal(textProperties.getProperty("APPRAISE_WIDGET_TOTAL_TEXT") + totalScore);
                        appraiseWidget.refresh();
                        // Routes touches on the appraisal list to gestureDetector. This happens on
                        // every analysis refresh, whether or not the fragment is composite.
                        appraiseWidget.getAppraiseListView().setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return gestureDetector.onTouchEvent(event);
                            }
                        });
                    } else if (currentTab == 1) {
                        // Rewrites the same placeholder text as onCreateView, without the colour
                        // argument.
                        ViewUtil.setPlainText(updateTimeText,
                                textProperties.getProperty("FINANCE_ANALYSIS_V2_UPDATE_TIME_TITLE") + " --",
                                (int) ViewUtil.getScreenWidth(activity),
                                ViewUtil.getDimensionPx(activity, 14));
                        // financeAdapter already received financeData in telegramCallback; this
                        // redraws its rows.
                        financeAdapter.notifyDataSetChanged();
                    } else if (currentTab == 2) {
                        // typeAdapter already holds the new typeData; notifying makes getCount and
                        // getView read it.
                        typeAdapter.notifyDataSetChanged();
                    }
                    return true;
                case WHAT_TOUCH:

                    // Visibility changes only when the configured page differs from the one
                    // FunctionUtil reports as current. When they match, the message is consumed
                    // and nothing changes.
                    int page = config.getInt("PAGE ");
                    if (page != FunctionUtil.getCurrentPage(config)) {
                        // The bundle is the secondaryBundle forwarded by onObserverNotify. Only
                        // the exact "TOUCH_DOWN " value hides the root view; any other value shows
                        // it.
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }

                    return true;
            }
            // Unhandled codes return false, so Handler falls back to its own handleMessage.
            return false;
        }
    });

    /**
     * The parser is picked from currentTab at the time the response arrives; requestFinanceData
     * passes on only responses whose tab is still current. Only status 0 together with errorCode 0 counts as success; any other
     * response keeps the old data and shows errorMessage.
     */
    private TelegramCallback telegramCallback = new TelegramCallback() {
        // Reached through the wrapper in requestFinanceData, which passes on only responses for
        // the tab that is still current.
        @Override
        public void onResponse(TelegramResponse response) {
            // Called first, so the loading indicator goes away on both success and failure.
            host.hideLoading();

            if (response.status == 0 && response.errorCode == 0) {
                if (currentTab == 0) {
                    // The analysis result is only stored here. The WHAT_REFRESH handler reads it
                    // for the labels, diagram and appraisal widget.
                    analysisData = ParserTelegram.parseAnalysis(response.body);
                } else if (currentTab == 1) {
                    financeData = ParserTelegram.parseFinance(response.body);
                    // The adapters keep their own references, so they must be given the new
                    // objects as well as the fields.
                    financeAdapter.setData(financeData);
                } else {
                    typeData = ParserTelegram.parseTypeData(response.body);
                    typeAdapter.setData(typeData);
                }
                // Redraws through the handler instead of touching views directly in the network
                // callback.
                handler.sendEmptyMessage(WHAT_REFRESH);
            } else {
                ToastUtil.show(activity, response.errorMessage);
            }
        }

        // Timeouts are forwarded by requestFinanceData whatever tab is current now. They show the
        // configured timeout text and hide loading.
        @Override
        public void onTimeout() {
            ToastUtil.show(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.hideLoading();
        }
    };

    /**
     * AbilityDiagram
     */
    private void updateAbilityDiagram() {
        // Called once from onCreateView with whatever analysisData holds then. That is null before
        // any successful analysis response, and after recreation because the data is not saved.
        abilityDiagram.setupDiagram(
                ColorUtil.getColor(ThemeColors.abilityColor1),
                (int) ViewUtil.getDimensionPx(activity, 2),
                ColorUtil.getColor(ThemeColors.titleColor),
                (int) ViewUtil.getDimensionPx(activity, 2),
                ColorUtil.getColor(ThemeColors.abilityColor3),
                (int) ViewUtil.getDimensionPx(activity, 2),
                ColorUtil.getColor(ThemeColors.abilityColor4),
                (int) ViewUtil.getDimensionPx(activity, 2),
                ColorUtil.getColor(ThemeColors.abilityColor4),
                0x78000000,
                textProperties.getProperty("ABILITY_DIAGRAM_SHOW_TEXT").split(","),
                abilityTextSize,
                ColorUtil.getColor(ThemeColors.valueColor),
                analysisData);
    }

    /**
     * Placeholder state before data arrives: four zero bars per side, the left all negative in
     * downColor, the right all positive in upColor, black dividers. The total shows the current
     * totalScore, which may be a restored value after recreation.
     */
    private void setupAppraiseWidget() {
        appraiseWidget.setTitleTextSize(bottomTextSize);
        appraiseWidget.setTitleHeight(bottomHeight);
        appraiseWidget.setContentHeight(bottomHeight);
        appraiseWidget.setLeftRightTitleTextColor(ColorUtil.getColor(ThemeColors.titleColor));
        appraiseWidget.setLeftValues(new int[]{0, 0, 0, 0}, new boolean[]{false, false, false, false}, new int[]{downColor, downColor, downColor, downColor}, Color.BLACK, (int) ViewUtil.getDimensionPx(activity, 1));
        appraiseWidget.setRightValues(new int[]{0, 0, 0, 0}, new boolean[]{true, true, true, true}, new int[]{upColor, upColor, upColor, upColor}, Color.BLACK, (int) ViewUtil.getDimensionPx(activity, 1));
        appraiseWidget.setTotal(textProperties.getProperty("APPRAISE_WIDGET_TOTAL_TEXT") + totalScore);
        appraiseWidget.refresh();

        // Without this listener, gestures on the appraisal list would not reach gestureDetector
        // until the first analysis refresh re-attaches one.
        appraiseWidget.getAppraiseListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }


    /**
     * Puts "--" in all four value cells, using the same width formula as the refresh path.
     */
    private void resetValueViews() {
        ViewUtil.setText(lineOneLeftValue, "--", (int) (ViewUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[0].length()), secondAreaTextSize, ColorUtil.getColor(ThemeColors.valueColor));

        // Only the three cells below are looked up here. lineOneLeftValue must already be
        // assigned, which onCreateView does before calling this method.
        lineOneRightValue = (TextView) rootView.findViewById(IdRes.line_one_right_value);
        ViewUtil.setText(lineOneRightValue, "--", (int) (ViewUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[1].length()), secondAreaTextSize, ColorUtil.getColor(ThemeColors.valueColor));

        lineTwoLeftValue = (TextView) rootView.findViewById(IdRes.line_two_left_value);
        ViewUtil.setText(lineTwoLeftValue, "--", (int) (ViewUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[2].length()), secondAreaTextSize, ColorUtil.getColor(ThemeColors.valueColor));

        lineTwoRightValue = (TextView) rootView.findViewById(IdRes.line_two_right_value);
        ViewUtil.setText(lineTwoRightValue, "--", (int) (ViewUtil.getScreenWidth(activity) - secondAreaTextSize * secondAreaNames[3].length()), secondAreaTextSize, ColorUtil.getColor(ThemeColors.valueColor));
    }

    /**
     * Clears the pressed background on all three tabs, then marks only the current one. This works
     * whatever tab was pressed before.
     */
    private void updateTabState() {
        analysisTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        typeTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        financeTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

        if (currentTab == 0) { /* 個股分析 */
            analysisTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            analysisContent.setVisibility(View.VISIBLE);
            typeContent.setVisibility(View.GONE);
            financeContent.setVisibility(View.GONE);
        } else if (currentTab == 1) { /* 個股財務數據 */
            financeTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            analysisContent.setVisibility(View.GONE);
            typeContent.setVisibility(View.GONE);
            financeContent.setVisibility(View.VISIBLE);
        } else if (currentTab == 2) { /* 個股產業類別 */
            typeTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            analysisContent.setVisibility(View.GONE);
            typeContent.setVisibility(View.VISIBLE);
            financeContent.setVisibility(View.GONE);
        }

        // Every tab switch and every onCreateView sends a request, even while idCode is still "".
        // The tab is sent 1-based: tab 2 becomes "2" + 1, that is "3".
        requestFinanceData(Integer.toString(currentTab + 1), idCode);
    }

    /**
     * The parameter currentTab is the 1-based request code and shadows the field. That is why the
     * wrapper below reads FinanceAnalysisFragment2.this.currentTab.
     */
    private void requestFinanceData(String currentTab, String tempId) {
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        // Recovers the 0-based tab this request belongs to, for example "2" becomes 1, so the
        // reply can be checked against the tab shown when it arrives.
        final int sentTab = Integer.parseInt(currentTab) - 1;
        int result = publishTelegram.send(RequestBuilder.newRequest().withParams(currentTab, tempId), new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                // Example: the user requests tab 1 and switches to tab 2 before the reply. sentTab
                // is 1 and the field is 2, so the reply is dropped with loading hidden, and tab
                // 2's own request fills its view.
                if (sentTab == FinanceAnalysisFragment2.this.currentTab) {
                    telegramCallback.onResponse(response);
                } else {
                    host.hideLoading();
                }
            }

            @Override
            public void onTimeout() {
                // Timeouts are not filtered by tab and always show the toast.
                telegramCallback.onTimeout();
            }
        });
        // A negative send result means the request did not go out. Its code is turned into a
        // message through getResourceText, shown as a toast, and loading is hidden because no
        // callback will follow.
        if (result < 0) {
            String errorMessage = getResourceText(result);
            ToastUtil.show(activity, errorMessage);
            host.hideLoading();
        }
    }

    /**
     * 將本期（currentFlag 為 true）或前期的四項分數填入數值、顏色與正負旗標，並累加到 totalScore。
     */
    private void fillAppraiseData(int[] leftValues, int[] colors, boolean flags[], boolean currentFlag) {
        // When analysisData is null, the arrays and totalScore are left untouched.
        if (analysisData != null) {
            int value1;
            int value2;
            int value3;
            int value4;

            int value7;
            int value8;
            int value9;
            int value10;

            // currentFlag picks the current-period score strings over the previous-period ones.
            // Both branches parse four scores in the same way.
            if (currentFlag) {
                try {
                    // value1 keeps the sign and value7 gets the magnitude by deleting every "-":
                    // "-12" gives -12 and 12. Null, empty or non-numeric text, or an empty rows
                    // list, is caught and gives 0 for both. "--5" fails on the first parse, so
                    // both become 0.
                    value1 = Integer.parseInt(analysisData.rows.get(0).currentScoreOne.trim());
                    value7 = Integer.parseInt(analysisData.rows.get(0).currentScoreOne.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    value1 = 0;
                    value7 = 0;
                }

                try {
                    // Second score, parsed the same way: the signed value goes to value2 and the
                    // magnitude to value8.
                    value2 = Integer.parseInt(analysisData.rows.get(0).currentScoreTwo.trim());
                    value8 = Integer.parseInt(analysisData.rows.get(0).currentScoreTwo.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    value2 = 0;
                    value8 = 0;
                }
                try {
                    // Third score: the signed value goes to value3 and the magnitude to value9.
                    value3 = Integer.parseInt(analysisData.rows.get(0).currentScoreThree.trim());
                    value9 = Integer.parseInt(analysisData.rows.get(0).currentScoreThree.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    value3 = 0;
                    value9 = 0;
                }
                try {
                    // Fourth score: the signed value goes to value4 and the magnitude to value10.
                    // A failure zeroes both, as for the others.
                    value4 = Integer.parseInt(analysisData.rows.get(0).currentScoreFour.trim());
                    value10 = Integer.parseInt(analysisData.rows.get(0).currentScoreFour.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    value10 = 0;
                    value4 = 0;
                }
            } else {
                try {
                    // Previous period, first score. The same signed and magnitude pair is built
                    // from the previous-score field.
                    value1 = Integer.parseInt(analysisData.rows.get(0).previousScoreOne.trim());
                    value7 = Integer.parseInt(analysisData.rows.get(0).previousScoreOne.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    value1 = 0;
                    value7 = 0;
                }

                try {
                    value2 = Integer.parseInt(analysisData.rows.get(0).previousScoreTwo.trim());
                    value8 = Integer.parseInt(analysisData.rows.get(0).previousScoreTwo.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    value2 = 0;
                    value8 = 0;
                }
                try {
                    value3 = Integer.parseInt(analysisData.rows.get(0).previousScoreThree.trim());
                    value9 = Integer.parseInt(analysisData.rows.get(0).previousScoreThree.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    value3 = 0;
                    value9 = 0;
                }
                try {
                    value4 = Integer.parseInt(analysisData.rows.get(0).previousScoreFour.trim());
                    value10 = Integer.parseInt(analysisData.rows.get(0).previousScoreFour.trim().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    value10 = 0;
                    value4 = 0;
                }
            }


            // Bars receive the magnitudes; the sign is carried separately by flags and colours
            // below.
            leftValues[0] = value7;
            leftValues[1] = value8;
            leftValues[2] = value9;
            leftValues[3] = value10;

            // Only a strictly negative score counts as down. Zero, including a score that failed
            // to parse, is shown as up with flag true.
            if (value1 < 0) {
                colors[0] = downColor;
                flags[0] = false;
            } else {
                colors[0] = upColor;
                flags[0] = true;
            }
            if (value2 < 0) {
                colors[1] = downColor;
                flags[1] = false;
            } else {
                colors[1] = upColor;
                flags[1] = true;
            }
            if (value3 < 0) {
                colors[2] = downColor;
                flags[2] = false;
            } else {
                colors[2] = upColor;
                flags[2] = true;
            }
            if (value4 < 0) {
                colors[3] = downColor;
                flags[3] = false;
            } else {
                colors[3] = upColor;
                flags[3] = true;
            }

            // Adds the signed scores, so mixed signs offset each other. The caller resets
            // totalScore to 0 before the first of its two calls.
            totalScore = totalScore + value1 + value2 + value3 + value4;
        }
    }

    /**
     * Acts only for a composite fragment when buildNumber is 3. Medium reports code 1 with
     * FunctionCode; otherwise Simple reports code 111 with the configured Area; with neither flag
     * set, nothing is sent.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (composite && GlobalConfig.buildNumber == 3) {
            boolean medium = config.getBoolean("Medium");
            if (medium) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", config.getString("FunctionCode"));
                getHostFragment().onActivityResult(1, 0, intent);
            } else {
                boolean simple = config.getBoolean("Simple");
                if (simple) {
                    Intent intent = new Intent();
                    intent.putExtra("FunctionCode", config.getString("FunctionCode"));
                    getHostFragment().onActivityResult(111, config.getInt("Area"), intent);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Property files are reloaded on every creation. Only the derived arrays and sizes below
        // come from the bundle when one exists.
        textProperties = PropertyLoader.loadTextProperties(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);

        if (savedInstanceState == null) {
            // Each comma-separated property becomes an array indexed directly elsewhere. The tab
            // names need at least three entries and the second-area names at least four.
            topTabNames = configProperties.getProperty("FINANCE_ANALYSIS_V2_TOP_TAB_NAMES").split(",");
            topTabCodes = configProperties.getProperty("FINANCE_ANALYSIS_V2_TOP_TAB_CODES").split(",");
            secondAreaNames = configProperties.getProperty("FINANCE_ANALYSIS_V2_SECOND_AREA_NAMES").split(",");

            secondAreaTextSize = (int) ViewUtil.getDimensionPx(activity, 14);

            topTabHeight = (int) ViewUtil.getDimensionPx(activity, 30);
            topTabTextSize = (int) ViewUtil.getDimensionPx(activity, 14);
            bottomHeight = (int) ViewUtil.getDimensionPx(activity, 30);
            bottomTextSize = (int) ViewUtil.getDimensionPx(activity, 14);
            abilityTextSize = (int) ViewUtil.getDimensionPx(activity, 14);

            // A fresh fragment always opens on the analysis tab.
            currentTab = 0;

            typeTopAreaTitles = textProperties.getProperty("FINANCE_ANALYSIS_V2_TOP_AREA_TITLE").split(",");
            typeTopTitles = textProperties.getProperty("FINANCE_ANALYSIS_V2_TOP_TITLE").split(",");
            // Needs at least five type titles. The fifth title's length sets the centre column
            // width.
            int len = typeTopTitles[4].length();
            typeEmptyWidth = (int) ViewUtil.getDimensionPx(activity, 14) * len;
            // Example: 1080 px screen, 14 units = 42 px, 5 units = 15 px, fifth title 4
            // characters. typeEmptyWidth is 168, and (1080 - 30 - 168) / 2 gives 441, so each side
            // cell is 441 / 4 = 110 px.
            typeOtherWidth = (int) (ViewUtil.getScreenWidth(activity) - ViewUtil.getDimensionPx(activity, 5) * 2 - typeEmptyWidth) / 2;

            itemTextSize = (int) ViewUtil.getDimensionPx(activity, 14);

            financeContentTitles = textProperties.getProperty("FINANCE_ANALYSIS_V2_TAB_FINANCE").split(",");

            totalScore = 0;
            // Requests sent before onItemSelected2 carry an empty code.
            idCode = "";
        } else {
            // Keys must match onSaveInstanceState. Some differ from the field names, such as
            // "topTabIndex", "typeTopAreaTitle", "typeTopTitle", "financeContentTitle" and
            // "totalText".
            topTabNames = savedInstanceState.getStringArray("topTabNames");
            topTabCodes = savedInstanceState.getStringArray("topTabCodes");
            secondAreaNames = savedInstanceState.getStringArray("secondAreaNames");
            secondAreaTextSize = savedInstanceState.getInt("secondAreaTextSize");
            topTabHeight = savedInstanceState.getInt("topTabHeight");
            topTabTextSize = savedInstanceState.getInt("topTabTextSize");
            bottomHeight = savedInstanceState.getInt("bottomHeight");
            bottomTextSize = savedInstanceState.getInt("bottomTextSize");
            abilityTextSize = savedInstanceState.getInt("abilityTextSize");
            currentTab = savedInstanceState.getInt("topTabIndex");

            typeTopAreaTitles = savedInstanceState.getStringArray("typeTopAreaTitle");
            typeTopTitles = savedInstanceState.getStringArray("typeTopTitle");
            typeEmptyWidth = savedInstanceState.getInt("typeEmptyWidth");
            typeOtherWidth = savedInstanceState.getInt("typeOtherWidth");

            itemTextSize = savedInstanceState.getInt("itemTextSize");

            financeContentTitles = savedInstanceState.getStringArray("financeContentTitle");
            totalScore = savedInstanceState.getInt("totalText");

            idCode = savedInstanceState.getString("idCode");
        }

        // Set after both branches because these colours are not saved in the bundle.
        downColor = 0xff008400;
        upColor = 0xffaf0000;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pendingListener = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        rootView = inflater.inflate(LayoutIds.fragment_finance_analysis_v2, container, false);
        rootView.setBackgroundColor(ColorUtil.getColor(ThemeColors.backgroundColor));

        /**
         * 上方三個Tab設定
         */
        LinearLayout tabLayout = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        // The tab row height is fixed to topTabHeight whatever the layout file says.
        tabLayout.getLayoutParams().height = topTabHeight;

        analysisTab = (DratetoButton) rootView.findViewById(IdRes.tab_analysis);
        analysisTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        // The id is replaced by the tab index, so the click listener can compare v.getId() with
        // currentTab, and a click on the tab already shown does nothing.
        analysisTab.setId(0);
        // Each tab label gets a third of the screen width.
        ViewUtil.setText(analysisTab, topTabNames[0], (int) (ViewUtil.getScreenWidth(activity) / 3f), topTabTextSize, ColorUtil.getColor(ThemeColors.titleColor));
        analysisTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the new tab before posting, so updateTabState, running later on the
                // handler, sees it.
                if (v.getId() != currentTab) {
                    currentTab = 0;
                    handler.sendEmptyMessage(WHAT_UPDATE);
                }
            }
        });


        financeTab = (DratetoButton) rootView.findViewById(IdRes.tab_finance);
        // Same scheme as the analysis tab: id 1 matches currentTab value 1.
        financeTab.setId(1);
        financeTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        ViewUtil.setText(financeTab, topTabNames[1], (int) (ViewUtil.getScreenWidth(activity) / 3f), topTabTextSize, ColorUtil.getColor(ThemeColors.titleColor));
        financeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != currentTab) {
                    currentTab = 1;
                    handler.sendEmptyMessage(WHAT_UPDATE);
                }
            }
        });

        typeTab = (DratetoButton) rootView.findViewById(IdRes.tab_type);
        // Id 2 matches the type tab's currentTab value.
        typeTab.setId(2);
        typeTab.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        ViewUtil.setText(typeTab, topTabNames[2], (int) (ViewUtil.getScreenWidth(activity) / 3f), topTabTextSize, ColorUtil.getColor(ThemeColors.titleColor));
        typeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != currentTab) {
                    currentTab = 2;
                    handler.sendEmptyMessage(WHAT_UPDATE);
                }
            }
        });
        /**
         * 初始化個股分析頁面
         */
        analysisContent = (LinearLayout) rootView.findViewById(IdRes.content_analysis);
        LinearLayout secondTopLayout = (LinearLayout) rootView.findViewById(IdRes.second_top_layout);
        secondTopLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.tabBackgroundColor));

        lineOneLeftTitle = (TextView) rootView.findViewById(IdRes.line_one_left_title);
        // A title gets exactly text size times character count, for example 4 characters at 42 px
        // gives 168 px. The matching value cell gets the rest of the screen width.
        ViewUtil.setText(lineOneLeftTitle, secondAreaNames[0], secondAreaTextSize * secondAreaNames[0].length(), secondAreaTextSize, ColorUtil.getColor(ThemeColors.titleColor));

        lineOneRightTitle = (TextView) rootView.findViewById(IdRes.line_one_right_title);
        ViewUtil.setText(lineOneRightTitle, secondAreaNames[1], secondAreaTextSize * secondAreaNames[1].length(), secondAreaTextSize, ColorUtil.getColor(ThemeColors.titleColor));

        lineTwoLeftTitle = (TextView) rootView.findViewById(IdRes.line_two_left_title);
        ViewUtil.setText(lineTwoLeftTitle, secondAreaNames[2], secondAreaTextSize * secondAreaNames[2].length(), secondAreaTextSize, ColorUtil.getColor(ThemeColors.titleColor));

        lineTwoRightTitle = (TextView) rootView.findViewById(IdRes.line_two_right_title);
        ViewUtil.setText(lineTwoRightTitle, secondAreaNames[3], secondAreaTextSize * secondAreaNames[3].length(), secondAreaTextSize, ColorUtil.getColor(ThemeColors.titleColor));

        // All four value views are assigned here before resetValueViews, which depends on
        // lineOneLeftValue already being set.
        lineOneLeftValue = (TextView) rootView.findViewById(IdRes.line_one_left_value);
        lineOneRightValue = (TextView) rootView.findViewById(IdRes.line_one_right_value);
        lineTwoLeftValue = (TextView) rootView.findViewById(IdRes.line_two_left_value);
        lineTwoRightValue = (TextView) rootView.findViewById(IdRes.line_two_right_value);
        resetValueViews();

        abilityDiagram = (AbilityDiagram) rootView.findViewById(IdRes.ability);
        // Draws with the current analysisData, which may be null before the first analysis reply.
        updateAbilityDiagram();

        appraiseWidget = (AppraiseWidget) rootView.findViewById(IdRes.appraise);
        // Must follow the appraiseWidget lookup and precede any refresh, since the refresh
        // overwrites the placeholder values set here.
        setupAppraiseWidget();


        /**
         * 初始化個股財務狀況頁面
         */
        financeContent = (LinearLayout) rootView.findViewById(IdRes.content_finance);

        updateTimeText = (TextView) rootView.findViewById(IdRes.update_time);
        // Placeholder update-time text spanning the full screen width.
        ViewUtil.setText(updateTimeText,
                textProperties.getProperty("FINANCE_ANALYSIS_V2_UPDATE_TIME_TITLE") + " --",
                (int) ViewUtil.getScreenWidth(activity),
                ViewUtil.getDimensionPx(activity, 14),
                ColorUtil.getColor(ThemeColors.valueColor));

        financeListView = (ListView) rootView.findViewById(IdRes.finance_listview);
        financeAdapter = new FinanceListAdapter();
        financeAdapter.setTitles(financeContentTitles);
        // financeData may still be null. The adapter then lists every title with "--" as its
        // value.
        financeAdapter.setData(financeData);
        financeListView.setAdapter(financeAdapter);

        /**
         * 初始化個股產業財務頁面
         */
        typeContent = (LinearLayout) rootView.findViewById(IdRes.content_type);

        typeTopLeftText = (TextView) rootView.findViewById(IdRes.type_top_left_text);
        // The left header spans the whole left group, typeOtherWidth, and is 20 units high.
        ViewUtil.setText(typeTopLeftText, typeTopAreaTitles[0], typeOtherWidth, ViewUtil.getDimensionPx(activity, 14), ColorUtil.getColor(ThemeColors.valueColor));
        typeTopLeftText.getLayoutParams().width = typeOtherWidth;
        typeTopLeftText.getLayoutParams().height = (int) ViewUtil.getDimensionPx(activity, 20);

        // Spacer above the centre column, sized to match the row centre cell.
        rootView.findViewById(IdRes.type_top_empty).getLayoutParams().width = typeEmptyWidth;
        rootView.findViewById(IdRes.type_top_empty).getLayoutParams().height = (int) ViewUtil.getDimensionPx(activity, 20);

        typeTopRightText = (TextView) rootView.findViewById(IdRes.type_top_right_text);
        ViewUtil.setText(typeTopRightText, typeTopAreaTitles[1], typeOtherWidth, ViewUtil.getDimensionPx(activity, 14), ColorUtil.getColor(ThemeColors.valueColor));
        typeTopRightText.getLayoutParams().width = typeOtherWidth;
        typeTopRightText.getLayoutParams().height = (int) ViewUtil.getDimensionPx(activity, 20);

        typeTopTitleLayout = (LinearLayout) rootView.findViewById(IdRes.type_top_title_layout);
        // Height is (first title length + 1) times the 14-unit size. For example, 4 characters at
        // 42 px gives 210 px.
        typeTopTitleLayout.getLayoutParams().height = (int) ((typeTopTitles[0].length() + 1) * ViewUtil.getDimensionPx(activity, 14));
        typeTopTitleLayout.setBackgroundColor(ColorUtil.getColor(ThemeColors.dividerColor));

        // One LayoutParams per width, shared by all cells of that width. The side cells get a
        // quarter of typeOtherWidth to line up with the list rows below.
        LinearLayout.LayoutParams otherParams = new LinearLayout.LayoutParams(typeOtherWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(typeEmptyWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        for (int i = 0, len = typeTopTitles.length; i < len; i++) {
            TextView view = new TextView(activity);
            view.setText(typeTopTitles[i]);
            view.setGravity(Gravity.CENTER);
            // Index 4 is the centre column and uses the centre width and the value colour. Every
            // other index is a side cell in the title colour.
            if (i == 4) {
                ViewUtil.setText(view, typeTopTitles[i], typeEmptyWidth, ViewUtil.getDimensionPx(activity, 14), ColorUtil.getColor(ThemeColors.valueColor));
                typeTopTitleLayout.addView(view, emptyParams);
            } else {
                ViewUtil.setText(view, typeTopTitles[i], typeOtherWidth / 4, ViewUtil.getDimensionPx(activity, 14), ColorUtil.getColor(ThemeColors.titleColor));
                typeTopTitleLayout.addView(view, otherParams);
            }
        }


        typeListView = (ListView) rootView.findViewById(IdRes.type_listview);
        typeAdapter = new TypeListAdapter();
        // typeData may be null, in which case getCount returns 0 and the list is empty.
        typeAdapter.setData(typeData);
        typeListView.setAdapter(typeAdapter);

        // Runs after both adapters exist, so the first response has somewhere to go. It also sends
        // the initial request.
        updateTabState();


        // Created after the first request is sent but before any touch can be delivered. The
        // listeners below only call it on touch.
        gestureDetector = new GestureDetector(activity, new TabGestureListener());

        // Observer registration is paired with the unregister calls in onDestroyView. The touch
        // routing below applies only in composite mode, except the type rows and the appraisal
        // list, which attach their own listeners elsewhere.
        if (composite) {
            config.getInt("STATUS", 0);
            ObserverRegistry.instance.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
            ObserverRegistry.instance.register(this, EnumSet.ObserverType.WINDOW_TOUCH);

            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            appraiseWidget.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            appraiseWidget.getAppraiseListView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return gestureDetector.onTouchEvent(motionEvent);
                }
            });
            financeListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return gestureDetector.onTouchEvent(motionEvent);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 刪除所有的Callback跟Message
        handler.removeCallbacksAndMessages(null);

        // Unregisters the same two observer types that onCreateView registered when composite.
        if (composite) {
            ObserverRegistry.instance.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            ObserverRegistry.instance.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

    }


    /**
     * Only stores the code; the next request is sent by onDataLoaded or a tab switch.
     */
    @Override
    public void onItemSelected2(STKItem item) {
        idCode = item.code != null ? item.code : "";
    }

    /**
     * Re-requests the current tab with the latest idCode.
     */
    @Override
    public void onDataLoaded() {
        requestFinanceData(Integer.toString(currentTab + 1), idCode);
    }

    /**
     * Stores the config-derived arrays and sizes, the tab index, the score and the code. Parsed
     * data and adapters are not stored, so a recreated fragment refetches.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArray("topTabNames", topTabNames);
        outState.putStringArray("topTabCodes", topTabCodes);
        outState.putStringArray("secondAreaNames", secondAreaNames);
        outState.putInt("secondAreaTextSize", secondAreaTextSize);

        outState.putInt("topTabHeight", topTabHeight);
        outState.putInt("topTabTextSize", topTabTextSize);
        outState.putInt("bottomHeight", bottomHeight);
        outState.putInt("bottomTextSize", bottomTextSize);
        outState.putInt("abilityTextSize", abilityTextSize);
        outState.putInt("topTabIndex", currentTab);

        outState.putStringArray("typeTopAreaTitle", typeTopAreaTitles);
        outState.putStringArray("typeTopTitle", typeTopTitles);
        outState.putInt("typeEmptyWidth", typeEmptyWidth);
        outState.putInt("typeOtherWidth", typeOtherWidth);

        outState.putInt("itemTextSize", itemTextSize);

        outState.putStringArray("financeContentTitle", financeContentTitles);
        outState.putInt("totalText", totalScore);

        outState.putString("idCode", idCode);
    }

    @Override
    public void onObserverNotify(EnumSet.ObserverType type, Bundle primaryBundle, Bundle secondaryBundle) {
        // Only WINDOW_TOUCH changes anything here.
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            primaryBundle.getInt("AFTER_STATUS");
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            // Forwards the touch notice to the handler so that visibility changes happen on the
            // handler's thread. The secondaryBundle becomes the message data read in WHAT_TOUCH.
            Message msg = new Message();
            msg.what = WHAT_TOUCH;
            msg.setData(secondaryBundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Quote updates have no effect on this screen; its data arrives only through
     * requestFinanceData.
     */
    @Override
    protected void onQuoteUpdate(TelegramEvent event) {

    }

    /**
     * Interprets gestures from every view routed to gestureDetector.
     */
    private class TabGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture, so the detector keeps receiving the sequence and
            // can recognise taps.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Runs for a single tap on any routed view. A tap outside the type list reuses the
            // last row index recorded there, or 0 before any row was touched.
            typeAdapter.setSelectedPosition(touchedPosition);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // With buildNumber 3, a double tap first clears the type-list selection on tab 2, then
            // reports to the host: code 100 with the configured Area when Simple, otherwise code
            // 101.
            if (GlobalConfig.buildNumber == 3) {
                if (currentTab == 2) {
                    typeAdapter.setSelectedPosition(-1);
                }
                boolean simple = config.getBoolean("Simple");
                if (simple) {
                    getHostFragment().onActivityResult(100, config.getInt("Area"), null);
                } else {
                    getHostFragment().onActivityResult(101, 0, null);
                }
            } else {
                // Other builds broadcast the configured FRAME as a window-change notice. Without a
                // FRAME, the double tap is consumed and does nothing.
                String frame = config.getString("FRAME");
                if (frame == null) {
                    return true;
                }
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frame);
                ObserverRegistry.instance.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Consumes every event within a double tap.
            return true;
        }
    }

    /**
     * Draws each industry row as four cells, a centre cell with the numbered name and time, then
     * four more cells. The selected row is highlighted.
     */
    private class TypeListAdapter extends BaseAdapter {

        private TypeData data;
        /**
         * Computed when the adapter is built in onCreateView, after onCreate has set itemTextSize.
         */
        private int rowHeight = itemTextSize * 4;
        /**
         * -1 means no row is highlighted.
         */
        private int selectedPosition = -1;
        private int subTextColor = 0xFFCE980C;
        private int selectedBackground = 0xFF0C8BCF;
        private int normalBackground = 0xFF2C3235;
        private int selectedTextColor = ColorUtil.getColor(ThemeColors.selectedTextColor);

        public TypeListAdapter() {
            // The constructor runs after the field initialisers, so this value is the one used.
            subTextColor = 0xFFF4AF03;
        }

        public void setData(TypeData data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // The row count comes from data.count, not from the size of items, so count must not
            // exceed items.size() or getItem will throw.
            return data == null ? 0 : data.count;
        }

        @Override
        public Object getItem(int position) {
            // Assumes data is non-null. getView reaches this only when getCount is positive.
            return data.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectedPosition(int selectedPosition) {
            // Callers include the gesture listener, so the redraw is posted to the UI thread.
            this.selectedPosition = selectedPosition;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            TypeRowHolder holder;
            // Sizes, gravity and the holder are set only when a row is inflated. Recycled rows
            // reuse them through the view tag.
            if (view == null) {
                holder = new TypeRowHolder();
                view = activity.getLayoutInflater().inflate(LayoutIds.item_finance_analysis_v2, parent, false);

                holder.valueOne = (TextView) view.findViewById(IdRes.one);
                holder.valueOne.getLayoutParams().width = typeOtherWidth / 4;
                holder.valueOne.getLayoutParams().height = rowHeight;
                holder.valueOne.setGravity(Gravity.CENTER);

                holder.valueTwo = (TextView) view.findViewById(IdRes.two);
                holder.valueTwo.getLayoutParams().width = typeOtherWidth / 4;
                holder.valueTwo.getLayoutParams().height = rowHeight;
                holder.valueTwo.setGravity(Gravity.CENTER);

                holder.valueThree = (TextView) view.findViewById(IdRes.three);
                holder.valueThree.getLayoutParams().width = typeOtherWidth / 4;
                holder.valueThree.getLayoutParams().height = rowHeight;
                holder.valueThree.setGravity(Gravity.CENTER);

                holder.valueFour = (TextView) view.findViewById(IdRes.four);
                holder.valueFour.getLayoutParams().width = typeOtherWidth / 4;
                holder.valueFour.getLayoutParams().height = rowHeight;
                holder.valueFour.setGravity(Gravity.CENTER);

                holder.centerCell = (RelativeLayout) view.findViewById(IdRes.center);
                holder.centerCell.getLayoutParams().width = typeEmptyWidth;
                holder.centerCell.getLayoutParams().height = rowHeight;
                holder.centerCell.setGravity(Gravity.CENTER);
                holder.centerTop = (TextView) view.findViewById(IdRes.center_top);
                holder.centerBottom = (TextView) view.findViewById(IdRes.center_bottom);

                holder.valueFive = (TextView) view.findViewById(IdRes.five);
                holder.valueFive.getLayoutParams().width = typeOtherWidth / 4;
                holder.valueFive.getLayoutParams().height = rowHeight;
                holder.valueFive.setGravity(Gravity.CENTER);

                holder.valueSix = (TextView) view.findViewById(IdRes.six);
                holder.valueSix.getLayoutParams().width = typeOtherWidth / 4;
                holder.valueSix.getLayoutParams().height = rowHeight;
                holder.valueSix.setGravity(Gravity.CENTER);

                holder.valueSeven = (TextView) view.findViewById(IdRes.seven);
                holder.valueSeven.getLayoutParams().width = typeOtherWidth / 4;
                holder.valueSeven.getLayoutParams().height = rowHeight;
                holder.valueSeven.setGravity(Gravity.CENTER);

                holder.valueEight = (TextView) view.findViewById(IdRes.eight);
                holder.valueEight.getLayoutParams().width = typeOtherWidth / 4;
                holder.valueEight.getLayoutParams().height = rowHeight;
                holder.valueEight.setGravity(Gravity.CENTER);

                view.setTag(holder);
            } else {
                holder = (TypeRowHolder) view.getTag();
            }

            // A recycled row may hold another row's text and selection colours, so every cell is
            // cleared before it is filled.
            holder.valueOne.setText("");
            holder.valueTwo.setText("");
            holder.valueThree.setText("");
            holder.valueFour.setText("");
            holder.centerTop.setText("");
            holder.centerBottom.setText("");
            holder.valueFive.setText("");
            holder.valueSix.setText("");
            holder.valueSeven.setText("");
            holder.valueEight.setText("");

            holder.valueOne.setTextColor(ColorUtil.getColor(ThemeColors.valueColor));
            holder.valueTwo.setTextColor(ColorUtil.getColor(ThemeColors.valueColor));
            holder.valueThree.setTextColor(ColorUtil.getColor(ThemeColors.valueColor));
            holder.valueFour.setTextColor(ColorUtil.getColor(ThemeColors.valueColor));

            holder.centerCell.setBackgroundColor(normalBackground);
            holder.centerTop.setTextColor(ColorUtil.getColor(ThemeColors.valueColor));
            holder.centerBottom.setTextColor(subTextColor);

            holder.valueFive.setTextColor(ColorUtil.getColor(ThemeColors.valueColor));
            holder.valueSix.setTextColor(ColorUtil.getColor(ThemeColors.valueColor));
            holder.valueSeven.setTextColor(ColorUtil.getColor(ThemeColors.valueColor));
            holder.valueEight.setTextColor(ColorUtil.getColor(ThemeColors.valueColor));

            // Re-attached on each bind because position changes when a view is recycled. Recording
            // the position before the detector runs lets onSingleTapUp select this row.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touchedPosition = position;
                    return gestureDetector.onTouchEvent(event);
                }
            });

            // The eight side cells use selectedTextColor only on the selected row.
            ViewUtil.setText(holder.valueOne, ((FinanceItem) getItem(position)).valueOne, (typeOtherWidth / 4), itemTextSize,
                    selectedPosition != position ? ColorUtil.getColor(ThemeColors.valueColor) : selectedTextColor);
            ViewUtil.setText(holder.valueTwo, ((FinanceItem) getItem(position)).valueTwo, (typeOtherWidth / 4), itemTextSize,
                    selectedPosition != position ? ColorUtil.getColor(ThemeColors.valueColor) : selectedTextColor);
            ViewUtil.setText(holder.valueThree, ((FinanceItem) getItem(position)).valueThree, (typeOtherWidth / 4), itemTextSize,
                    selectedPosition != position ? ColorUtil.getColor(ThemeColors.valueColor) : selectedTextColor);
            ViewUtil.setText(holder.valueFour, ((FinanceItem) getItem(position)).valueFour, (typeOtherWidth / 4), itemTextSize,
                    selectedPosition != position ? ColorUtil.getColor(ThemeColors.valueColor) : selectedTextColor);

            // The centre background switches to the highlight colour only for the selected row;
            // its text colour does not change.
            holder.centerCell.setBackgroundColor(selectedPosition != position ? normalBackground : selectedBackground);
            // Numbering is 1-based: position 0 with name X shows "1.X".
            ViewUtil.setText(holder.centerTop, Integer.toString(position + 1) + "." + ((FinanceItem) getItem(position)).name, typeEmptyWidth, itemTextSize, ColorUtil.getColor(ThemeColors.valueColor));
            // The time is followed by the configured minute suffix.
            ViewUtil.setPlainText(holder.centerBottom, ((FinanceItem) getItem(position)).time + textProperties.getProperty("FINANCE_ANALYSIS_V2_MINUTE"), typeEmptyWidth, itemTextSize);

            ViewUtil.setText(holder.valueFive, ((FinanceItem) getItem(position)).valueFive, (typeOtherWidth / 4), itemTextSize,
                    selectedPosition != position ? ColorUtil.getColor(ThemeColors.valueColor) : selectedTextColor);
            ViewUtil.setText(holder.valueSix, ((FinanceItem) getItem(position)).valueSix, (typeOtherWidth / 4), itemTextSize,
                    selectedPosition != position ? ColorUtil.getColor(ThemeColors.valueColor) : selectedTextColor);
            ViewUtil.setText(holder.valueSeven, ((FinanceItem) getItem(position)).valueSeven, (typeOtherWidth / 4), itemTextSize,
                    selectedPosition != position ? ColorUtil.getColor(ThemeColors.valueColor) : selectedTextColor);
            ViewUtil.setText(holder.valueEight, ((FinanceItem) getItem(position)).valueEight, (typeOtherWidth / 4), itemTextSize,
                    selectedPosition != position ? ColorUtil.getColor(ThemeColors.valueColor) : selectedTextColor);

            return view;
        }
    }

    /**
     * Shows one row per configured title, with the value at the same index in data.values.
     */
    private class FinanceListAdapter extends BaseAdapter {

        private String[] titles;
        private FinanceDetail data;
        /**
         * Computed when the adapter is built, after itemTextSize is set in onCreate.
         */
        private int rowHeight = itemTextSize * 3;

        public void setData(FinanceDetail data) {
            this.data = data;
        }

        public void setTitles(String[] titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // The row count depends only on the titles, so the list shows titles even before any
            // data arrives.
            return titles == null ? 0 : titles.length;
        }

        @Override
        public Object getItem(int position) {
            // Index i of data.values pairs with titles[i], so values must be at least as long as
            // titles once data is present.
            return data.values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            FinanceRowHolder holder;
            if (view == null) {
                holder = new FinanceRowHolder();
                view = activity.getLayoutInflater().inflate(LayoutIds.item_finance_analysis_finance_v2, parent, false);
                // Uses the layout parameters that inflating against the parent supplies, and sets
                // the height once per inflated row.
                view.getLayoutParams().height = rowHeight;
                holder.title = (TextView) view.findViewById(IdRes.title);
                holder.content = (TextView) view.findViewById(IdRes.content);
                view.setTag(holder);
            } else {
                holder = (FinanceRowHolder) view.getTag();
            }

            // Cleared and recoloured on every bind so recycled rows start from the theme colours.
            holder.title.setText("");
            holder.content.setText("");

            holder.title.setTextColor(ColorUtil.getColor(ThemeColors.titleColor));
            holder.content.setTextColor(ColorUtil.getColor(ThemeColors.valueColor));

            // Title and value each get half the screen width.
            ViewUtil.setPlainText(holder.title, titles[position], (int) (ViewUtil.getScreenWidth(activity) / 2f), itemTextSize);
            if (data != null && data.values != null) {
                // A null entry at this index shows "--". Entries are expected to be Strings.
                String value = getItem(position) != null ? ((String) (getItem(position))) : "--";
                ViewUtil.setPlainText(holder.content, value, (int) (ViewUtil.getScreenWidth(activity) / 2f), itemTextSize);
            } else {
                // Without data, every row still shows its title, with "--" as the value.
                ViewUtil.setPlainText(holder.content, "--", (int) (ViewUtil.getScreenWidth(activity) / 2f), itemTextSize);
            }

            return view;
        }
    }

    /**
     * Cached title and value views, stored as the row view's tag.
     */
    private class FinanceRowHolder {
        TextView title;
        TextView content;
    }

    /**
     * Cached cells of a type row: four before the centre, the centre cell with its two text lines,
     * and four after.
     */
    private class TypeRowHolder {
        TextView valueOne;
        TextView valueTwo;
        TextView valueThree;
        TextView valueFour;

        RelativeLayout centerCell;
        TextView centerTop;
        TextView centerBottom;

        TextView valueFive;
        TextView valueSix;
        TextView valueSeven;
        TextView valueEight;
    }

}
